package backoffice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Pay-per-view of the stand-in back office: every programme of a PPV channel ("ppv" key of
 * backoffice.json: currency, channels with price, free-preview and purchase-cutoff minutes) is an
 * event sold on its own, its item id being its guide id ("channelId~startSeconds"); the offer of a
 * purchase page ("purchasePageItem" of a navigation page) is sold by its id. Billing
 * answers unpaid: a purchase is accepted only for an item that {@link BackOffice#paidItems}
 * holds, which only tests fill; otherwise it is refused with a payment error. Purchases are kept
 * per account in memory; one can be cancelled until its event starts.
 *
 * <pre>
 * GET    /api/ppv/config              {"currency","channels":[{"id","channelNumber","price",
 *                                       "freePreviewSeconds","purchaseCutoffSeconds"}],"purchases":[itemId...]}
 * POST   /api/ppv/purchases           {"itemId","price"?} -> {"itemId","status":"PURCHASED"}
 *                                      402 "0001-1305" unpaid; 404 "0003-1110" not for sale; 409 window closed
 * DELETE /api/ppv/purchases/{itemId}  {"itemId","status":"CANCELLED"}; 409 once the event started
 * </pre>
 */
public final class PpvApi {

    private static final String STATE = "ppv.purchases";

    private final BackOffice bo;

    private PpvApi(BackOffice bo) {
        this.bo = bo;
    }

    public static void register(BackOffice bo) {
        PpvApi api = new PpvApi(bo);
        bo.state.put(STATE, new ConcurrentHashMap<String, Set<String>>());
        bo.on("GET", "/api/ppv/config", api::config);
        bo.on("POST", "/api/ppv/purchases", api::purchase);
        bo.on("DELETE", "/api/ppv/purchases/([^/]+)", api::cancel);
    }

    private JsonObject catalogue() {
        return bo.data.has("ppv") ? bo.data.getAsJsonObject("ppv") : new JsonObject();
    }

    private List<JsonObject> ppvChannels() {
        List<JsonObject> channels = new ArrayList<>();
        JsonArray array = catalogue().getAsJsonArray("channels");
        if (array != null) {
            for (JsonElement e : array) {
                channels.add(e.getAsJsonObject());
            }
        }
        return channels;
    }

    private JsonObject terms(String channelId) {
        for (JsonObject c : ppvChannels()) {
            if (c.get("channelId").getAsString().equals(channelId)) {
                return c;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Set<String> purchases(String accountId) {
        Map<String, Set<String>> all = (Map<String, Set<String>>) bo.state.get(STATE);
        return all.computeIfAbsent(accountId, id -> ConcurrentHashMap.newKeySet());
    }

    private static BackOffice.Response notSignedIn() {
        return BackOffice.Response.error(401, "0002-0401", "Not signed in");
    }

    /** The event of an item id ({startMs, endMs, pattern index}) on its PPV channel, or null. */
    private long[] event(String itemId, JsonObject[] channelOut) {
        int cut = itemId != null ? itemId.lastIndexOf('~') : -1;
        if (cut <= 0 || terms(itemId.substring(0, cut)) == null) {
            return null;
        }
        JsonObject channel = EpgApi.findChannel(bo, itemId.substring(0, cut));
        if (channel == null) {
            return null;
        }
        try {
            long start = TimeUnit.SECONDS.toMillis(Long.parseLong(itemId.substring(cut + 1)));
            List<long[]> slots = EpgApi.slots(channel, start, start + 1);
            if (slots.isEmpty() || slots.get(0)[0] != start) {
                return null;
            }
            channelOut[0] = channel;
            return slots.get(0);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** True when a navigation page sells an offer of that id. */
    private boolean isPurchasePageItem(String itemId) {
        JsonArray pages = bo.data.getAsJsonObject("navigation").getAsJsonArray("pages");
        for (JsonElement page : pages) {
            JsonObject offer = page.getAsJsonObject().getAsJsonObject("purchasePageItem");
            if (offer != null && offer.get("id").getAsString().equals(itemId)) {
                return true;
            }
        }
        return false;
    }

    private BackOffice.Response config(BackOffice.Request request) {
        String accountId = RecordingsApi.accountOf(bo, request);
        if (accountId == null) {
            return notSignedIn();
        }
        JsonArray channels = new JsonArray();
        for (JsonObject c : ppvChannels()) {
            String id = c.get("channelId").getAsString();
            JsonObject channel = EpgApi.findChannel(bo, id);
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            if (channel != null) {
                o.add("channelNumber", channel.get("number"));
            }
            o.addProperty("price", c.get("price").getAsDouble());
            o.addProperty("freePreviewSeconds", c.has("freePreviewMinutes") ? c.get("freePreviewMinutes").getAsInt() * 60 : 0);
            o.addProperty("purchaseCutoffSeconds", c.has("purchaseCutoffMinutes") ? c.get("purchaseCutoffMinutes").getAsInt() * 60 : -1);
            channels.add(o);
        }
        JsonArray bought = new JsonArray();
        for (String itemId : purchases(accountId)) {
            bought.add(itemId);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("currency", catalogue().has("currency") ? catalogue().get("currency").getAsString() : "");
        answer.add("channels", channels);
        answer.add("purchases", bought);
        return BackOffice.Response.json(answer);
    }

    private BackOffice.Response purchase(BackOffice.Request request) {
        String accountId = RecordingsApi.accountOf(bo, request);
        if (accountId == null) {
            return notSignedIn();
        }
        JsonObject body = request.json().getAsJsonObject();
        String itemId = body.has("itemId") ? body.get("itemId").getAsString() : null;
        if (isPurchasePageItem(itemId)) {
            if (!Boolean.TRUE.equals(bo.paidItems.get(itemId))) {
                return BackOffice.Response.error(402, "0001-1305", "Payment declined");
            }
            purchases(accountId).add(itemId);
            return BackOffice.Response.json(status(itemId, "PURCHASED"));
        }
        JsonObject[] channel = new JsonObject[1];
        long[] event = event(itemId, channel);
        if (event == null) {
            return BackOffice.Response.error(404, "0003-1110", "No PPV event " + itemId);
        }
        JsonObject terms = terms(channel[0].get("id").getAsString());
        long now = System.currentTimeMillis();
        long cutoff = terms.has("purchaseCutoffMinutes")
                ? event[0] + TimeUnit.MINUTES.toMillis(terms.get("purchaseCutoffMinutes").getAsLong()) : event[1];
        if (now >= event[1] || now > cutoff) {
            return BackOffice.Response.error(409, "0001-1306", "The purchase window of " + itemId + " has closed");
        }
        if (!Boolean.TRUE.equals(bo.paidItems.get(itemId))) {
            return BackOffice.Response.error(402, "0001-1305", "Payment declined");
        }
        purchases(accountId).add(itemId);
        return BackOffice.Response.json(status(itemId, "PURCHASED"));
    }

    private BackOffice.Response cancel(BackOffice.Request request) {
        String accountId = RecordingsApi.accountOf(bo, request);
        if (accountId == null) {
            return notSignedIn();
        }
        String itemId = request.matcher.group(1);
        Set<String> purchases = purchases(accountId);
        if (!purchases.contains(itemId)) {
            return BackOffice.Response.error(404, "0003-1110", "No purchase of " + itemId);
        }
        JsonObject[] channel = new JsonObject[1];
        long[] event = event(itemId, channel);
        if (event != null && System.currentTimeMillis() >= event[0]) {
            return BackOffice.Response.error(409, "0001-1306", "The event " + itemId + " has started");
        }
        purchases.remove(itemId);
        return BackOffice.Response.json(status(itemId, "CANCELLED"));
    }

    private static JsonObject status(String itemId, String status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("itemId", itemId);
        answer.addProperty("status", status);
        return answer;
    }
}
