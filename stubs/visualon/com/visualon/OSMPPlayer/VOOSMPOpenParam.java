package com.visualon.OSMPPlayer;

/**
 * STAND-IN for the VisualOn OSMP SDK (not available): parameters of VOCommonPlayer.open.
 */
public class VOOSMPOpenParam {
    private int decoderType;
    private VOOSMPDrmLicenseManager drmLicenseManager;

    public void setDecoderType(int decoderType) {
        this.decoderType = decoderType;
    }

    public int getDecoderType() {
        return decoderType;
    }

    public void setDrmLicenseManager(VOOSMPDrmLicenseManager drmLicenseManager) {
        this.drmLicenseManager = drmLicenseManager;
    }

    public VOOSMPDrmLicenseManager getDrmLicenseManager() {
        return drmLicenseManager;
    }
}
