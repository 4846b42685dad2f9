package com.visualon.OSMPPlayer;

import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

/**
 * STAND-IN for the VisualOn OSMP SDK (not available): the player's event listener and the event
 * enums the app switches on. The numeric values are the stand-in's own.
 */
public interface VOCommonPlayerListener {

    VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID id, int param1, int param2, Object obj);

    VO_OSMP_RETURN_CODE onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID id, int param1, int param2, Object obj);

    enum VO_OSMP_CB_EVENT_ID {
        VO_OSMP_CB_ERROR(0x8000001),
        VO_OSMP_CB_PLAYSTATE_CHANGED(0x8000002),
        VO_OSMP_CB_VIDEO_SIZE_CHANGED(0x8000003),
        VO_OSMP_CB_VIDEO_START_BUFFER(0x8000004),
        VO_OSMP_CB_VIDEO_STOP_BUFFER(0x8000005),
        VO_OSMP_CB_AUDIO_START_BUFFER(0x8000006),
        VO_OSMP_CB_AUDIO_STOP_BUFFER(0x8000007),
        VO_OSMP_CB_PLAY_COMPLETE(0x8000008),
        VO_OSMP_CB_VIDEO_RENDER_START(0x8000009),
        VO_OSMP_CB_AUDIO_RENDER_START(0x800000A),
        VO_OSMP_CB_SEEK_COMPLETE(0x800000B),
        VO_OSMP_CB_CODEC_NOT_SUPPORT(0x800000C),
        VO_OSMP_CB_LICENSE_FAIL(0x800000D),
        VO_OSMP_CB_THUMBNAILS_REQUEST_UPDATE(0x800000E),
        VO_OSMP_CB_THUMBNAILS_REQUEST_URI_UPDATE(0x800000F),
        VO_OSMP_CB_THUMBNAILS_REQUEST_FINISH(0x8000010),
        VO_OSMP_SRC_CB_OPEN_FINISHED(0x9000001),
        VO_OSMP_SRC_CB_CONNECTION_FAIL(0x9000002),
        VO_OSMP_SRC_CB_DOWNLOAD_FAIL(0x9000003),
        VO_OSMP_SRC_CB_DRM_FAIL(0x9000004),
        VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR(0x9000005),
        VO_OSMP_SRC_CB_CONNECTION_REJECTED(0x9000006),
        VO_OSMP_SRC_CB_DRM_NOT_SECURE(0x9000007),
        VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL(0x9000008),
        VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR(0x9000009),
        VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING(0x900000A),
        VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO(0x900000B),
        VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL(0x900000C),
        VO_OSMP_SRC_CB_PROGRAM_CHANGED(0x900000D);

        private final int value;

        VO_OSMP_CB_EVENT_ID(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    enum VO_OSMP_CB_SYNC_EVENT_ID {
        VO_OSMP_SRC_CB_SYNC_AUTHENTICATION_DRM_SERVER_INFO(0x9100001);

        private final int value;

        VO_OSMP_CB_SYNC_EVENT_ID(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    enum VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT {
        VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_PLAYLIST_PARSE_ERROR(1),
        VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_DOWNLOADFAIL(2),
        VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_MAX(0xFFFFFFF);

        private final int value;

        VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT valueOf(int value) {
            for (VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT event : values()) {
                if (event.value == value) {
                    return event;
                }
            }
            return VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_MAX;
        }
    }

    enum VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT {
        VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT_CHUNK_DOWNLOADERROR(1),
        VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT_MAX(0xFFFFFFF);

        private final int value;

        VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT valueOf(int value) {
            for (VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT event : values()) {
                if (event.value == value) {
                    return event;
                }
            }
            return VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT_MAX;
        }
    }

    enum VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT {
        VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_BITRATE_CHANGE(1),
        VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_MAX(0xFFFFFFF);

        private final int value;

        VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT valueOf(int value) {
            for (VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT event : values()) {
                if (event.value == value) {
                    return event;
                }
            }
            return VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_MAX;
        }
    }

    enum VO_OSMP_THUMBNAILS_REQUEST_RESULT {
        VO_OSMP_THUMBNAILS_REQUEST_SUCCEEDED(0),
        VO_OSMP_THUMBNAILS_REQUEST_FAILED(1);

        private final int value;

        VO_OSMP_THUMBNAILS_REQUEST_RESULT(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static VO_OSMP_THUMBNAILS_REQUEST_RESULT valueOf(int value) {
            for (VO_OSMP_THUMBNAILS_REQUEST_RESULT result : values()) {
                if (result.value == value) {
                    return result;
                }
            }
            return VO_OSMP_THUMBNAILS_REQUEST_FAILED;
        }
    }
}
