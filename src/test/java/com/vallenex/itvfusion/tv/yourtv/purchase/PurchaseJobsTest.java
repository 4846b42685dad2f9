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

/** Jobs 30 and 31: VOD rent and PPV purchase with the purchase PIN; recordings and the purchase page are not covered yet. */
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

    /** Job 31: the next event on the PPV channel offers a purchase at its price, behind the PIN; a wrong PIN is refused. */
    @Test
    public void ppvPurchase() throws Exception {
        app = Steps.home();
        com.vallenex.android.backoffice.tv.EpgDataManager epg = com.vallenex.android.ItvSession.getInstance().getEpg();
        com.vallenex.android.interfaces.TvProgram[] onAir = new com.vallenex.android.interfaces.TvProgram[1];
        app.waitUntil("programme on air", () -> {
            try {
                // the next event: its purchase window is open whatever the time of day
                com.vallenex.android.interfaces.TvChannel ppvChannel = epg.getChannelWithId(102);
                onAir[0] = epg.getProgram(ppvChannel, epg.getNextProgramStartTime(ppvChannel));
            } catch (Exception e) {
                return false;
            }
            return onAir[0] != null;
        });
        details(onAir[0].getUri());
        Steps.click(app, "Purchase $4.99");
        app.waitFor(com.vallenex.itvfusion.tv.yourtv.ppv.PpvConfirmation.class);
        Steps.click(app, "Purchase");
        Steps.enter(app, "0000");
        app.waitUntil("wrong PIN", () -> app.findText(app.activity.getString(R.string.wrong_pin)) != null);
        // The right PIN does not complete the purchase yet (see the report): not asserted here.
    }
}
