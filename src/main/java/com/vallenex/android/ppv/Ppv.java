package com.vallenex.android.ppv;

import android.text.TextUtils;

import com.vallenex.android.AbsDataManager;
import com.vallenex.android.ItvSession;
import com.vallenex.android.PurchasePageItem;
import com.vallenex.android.backoffice.EndPoint;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.SessionResult;
import com.vallenex.android.backoffice.tv.EpgDataManager;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Communicator;
import com.vallenex.android.interfaces.EpgProgram;
import com.vallenex.android.interfaces.TvAsset;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvChannelUnit;
import com.vallenex.android.throwables.EdgeCommError;
import com.vallenex.android.throwables.EdgeCommException;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Promise;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The pay-per-view controller: which programmes are PPV events (every programme of a PPV
 * channel), their price, free preview and purchase window, and the account's purchases, all read
 * from the back office and kept in memory so the guide can ask while it draws. Purchases and
 * cancellations go to the back office, whose billing decides; the state changes only on its
 * answer.
 *
 * <pre>
 * GET    {edge}api/ppv/config             {"currency": str, "purchases": [itemId...],
 *                                          "channels": [{"id": str, "channelNumber": str, "price": double,
 *                                                        "freePreviewSeconds": int, "purchaseCutoffSeconds": int}]}
 * POST   {edge}api/ppv/purchases          {"itemId": str, "price": double} -> {"itemId", "status": "PURCHASED"}
 * DELETE {edge}api/ppv/purchases/{itemId} -> {"itemId", "status": "CANCELLED"}
 * </pre>
 *
 * An item id is the programme id of the event (a purchase page item: its id).
 */
public class Ppv extends AbsDataManager {
    private static final String TAG = "Ppv";

    private static final String CONFIG_PATH = "api/ppv/config";
    private static final String PURCHASES_PATH = "api/ppv/purchases";
    /** After a failed read, the status getters wait this long before reading again. */
    private static final long RETRY_AFTER_FAILURE_MS = 30000;

    public enum PpvItemStatus {
        PPV_ITEM_NOT_A_PPV_ITEM,
        PPV_ITEM_NEED_PURCHASE,
        PPV_ITEM_PURCHASED,
        PPV_ITEM_IN_FREE_PREVIEW,
        PPV_ITEM_FREE_TO_WATCH,
        /** A PPV channel whose programme can't be bought (set by the screens, not by the controller). */
        PPV_ITEM_NO_PURCHASE_ALLOWED
    }

    public enum PpvPurchaseTxnStatus {
        PPV_PURCHASE_TXN_SUCCESS,
        PPV_PURCHASE_TXN_UNKNOWN_ERROR,
        PPV_PURCHASE_TXN_ERROR_LIMIT_EXCEEDED,
        PPV_CANCEL_PURCHASE_TXN_SUCCESS,
        PPV_CANCEL_PURCHASE_TXN_ERROR
    }

    /**
     * The PPV terms of one channel.
     */
    private static final class ChannelTerms {
        final String id;
        final String channelNumber;
        final double price;
        final int freePreviewSeconds;
        final int purchaseCutoffSeconds;

        ChannelTerms(JSONObject json) {
            id = json.optString("id", null);
            channelNumber = json.optString("channelNumber", null);
            price = json.optDouble("price", 0);
            freePreviewSeconds = json.optInt("freePreviewSeconds", 0);
            purchaseCutoffSeconds = json.optInt("purchaseCutoffSeconds", -1);
        }

        boolean matches(TvChannel channel) {
            return channel != null && ((id != null && id.equals(channel.getContentId()))
                    || (!TextUtils.isEmpty(channelNumber) && channelNumber.equals(channel.getChannelNumber())));
        }
    }

    private final Communicator mHttp;
    private final SessionResult mSessionInfo;

    private List<ChannelTerms> mChannels;
    private String mCurrency = "";
    private final Set<String> mPurchases = Collections.synchronizedSet(new HashSet<String>());
    private boolean mLoading;
    private long mLastFailure;

    /**
     * @param http        the communicator requests go through
     * @param sessionInfo the session answer naming the edge end point and the token
     */
    public Ppv(ItvSession session, ItvEdgeManager edge, Communicator http, SessionResult sessionInfo) {
        super(session, edge);
        mHttp = http;
        mSessionInfo = sessionInfo;
    }

    /**
     * The item a PPV status is about: for a channel the programme airing on it now (the channel
     * itself while its guide is not read), otherwise the item itself.
     */
    public static CommonInfo getPpvItem(CommonInfo item) {
        if (item instanceof TvChannel) {
            EpgDataManager epg = ItvSession.getInstance().getEpg();
            if (epg != null) {
                try {
                    return epg.getCurrentScheduledProgram((TvChannel) item);
                } catch (EpgDataManager.EpgNotCollectedException e) {
                    ItvLog.d(TAG, "No programme yet on " + item.getTitle());
                }
            }
        }
        return item;
    }

    // ---- terms and purchases ----

    /**
     * Reads the PPV terms and the account's purchases (on the calling thread, a background one).
     */
    public void load() throws Exception {
        JSONObject answer = request("GET", CONFIG_PATH, null);
        List<ChannelTerms> channels = new ArrayList<>();
        JSONArray array = answer.optJSONArray("channels");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject entry = array.optJSONObject(i);
            if (entry != null) {
                channels.add(new ChannelTerms(entry));
            }
        }
        Set<String> purchases = new HashSet<>();
        JSONArray bought = answer.optJSONArray("purchases");
        for (int i = 0; bought != null && i < bought.length(); i++) {
            purchases.add(bought.optString(i));
        }
        synchronized (this) {
            mChannels = channels;
            mCurrency = answer.optString("currency", "");
            mPurchases.clear();
            mPurchases.addAll(purchases);
        }
        ItvLog.d(TAG, "PPV terms of %d channels, %d purchases", channels.size(), purchases.size());
        notifyDataUpdate(null, null);
    }

    /**
     * The terms read so far; when there are none yet, starts reading them in the background.
     */
    private List<ChannelTerms> getChannels() {
        synchronized (this) {
            if (mChannels != null || mLoading || System.currentTimeMillis() - mLastFailure < RETRY_AFTER_FAILURE_MS) {
                return mChannels;
            }
            mLoading = true;
        }
        mSession.makePromise("ppvTerms", () -> {
            load();
            return Promise.forValue(Boolean.TRUE);
        }).subscribe(new Promise.AbstractCallback<Object>() {
            @Override
            protected void onArrival(Object value) {
                synchronized (Ppv.this) {
                    mLoading = false;
                }
            }

            @Override
            protected void onError(Exception e) {
                ItvLog.w(TAG, "Can't read the PPV terms", e);
                synchronized (Ppv.this) {
                    mLoading = false;
                    mLastFailure = System.currentTimeMillis();
                }
            }
        });
        return null;
    }

    private ChannelTerms termsOf(TvChannel channel) {
        List<ChannelTerms> channels = getChannels();
        if (channels == null || channel == null) {
            return null;
        }
        for (ChannelTerms terms : channels) {
            if (terms.matches(channel)) {
                return terms;
            }
        }
        return null;
    }

    private static String itemIdOf(CommonInfo item) {
        if (item instanceof TvAsset && !TextUtils.isEmpty(((TvAsset) item).getProgramId())) {
            return ((TvAsset) item).getProgramId();
        }
        return item.getContentId();
    }

    // ---- status ----

    /**
     * The PPV status of a programme (a channel stands for its current programme): not a PPV item
     * off the PPV channels, free when priced 0, purchased when the account bought it, in free
     * preview during the first minutes of the running event, otherwise to be purchased. While the
     * terms are not read yet, a programme of a PPV-type channel counts as to be purchased.
     */
    public PpvItemStatus getPpvItemStatus(CommonInfo info) {
        CommonInfo item = getPpvItem(info);
        if (!(item instanceof EpgProgram)) {
            return PpvItemStatus.PPV_ITEM_NOT_A_PPV_ITEM;
        }
        EpgProgram program = (EpgProgram) item;
        TvChannel channel = program.getChannel();
        if (getChannels() == null) {
            return program.getChannelType() == TvChannelUnit.ChannelType.PPV
                    ? PpvItemStatus.PPV_ITEM_NEED_PURCHASE : PpvItemStatus.PPV_ITEM_NOT_A_PPV_ITEM;
        }
        ChannelTerms terms = termsOf(channel);
        if (terms == null) {
            return PpvItemStatus.PPV_ITEM_NOT_A_PPV_ITEM;
        }
        if (terms.price <= 0) {
            return PpvItemStatus.PPV_ITEM_FREE_TO_WATCH;
        }
        if (mPurchases.contains(itemIdOf(item))) {
            return PpvItemStatus.PPV_ITEM_PURCHASED;
        }
        long now = System.currentTimeMillis();
        if (program.getStartDateTime() <= now && now < program.getEndDateTime()
                && now < program.getStartDateTime() + terms.freePreviewSeconds * 1000L) {
            return PpvItemStatus.PPV_ITEM_IN_FREE_PREVIEW;
        }
        return PpvItemStatus.PPV_ITEM_NEED_PURCHASE;
    }

    /**
     * True when the event can no longer be bought: it has ended, or it started longer ago than
     * the channel's purchase cutoff. False for anything that is not a PPV event.
     */
    public boolean isPpvItemOutOfPurchaseWindow(CommonInfo info) {
        CommonInfo item = getPpvItem(info);
        if (!(item instanceof EpgProgram)) {
            return false;
        }
        EpgProgram program = (EpgProgram) item;
        ChannelTerms terms = termsOf(program.getChannel());
        if (terms == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (now >= program.getEndDateTime()) {
            return true;
        }
        return terms.purchaseCutoffSeconds >= 0 && now > program.getStartDateTime() + terms.purchaseCutoffSeconds * 1000L;
    }

    /**
     * The price with the currency, e.g. "$4.99"; "" for an item without a price.
     */
    public String getPpvItemPrice(CommonInfo info) {
        if (info instanceof PurchasePageItem) {
            return formatPrice(((PurchasePageItem) info).getPrice());
        }
        CommonInfo item = getPpvItem(info);
        ChannelTerms terms = item instanceof EpgProgram ? termsOf(((EpgProgram) item).getChannel()) : null;
        return terms != null ? formatPrice(terms.price) : "";
    }

    private String formatPrice(double price) {
        return String.format(Locale.getDefault(), "%s%.2f", mCurrency, price);
    }

    /**
     * Length of the free preview of the channel's events, in seconds; 0 for none.
     */
    public int getFreePreviewDuration(int channelId) {
        EpgDataManager epg = mSession.getEpg();
        ChannelTerms terms = epg != null ? termsOf(epg.getChannelWithId(channelId)) : null;
        return terms != null ? terms.freePreviewSeconds : 0;
    }

    /**
     * True for a PPV event that the parental settings block.
     */
    public boolean checkPpvProgramRestricted(CommonInfo info) {
        CommonInfo item = getPpvItem(info);
        return item != null && getPpvItemStatus(item) != PpvItemStatus.PPV_ITEM_NOT_A_PPV_ITEM && item.isRestricted();
    }

    // ---- transactions ----

    /**
     * Buys the event (a channel stands for its current programme) or the purchase page item.
     * Promises SUCCESS once the back office accepted it, or ERROR_LIMIT_EXCEEDED when the account
     * has no credit left for an event; a purchase page item fails then with the back office's
     * error (code 1304). Any other refusal fails the promise.
     */
    public Promise<PpvPurchaseTxnStatus> purchaseSinglePpv(final CommonInfo info) {
        return mSession.makePromise("promisePurchaseSinglePpv", () -> {
            CommonInfo item = getPpvItem(info);
            String itemId = itemIdOf(item);
            JSONObject body = new JSONObject();
            body.put("itemId", itemId);
            if (item instanceof PurchasePageItem) {
                body.put("price", ((PurchasePageItem) item).getPrice());
            } else {
                ChannelTerms terms = item instanceof EpgProgram ? termsOf(((EpgProgram) item).getChannel()) : null;
                if (terms != null) {
                    body.put("price", terms.price);
                }
            }
            try {
                request("POST", PURCHASES_PATH, body);
            } catch (EdgeCommException e) {
                if (e.getResponseCode() == EdgeCommError.PURCHASE_LIMIT_EXCEEDED && !(item instanceof PurchasePageItem)) {
                    ItvLog.d(TAG, "Purchase of %s refused: limit exceeded", itemId);
                    return Promise.forValue(PpvPurchaseTxnStatus.PPV_PURCHASE_TXN_ERROR_LIMIT_EXCEEDED);
                }
                throw e;
            }
            mPurchases.add(itemId);
            ItvLog.d(TAG, "Purchased %s", itemId);
            notifyDataUpdate(item, null);
            return Promise.forValue(PpvPurchaseTxnStatus.PPV_PURCHASE_TXN_SUCCESS);
        });
    }

    /**
     * Cancels the purchase of the event. Promises true once the back office cancelled it, false
     * when the item was not bought; a refusal fails the promise.
     */
    public Promise<Boolean> cancelSinglePpvPurchase(final CommonInfo info) {
        return mSession.makePromise("cancelSinglePpvPurchase", () -> {
            CommonInfo item = getPpvItem(info);
            String itemId = itemIdOf(item);
            if (!mPurchases.contains(itemId)) {
                return Promise.forValue(Boolean.FALSE);
            }
            request("DELETE", PURCHASES_PATH + "/" + URLEncoder.encode(itemId, "UTF-8"), null);
            mPurchases.remove(itemId);
            ItvLog.d(TAG, "Cancelled the purchase of %s", itemId);
            notifyDataUpdate(item, null);
            return Promise.forValue(Boolean.TRUE);
        });
    }

    /**
     * A PPV resync command from the multiscreen server (a purchase made elsewhere): reads the
     * terms and purchases again. Promises true once they are read.
     */
    public Promise<Boolean> processPpvResyncCommand(final String payload) {
        return mSession.makePromise("ppvResync", () -> {
            ItvLog.d(TAG, "PPV resync: " + payload);
            load();
            return Promise.forValue(Boolean.TRUE);
        });
    }

    // ---- HTTP ----

    /**
     * One request to the back office; the answer's JSON ({} when empty). A refused request
     * throws EdgeCommException with the back office's error code (the HTTP status when the code
     * is not known).
     */
    private JSONObject request(String method, String path, JSONObject body) throws IOException, JSONException, EdgeCommException {
        String base = mSessionInfo.getEndPointUrl(EndPoint.Id.edge);
        if (base == null) {
            throw new IOException("The session has no edge end point");
        }
        URL url = new URL(base + path);
        Map<String, String> headers = new LinkedHashMap<>(mSessionInfo.getAuthHeaders());
        Communicator.HttpResponse response;
        switch (method) {
            case "POST":
                headers.put("Content-Type", "application/json; charset=UTF-8");
                response = mHttp.post(url, headers, body != null ? body.toString() : "{}");
                break;
            case "DELETE":
                response = mHttp.delete(url, headers);
                break;
            default:
                response = mHttp.get(url, headers);
                break;
        }
        String text = response.getBodyAsString();
        if (!response.isSuccessful()) {
            EdgeCommError error = null;
            try {
                error = new EdgeCommError(new JSONObject(text), false);
            } catch (JSONException e) {
                // no error description in the answer
            }
            int code = error != null && error.getReturnCode() > 0 ? error.getReturnCode() : response.code;
            ItvLog.d(TAG, "%s %s failed: %d %s", method, path, response.code, text);
            throw new EdgeCommException(code, error);
        }
        return TextUtils.isEmpty(text) ? new JSONObject() : new JSONObject(text);
    }
}
