package com.visualon.OSMPPlayer;

/**
 * STAND-IN for the VisualOn OSMP SDK (not available): audio and subtitle track selection.
 */
public interface VOCommonPlayerAssetSelection {

    int getAudioCount();

    int getSubtitleCount();

    VOOSMPAssetProperty getAudioProperty(int index);

    VOOSMPAssetProperty getSubtitleProperty(int index);

    /**
     * The tracks playing now; an index is -1 when no track of that kind plays.
     */
    VOOSMPAssetIndex getPlayingAsset();

    VOOSMPType.VO_OSMP_RETURN_CODE selectAudio(int index);

    VOOSMPType.VO_OSMP_RETURN_CODE selectSubtitle(int index);

    /**
     * Applies the tracks chosen with selectAudio / selectSubtitle.
     */
    VOOSMPType.VO_OSMP_RETURN_CODE commitSelection();

    /**
     * The properties of a track as key / value pairs; entry 1 is its label (language).
     */
    interface VOOSMPAssetProperty {
        int getPropertyCount();

        Object getValue(int index);
    }

    interface VOOSMPAssetIndex {
        int getAudioIndex();

        int getSubtitleIndex();
    }
}
