package com.vallenex.android.backoffice.vod;

import androidx.core.util.Pair;

import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.Purchasable;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.throwables.EdgeCommException;
import com.vallenex.android.utils.async.Promise;

import java.io.IOException;

import org.json.JSONException;

/**
 * VOD purchases (rents) and the details that show their outcome. A purchase is asked of the back
 * office; whether the item is then paid is what the details it answers with say.
 */
public class VodDataManager {
    private static final String TAG = "VodDataManager";

    private final ItvSession session;
    private final ItvEdgeManager edge;

    public VodDataManager(ItvSession session, ItvEdgeManager edge) {
        this.session = session;
        this.edge = edge;
    }

    /**
     * Asks to buy the item; the answer is its details after the request.
     */
    public CommonInfo purchase(Purchasable purchasable) throws IOException, EdgeCommException, JSONException {
        return edge.purchase((CommonInfo) purchasable);
    }

    /**
     * The current details of the item (read fresh, so a purchase shows).
     */
    public CommonInfo getVideoDetails(CommonInfo info) throws IOException, EdgeCommException, JSONException {
        return edge.fetchFreshDetails(info);
    }

    /**
     * Buys the item and gives its details, as video details and as the playable.
     */
    public Promise<Pair<VideoDetails, Playable>> getPurchasePromise(final Purchasable purchasable) {
        return session.makePromise("Purchase", () -> {
            CommonInfo details = purchase(purchasable);
            return Promise.forValue(Pair.create((VideoDetails) details, (Playable) details));
        });
    }
}
