package com.vallenex.itvfusion.tv.yourtv.purchase;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.vallenex.android.interfaces.TvAsset;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.itvfusion.tv.yourtv.AppDriver;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.VideoDetailsFragment;
import com.vallenex.itvfusion.tv.yourtv.browse.Browse;
import com.vallenex.itvfusion.tv.yourtv.ppv.PpvConfirmation;
import com.vallenex.itvfusion.tv.yourtv.purchase.page.detailed.PurchasePageFragment;
import com.vallenex.itvfusion.tv.yourtv.settings.Steps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** VOD rent, PPV purchase, cancel and free preview, and the purchase page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class PurchaseTest {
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

    /** Rent asks for the purchase PIN; a wrong one is refused, the right one goes on to the purchase. */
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

    /**
     * The event after the next on the PPV channel 102: its purchase window is open and it does not
     * start during the test, whatever the time of day.
     */
    private TvProgram comingPpvEvent() {
        return app.programme("a coming PPV event", epg -> {
            TvChannel ppvChannel = epg.getChannelWithId(102);
            return epg.getProgram(ppvChannel, epg.getProgram(ppvChannel, epg.getNextProgramStartTime(ppvChannel)).getEndDateTime());
        });
    }

    /** A PPV event is bought behind the PIN; a wrong PIN is refused, unpaid billing ends in the error line, and buying again asks again. */
    @Test
    public void ppvPurchase() throws Exception {
        app = Steps.home();
        details(comingPpvEvent().getUri());
        // The programme playing behind ends: the player's parental recheck of it leaves the page in front.
        app.activity.onParentalCheck(app.activity.getCurrentPlayback());
        app.waitUntil("the channel rechecked", () -> app.activity.getCurrentPlayback() instanceof TvChannel);
        assertTrue(app.activity.isSecondaryViewToFront());
        Steps.click(app, "Purchase $4.99");
        app.waitFor(PpvConfirmation.class);
        Steps.click(app, "Purchase");
        Steps.enter(app, "0000");
        app.waitUntil("wrong PIN", () -> app.findText(app.activity.getString(R.string.wrong_pin)) != null);
        Steps.enter(app, "1234");
        app.waitUntil("not paid", () -> app.findText(app.activity.getString(R.string.details_ppv_purchase_error)) != null);
        Steps.click(app, "Purchase $4.99");
        app.waitFor(PpvConfirmation.class);
    }

    /** A paid event is bought, then its purchase is cancelled, which offers it for sale again. */
    @Test
    public void ppvPaidPurchaseIsCancelled() throws Exception {
        app = Steps.home();
        TvProgram event = comingPpvEvent();
        app.backOffice.paidItems.put(((TvAsset) event).getProgramId(), true);
        details(event.getUri());
        Steps.click(app, "Purchase $4.99");
        app.waitFor(PpvConfirmation.class);
        Steps.click(app, "Purchase");
        Steps.enter(app, "1234");
        app.waitForText(app.activity.getString(R.string.cancel_ppv_program));
        Steps.click(app, R.string.cancel_ppv_program);
        PpvConfirmation confirm = app.waitFor(PpvConfirmation.class);
        confirm.onGuidedActionClicked(confirm.getActions().get(0));
        app.waitForText("Purchase $4.99");
    }

    /**
     * A running PPV event in its free preview (channel 102 shows one event of 1000 hours,
     * previewed for all of it) offers the preview, which plays it.
     */
    @Test
    public void ppvFreePreviewPlays() throws Exception {
        app = new AppDriver();
        JsonObject channel = app.backOffice.data.getAsJsonArray("channels").get(1).getAsJsonObject();
        JsonArray pattern = new JsonArray();
        pattern.add(channel.getAsJsonArray("pattern").get(0));
        pattern.get(0).getAsJsonObject().addProperty("minutes", 60000);
        channel.add("pattern", pattern);
        app.backOffice.data.getAsJsonObject("ppv").getAsJsonArray("channels").get(0).getAsJsonObject()
                .addProperty("freePreviewMinutes", 60000);
        Steps.home(app);
        details(app.programme("the running event", epg -> epg.getCurrentScheduledProgram(epg.getChannelWithId(102))).getUri());
        Steps.click(app, R.string.purchase_ppv_preview);
        app.waitUntil("the event playing", () -> app.activity.getCurrentPlayback() instanceof TvProgram
                && ((TvProgram) app.activity.getCurrentPlayback()).getChannelId() == 102);
    }

    /**
     * The nav item "Movie Pass" opens its purchase page with the offer and its stripe;
     * buying asks the PIN, a wrong one is refused, unpaid billing ends in the not-processed message,
     * and once paid the purchase succeeds and View goes home.
     */
    @Test
    public void purchasePageBuyNeedsPin() throws Exception {
        app = Steps.home();
        Steps.nav(app, "Movie Pass");
        PurchasePageFragment page = app.waitFor(PurchasePageFragment.class);
        app.waitForText("All new movies for a month");
        app.waitUntil("a card of Starfall", () -> Browse.card(page.getView(), "Starfall") != null);
        Steps.click(app, app.activity.getString(R.string.buy_now).toUpperCase());
        Steps.click(app, R.string.buy_now);
        Steps.enter(app, "0000");
        app.waitForText(app.activity.getString(R.string.wrong_pin));
        Steps.enter(app, "1234");
        app.waitForText(app.activity.getString(R.string.transaction_not_processed));
        Steps.click(app, R.string.ok);
        app.backOffice.paidItems.put("pass-movies", true);
        Steps.click(app, app.activity.getString(R.string.buy_now).toUpperCase());
        Steps.click(app, R.string.buy_now);
        Steps.enter(app, "1234");
        app.waitForText(app.activity.getString(R.string.transaction_successful));
        Steps.click(app, R.string.view);
        app.waitForText("Featured");
    }
}
