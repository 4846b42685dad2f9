package com.vallenex.android.interfaces;

import com.vallenex.android.interfaces.impl.PlayableResourceImpl;

/**
 * One stream of a playable object: URL, protocol, encryption and the pads and offsets around the
 * content (seconds).
 */
public interface PlayableResource {

    /**
     * Stream protocols; the back office names them the same way.
     */
    enum Protocol {
        HLS,
        DASH,
        IGMP,
        IGMPV3,
        APP
    }

    String getPlaybackUrl();

    Protocol getPlayableProtocol();

    boolean isEncrypted();

    /**
     * Same value as {@link #isEncrypted()}, under the bean name used when copying.
     */
    boolean getEncrypted();

    String getEncryptionType();

    String getAnalyticsSubObjectId();

    int getPadin();

    int getPadout();

    int getStartOffset();

    int getEndOffset();

    boolean isPCA();

    /**
     * Extra per-protocol data, for example "PROTOCOL_DATA_LICENSE_URL"; null when absent.
     */
    Object getProtocolData(String key);

    /**
     * A plain copy of the given resource, detached from the object that implements it.
     */
    static PlayableResource makePrivate(PlayableResource resource) {
        return new PlayableResourceImpl(resource.getEncrypted(),
                resource.getPlayableProtocol(),
                resource.getPlaybackUrl(),
                resource.getAnalyticsSubObjectId(),
                resource.getEncryptionType(),
                resource.getPadin(),
                resource.getPadout(),
                resource.getStartOffset(),
                resource.getEndOffset(),
                resource.isPCA());
    }
}
