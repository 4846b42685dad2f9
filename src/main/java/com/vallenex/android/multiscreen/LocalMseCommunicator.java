/*
 * Exchanges text commands with other devices on the local network over UDP port 7878. Construction
 * starts a background thread that binds a multicast socket to that port and blocks on receive. It
 * drops packets until a local address is set, and drops any packet from that address. Each
 * remaining message goes to the listener held in mListenerRef, and any non-null reply is sent back
 * to the sender's address and port. Outgoing commands use a fresh socket per call on a
 * ParallelTask, optionally after a delay, and one shared instance lives in a static field that
 * instantiate creates and release stops.
 */
package com.vallenex.android.multiscreen;

import android.net.TrafficStats;
import android.net.wifi.WifiManager;

import com.vallenex.android.ParallelTask;
import com.vallenex.android.interfaces.OnCommandReceivedListener;
import com.vallenex.android.utils.ItvLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;

public class LocalMseCommunicator extends AbsMseCommunicator {
    private static final String TAG = LocalMseCommunicator.class.getSimpleName();

    /**
     * Set both by the constructor and by instantiate; getInstance throws while it is null and
     * release clears it.
     */
    private static LocalMseCommunicator mInstance;

    /**
     * Used both to bind the receiving socket and as the destination port of every sent command, so
     * peers must listen on this same port.
     */
    private static final int LISTENER_PORT = 7878;
    /**
     * Receive timeout in milliseconds for the sending sockets; the same value also sizes the
     * listener's receive buffer.
     */
    private static final int SOCKET_TIMEOUT = 1000;

    private DatagramSocket listenerSocket;
    /**
     * Cleared by closeSockets and set true only by its initializer, so a stopped instance's
     * listener does not start again.
     */
    private boolean continueRun = true;

    private static InetAddress localAddress;
    private static WifiManager wifiManager;

    /**
     * set local address used to filter out own broadcasts;
     * received packets are processed only once this is set
     * @param localAddress local device address
     * @param wifiManager local wifi manager
     */
    public static void setLocalAddress(InetAddress localAddress, WifiManager wifiManager) {
        LocalMseCommunicator.localAddress = localAddress;
        LocalMseCommunicator.wifiManager = wifiManager;
    }

    LocalMseCommunicator() {
        new Thread() {

            @Override
            public void run() {
                // Tags socket traffic from this thread for Android traffic statistics.
                TrafficStats.setThreadStatsTag(1);
                try {
                    listenerSocket = new MulticastSocket(LISTENER_PORT);
                    listenerSocket.setBroadcast(true);
                    // A timeout of 0 makes receive block until a datagram arrives or the socket is
                    // closed.
                    listenerSocket.setSoTimeout(0);
                } catch (IOException e) {
                    ItvLog.e(TAG, e.toString());
                    // On failure the thread returns without listening; the instance still exists
                    // and can send, but never receives.
                    if (listenerSocket != null)
                        listenerSocket.close();
                    return;
                }

                // Holds 1000 bytes and is reused for every packet; receive discards whatever part
                // of a longer datagram does not fit.
                byte[] buf = new byte[SOCKET_TIMEOUT];

                while (continueRun) {
                    // A multicast lock is created and acquired for each receive and released in
                    // finally, so Wi-Fi keeps delivering multicast and broadcast packets while the
                    // thread waits.
                    WifiManager.MulticastLock mLock = null;
                    try {
                        if (wifiManager != null) {
                            mLock = wifiManager.createMulticastLock("ITV_SCREEN_LISTENER_PORT");
                            mLock.acquire();
                        }

                        DatagramPacket receivePacket = new DatagramPacket(buf, buf.length);
                        listenerSocket.receive(receivePacket);
                        // Packets from the device's own address are ignored, such as its own
                        // broadcasts coming back.
                        if (localAddress != null && !receivePacket.getAddress().equals(localAddress)) {
                            // Decodes only the received length with the platform charset, so
                            // leftover bytes from a longer earlier packet in the shared buffer are
                            // not included.
                            String command = new String(receivePacket.getData(), receivePacket.getOffset(), receivePacket.getLength());
                            ItvLog.v(TAG, "received " + command);

                            if (mListenerRef != null) {
                                OnCommandReceivedListener listener = mListenerRef.get();
                                if (listener != null) {
                                    String response = listener.onCommandReceived(receivePacket.getAddress(), command, LocalMseCommunicator.class);

                                    if (response != null) {
                                        // The reply leaves from the listening socket, so it comes
                                        // from port 7878 and goes to whatever port the command
                                        // came from.
                                        DatagramPacket response_packet = new DatagramPacket(response.getBytes(), response.getBytes().length);
                                        response_packet.setAddress(receivePacket.getAddress());
                                        response_packet.setPort(receivePacket.getPort());
                                        listenerSocket.send(response_packet);
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                        // When closeSockets closes the socket, the blocked receive throws and
                        // lands here; the loop then sees continueRun false and exits.
                        ItvLog.e(TAG, e.toString());
                    } finally {
                        if (mLock != null)
                            mLock.release();
                    }
                }
                ItvLog.wtf(TAG, "LISTENER HAS STOPPED");
            }
        }.start();
        ItvLog.i(TAG, "Listener started");
        mInstance = this;
    }

    public static void instantiate() {
        mInstance = new LocalMseCommunicator();
    }

    public static LocalMseCommunicator getInstance() throws InstantiationException {
        if (mInstance != null) {
            return mInstance;
        } else {
            throw new InstantiationException(LocalMseCommunicator.class.getSimpleName() + " not instantiated");
        }
    }

    /**
     * Each call opens its own socket and hands it to a background task that waits, sends and
     * closes it; the method returns without waiting for the send.
     */
    @Override
    public synchronized void sendCommandDelayed(ItvScreenDevice device, final String command, boolean expectResponse, final int delay) {
        // A null device means nothing is sent and no socket is opened.
        if (device == null) {
            return;
        }

        final InetAddress destinationAddress = device.getAddress();

        DatagramSocket socket = null;

        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(SOCKET_TIMEOUT);
            socket.setBroadcast(true);
        } catch (SocketException e) {
            if (socket != null) {
                ItvLog.d(TAG, "Socket init failed, closing: " + socket.toString());
                socket.close();
            }
            ItvLog.e(TAG, e.toString());
            return;
        }

        try {
            new ParallelTask<DatagramSocket, Void, Void>() {
                @Override
                protected Void doInBackground(DatagramSocket... params) {
                    try {
                        if (delay != 0) {
                            // Waiting on the socket's monitor works as a timed pause of delay
                            // milliseconds; for example 500 holds the send back half a second.
                            synchronized (params[0]) {
                                params[0].wait(delay);
                            }
                        }
                        // With no destination address nothing is sent, but the socket is still
                        // closed in finally.
                        if (destinationAddress != null) {
                            params[0].send(new DatagramPacket(command.getBytes(), 0,
                                    command.getBytes().length, destinationAddress, LISTENER_PORT));
                            ItvLog.d(TAG, command + " sent to " + destinationAddress.getHostAddress());
                        }
                    } catch (SocketException | InterruptedException e) {
                        ItvLog.e(TAG, e.toString());
                    } catch (IOException e) {
                        ItvLog.e(TAG, "Unable to send: " + command);
                    } finally {
                        // The socket lives for exactly one send attempt and is closed whether that
                        // attempt succeeded or failed.
                        if (params[0] != null) {
                            params[0].close();
                        }
                    }
                    return null;
                }

            }.exec(socket);
        } catch (Exception e) {
            ItvLog.e(TAG, e.toString());
            // If the task cannot be started its finally never runs, so the socket is closed here
            // instead.
            socket.close();
        }
    }

    @Override
    public void cleanup() {

    }

    private void closeSockets() {
        // Stops the loop after its current pass; closing the socket unblocks a receive in
        // progress.
        continueRun = false;
        if (listenerSocket != null)
            listenerSocket.close();
    }

    public static void release() {
        if (mInstance != null) {
            mInstance.closeSockets();
        }
        // Cleared even when already null; a later instantiate creates a new instance with its own
        // listener thread.
        mInstance = null;
    }

    public static boolean isInstantiated() {
        return mInstance != null;
    }

}
