package backoffice;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The error-report input in the stand-in back office, in place of the Loggly service: the app's
 * Loggly client posts one JSON report per error to the URL its loggly_url setting names (a test
 * points it at {address}/inputs/{TAG}); each report is kept with its tag, for tests to read.
 *
 * <pre>
 * POST /inputs/{tag}   {LogglyModel json}   {"response":"ok"}
 * </pre>
 */
public final class LogglyApi {

    private LogglyApi() {
    }

    public static void register(BackOffice bo) {
        List<JsonObject> kept = Collections.synchronizedList(new ArrayList<>());
        bo.state.put("loggly", kept);
        bo.on("POST", "/inputs/([^/]+)", r -> {
            JsonObject report = JsonParser.parseString(r.body).getAsJsonObject();
            report.addProperty("tag", r.matcher.group(1));
            kept.add(report);
            JsonObject ok = new JsonObject();
            ok.addProperty("response", "ok");
            return BackOffice.Response.json(ok);
        });
    }

    /** A copy of the reports received, in arrival order. */
    @SuppressWarnings("unchecked")
    public static List<JsonObject> reports(BackOffice bo) {
        List<JsonObject> kept = (List<JsonObject>) bo.state.get("loggly");
        synchronized (kept) {
            return new ArrayList<>(kept);
        }
    }
}
