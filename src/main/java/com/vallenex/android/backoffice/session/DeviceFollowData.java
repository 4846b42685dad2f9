package com.vallenex.android.backoffice.session;

/**
 * What the back office is told about this device when it logs in: its kind, its name and its
 * hardware id. The kind decides which streams and features the back office offers it.
 */
public class DeviceFollowData {
    private static final String TAG = DeviceFollowData.class.getSimpleName();

    /**
     * Device kinds; value is the id sent to the back office.
     */
    public enum DeviceType {
        ANDROID_TV("androidtv"),
        ANDROID_MOBILE("android"),
        ANDROID_TABLET("androidtablet"),
        FIRE_TV("firetv");

        public final String value;

        DeviceType(String value) {
            this.value = value;
        }

        public boolean isMobile() {
            return this == ANDROID_MOBILE || this == ANDROID_TABLET;
        }
    }

    public final DeviceType deviceType;
    public final String deviceName;
    public final String hardwareId;

    public DeviceFollowData(DeviceType deviceType, String deviceName, String hardwareId) {
        this.deviceType = deviceType;
        this.deviceName = deviceName;
        this.hardwareId = hardwareId;
    }
}
