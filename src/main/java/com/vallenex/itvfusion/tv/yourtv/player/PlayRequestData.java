package com.vallenex.itvfusion.tv.yourtv.player;

import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayMode;

/**
 * One play request as FullScreenPlaybackInfo received it (content, mode, position, zapping
 * direction, whether restricted content was allowed, extra options), kept so that the request can
 * be made again. The final info is the content the request resolved to (for example the programme
 * now running on a requested channel).
 */
public class PlayRequestData {
    private static final String TAG = PlayRequestData.class.getSimpleName();

    private final CommonInfo info;
    private final PlayMode mode;
    private final int position;
    private final int direction;
    private final boolean allowRestricted;
    private final ExtraStartPlaybackParams extraStartPlaybackParams;
    private CommonInfo infoFinal;

    public PlayRequestData(CommonInfo info, PlayMode mode, int position, int direction, boolean allowRestricted,
                           ExtraStartPlaybackParams extraStartPlaybackParams) {
        this.info = info;
        this.mode = mode;
        this.position = position;
        this.direction = direction;
        this.allowRestricted = allowRestricted;
        this.extraStartPlaybackParams = extraStartPlaybackParams;
    }

    public CommonInfo getInfo() {
        return info;
    }

    /**
     * The content the request resolved to, or null while it is not known.
     */
    public CommonInfo getInfoFinal() {
        return infoFinal;
    }

    public void setInfoFinal(CommonInfo infoFinal) {
        this.infoFinal = infoFinal;
    }

    public PlayMode getMode() {
        return mode;
    }

    public int getPosition() {
        return position;
    }

    public int getDirection() {
        return direction;
    }

    public boolean isAllowRestricted() {
        return allowRestricted;
    }

    public ExtraStartPlaybackParams getExtraStartPlaybackParams() {
        return extraStartPlaybackParams;
    }

    @Override
    public String toString() {
        return "PlayRequestData{" + info + ", " + mode + ", position=" + position + ", direction=" + direction
                + (allowRestricted ? ", allowRestricted" : "") + "}";
    }
}
