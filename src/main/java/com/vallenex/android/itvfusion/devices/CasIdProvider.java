package com.vallenex.android.itvfusion.devices;

/**
 * Names the DRM (CAS) native libraries the VisualOn player loads for this device build: the
 * library of the DRM agent, and the DRM plug-in (library and entry point) per stream protocol,
 * one for HLS and one for DASH. One instance goes to the session.
 */
public class CasIdProvider {
    private static final String TAG = "CasIdProvider";

    private static final String DRM_AGENT_LIBRARY = "drmagent";
    private static final String HLS_DRM_LIBRARY = "voDRMHLS";
    private static final String HLS_DRM_LIBRARY_API = "voGetDRMAPI";
    private static final String DASH_DRM_LIBRARY = "voDRMWidevine";
    private static final String DASH_DRM_LIBRARY_API = "voGetDRMAPI";

    /**
     * The DRM agent's library, without "lib" and ".so".
     */
    public static String getDRMLibrarySOName() {
        return DRM_AGENT_LIBRARY;
    }

    public static String getHLSDRMLibraryName() {
        return HLS_DRM_LIBRARY;
    }

    public static String getHLSDRMLibraryAPIName() {
        return HLS_DRM_LIBRARY_API;
    }

    public static String getDASHDRMLibraryName() {
        return DASH_DRM_LIBRARY;
    }

    public static String getDASHDRMLibraryAPIName() {
        return DASH_DRM_LIBRARY_API;
    }
}
