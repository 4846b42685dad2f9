package com.vallenex.android.backoffice;

import com.vallenex.android.backoffice.vod.ItvVodSeasonObject;
import com.vallenex.android.backoffice.vod.ItvVodSeriesObject;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.ItvList;
import com.vallenex.android.ItvParentObject;
import com.vallenex.android.ItvRating;
import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.configurables.NavigationPage;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.backoffice.tv.ItvSmartHighlightData;
import com.vallenex.android.backoffice.vod.BingeObject;
import com.vallenex.android.backoffice.vod.VodFilterItem;
import com.vallenex.android.backoffice.vod.VodFilterResult;
import com.vallenex.android.backoffice.vod.VodStorefrontManager;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Communicator;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.remotescheduler.SingleRecording;
import com.vallenex.android.throwables.EdgeCommError;
import com.vallenex.android.throwables.EdgeCommException;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Pipeline;
import com.vallenex.android.utils.async.Promise;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client of the edge (back office) service for content: login transport and the session's
 * auth headers, UI configuration (navigation, pages, stripes), content lists, VOD filters,
 * details, search, binge, bookmarks, favourites, accounts, ratings, ASQ queries, app links and
 * the image-service URLs. Every request goes through the session bus's HTTP communicator with the
 * session's auth headers; paths are relative to the edge end point the session names.
 * <p>
 * Blocking methods throw {@link EdgeCommException} for an error answer; the promise methods run
 * them on the session's pipelines.
 */
public class ItvEdgeManager {
    private static final String TAG = "ItvEdgeManager";

    public static final String NAV_PANEL_PATH = "api/config/nav_panel_all/0";
    public static final String PAGE_ITEM_PATH = "api/config/page_item/0";
    static final String STRIPE_PATH = "api/config/stripe/";
    static final String RATINGS_PATH = "api/config/ratings";
    static final String APP_LINK_PATH = "api/config/applink";
    static final String LIST_PATH = "api/content/list/";
    static final String VOD_FILTER_PATH = "api/content/vod/filter";
    static final String DETAILS_PATH = "api/content/details/";
    static final String BINGE_PATH = "api/content/binge/";
    static final String SEARCH_PATH = "api/content/search";
    static final String FAVORITES_PATH = "api/v1/favorites/";
    static final String BOOKMARK_PATH = "api/v1/bookmark";
    static final String PURCHASE_PATH = "api/v1/purchase/";
    static final String ACCOUNT_PATH = "api/v1/account";
    static final String ASQ_PATH = "api/asq";
    static final String IMAGE_PATH = "image/";

    /**
     * The DRM verification server for encrypted streams: the session's licence server end point,
     * null while the session names none (DRM is then not set up).
     */
    public static volatile String CAS_SERVER;

    private final ItvSession session;
    private final EdgeCommunicator communicator;
    private volatile SessionResult sessionResult;
    private volatile long cuTVBookmarkTime;
    private volatile int favoritesVersion;
    private DeviceData deviceData;
    private final Map<String, CachedDetails> detailsCache = new HashMap<>();

    public ItvEdgeManager(ItvSession session, EdgeCommunicator communicator) {
        this.session = session;
        this.communicator = communicator;
    }

    // ------------------------------------------------------------------------------ session

    /**
     * "https://host:port" (or http); the port is left out when it is not positive.
     */
    public static String makeAddress(String address, int port, boolean https) {
        String host = address == null ? "" : address.trim();
        int scheme = host.indexOf("://");
        if (scheme >= 0) {
            host = host.substring(scheme + 3);
        }
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return (https ? "https://" : "http://") + host + (port > 0 ? ":" + port : "");
    }

    /**
     * Logs in with a form POST of the parameters to the session URL and keeps the session the
     * answer describes.
     */
    public SessionResult login(URL url, Map<String, String> parameters) throws IOException, JSONException, EdgeCommException {
        Communicator.HttpResponse response = communicator.login(url, null, parameters);
        SessionResult result = new SessionResult(new JSONObject(SessionDataManager.readBody(response)));
        setSessionResult(result);
        return result;
    }

    /**
     * Keeps the session (after a login, or one restored from the offline cache).
     */
    public void setSessionResult(SessionResult result) {
        sessionResult = result;
        CAS_SERVER = result != null ? result.getEndPointUrl(EndPoint.Id.widevine) : null;
        synchronized (detailsCache) {
            detailsCache.clear();
        }
    }

    public SessionResult getSessionResult() {
        return sessionResult;
    }

    /**
     * The auth headers of the session for requests to that end point; empty before login.
     */
    public Map<String, String> getGetAuthHeadersMap(EndPoint.Id id) {
        SessionResult result = sessionResult;
        if (result == null || result.getEndPoint(id) == null) {
            return new HashMap<>();
        }
        return new HashMap<>(result.getAuthHeaders());
    }

    public ItvSession.Bus getBus() {
        return session.getBus();
    }

    public Pipeline getNetwork() {
        return getBus().network;
    }

    /**
     * What this device reports about itself (app version, model).
     */
    public synchronized DeviceData getDeviceData() {
        if (deviceData == null) {
            String version = "";
            try {
                PackageInfo info = session.getContext().getPackageManager()
                        .getPackageInfo(session.getContext().getPackageName(), 0);
                version = info.versionName;
            } catch (Exception e) {
                ItvLog.w(TAG, "No package info", e);
            }
            deviceData = new DeviceData(version, Build.MODEL);
        }
        return deviceData;
    }

    /**
     * The app version and device model.
     */
    public static class DeviceData {
        private final String version;
        private final String model;

        DeviceData(String version, String model) {
            this.version = version;
            this.model = model;
        }

        public String getVersion() {
            return version;
        }

        public String getModel() {
            return model;
        }
    }

    // ---------------------------------------------------------------------------- transport

    private String edgeUrl() throws EdgeCommException {
        SessionResult result = sessionResult;
        String base = result != null ? result.getEndPointUrl(EndPoint.Id.edge) : null;
        if (base == null) {
            throw new EdgeCommException(401, new EdgeCommError(401, "Not logged in"));
        }
        return base;
    }

    /**
     * An absolute URL as it is, a relative one against the edge end point.
     */
    private URL resolve(String uri) throws IOException, EdgeCommException {
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            return new URL(uri);
        }
        return new URL(edgeUrl() + (uri.startsWith("/") ? uri.substring(1) : uri));
    }

    private Map<String, String> headers() {
        return getGetAuthHeadersMap(EndPoint.Id.edge);
    }

    private String get(String uri) throws IOException, EdgeCommException {
        return SessionDataManager.readBody(getBus().http.get(resolve(uri), headers()));
    }

    private String post(String uri, Map<String, String> form) throws IOException, EdgeCommException {
        Map<String, String> headers = headers();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return SessionDataManager.readBody(getBus().http.post(resolve(uri), headers, formBody(form)));
    }

    private String delete(String uri) throws IOException, EdgeCommException {
        return SessionDataManager.readBody(getBus().http.delete(resolve(uri), headers()));
    }

    private static String formBody(Map<String, String> form) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String withQuery(String uri, String query) {
        return uri + (uri.contains("?") ? "&" : "?") + query;
    }

    private <T> Promise<T> makePromise(String tag, java.util.concurrent.Callable<Promise<T>> callable) {
        return session.makePromise(tag, callable);
    }

    // ------------------------------------------------------------------------ configuration

    /**
     * A configuration document of the edge (e.g. {@link #NAV_PANEL_PATH}).
     */
    public JSONObject getConfiguration(String path) throws IOException, EdgeCommException, JSONException {
        return new JSONObject(get(path));
    }

    /**
     * The configuration of one stripe.
     */
    public JSONObject getStripe(String stripeId) throws IOException, EdgeCommException, JSONException {
        return new JSONObject(get(STRIPE_PATH + encode(stripeId)));
    }

    /**
     * The VOD filter groups: {"filterGroups":[...]}.
     */
    public JSONObject getVodFilters() throws IOException, EdgeCommException, JSONException {
        return new JSONObject(get(VOD_FILTER_PATH));
    }

    /**
     * The list uri of the user's watch list (favourites) stripe.
     */
    public String getWatchListStripeAddress() {
        return LIST_PATH + "favorites";
    }

    // ------------------------------------------------------------------------------ content

    /**
     * One page of a content list; restricted entries are left out when filterRestricted.
     */
    public ItvList<CommonInfo> getCategoryPage(String uri, int offset, int limit, boolean filterRestricted) throws IOException, EdgeCommException, JSONException {
        if (TextUtils.isEmpty(uri)) {
            return new ItvList<>();
        }
        String page = withQuery(uri, "offset=" + offset + "&limit=" + limit + "&parental=" + filterRestricted);
        return new ItvJSONParser<CommonInfo>().parseList(new JSONObject(get(page)));
    }

    /**
     * One page of the VOD assets matching all the filters. With useParentFilters, the filters of
     * a filter-stripe parent are applied too.
     */
    public VodFilterResult getVodFilterResult(List<VodFilterItem> filters, int offset, boolean filterRestricted, int limit,
                                              ItvParentObject parent, boolean useParentFilters) throws IOException, EdgeCommException, JSONException {
        Set<String> ids = new LinkedHashSet<>();
        for (VodFilterItem filter : filters) {
            ids.add(filter.getId());
        }
        if (useParentFilters && parent instanceof VodStorefrontManager.VodStorefrontFilterStripe) {
            for (VodFilterItem filter : ((VodStorefrontManager.VodStorefrontFilterStripe) parent).getFilters()) {
                ids.add(filter.getId());
            }
        }
        String uri = VOD_FILTER_PATH + "?filters=" + encode(TextUtils.join(",", ids))
                + "&offset=" + offset + "&limit=" + limit + "&parental=" + filterRestricted;
        ItvList<CommonInfo> list = new ItvJSONParser<CommonInfo>().parseList(new JSONObject(get(uri)));
        return new VodFilterResult(list, filters, list.getTotalCount());
    }

    /**
     * Text search; an empty result when nothing matches.
     */
    public ItvList<CommonInfo> search(String query, ItvObjectType type, int offset, int limit, boolean filterRestricted) throws IOException, EdgeCommException, JSONException {
        String uri = SEARCH_PATH + "?q=" + encode(query) + "&type=" + (type == ItvObjectType.VOD ? "vod" : type == null ? "" : "live")
                + "&offset=" + offset + "&limit=" + limit + "&parental=" + filterRestricted;
        return new ItvJSONParser<CommonInfo>().parseList(new JSONObject(get(uri)));
    }

    /**
     * The details of an item, read from its uri or, for VOD items without one, from the details
     * end point by id. An item that has neither (e.g. a guide programme) is its own details.
     */
    private CommonInfo fetchDetails(CommonInfo info) throws IOException, EdgeCommException, JSONException {
        String uri = info.getUri();
        if (TextUtils.isEmpty(uri)) {
            if (!isVod(info.getType()) || TextUtils.isEmpty(info.getContentId())) {
                return info;
            }
            uri = DETAILS_PATH + encode(info.getContentId());
        }
        return new ItvJSONParser<CommonInfo>().parse(new JSONObject(get(uri)));
    }

    private static boolean isVod(ItvObjectType type) {
        return type == ItvObjectType.VOD || type == ItvObjectType.VOD_SERIES || type == ItvObjectType.VOD_SEASON
                || type == ItvObjectType.TRAILER;
    }

    private static String key(CommonInfo info) {
        return TextUtils.isEmpty(info.getUri()) ? info.getType() + ":" + info.getContentId() : info.getUri();
    }

    /**
     * The details of an item, kept for reuse until they are older than {@link Cacheable#DEFAULT}
     * allows or a bookmark, favourite or purchase changes them. A failure is tried again on the
     * next call.
     */
    public Promise<CommonInfo> getDetailsPromise(final CommonInfo info) {
        final String key = key(info);
        synchronized (detailsCache) {
            CachedDetails cached = detailsCache.get(key);
            if (cached == null || Cacheable.DEFAULT.isExpired(cached.createdAt)) {
                cached = new CachedDetails(makePromise("Details " + key, () -> Promise.forValue(fetchDetails(info))));
                detailsCache.put(key, cached);
            } else {
                cached.promise.forgetResult(Promise.Amnesia.FAILURES_ONLY);
            }
            return cached.promise;
        }
    }

    private static final class CachedDetails {
        final Promise<CommonInfo> promise;
        final long createdAt = System.currentTimeMillis();

        CachedDetails(Promise<CommonInfo> promise) {
            this.promise = promise;
        }
    }

    private void forgetDetails(String contentId) {
        synchronized (detailsCache) {
            for (Map.Entry<String, CachedDetails> e : new ArrayList<>(detailsCache.entrySet())) {
                if (e.getKey().endsWith(":" + contentId) || e.getKey().endsWith("/" + contentId)) {
                    detailsCache.remove(e.getKey());
                }
            }
        }
    }

    /**
     * The item as the details screen presents it. A recording is read again from the recordings
     * manager each time (its protection changes), not parsed from the edge as a plain object.
     */
    public Promise<CommonInfo> createPresentInfoPromise(CommonInfo info) {
        if (info instanceof SingleRecording && session.getRecordings_v3() != null) {
            return session.getRecordings_v3().promiseRecordingDetails(info.getContentId()).then(recording -> recording);
        }
        return getDetailsPromise(info);
    }

    /**
     * The details of a container (season or series) shown for one of its items; the item is the
     * answer when the container has no details of its own.
     */
    public Promise<CommonInfo> createPresentInfoPromise(CommonInfo container, CommonInfo item) {
        if (container == null) {
            return getDetailsPromise(item);
        }
        return getDetailsPromise(container);
    }

    /**
     * The details to present for an item; a series is presented by the suggested episode of its
     * first season (the episode carries its series and season).
     */
    public Promise<VideoDetails> createPresentDetailsPromise(CommonInfo info) {
        return getDetailsPromise(info).also(details -> {
            if (details instanceof ItvVodSeriesObject) {
                List<ItvVodSeasonObject> seasons = ((ItvVodSeriesObject) details).getSeasonsList();
                if (!seasons.isEmpty() && !seasons.get(0).getEpisodeList().isEmpty()) {
                    ItvVodSeasonObject season = seasons.get(0);
                    return getDetailsPromise(season.getEpisodeList().get(season.getSuggestedEpisodeIdx()));
                }
            }
            return Promise.forValue(details);
        }).then(ItvEdgeManager::asVideoDetails);
    }

    public Promise<VideoDetails> createPresentDetailsPromise(CommonInfo container, CommonInfo item) {
        return createPresentInfoPromise(container, item).then(ItvEdgeManager::asVideoDetails);
    }

    private static VideoDetails asVideoDetails(CommonInfo details) {
        if (details instanceof VideoDetails) {
            return (VideoDetails) details;
        }
        throw new ClassCastException("No video details for " + details);
    }

    /**
     * The details for playback, always read fresh (bookmark and purchase state must be current).
     */
    public Promise<CommonInfo> createPlaybackDetailsPromise(final CommonInfo info) {
        return makePromise("Playback details " + key(info), () -> Promise.forValue(fetchFreshDetails(info)));
    }

    /**
     * The current details of an item, read from the back office (not from the cache).
     */
    public CommonInfo fetchFreshDetails(CommonInfo info) throws IOException, EdgeCommException, JSONException {
        CommonInfo details = fetchDetails(info);
        synchronized (detailsCache) {
            detailsCache.put(key(info), new CachedDetails(Promise.forValue(details)));
        }
        return details;
    }

    /**
     * Asks the back office to sell the item to the customer; the answer is the item's details
     * after the request (paid or not, as the back office says).
     */
    public CommonInfo purchase(CommonInfo item) throws IOException, EdgeCommException, JSONException {
        String body = post(PURCHASE_PATH + encode(item.getContentId()), Collections.<String, String>emptyMap());
        forgetDetails(item.getContentId());
        return new ItvJSONParser<CommonInfo>().parse(new JSONObject(body));
    }

    /**
     * The next episode after the playing one, restricted items left out when locked.
     */
    public Promise<BingeObject> createBingePromise(final Playable playable, final boolean parentalLocked) {
        return makePromise("Binge " + playable.getPlayableId(), () -> {
            String body = get(BINGE_PATH + encode(playable.getPlayableId()) + "?parental=" + parentalLocked);
            CommonInfo next = new ItvJSONParser<CommonInfo>().parse(new JSONObject(body));
            return Promise.forValue(new BingeObject(next));
        });
    }

    /**
     * Turns a search hit into what is presented or played: a collection (season, series) hit
     * gives its first item; anything else stays as it is.
     */
    public CommonInfo resolveSearch(CommonInfo item) throws IOException, EdgeCommException {
        if (item instanceof ItvParentObject && item.getType() != ItvObjectType.CATEGORY
                && !TextUtils.isEmpty(((ItvParentObject) item).getChildren())) {
            ItvList<CommonInfo> first;
            try {
                first = getCategoryPage(((ItvParentObject) item).getChildren(), 0, 1,
                        session.getParental().isLocked());
            } catch (JSONException e) {
                throw new IOException("Bad answer for " + key(item), e);
            }
            if (!first.isEmpty()) {
                return first.get(0);
            }
        }
        return item;
    }

    public Promise<CommonInfo> promiseResolveSearch(final CommonInfo item) {
        return makePromise("Resolve search " + key(item), () -> Promise.forValue(resolveSearch(item)));
    }

    // ---------------------------------------------------------------------- user state

    /**
     * Stores the bookmark (position in seconds), or clears it when watched.
     */
    public void setWatched(Playable playable, int positionSec, boolean watched) throws IOException, EdgeCommException {
        Map<String, String> form = new java.util.LinkedHashMap<>();
        form.put("contentId", playable.getPlayableId());
        form.put("position", String.valueOf(positionSec));
        form.put("watched", String.valueOf(watched));
        post(BOOKMARK_PATH, form);
        forgetDetails(playable.getPlayableId());
        if (playable instanceof TvProgram) {
            cuTVBookmarkTime = System.currentTimeMillis();
        }
    }

    /**
     * When a catch-up bookmark was last changed (0 for never); lists built before are stale.
     */
    public long getCuTVBookmarkTime() {
        return cuTVBookmarkTime;
    }

    /**
     * True when this device and the customer's services allow purchases.
     */
    public boolean isPurchaseAllowed() {
        SessionDataManager data = session.getSessionData();
        return data != null && data.isPurchaseAllowed();
    }

    /**
     * Adds the item to the watch list; true when it was not there yet.
     */
    public Promise<Boolean> promiseAddFavorite(final String contentId) {
        return makePromise("Add favorite " + contentId, () -> {
            boolean changed = new JSONObject(post(FAVORITES_PATH + encode(contentId), Collections.<String, String>emptyMap())).optBoolean("result");
            favoritesChanged(contentId);
            return Promise.forValue(changed);
        });
    }

    /**
     * Removes the item from the watch list; true when it was there.
     */
    public Promise<Boolean> promiseRemoveFavorite(final String contentId) {
        return makePromise("Remove favorite " + contentId, () -> {
            boolean changed = new JSONObject(delete(FAVORITES_PATH + encode(contentId))).optBoolean("result");
            favoritesChanged(contentId);
            return Promise.forValue(changed);
        });
    }

    /**
     * Bumped by each change of the watch list; the pages of the watch list stripes depend on it.
     */
    public int getFavoritesVersion() {
        return favoritesVersion;
    }

    /**
     * After a change of the watch list its item's details and the watch list stripes are read again.
     */
    private void favoritesChanged(String contentId) {
        forgetDetails(contentId);
        favoritesVersion++;
        for (NavigationPage page : session.getConfigurationsManager().getPages()) {
            for (Stripe stripe : page.getStripes()) {
                if (VodStorefrontManager.isFavoriteStripe(stripe.category)) {
                    stripe.getPagingPromise().checkRefresh();
                }
            }
        }
    }

    /**
     * Creates a sub-account of the customer; the master PIN authorizes it.
     */
    public Promise<UserAccountFullInfo> addAccountPromise(final UserAccountObject account, final String masterPin) {
        return makePromise("Add account", () -> {
            Map<String, String> headers = headers();
            headers.put("Content-Type", "application/json; charset=UTF-8");
            JSONObject body = account.toJSON();
            body.put("masterPin", masterPin);
            String answer = SessionDataManager.readBody(getBus().http.post(resolve(ACCOUNT_PATH), headers, body.toString()));
            return Promise.forValue(new UserAccountFullInfo(new JSONObject(answer)));
        });
    }

    /**
     * Removes a sub-account of the customer; the answer is the removed account's id.
     */
    public Promise<String> removeAccountPromise(final String accountId, final String customerId, final String masterPin) {
        return makePromise("Remove account " + accountId, () -> {
            String uri = ACCOUNT_PATH + "/" + encode(accountId) + "?customerId=" + encode(customerId)
                    + "&masterPin=" + encode(masterPin);
            delete(uri);
            return Promise.forValue(accountId);
        });
    }

    /**
     * The rating levels the parental control offers.
     */
    public Promise<List<ItvRating>> promiseRatings() {
        return makePromise("Ratings", () -> {
            JSONArray array = new JSONObject(get(RATINGS_PATH)).optJSONArray("ratings");
            List<ItvRating> ratings = new ArrayList<>();
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    ratings.add(new ItvRating(json, ItvObjectType.MOVIE_RATING));
                }
            }
            return Promise.forValue(ratings);
        });
    }

    // --------------------------------------------------------------------------- other services

    /**
     * Asks the smart-highlights server for the highlights of a programme.
     */
    public ItvSmartHighlightData getSmartHighlightData(String server, String appId, String appKey, String contentId) throws IOException, EdgeCommException, JSONException {
        String uri = server + (server.endsWith("/") ? "" : "/") + "highlights?contentId=" + encode(contentId);
        Map<String, String> headers = new HashMap<>();
        headers.put("X-App-Id", appId);
        headers.put("X-App-Key", appKey);
        String body = SessionDataManager.readBody(getBus().http.get(new URL(uri), headers));
        return new ItvSmartHighlightData(new JSONObject(body));
    }

    /**
     * Sends an ASQ query ("service&k=v&...") and returns the text answer; "" when it fails.
     */
    public String getAsqData(String request) {
        try {
            return get(ASQ_PATH + "?" + request);
        } catch (Exception e) {
            ItvLog.w(TAG, "ASQ request failed: " + request, e);
            return "";
        }
    }

    /**
     * The packages of the apps that handle an app link, from the app-lookup service.
     */
    public ArrayList<String> getPackageNamesFromAppLink(Uri appLink) throws IOException, EdgeCommException, JSONException {
        JSONArray array = new JSONObject(get(APP_LINK_PATH + "?uri=" + encode(appLink.toString()))).optJSONArray("packages");
        ArrayList<String> packages = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            packages.add(array.getString(i));
        }
        return packages;
    }

    // ------------------------------------------------------------------------------- images

    /**
     * The images base URL (the image-service end point); null before login.
     */
    public String getImagesUrl() {
        SessionResult result = sessionResult;
        return result != null ? result.getEndPointUrl(EndPoint.Id.imagesvc) : null;
    }

    /**
     * The image-service URL of an image at a size: imagesUrl + "image/" + id + "?width=&height="
     * with the focus point (when not 0), the mandatory and optional tags and the format. Without an
     * image id (or images URL) the default URL is returned.
     */
    public static String makeNewImageResizerUrl(int width, int height, int focusX, int focusY, String imagesUrl,
                                                String defaultUrl, String imageId, Collection<String> mandatoryTags,
                                                Collection<String> optionalTags, String format) {
        if (TextUtils.isEmpty(imageId) || TextUtils.isEmpty(imagesUrl)) {
            return defaultUrl;
        }
        StringBuilder sb = new StringBuilder(imagesUrl);
        if (!imagesUrl.endsWith("/")) {
            sb.append('/');
        }
        sb.append(IMAGE_PATH).append(encode(imageId))
                .append("?width=").append(width)
                .append("&height=").append(height);
        if (focusX != 0 || focusY != 0) {
            sb.append("&x=").append(focusX).append("&y=").append(focusY);
        }
        if (mandatoryTags != null && !mandatoryTags.isEmpty()) {
            sb.append("&mtags=").append(encode(TextUtils.join(",", mandatoryTags)));
        }
        if (optionalTags != null && !optionalTags.isEmpty()) {
            sb.append("&otags=").append(encode(TextUtils.join(",", optionalTags)));
        }
        if (!TextUtils.isEmpty(format)) {
            sb.append("&format=").append(format);
        }
        return sb.toString();
    }
}
