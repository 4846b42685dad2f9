package backoffice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The session side of the stand-in back office: login, the session with its end-point list, the
 * customer record, the customer's accounts (profiles), the external apps, the stream-saver
 * settings and the stream count against the customer's stream limit. Customers come from the
 * "accounts" key of backoffice.json: each entry has the login (username, password), maxDevices,
 * streamLimit, session settings, the customer record, the accounts (with their PINs), apps and
 * thinkStuff. Sessions, devices, account changes and streams are kept in memory.
 *
 * <pre>
 * POST   /api/v1/session  form username, password, usernameType, deviceName, deviceType, autoProvision
 *        200 {"sessionId","deviceId","customerId","accountId","regionId","settings","endPoints":[...]}
 *        401 wrong credentials; 403 "0002-1108" too many devices
 * GET    /api/v1/customer                        the customer record (CustomerResult JSON)
 * GET    /api/v1/account                         {"accounts":[...]}
 * POST   /api/v1/account   account JSON + "masterPin"     the new account
 * PUT    /api/v1/account/{id}   account JSON     the stored account
 * DELETE /api/v1/account/{id}?customerId&masterPin        {"accountId"}
 * GET    /api/config/extapps/                    [app...] (AppLibraryItem JSON, image ids made urls)
 * GET    /api/config/thinkstuff                  {"streamSaver":{...}}
 * POST   /api/prm/v1/stream  {"deviceId","playerType","url","accountId"}   {"streamId"} or 409
 *        {"streamLimit","devices":[{"id","title"}]}
 * DELETE /api/prm/v1/stream/{id}
 * </pre>
 * With usernameType "account_id" the username is an account id and the password the customer's.
 * GET    /cognito/login.html   the web sign-in page;  POST /cognito/token  form username, password
 *        {"token","providerId"}: with usernameType "cognito" the username is that token.
 * Empty username and password with autoProvision: the customer whose "provisionedDevices" lists
 * the deviceName (a managed device).
 * While state "session.updateUrl" is set, login answers 403 "0004-1118" with that url as additionalMessage.
 */
public final class SessionApi {

    private static final int MAX_ACCOUNTS = 6;

    /** One logged-in device. */
    private static final class Session {
        final JsonObject customer;
        final String accountId;
        final String deviceId;
        final String deviceName;

        Session(JsonObject customer, String accountId, String deviceId, String deviceName) {
            this.customer = customer;
            this.accountId = accountId;
            this.deviceId = deviceId;
            this.deviceName = deviceName;
        }
    }

    /** One playing stream. */
    private static final class Stream {
        final JsonObject customer;
        final String deviceId;
        final String deviceName;

        Stream(JsonObject customer, String deviceId, String deviceName) {
            this.customer = customer;
            this.deviceId = deviceId;
            this.deviceName = deviceName;
        }
    }

    private final BackOffice bo;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Device ids by customer id and device name. */
    private final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    private final Map<String, Stream> streams = new ConcurrentHashMap<>();
    /** Customers by the sign-in token the Cognito page got for them. */
    private final Map<String, JsonObject> cognitoTokens = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    private SessionApi(BackOffice bo) {
        this.bo = bo;
    }

    public static void register(BackOffice bo) {
        SessionApi api = new SessionApi(bo);
        bo.state.put("session.sessions", api.sessions);
        bo.state.put("session.streams", api.streams);
        bo.on("POST", "/api/v1/session", api::login);
        bo.on("GET", "/cognito/login\\.html", api::cognitoPage);
        bo.on("POST", "/cognito/token", api::cognitoToken);
        bo.on("GET", "/api/v1/customer", api::customer);
        bo.on("GET", "/api/v1/account", api::accounts);
        bo.on("POST", "/api/v1/account", api::addAccount);
        bo.on("PUT", "/api/v1/account/([^/]+)", api::updateAccount);
        bo.on("DELETE", "/api/v1/account/([^/]+)", api::removeAccount);
        bo.on("GET", "/api/config/extapps/?", api::apps);
        bo.on("GET", "/api/config/thinkstuff", api::thinkStuff);
        bo.on("POST", "/api/prm/v1/stream", api::startStream);
        bo.on("DELETE", "/api/prm/v1/stream/([^/]+)", api::endStream);
    }

    /** The account id of the session the token opened, or null when it opened none. */
    static String accountIdOf(BackOffice bo, String token) {
        Object sessions = bo.state.get("session.sessions");
        Object session = token != null && sessions instanceof Map ? ((Map<?, ?>) sessions).get(token) : null;
        return session instanceof Session ? ((Session) session).accountId : null;
    }

    private JsonArray customers() {
        return bo.data.getAsJsonArray("accounts");
    }

    private static JsonArray accountsOf(JsonObject customer) {
        return customer.getAsJsonArray("accounts");
    }

    private static String customerId(JsonObject customer) {
        return customer.getAsJsonObject("customer").get("id").getAsString();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject mainAccount(JsonObject customer) {
        for (JsonElement e : accountsOf(customer)) {
            if (e.getAsJsonObject().has("primary") && e.getAsJsonObject().get("primary").getAsBoolean()) {
                return e.getAsJsonObject();
            }
        }
        return accountsOf(customer).get(0).getAsJsonObject();
    }

    private static JsonObject findAccount(JsonObject customer, String accountId) {
        for (JsonElement e : accountsOf(customer)) {
            if (str(e.getAsJsonObject(), "accountId").equals(accountId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The session of the request's token, or null. */
    private Session session(BackOffice.Request request) {
        String token = request.token();
        return token != null ? sessions.get(token) : null;
    }

    private static BackOffice.Response notSignedIn() {
        return BackOffice.Response.error(401, "0002-0401", "Not signed in");
    }

    private synchronized BackOffice.Response login(BackOffice.Request request) {
        // The operator may require every client to update first: the store url goes with the error.
        Object updateUrl = bo.state.get("session.updateUrl");
        if (updateUrl != null) {
            JsonObject o = new JsonObject();
            o.addProperty("code", "0004-1118");
            o.addProperty("message", "Application update required");
            o.addProperty("name", "MinervaError");
            o.addProperty("additionalMessage", updateUrl.toString());
            return BackOffice.Response.json(403, o);
        }
        String username = request.form.getOrDefault("username", "");
        String password = request.form.getOrDefault("password", "");
        String type = request.form.getOrDefault("usernameType", "");
        String deviceName = request.form.getOrDefault("deviceName", "");
        JsonObject customer = null;
        String accountId = null;
        for (JsonElement e : customers()) {
            JsonObject c = e.getAsJsonObject();
            if (username.isEmpty() && password.isEmpty()) {
                // A managed device logs in with no credentials: it is provisioned to the customer
                // the operator assigned its device name to.
                if ("true".equals(request.form.get("autoProvision")) && c.has("provisionedDevices")
                        && c.getAsJsonArray("provisionedDevices").contains(new com.google.gson.JsonPrimitive(deviceName))) {
                    customer = c;
                    accountId = str(mainAccount(c), "accountId");
                    break;
                }
                continue;
            }
            if ("cognito".equals(type)) {
                if (cognitoTokens.get(username) == c) {
                    customer = c;
                    accountId = str(mainAccount(c), "accountId");
                    break;
                }
                continue;
            }
            if (!str(c, "password").equals(password)) {
                continue;
            }
            if ("account_id".equals(type)) {
                if (findAccount(c, username) != null) {
                    customer = c;
                    accountId = username;
                }
            } else if (str(c, "username").equalsIgnoreCase(username)) {
                customer = c;
                accountId = str(mainAccount(c), "accountId");
            }
            if (customer != null) {
                break;
            }
        }
        if (customer == null) {
            return BackOffice.Response.error(401, "0002-0401", "Wrong username or password");
        }
        Map<String, String> known = devices.computeIfAbsent(customerId(customer), k -> new ConcurrentHashMap<>());
        String deviceId = known.get(deviceName);
        if (deviceId == null) {
            int max = customer.has("maxDevices") ? customer.get("maxDevices").getAsInt() : Integer.MAX_VALUE;
            if (known.size() >= max) {
                return BackOffice.Response.error(403, "0002-1108", "The maximum number of devices is reached");
            }
            deviceId = "DEV-" + nextId.getAndIncrement();
            known.put(deviceName, deviceId);
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, new Session(customer, accountId, deviceId, deviceName));

        String base = "http://" + (request.header("Host") != null ? request.header("Host") : "127.0.0.1") + "/";
        JsonArray endPoints = new JsonArray();
        for (String id : new String[]{"edge", "prm", "prmv4", "rs", "mscs", "analytics", "epgCache", "widevine"}) {
            endPoints.add(endPoint(id, base));
        }
        endPoints.add(endPoint("imagesvc", base + "imagesvc/"));
        JsonObject answer = new JsonObject();
        answer.addProperty("sessionId", token);
        answer.addProperty("deviceId", deviceId);
        answer.addProperty("customerId", customerId(customer));
        answer.addProperty("accountId", accountId);
        answer.addProperty("regionId", "R-1");
        answer.add("settings", customer.has("settings") ? customer.get("settings") : new JsonObject());
        answer.add("endPoints", endPoints);
        return BackOffice.Response.json(answer).header("Set-Cookie", BackOffice.SESSION_COOKIE + "=" + token + "; Path=/");
    }

    /**
     * The web sign-in page the app shows for the "cognito" user name type: it takes user name and
     * password, gets a token for them and hands the app (its AndroidJSInterface bridge) the edge
     * address, the token and the provider id.
     */
    private BackOffice.Response cognitoPage(BackOffice.Request request) {
        String page = "<!DOCTYPE html><html><body><form id=\"f\">"
                + "<input name=\"username\" placeholder=\"User name\"><input name=\"password\" type=\"password\">"
                + "<button>Sign in</button></form><script>"
                + "document.getElementById('f').onsubmit = function (e) {"
                + " e.preventDefault();"
                + " fetch('/cognito/token', {method: 'POST', body: new URLSearchParams(new FormData(this))})"
                + "  .then(function (r) { return r.json().then(function (j) { return [r.ok, j]; }); })"
                + "  .then(function (a) {"
                + "   if (a[0]) AndroidJSInterface.onCredentials(JSON.stringify({edgeEndPoint: location.origin,"
                + " token: a[1].token, providerId: a[1].providerId}));"
                + "   else AndroidJSInterface.onError(a[1].message); });"
                + "};</script></body></html>";
        return new BackOffice.Response(200, "text/html; charset=UTF-8", page.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** POST /cognito/token form username, password: {"token","providerId"} or 401. */
    private BackOffice.Response cognitoToken(BackOffice.Request request) {
        String username = request.form.getOrDefault("username", "");
        String password = request.form.getOrDefault("password", "");
        for (JsonElement e : customers()) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "username").equalsIgnoreCase(username) && str(c, "password").equals(password)) {
                String token = "cognito-" + UUID.randomUUID();
                cognitoTokens.put(token, c);
                JsonObject o = new JsonObject();
                o.addProperty("token", token);
                o.addProperty("providerId", "cognito");
                return BackOffice.Response.json(o);
            }
        }
        return BackOffice.Response.error(401, "0002-0401", "Wrong username or password");
    }

    private static JsonObject endPoint(String id, String url) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("baseHttpsUrl", url);
        o.addProperty("baseHttpUrl", url);
        return o;
    }

    private BackOffice.Response customer(BackOffice.Request request) {
        Session s = session(request);
        if (s == null) {
            return notSignedIn();
        }
        JsonObject record = s.customer.getAsJsonObject("customer").deepCopy();
        JsonObject tokens = new JsonObject();
        tokens.addProperty("customerToken", "ct-" + customerId(s.customer));
        tokens.addProperty("packagesToken", "pt-" + customerId(s.customer));
        tokens.addProperty("servicesToken", "st-" + customerId(s.customer));
        record.add("tokens", tokens);
        return BackOffice.Response.json(record);
    }

    /** An account as answered: without the customer's password, with the customer id. */
    private static JsonObject answerOf(JsonObject customer, JsonObject account) {
        JsonObject o = account.deepCopy();
        o.remove("password");
        o.addProperty("customerId", customerId(customer));
        return o;
    }

    private BackOffice.Response accounts(BackOffice.Request request) {
        Session s = session(request);
        if (s == null) {
            return notSignedIn();
        }
        JsonArray list = new JsonArray();
        synchronized (s.customer) {
            for (JsonElement e : accountsOf(s.customer)) {
                list.add(answerOf(s.customer, e.getAsJsonObject()));
            }
        }
        JsonObject o = new JsonObject();
        o.add("accounts", list);
        return BackOffice.Response.json(o);
    }

    /** Copies the fields a user may change. */
    private static void copyEditable(JsonObject from, JsonObject to) {
        for (String key : new String[]{"name", "pin", "avatar", "loginRequired", "purchasePinRequired", "movieRating",
                "tvRating", "tvFlags", "primaryAudio", "secondaryAudio", "primarySubtitles", "secondarySubtitles"}) {
            if (from.has(key)) {
                to.add(key, from.get(key).deepCopy());
            }
        }
    }

    private BackOffice.Response addAccount(BackOffice.Request request) {
        Session s = session(request);
        if (s == null) {
            return notSignedIn();
        }
        JsonObject body = request.json().getAsJsonObject();
        synchronized (s.customer) {
            if (!str(mainAccount(s.customer), "pin").equals(str(body, "masterPin"))) {
                return BackOffice.Response.error(403, "0002-0403", "Wrong master PIN");
            }
            if (accountsOf(s.customer).size() >= MAX_ACCOUNTS) {
                return BackOffice.Response.error(409, "0002-0409", "No more accounts allowed");
            }
            JsonObject account = new JsonObject();
            account.addProperty("accountId", "A-" + customerId(s.customer).substring(2) + "-" + nextId.getAndIncrement());
            account.addProperty("primary", false);
            copyEditable(body, account);
            accountsOf(s.customer).add(account);
            return BackOffice.Response.json(answerOf(s.customer, account));
        }
    }

    private BackOffice.Response updateAccount(BackOffice.Request request) {
        Session s = session(request);
        if (s == null) {
            return notSignedIn();
        }
        synchronized (s.customer) {
            JsonObject account = findAccount(s.customer, request.matcher.group(1));
            if (account == null) {
                return BackOffice.Response.error(404, "0003-1110", "No account " + request.matcher.group(1));
            }
            copyEditable(request.json().getAsJsonObject(), account);
            return BackOffice.Response.json(answerOf(s.customer, account));
        }
    }

    private BackOffice.Response removeAccount(BackOffice.Request request) {
        Session s = session(request);
        if (s == null) {
            return notSignedIn();
        }
        String id = request.matcher.group(1);
        synchronized (s.customer) {
            JsonObject main = mainAccount(s.customer);
            if (!str(main, "pin").equals(request.param("masterPin"))) {
                return BackOffice.Response.error(403, "0002-0403", "Wrong master PIN");
            }
            JsonObject account = findAccount(s.customer, id);
            if (account == null || account == main) {
                return BackOffice.Response.error(404, "0003-1110", "No removable account " + id);
            }
            accountsOf(s.customer).remove(account);
        }
        JsonObject o = new JsonObject();
        o.addProperty("accountId", id);
        return BackOffice.Response.json(o);
    }

    private BackOffice.Response apps(BackOffice.Request request) {
        Session s = session(request);
        if (s == null) {
            return notSignedIn();
        }
        JsonArray apps = new JsonArray();
        if (s.customer.has("apps")) {
            String base = "http://" + (request.header("Host") != null ? request.header("Host") : "127.0.0.1");
            for (JsonElement e : s.customer.getAsJsonArray("apps")) {
                JsonObject app = e.getAsJsonObject().deepCopy();
                // The catalogue names the app's images by image id; the answer gives their urls.
                for (String key : new String[]{"image", "trickplayImage"}) {
                    if (app.has(key) && !app.get(key).getAsString().startsWith("http")) {
                        app.addProperty(key, base + "/imagesvc/image/" + app.get(key).getAsString());
                    }
                }
                apps.add(app);
            }
        }
        return BackOffice.Response.json(apps);
    }

    private BackOffice.Response thinkStuff(BackOffice.Request request) {
        Session s = session(request);
        if (s == null) {
            return notSignedIn();
        }
        return BackOffice.Response.json(s.customer.has("thinkStuff") ? s.customer.get("thinkStuff") : new JsonObject());
    }

    private BackOffice.Response startStream(BackOffice.Request request) {
        // Registrations run one at a time, under the streams' lock.
        synchronized (streams) {
            Session s = session(request);
            if (s == null) {
                return notSignedIn();
            }
            int limit = s.customer.has("streamLimit") ? s.customer.get("streamLimit").getAsInt() : Integer.MAX_VALUE;
            JsonArray playing = new JsonArray();
            int count = 0;
            for (Stream stream : streams.values()) {
                if (stream.customer == s.customer) {
                    count++;
                    JsonObject d = new JsonObject();
                    d.addProperty("id", stream.deviceId);
                    d.addProperty("title", stream.deviceName);
                    playing.add(d);
                }
            }
            if (count >= limit) {
                JsonObject o = new JsonObject();
                o.addProperty("streamLimit", limit);
                o.add("devices", playing);
                return BackOffice.Response.json(409, o);
            }
            String id = "S-" + nextId.getAndIncrement();
            streams.put(id, new Stream(s.customer, s.deviceId, s.deviceName));
            JsonObject o = new JsonObject();
            o.addProperty("streamId", id);
            return BackOffice.Response.json(o);
        }
    }

    private BackOffice.Response endStream(BackOffice.Request request) {
        if (session(request) == null) {
            return notSignedIn();
        }
        boolean removed = streams.remove(request.matcher.group(1)) != null;
        JsonObject o = new JsonObject();
        o.addProperty("result", removed);
        return BackOffice.Response.json(removed ? 200 : 404, o);
    }
}
