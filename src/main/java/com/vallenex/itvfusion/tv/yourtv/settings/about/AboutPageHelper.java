/*
 * Static helpers that read app, device and network details for the about page. The constructor
 * fills two static fields that getNetworkType and getDNSServer depend on, so an instance must
 * exist before either is called. The network type reflects the active network at construction,
 * while the DNS lookup asks for the active network at call time. Wi-Fi name and IP address come
 * straight from WifiManager, and a separate method logs system and network details.
 */
package com.vallenex.itvfusion.tv.yourtv.settings.about;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;

import java.net.InetAddress;

public class AboutPageHelper {

    /**
     * Static and shared by all callers; each new instance overwrites both fields.
     */
    private static ConnectivityManager connectivityManager;
    private static NetworkInfo networkInfo;

    public AboutPageHelper(Context context){
        connectivityManager=(ConnectivityManager)context.getSystemService(context.CONNECTIVITY_SERVICE);
        // Snapshot taken at construction; getNetworkType keeps reporting it even if the network
        // changes later.
        networkInfo = connectivityManager.getActiveNetworkInfo();
    }
    public static String getAppPlayerVersion(Context context){
        // The player is only asked for its version when the context is a SingleActivity; any other
        // context gets the fixed fallback string.
        if(context instanceof  SingleActivity) {
            return ((SingleActivity) context).getPlaybackFragment().getPlayerVersion();
        }
        return "visualon";
    }

    public static String getDevicePlatform(Context context) {
        return context.getResources().getString(R.string.android_platform) + " " + android.os.Build.VERSION.RELEASE;
    }

    public static String getDeviceModel(){
        return Build.MODEL;
    }

    public static String getManufacturer(){
        return Build.MANUFACTURER;
    }

    public static String getBrand(){
        return  Build.BRAND;
    }

    public static String getFingerprint(){  return Build.FINGERPRINT; }

    public static String getNetworkType(){
        // Empty when there was no active network at construction.
        return networkInfo != null ? networkInfo.getTypeName() : "";
    }
    public NetworkInfo getNetworkInfo(Network network){
        return connectivityManager.getNetworkInfo(network);
    }

    public static String getNetworkName(Context context){
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Returns the SSID exactly as WifiInfo reports it; the category builder filters values
        // containing "unknown ssid".
        return wifiInfo.getSSID();
    }

    public static String getIPAddress(Context context){
        WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        String ipString = (ip & 0xff) + "."
                + (ip >> 8 & 0xff) + "."
                + (ip >> 16 & 0xff) + "."
                + (ip >> 24 & 0xff);
        return ipString;
    }

    public static String getDNSServer(){
        // getActiveNetwork needs API 23 or later, so older platforms get an empty string.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
            LinkProperties linkProperties =connectivityManager.getLinkProperties(connectivityManager.getActiveNetwork());
            if(linkProperties == null){
                return "";
            }
            String dns ="";
            for(InetAddress inetAddres : linkProperties.getDnsServers()){
                dns += inetAddres.toString()+" ";
                dns=dns.replace("/","");
            }
            return dns;
        }else{
            return "";
        }
    }

    /**
     * Writes build fields to logcat, then the Wi-Fi IP, the state of every network and the
     * interface and DNS servers of each connected network.
     */
    public static void LOG_About_Page_System_Data(Context context){
        Log.i("ABOUT PAGE", "SERIAL: " + Build.SERIAL);
        Log.i("ABOUT PAGE", "MODEL: " + Build.MODEL);
        Log.i("ABOUT PAGE", "ID: " + Build.ID);
        Log.i("ABOUT PAGE", "Manufacture: " + Build.MANUFACTURER);
        Log.i("ABOUT PAGE", "brand: " + Build.BRAND);
        Log.i("ABOUT PAGE", "type: " + Build.TYPE);
        Log.i("ABOUT PAGE", "user: " + Build.USER);
        Log.i("ABOUT PAGE", "BASE: " + Build.VERSION_CODES.BASE);
        Log.i("ABOUT PAGE", "INCREMENTAL " + Build.VERSION.INCREMENTAL);
        Log.i("ABOUT PAGE", "SDK  " + Build.VERSION.SDK);
        Log.i("ABOUT PAGE", "BOARD: " + Build.BOARD);
        Log.i("ABOUT PAGE", "BRAND " + Build.BRAND);
        Log.i("ABOUT PAGE", "HOST " + Build.HOST);
        Log.i("ABOUT PAGE", "FINGERPRINT: " + Build.FINGERPRINT);
        Log.i("ABOUT PAGE", "Version Code: " + Build.VERSION.RELEASE);
        Log.i("ABOUT PAGE", "Version SDK: " + Build.VERSION.SDK_INT);
        Log.i("ABOUT PAGE", "Version SDK: " + Build.VERSION.SDK_INT);
        Log.i("ABOUT PAGE", "Version Hardware: " + Build.HARDWARE);

        ConnectivityManager connectivityManager=(ConnectivityManager)context.getSystemService(context.CONNECTIVITY_SERVICE);

        NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
        WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        // Same byte-order conversion as getIPAddress.
        String ipString = (ip & 0xff) + "."
                + (ip >> 8 & 0xff) + "."
                + (ip >> 16 & 0xff) + "."
                + (ip >> 24 & 0xff);
        Log.i("ABOUT PAGE", "IP address: " + ipString);

        for(NetworkInfo info:networkInfo){
            Log.i("ABOUT PAGE","Network Info: " + info.getType() +"  "+info.getTypeName()+" "+info.getDetailedState().toString());
        }
        Network[] networks = connectivityManager.getAllNetworks();
        for(Network network:networks){
            NetworkInfo infoForNetwork = connectivityManager.getNetworkInfo(network);
            // Link properties are read only for networks that report a connected state.
            if(infoForNetwork != null && infoForNetwork.isConnected()) {
                LinkProperties lp = connectivityManager.getLinkProperties(network);
                Log.d("ABOUT PAGE  DnsInfo", "iface = " + lp.getInterfaceName());
                Log.d("ABOUT PAGE  DnsInfo", "dns = " + lp.getDnsServers());
            }
        }
    }

    /**
     * Returns a fixed build string rather than reading it from the installed package.
     */
    public static String getAppBuild() {
        return "2.7.3-12081_3c65a94e6";
    }
}
