package com.visualon.OSMPPlayerImpl.OSMPLicenseManager;

import com.visualon.OSMPPlayer.VOOSMPDrmLicenseManager;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

import java.util.HashMap;

/**
 * STAND-IN for the VisualOn OSMP SDK (not available): makes the DRM licence manager handed to the
 * player with the open parameters. It only keeps the preferences it is given; the stand-in player
 * acquires no licence.
 */
public class VOOSMPLicenseManager implements VOOSMPDrmLicenseManager {

    private final HashMap<String, Object> preferences = new HashMap<>();

    public static VOOSMPDrmLicenseManager newLicenseManager() {
        return new VOOSMPLicenseManager();
    }

    @Override
    public VO_OSMP_RETURN_CODE addPreference(HashMap<String, Object> preference) {
        if (preference == null) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_POINTER;
        }
        preferences.putAll(preference);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    public Object getPreference(String key) {
        return preferences.get(key);
    }
}
