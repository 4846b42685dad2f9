package com.vallenex.itvfusion.tv.yourtv.purchase;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.vallenex.itvfusion.tv.yourtv.AppDriver;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.VideoDetailsFragment;
import com.vallenex.itvfusion.tv.yourtv.settings.Steps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 30 (VOD rent with its PIN); recordings, PPV and the purchase page are not covered yet. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {
    private AppDriver app;

    @After
    public void tearDown() {
        if (app != null) {
            app.close();
        }
    }

    /** Opens the details of a catalogue item as a launcher recommendation does. */
    private VideoDetailsFragment details(String uri) {
        Intent intent = new Intent("launcher_recommendation").putExtra("launcher_recommendation_movie_uri", uri);
        app.controller.newIntent(intent);
        return app.waitFor(VideoDetailsFragment.class);
    }

    /** Job 30: Rent asks for the purchase PIN; a wrong one is refused, the right one goes on to the purchase. */
    @Test
    public void vodRentNeedsPin() throws Exception {
        app = Steps.home();
        details("api/content/details/vod4");
        Steps.click(app, "Rent for 3.99");
        app.waitFor(PurchasePinFragment.class);
        Steps.enter(app, "0000");
        app.waitUntil("wrong PIN", () -> app.findText(app.activity.getString(R.string.wrong_pin)) != null);
        assertNotNull(app.fragment(PurchasePinFragment.class));
        Steps.enter(app, "1234");
        app.waitUntil("PIN step closed", () -> app.fragment(PurchasePinFragment.class) == null);
        app.waitUntil("playback of the rented item", () -> app.findText("Deep Blue Night") != null);
    }
}
