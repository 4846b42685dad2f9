package com.visualon.OSMPPlayer;

/**
 * STAND-IN for the VisualOn OSMP SDK (not available): the player enums the app uses, with the
 * constants it names. The numeric values are the stand-in's own.
 */
public final class VOOSMPType {

    private VOOSMPType() {
    }

    public enum VO_OSMP_RETURN_CODE {
        VO_OSMP_ERR_NONE(0),
        VO_OSMP_ERR_STATUS(0x80000001),
        VO_OSMP_ERR_POINTER(0x80000002),
        VO_OSMP_ERR_PARAMID(0x80000003),
        VO_OSMP_ERR_LICENSE_FAIL(0x80000018);

        private final int value;

        VO_OSMP_RETURN_CODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static VO_OSMP_RETURN_CODE valueOf(int value) {
            for (VO_OSMP_RETURN_CODE code : values()) {
                if (code.value == value) {
                    return code;
                }
            }
            return VO_OSMP_ERR_STATUS;
        }
    }

    public enum VO_OSMP_PLAYER_ENGINE {
        VO_OSMP_VOME2_PLAYER(0);

        private final int value;

        VO_OSMP_PLAYER_ENGINE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum VO_OSMP_ASPECT_RATIO {
        VO_OSMP_RATIO_11(1),
        VO_OSMP_RATIO_43(2),
        VO_OSMP_RATIO_169(3),
        VO_OSMP_RATIO_21(4),
        VO_OSMP_RATIO_2331(5),
        VO_OSMP_RATIO_AUTO(100);

        private final int value;

        VO_OSMP_ASPECT_RATIO(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum VO_OSMP_ZOOM_MODE {
        VO_OSMP_ZOOM_LETTERBOX(1),
        VO_OSMP_ZOOM_PANSCAN(2),
        VO_OSMP_ZOOM_FITWINDOW(3);

        private final int value;

        VO_OSMP_ZOOM_MODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Bit flags, ORed together for VOOSMPOpenParam.setDecoderType.
     */
    public enum VO_OSMP_DECODER_TYPE {
        VO_OSMP_DEC_VIDEO_SW(0x00000001),
        VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED(0x00000002),
        VO_OSMP_DEC_AUDIO_SW(0x00010000),
        VO_OSMP_DEC_AUDIO_MEDIACODEC(0x00020000);

        private final int value;

        VO_OSMP_DECODER_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum VO_OSMP_MODULE_TYPE {
        VO_OSMP_MODULE_TYPE_SDK(0),
        VO_OSMP_MODULE_TYPE_DRM_VENDOR_A(1);

        private final int value;

        VO_OSMP_MODULE_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum VO_OSMP_PREFERENCE {
        VO_OSMP_PREF_NO_SEEK_PRECISE(1);

        private final int value;

        VO_OSMP_PREFERENCE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum VO_OSMP_SRC_FLAG {
        VO_OSMP_FLAG_SRC_OPEN_SYNC(0),
        VO_OSMP_FLAG_SRC_OPEN_ASYNC(1);

        private final int value;

        VO_OSMP_SRC_FLAG(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum VO_OSMP_SRC_FORMAT {
        VO_OSMP_SRC_AUTO_DETECT(0);

        private final int value;

        VO_OSMP_SRC_FORMAT(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum VO_OSMP_STATE {
        VO_OSMP_STATE_UNINITIALIZED(0),
        VO_OSMP_STATE_INITIALIZED(1),
        VO_OSMP_STATE_OPENING(2),
        VO_OSMP_STATE_OPENED(3),
        VO_OSMP_STATE_PLAYING(4),
        VO_OSMP_STATE_PAUSED(5),
        VO_OSMP_STATE_STOPPED(6),
        VO_OSMP_STATE_SUSPENDED(7);

        private final int value;

        VO_OSMP_STATE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum VO_OSMP_STREAMING_ERROR_TYPE {
        VO_OSMP_STREAMING_IO_HTTP_ERROR(1),
        VO_OSMP_STREAMING_IO_CONNECTION_FAIL(2);

        private final int value;

        VO_OSMP_STREAMING_ERROR_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
