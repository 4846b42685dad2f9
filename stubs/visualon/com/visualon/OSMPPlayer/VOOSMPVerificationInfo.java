package com.visualon.OSMPPlayer;

/**
 * STAND-IN for the VisualOn OSMP SDK (not available): DRM verification data (flag and string,
 * e.g. the CAS server).
 */
public class VOOSMPVerificationInfo {
    private int dataFlag;
    private String verificationString;

    public void setDataFlag(int dataFlag) {
        this.dataFlag = dataFlag;
    }

    public int getDataFlag() {
        return dataFlag;
    }

    public void setVerificationString(String verificationString) {
        this.verificationString = verificationString;
    }

    public String getVerificationString() {
        return verificationString;
    }
}
