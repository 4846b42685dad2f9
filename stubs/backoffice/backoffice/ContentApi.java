package backoffice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * The content side of the stand-in back office: navigation and pages (nav_panel_all / page_item),
 * single stripes, content lists, VOD details, search, VOD filters, binge (next episode),
 * favourites and bookmarks (kept in memory), ratings, ASQ text queries, app links and the image
 * service (a small generated PNG per image id). Data comes from the "vod" and "navigation" keys of
 * backoffice.json: "vod"/"series" are the VOD series, whose episodes are the assets naming them by
 * "seriesId" (answered as "seriesUri", with their "series" and "season" in the details); each
 * series has one VOD_SEASON per season number of its episodes ("{seriesId}-s{n}"). Purchases are
 * never answered as paid here: only tests may fill paidItems.
 *
 * <pre>
 * GET    /api/config/nav_panel_all/0            {"navItems":[...]}
 * GET    /api/config/page_item/0                {"pages":[...]}
 * GET    /api/config/stripe/{id}                stripe JSON
 * GET    /api/config/ratings                    {"ratings":[...]}
 * GET    /api/config/applink?uri=               {"packages":[...]}
 * GET    /api/content/list/{name}?offset&limit&parental   {"contents":{"content":[...]},"totalCount":n}
 *        name: a list of the catalogue, favorites, continue_watching, similar?type=&id= (same
 *        genre), seasons?seriesId=, episodes?seriesId=&seasonNumber=, ppv (the next day's events
 *        of the PPV channels)
 * GET    /api/content/vod/filter                {"filterGroups":[...]}
 * GET    /api/content/vod/filter?filters=a,b&offset&limit&parental   content list
 * GET    /api/content/details/{id}              content entry (asset, series, season or trailer)
 * GET    /api/content/binge/{id}                content entry of the next episode, or 404
 * GET    /api/content/search?q=&type=vod|live&offset&limit   content list (text match; live:
 *        channels and the next day's programmes; vod: titles, descriptions and cast names)
 * GET    /api/content/search?genres=&type=vod|live&offset&limit   content list (genre match, for
 *        the app's top-ten search lists)
 * POST   /api/v1/favorites/{id}   DELETE /api/v1/favorites/{id}   {"result":true|false}
 * POST   /api/v1/bookmark (form contentId, position, watched)     {"result":true}
 * POST   /api/v1/purchase/{id}                  content entry (purchased only if a test paid it)
 * GET    /api/asq?service=...                   text lines
 * GET    /imagesvc/image/{imageId}?width&height  PNG
 * </pre>
 */
public final class ContentApi {

    private static final String FAVORITES = "content.favorites";
    private static final String BOOKMARKS = "content.bookmarks";

    private final BackOffice bo;

    private ContentApi(BackOffice bo) {
        this.bo = bo;
    }

    public static void register(BackOffice bo) {
        ContentApi api = new ContentApi(bo);
        bo.state.put(FAVORITES, Collections.synchronizedSet(new LinkedHashSet<String>()));
        bo.state.put(BOOKMARKS, Collections.synchronizedMap(new LinkedHashMap<String, Integer>()));

        bo.on("GET", "/api/config/nav_panel_all/0", api.signedIn(r -> BackOffice.Response.json(api.navigation("navItems"))));
        bo.on("GET", "/api/config/page_item/0", api.signedIn(r -> BackOffice.Response.json(api.navigation("pages"))));
        bo.on("GET", "/api/config/stripe/([^/]+)", api.signedIn(api::stripe));
        bo.on("GET", "/api/config/ratings", api.signedIn(api::ratings));
        bo.on("GET", "/api/config/applink", api.signedIn(api::appLink));
        bo.on("GET", "/api/content/list/([^/]+)", api.signedIn(api::list));
        bo.on("GET", "/api/content/vod/filter", api.signedIn(api::filter));
        bo.on("GET", "/api/content/details/([^/]+)", api.signedIn(api::details));
        bo.on("GET", "/api/content/binge/([^/]+)", api.signedIn(api::binge));
        bo.on("GET", "/api/content/search", api.signedIn(api::search));
        bo.on("POST", "/api/v1/favorites/([^/]+)", api.signedIn(r -> api.favorite(r, true)));
        bo.on("DELETE", "/api/v1/favorites/([^/]+)", api.signedIn(r -> api.favorite(r, false)));
        bo.on("POST", "/api/v1/bookmark", api.signedIn(api::bookmark));
        bo.on("POST", "/api/v1/purchase/([^/]+)", api.signedIn(api::purchase));
        bo.on("GET", "/api/asq", api.signedIn(api::asq));
        bo.on("GET", "(?:/imagesvc)?/image/([^/]+)", api::image);
    }

    /** Answers 401 unless the request carries the token of a session the session API opened. */
    private BackOffice.Handler signedIn(BackOffice.Handler handler) {
        return r -> {
            Object sessions = bo.state.get("session.sessions");
            String token = r.token();
            if (token == null || !(sessions instanceof Map) || !((Map<?, ?>) sessions).containsKey(token)) {
                return BackOffice.Response.error(401, "0000-0401", "Not signed in");
            }
            return handler.handle(r);
        };
    }

    // ---- data ----

    private JsonObject vod() {
        return bo.data.getAsJsonObject("vod");
    }

    private JsonElement navigation(String key) {
        JsonObject o = new JsonObject();
        o.add(key, bo.data.getAsJsonObject("navigation").get(key));
        return o;
    }

    private List<JsonObject> assets() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : vod().getAsJsonArray("assets")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private JsonObject asset(String id) {
        for (JsonObject a : assets()) {
            if (a.get("id").getAsString().equals(id)) {
                return a;
            }
        }
        return null;
    }

    private List<JsonObject> series() {
        List<JsonObject> list = new ArrayList<>();
        if (vod().has("series")) {
            for (JsonElement e : vod().getAsJsonArray("series")) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private JsonObject seriesOf(String id) {
        for (JsonObject s : series()) {
            if (s.get("id").getAsString().equals(id)) {
                return s;
            }
        }
        return null;
    }

    /** An asset or a series of the catalogue. */
    private JsonObject item(String id) {
        JsonObject a = asset(id);
        return a != null ? a : seriesOf(id);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    /** The episodes of a series' season in episode order. */
    private List<JsonObject> episodes(String seriesId, int seasonNumber) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : assets()) {
            if (str(a, "seriesId").equals(seriesId) && num(a, "seasonNumber") == seasonNumber) {
                list.add(a);
            }
        }
        list.sort((x, y) -> Integer.compare(num(x, "episodeNumber"), num(y, "episodeNumber")));
        return list;
    }

    /** The season numbers of a series' episodes, in order. */
    private List<Integer> seasonNumbers(String seriesId) {
        Set<Integer> numbers = new java.util.TreeSet<>();
        for (JsonObject a : assets()) {
            if (str(a, "seriesId").equals(seriesId)) {
                numbers.add(num(a, "seasonNumber"));
            }
        }
        return new ArrayList<>(numbers);
    }

    private static JsonObject contentList(List<JsonObject> entries) {
        JsonArray content = new JsonArray();
        entries.forEach(content::add);
        JsonObject o = new JsonObject();
        o.add("content", content);
        return o;
    }

    /** A season as VOD_SEASON with its episodes. */
    private JsonObject seasonJson(JsonObject series, int number) {
        String seriesId = series.get("id").getAsString();
        String id = seriesId + "-s" + number;
        JsonObject o = new JsonObject();
        o.addProperty("type", "VOD_SEASON");
        o.addProperty("id", id);
        o.addProperty("uri", "api/content/details/" + id);
        o.addProperty("title", str(series, "title") + " - Season " + number);
        o.add("images", series.get("images"));
        o.addProperty("children", "api/content/list/episodes?seriesId=" + seriesId + "&seasonNumber=" + number);
        o.addProperty("seasonNumber", number);
        o.addProperty("year", str(series, "year"));
        o.addProperty("favorite", favorites().contains(id));
        List<JsonObject> episodes = new ArrayList<>();
        for (JsonObject e : episodes(seriesId, number)) {
            episodes.add(present(e));
        }
        o.add("episodes", contentList(episodes));
        return o;
    }

    /** A series as VOD_SERIES with its seasons. */
    private JsonObject seriesJson(JsonObject series) {
        String id = series.get("id").getAsString();
        JsonObject o = series.deepCopy();
        o.remove("lists");
        o.addProperty("type", "VOD_SERIES");
        o.addProperty("uri", "api/content/details/" + id);
        o.addProperty("children", "api/content/list/seasons?seriesId=" + id);
        o.addProperty("favorite", favorites().contains(id));
        List<JsonObject> seasons = new ArrayList<>();
        for (int n : seasonNumbers(id)) {
            seasons.add(seasonJson(series, n));
        }
        o.add("seasons", contentList(seasons));
        return o;
    }

    @SuppressWarnings("unchecked")
    private Set<String> favorites() {
        return (Set<String>) bo.state.get(FAVORITES);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Integer> bookmarks() {
        return (Map<String, Integer>) bo.state.get(BOOKMARKS);
    }

    private static boolean adult(JsonObject asset) {
        return asset.has("adult") && asset.get("adult").getAsBoolean();
    }

    /** A copy of the asset as the app sees it: with its bookmark and paid state and its HLS
     * stream, without the catalogue-only members; a series as VOD_SERIES; guide entries as they are. */
    private JsonObject present(JsonObject asset) {
        if (series().contains(asset)) {
            return seriesJson(asset);
        }
        if (!"VOD".equals(str(asset, "type"))) {
            return asset;
        }
        JsonObject o = asset.deepCopy();
        o.remove("filterIds");
        o.remove("lists");
        o.remove("seriesId");
        if (asset.has("seriesId")) {
            o.addProperty("seriesUri", "api/content/details/" + asset.get("seriesId").getAsString());
        }
        String id = asset.get("id").getAsString();
        Integer position = bookmarks().get(id);
        if (position != null) {
            o.addProperty("position", position);
        }
        // A free asset is the customer's already; one with a price only once a test paid it.
        o.addProperty("purchased", !o.has("price") || Boolean.TRUE.equals(bo.paidItems.get(id)));
        o.addProperty("favorite", favorites().contains(id));
        if (!o.has("resources")) {
            JsonObject resource = new JsonObject();
            resource.addProperty("protocol", "HLS");
            resource.addProperty("url", EpgApi.streamUrl(bo.getAddress(), id));
            JsonArray list = new JsonArray();
            list.add(resource);
            JsonObject resources = new JsonObject();
            resources.add("resource", list);
            o.add("resources", resources);
        }
        return o;
    }

    /** One page of entries as {"contents":{"content":[...]},"totalCount":n}. */
    private BackOffice.Response page(BackOffice.Request r, List<JsonObject> all) {
        boolean parental = "true".equals(r.param("parental"));
        List<JsonObject> shown = new ArrayList<>();
        for (JsonObject a : all) {
            if (!(parental && adult(a))) {
                shown.add(a);
            }
        }
        int offset = intParam(r, "offset", 0);
        int limit = intParam(r, "limit", shown.size());
        JsonArray content = new JsonArray();
        for (int i = offset; i < shown.size() && i < offset + limit; i++) {
            content.add(present(shown.get(i)));
        }
        JsonObject contents = new JsonObject();
        contents.add("content", content);
        JsonObject o = new JsonObject();
        o.add("contents", contents);
        o.addProperty("totalCount", shown.size());
        return BackOffice.Response.json(o);
    }

    private static int intParam(BackOffice.Request r, String name, int fallback) {
        String v = r.param(name);
        return v == null || v.isEmpty() ? fallback : Integer.parseInt(v);
    }

    // ---- handlers ----

    private BackOffice.Response stripe(BackOffice.Request r) {
        String id = r.matcher.group(1);
        JsonObject stripes = bo.data.getAsJsonObject("navigation").getAsJsonObject("stripes");
        if (stripes == null || !stripes.has(id)) {
            return BackOffice.Response.error(404, "0003-1110", "No stripe " + id);
        }
        return BackOffice.Response.json(stripes.get(id));
    }

    private BackOffice.Response ratings(BackOffice.Request r) {
        JsonObject o = new JsonObject();
        o.add("ratings", bo.data.has("ratings") ? bo.data.get("ratings") : new JsonArray());
        return BackOffice.Response.json(o);
    }

    private BackOffice.Response appLink(BackOffice.Request r) {
        String uri = r.param("uri");
        JsonArray packages = new JsonArray();
        JsonObject links = vod().getAsJsonObject("appLinks");
        if (uri != null && links != null) {
            for (Map.Entry<String, JsonElement> e : links.entrySet()) {
                if (uri.startsWith(e.getKey())) {
                    packages.add(e.getValue());
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add("packages", packages);
        return BackOffice.Response.json(o);
    }

    private BackOffice.Response list(BackOffice.Request r) {
        String name = r.matcher.group(1);
        List<JsonObject> items = new ArrayList<>();
        switch (name) {
            case "favorites":
                for (String id : new ArrayList<>(favorites())) {
                    JsonObject a = item(id);
                    if (a != null) {
                        items.add(a);
                    }
                }
                break;
            case "continue_watching":
                for (String id : new ArrayList<>(bookmarks().keySet())) {
                    JsonObject a = asset(id);
                    if (a != null) {
                        items.add(a);
                    }
                }
                break;
            case "ppv":
                long now = System.currentTimeMillis();
                JsonArray ppv = bo.data.has("ppv") ? bo.data.getAsJsonObject("ppv").getAsJsonArray("channels") : new JsonArray();
                for (JsonElement e : ppv) {
                    JsonObject c = EpgApi.findChannel(bo, e.getAsJsonObject().get("channelId").getAsString());
                    for (long[] slot : c != null ? EpgApi.slots(c, now, now + 24 * 3600 * 1000L) : new ArrayList<long[]>()) {
                        items.add(EpgApi.programJson(c, slot, EpgApi.base(r)));
                    }
                }
                break;
            case "similar":
                items = similar(r, r.param("type"), r.param("id"));
                break;
            case "seasons":
                JsonObject s = seriesOf(r.param("seriesId"));
                if (s != null) {
                    for (int n : seasonNumbers(s.get("id").getAsString())) {
                        items.add(seasonJson(s, n));
                    }
                }
                break;
            case "episodes":
                items = episodes(String.valueOf(r.param("seriesId")), intParam(r, "seasonNumber", 0));
                break;
            default:
                List<JsonObject> all = new ArrayList<>(assets());
                all.addAll(series());
                for (JsonObject a : all) {
                    if (a.has("lists") && a.getAsJsonArray("lists").contains(new JsonPrimitive(name))) {
                        items.add(a);
                    }
                }
                break;
        }
        return page(r, items);
    }

    /**
     * Titles similar to the entry of that type and id: for a guide programme (TV types, id
     * "channelId~startSeconds"), the next day's other programmes of its genre; for a VOD entry
     * (an asset, a series or a season "{seriesId}-s{n}"), the other assets and series of its genre,
     * the entry's own series left out.
     */
    private List<JsonObject> similar(BackOffice.Request r, String type, String id) {
        List<JsonObject> items = new ArrayList<>();
        if (id == null) {
            return items;
        }
        if (type != null && (type.startsWith("TV_") || type.equals("SEASON") || type.equals("LIVE_CHANNEL"))) {
            int cut = id.lastIndexOf('~');
            JsonObject channel = cut > 0 ? EpgApi.findChannel(bo, id.substring(0, cut)) : null;
            if (channel == null) {
                return items;
            }
            long start = Long.parseLong(id.substring(cut + 1)) * 1000L;
            List<long[]> own = EpgApi.slots(channel, start, start + 1);
            if (own.isEmpty()) {
                return items;
            }
            JsonObject program = EpgApi.programJson(channel, own.get(0), EpgApi.base(r));
            long now = System.currentTimeMillis();
            for (JsonElement e : EpgApi.catalogueChannels(bo)) {
                JsonObject c = e.getAsJsonObject();
                for (long[] slot : EpgApi.slots(c, now, now + 24 * 3600 * 1000L)) {
                    JsonObject p = EpgApi.programJson(c, slot, EpgApi.base(r));
                    if (str(p, "genre").equals(str(program, "genre")) && !str(p, "title").equals(str(program, "title"))) {
                        items.add(p);
                    }
                }
            }
            return items;
        }
        String seriesId = id.contains("-s") && seriesOf(id.substring(0, id.lastIndexOf("-s"))) != null
                ? id.substring(0, id.lastIndexOf("-s")) : id;
        JsonObject own = item(seriesId);
        if (own == null) {
            return items;
        }
        String ownSeries = own.has("seriesId") ? own.get("seriesId").getAsString() : seriesId;
        List<JsonObject> all = new ArrayList<>(assets());
        all.addAll(series());
        for (JsonObject a : all) {
            String aSeries = a.has("seriesId") ? a.get("seriesId").getAsString() : a.get("id").getAsString();
            if (!aSeries.equals(ownSeries) && str(a, "genre").equals(str(own, "genre"))) {
                items.add(a);
            }
        }
        return items;
    }

    private BackOffice.Response filter(BackOffice.Request r) {
        String filters = r.param("filters");
        if (filters == null) {
            JsonObject o = new JsonObject();
            o.add("filterGroups", vod().get("filterGroups"));
            return BackOffice.Response.json(o);
        }
        List<String> wanted = new ArrayList<>();
        for (String f : filters.split(",")) {
            if (!f.trim().isEmpty()) {
                wanted.add(f.trim());
            }
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject a : assets()) {
            Set<String> ids = new LinkedHashSet<>();
            if (a.has("filterIds")) {
                for (JsonElement e : a.getAsJsonArray("filterIds")) {
                    ids.add(e.getAsString());
                }
            }
            if (ids.containsAll(wanted)) {
                items.add(a);
            }
        }
        return page(r, items);
    }

    private BackOffice.Response details(BackOffice.Request r) {
        String id = r.matcher.group(1);
        JsonObject a = asset(id);
        if (a != null) {
            JsonObject o = present(a);
            JsonObject series = a.has("seriesId") ? seriesOf(a.get("seriesId").getAsString()) : null;
            if (series != null) {
                o.add("series", seriesJson(series));
                o.add("season", seasonJson(series, num(a, "seasonNumber")));
            }
            return BackOffice.Response.json(o);
        }
        JsonObject series = seriesOf(id);
        if (series != null) {
            return BackOffice.Response.json(seriesJson(series));
        }
        for (JsonObject asset : assets()) {
            if (asset.has("trailer") && str(asset.getAsJsonObject("trailer"), "id").equals(id)) {
                return BackOffice.Response.json(asset.get("trailer"));
            }
        }
        int cut = id.lastIndexOf("-s");
        series = cut > 0 ? seriesOf(id.substring(0, cut)) : null;
        if (series != null) {
            try {
                int number = Integer.parseInt(id.substring(cut + 2));
                if (seasonNumbers(series.get("id").getAsString()).contains(number)) {
                    return BackOffice.Response.json(seasonJson(series, number));
                }
            } catch (NumberFormatException e) {
                // not a season id: unknown content
            }
        }
        return BackOffice.Response.error(404, "0003-1110", "Content does not exist");
    }

    private BackOffice.Response binge(BackOffice.Request r) {
        JsonObject a = asset(r.matcher.group(1));
        if (a == null || !a.has("seriesId")) {
            return BackOffice.Response.error(404, "0003-1110", "No next episode");
        }
        String series = a.get("seriesId").getAsString();
        int episode = a.has("episodeNumber") ? a.get("episodeNumber").getAsInt() : 0;
        boolean parental = "true".equals(r.param("parental"));
        JsonObject next = null;
        for (JsonObject other : assets()) {
            if (other.has("seriesId") && other.get("seriesId").getAsString().equals(series)
                    && other.has("episodeNumber") && other.get("episodeNumber").getAsInt() > episode
                    && !(parental && adult(other))
                    && (next == null || other.get("episodeNumber").getAsInt() < next.get("episodeNumber").getAsInt())) {
                next = other;
            }
        }
        if (next == null) {
            return BackOffice.Response.error(404, "0003-1110", "No next episode");
        }
        return BackOffice.Response.json(present(next));
    }

    private BackOffice.Response search(BackOffice.Request r) {
        String q = r.param("q");
        String type = r.param("type");
        if (r.param("genres") != null) {
            return genreSearch(r, r.param("genres").trim().toLowerCase(Locale.ROOT), type);
        }
        List<JsonObject> items = new ArrayList<>();
        String needle = q != null ? q.trim().toLowerCase(Locale.ROOT) : "";
        if (!needle.isEmpty() && (type == null || type.isEmpty() || "live".equalsIgnoreCase(type))) {
            long now = System.currentTimeMillis();
            for (JsonElement e : EpgApi.catalogueChannels(bo)) {
                JsonObject c = e.getAsJsonObject();
                if (str(c, "title").toLowerCase(Locale.ROOT).contains(needle)) {
                    items.add(EpgApi.channelJson(c, EpgApi.base(r)));
                }
                for (long[] slot : EpgApi.slots(c, now, now + 24 * 3600 * 1000L)) {
                    JsonObject p = EpgApi.programJson(c, slot, EpgApi.base(r));
                    if (str(p, "title").toLowerCase(Locale.ROOT).contains(needle)) {
                        items.add(p);
                    }
                }
            }
        }
        if (!needle.isEmpty() && (type == null || type.isEmpty() || "vod".equalsIgnoreCase(type))) {
            List<JsonObject> all = new ArrayList<>(assets());
            all.addAll(series());
            for (JsonObject a : all) {
                String title = a.has("title") ? a.get("title").getAsString().toLowerCase(Locale.ROOT) : "";
                String description = a.has("description") ? a.get("description").getAsString().toLowerCase(Locale.ROOT) : "";
                String credits = a.has("credits") ? a.get("credits").toString().toLowerCase(Locale.ROOT) : "";
                if (title.contains(needle) || description.contains(needle) || credits.contains("\"name\":\"" + needle)) {
                    items.add(a);
                }
            }
        }
        return page(r, items);
    }

    // ---- genre search (the app's top-ten "search" lists: one search per genre) ----

    /** VOD assets (type vod) or the next day's programmes (type live) of the asked genre. */
    private BackOffice.Response genreSearch(BackOffice.Request r, String genre, String type) {
        List<JsonObject> items = new ArrayList<>();
        if ("live".equalsIgnoreCase(type)) {
            long now = System.currentTimeMillis();
            for (JsonElement e : EpgApi.catalogueChannels(bo)) {
                JsonObject c = e.getAsJsonObject();
                for (long[] slot : EpgApi.slots(c, now, now + 24 * 3600 * 1000L)) {
                    JsonObject p = EpgApi.programJson(c, slot, EpgApi.base(r));
                    if (str(p, "genre").toLowerCase(Locale.ROOT).equals(genre)) {
                        items.add(p);
                    }
                }
            }
        } else {
            for (JsonObject a : assets()) {
                if (str(a, "genre").toLowerCase(Locale.ROOT).equals(genre)) {
                    items.add(a);
                }
            }
        }
        return page(r, items);
    }

    private BackOffice.Response favorite(BackOffice.Request r, boolean add) {
        String id = r.matcher.group(1);
        if (item(id) == null) {
            return BackOffice.Response.error(404, "0003-1110", "Content does not exist");
        }
        boolean changed = add ? favorites().add(id) : favorites().remove(id);
        JsonObject o = new JsonObject();
        o.addProperty("result", changed);
        return BackOffice.Response.json(o);
    }

    private BackOffice.Response bookmark(BackOffice.Request r) {
        String id = r.param("contentId");
        if (id == null || asset(id) == null) {
            return BackOffice.Response.error(404, "0003-1110", "Content does not exist");
        }
        if ("true".equals(r.param("watched"))) {
            bookmarks().remove(id);
        } else {
            bookmarks().put(id, intParam(r, "position", 0));
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        return BackOffice.Response.json(o);
    }

    /** Billing never pays: the answer is the item as it stands, "purchased" only when a test put
     * it in paidItems. */
    private BackOffice.Response purchase(BackOffice.Request r) {
        JsonObject a = asset(r.matcher.group(1));
        if (a == null) {
            return BackOffice.Response.error(404, "0003-1110", "Content does not exist");
        }
        return BackOffice.Response.json(present(a));
    }

    /** ASQ: title, six header lines, an unused line, then one "x|col|col" row per VOD asset. */
    private BackOffice.Response asq(BackOffice.Request r) {
        String service = r.query.keySet().isEmpty() ? "" : r.query.keySet().iterator().next();
        List<JsonObject> all = assets();
        StringBuilder sb = new StringBuilder();
        sb.append("<").append(service).append(">\n")
                .append("ver=1\n")
                .append("status=pass\n")
                .append("results=").append(all.size()).append('\n')
                .append("cols=2\n")
                .append("rows=").append(all.size()).append('\n')
                .append("size=").append(all.size() * 2).append('\n')
                .append('\n');
        for (JsonObject a : all) {
            sb.append("x|").append(a.get("id").getAsString()).append('|').append(a.get("title").getAsString()).append('\n');
        }
        return BackOffice.Response.text(200, sb.toString());
    }

    private BackOffice.Response image(BackOffice.Request r) throws Exception {
        String id = r.matcher.group(1);
        int w = Math.max(1, Math.min(intParam(r, "width", 64), 64));
        int h = Math.max(1, Math.min(intParam(r, "height", 64), 64));
        // A url without a size is the image at its own size (the largest served); the hash is
        // spread so that ids alike (logo-ch101, logo-ch102) get colours far apart.
        int rgb = (id.hashCode() * 0x9E3779B9) >>> 8;
        return new BackOffice.Response(200, "image/png", png(w, h, rgb));
    }

    /** A plain RGB PNG of one colour. */
    static byte[] png(int w, int h, int rgb) throws Exception {
        byte[] raw = new byte[h * (1 + w * 3)];
        int p = 0;
        for (int y = 0; y < h; y++) {
            raw[p++] = 0;
            for (int x = 0; x < w; x++) {
                raw[p++] = (byte) (rgb >> 16);
                raw[p++] = (byte) (rgb >> 8);
                raw[p++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = new byte[13];
        putInt(ihdr, 0, w);
        putInt(ihdr, 4, h);
        ihdr[8] = 8;
        ihdr[9] = 2;
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] len = new byte[4];
        putInt(len, 0, data.length);
        out.write(len, 0, 4);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] c = new byte[4];
        putInt(c, 0, (int) crc.getValue());
        out.write(c, 0, 4);
    }
}
