package com.vallenex.android.offline;

import androidx.core.util.Pair;

import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.VideoDetails;

/**
 * Results of the server calls made before a download: the free purchase and the PRM playback
 * request. A call that was not made leaves its field null.
 */
public class GroupPromiseResult {
    /**
     * Answer of the free VOD purchase.
     */
    public Pair<VideoDetails, Playable> freeVodPurchaseResult;
    /**
     * Answer of the PRM playback request, usually a PRMManager.PRMContentSource.
     */
    public PlayableResource prmContentSourceResult;
}
