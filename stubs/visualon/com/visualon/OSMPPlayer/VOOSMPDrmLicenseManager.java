package com.visualon.OSMPPlayer;

import java.util.HashMap;

/**
 * STAND-IN for the VisualOn OSMP SDK (not available): DRM licence acquisition settings given with
 * the open parameters (keys such as DRM_TYPE, LA_URL, CUSTOM_DATA, LICENSE_RETRIEVER).
 */
public interface VOOSMPDrmLicenseManager {

    VOOSMPType.VO_OSMP_RETURN_CODE addPreference(HashMap<String, Object> preference);
}
