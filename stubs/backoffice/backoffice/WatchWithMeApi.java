package backoffice;

import java.nio.charset.StandardCharsets;

/**
 * The Watch With Me page in the stand-in back office, in place of the operator's watch-party
 * site: a local page that reads the "metacast" the app appends and whose back navigation hands
 * control back to the app through the page's Android bridge (Android.goBack).
 *
 * <pre>
 * GET /wwm/?m=&lt;metacast&gt;   text/html
 * </pre>
 */
public final class WatchWithMeApi {

    static final String PAGE = "<!DOCTYPE html><html><head><title>Watch With Me</title><script>"
            + "var SpatialNavigationService = { goBack: function () {"
            + " if (window.Android && Android.isExternalAndroidApp()) { Android.goBack(); } } };"
            + "</script></head><body><h1>Watch With Me</h1></body></html>";

    private WatchWithMeApi() {
    }

    public static void register(BackOffice bo) {
        bo.on("GET", "/wwm/.*", r -> new BackOffice.Response(200, "text/html; charset=UTF-8",
                PAGE.getBytes(StandardCharsets.UTF_8)));
    }
}
