/*
 * Keeps one process-wide StreamSaver slot behind a static instance. initialize must run before
 * getInstance, which returns null until then, and each call to initialize replaces the instance
 * and drops its saver.
 */
package com.vallenex.itvfusion.tv.yourtv;

import com.vallenex.itvfusion.tv.yourtv.inactivity.StreamSaver;

public class AtvServiceLocator {

    private static AtvServiceLocator sInstance;
    private StreamSaver streamSaver;

    private AtvServiceLocator() {

    }

    public static void initialize() {
        sInstance = new AtvServiceLocator();
    }

    public static AtvServiceLocator getInstance() {
        return sInstance;
    }

    public StreamSaver getStreamSaver() {
        return streamSaver;
    }

    public void setStreamSaver(final StreamSaver streamSaver) {
        this.streamSaver = streamSaver;
    }

    public void clear() {
        setStreamSaver(null);
    }

}
