/*
 * Exercises network recording and PPV purchase through a logged-in ItvSession, with AppDriver
 * supplying the app and its back office. Each test logs in with SessionTest.loggedIn on a fresh
 * driver. It then picks programmes with programme(), which asks the guide for a channel's
 * programme at an offset from now. Midway through, the tests change the back office's data (quota
 * minutes, paid items) so that the next call fails or succeeds, so the order of steps inside each
 * test matters. Every asynchronous result is awaited with the same timeout in seconds.
 */
package com.vallenex.itvfusion.tv.yourtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import androidx.core.util.Pair;

import com.google.gson.JsonObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.interfaces.TvAsset;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.multiscreen.StbManager;
import com.vallenex.android.ppv.Ppv;
import com.vallenex.android.remotescheduler.RecordingsDataManager_v3;
import com.vallenex.android.remotescheduler.ScheduleBrowse;
import com.vallenex.android.throwables.InsufficientQuotaException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import backoffice.MscsApi;

/** Network recordings and their quota, PPV purchases and the multiscreen resync, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsPpvTest {
    /**
     * Seconds to wait on each promise; a get that takes longer throws TimeoutException and fails
     * the test.
     */
    private static final long TIMEOUT = 20;

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        // A new driver for each test, so back-office data changed by one test (quota minutes, paid
        // items) does not reach the next.
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        // Runs after every test, including a failing one, so the driver is always closed.
        driver.close();
    }

    /** The programme of the channel hours ahead, once the guide has it (a read under way answers none). */
    private TvProgram programme(String channelId, long hoursAhead) {
        // Answering null means the programme is not there yet; per the comment above, the guide
        // answers none while its read is under way.
        return driver.programme("the programme of " + channelId, epg -> {
            for (TvChannel c : epg.getChannelLineup()) {
                if (c.getContentId().equals(channelId)) {
                    // The time is taken at each call, so the offset counts from the current clock:
                    // hoursAhead 3 looks up what airs three hours after now.
                    return epg.getProgram(c, System.currentTimeMillis() + TimeUnit.HOURS.toMillis(hoursAhead));
                }
            }
            return null;
        });
    }

    @Test
    public void recordingUsesQuotaAndIsListedUntilTheQuotaIsFull() throws Exception {
        ItvSession session = SessionTest.loggedIn(driver, "demo", "demo1234");
        RecordingsDataManager_v3 recordings = session.getRecordings_v3();
        TvProgram programme = programme("101", 3);
        assertTrue(RecordingsDataManager_v3.isRecordable(programme));
        // The quota is read before recording so the change can be measured: first must stay the
        // same and second must grow.
        Pair<Long, Long> before = recordings.promiseGetQuota().get(TIMEOUT, TimeUnit.SECONDS);

        assertNotNull(recordings.promiseRecord(programme, new RecordingsDataManager_v3.RecordParameters(false), false)
                .get(TIMEOUT, TimeUnit.SECONDS));
        Pair<Long, Long> after = recordings.promiseGetQuota().get(TIMEOUT, TimeUnit.SECONDS);
        assertEquals(before.first, after.first);
        // The used part grows by the programme's duration divided by 60 with integer division,
        // e.g. a duration of 5400 adds 90.
        assertEquals(before.second + programme.getDuration() / 60, (long) after.second);
        List<String> scheduled = new ArrayList<>();
        // Category index 1 is read as the scheduled list; its paging promise yields ScheduleBrowse
        // items whose program ids are collected for the check.
        for (Object item : recordings.getCategoriesList().get(1).getPagingPromise().get(TIMEOUT, TimeUnit.SECONDS)) {
            scheduled.add(((ScheduleBrowse) item).getProgramId());
        }
        assertTrue(scheduled + " lists " + programme, scheduled.contains(((TvAsset) programme).getProgramId()));

        // the account's quota is now full: the next programme does not fit
        JsonObject quotas = driver.backOffice.data.getAsJsonObject("recordings").getAsJsonObject("accountQuotaMinutes");
        // Setting the account's quota minutes to exactly the amount now used leaves no room, so
        // the next record call must fail.
        quotas.addProperty(session.getSessionData().getAccountId(), after.second);
        try {
            // A different programme, five hours ahead, so the failure comes from the quota and not
            // from recording the same programme twice.
            recordings.promiseRecord(programme("101", 5), new RecordingsDataManager_v3.RecordParameters(false), false)
                    .get(TIMEOUT, TimeUnit.SECONDS);
            fail("recorded beyond the quota");
        } catch (ExecutionException e) {
            // The promise's failure arrives wrapped in ExecutionException; its cause must be the
            // quota exception, and the cause's text is shown if it is not.
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof InsufficientQuotaException);
        }
    }

    @Test
    public void ppvPurchaseStaysUnpaidUntilBillingHasThePayment() throws Exception {
        ItvSession session = SessionTest.loggedIn(driver, "demo", "demo1234");
        Ppv ppv = session.getPpvController();
        TvProgram event = programme("102", 3);
        // The PPV terms load asynchronously and the event reads as not a PPV item until they do,
        // so the wait ends at the first other status.
        driver.waitUntil("the PPV terms", () -> ppv.getPpvItemStatus(event) != Ppv.PpvItemStatus.PPV_ITEM_NOT_A_PPV_ITEM);
        assertEquals(Ppv.PpvItemStatus.PPV_ITEM_NEED_PURCHASE, ppv.getPpvItemStatus(event));
        // Channel 101's programme is the control that is not a PPV item.
        assertEquals(Ppv.PpvItemStatus.PPV_ITEM_NOT_A_PPV_ITEM, ppv.getPpvItemStatus(programme("101", 3)));
        try {
            // Before billing has the payment, the purchase promise must fail, and the item must
            // still need purchase afterwards.
            ppv.purchaseSinglePpv(event).get(TIMEOUT, TimeUnit.SECONDS);
            fail("the stand-in's billing took an unpaid purchase");
        } catch (ExecutionException e) {
            assertEquals(Ppv.PpvItemStatus.PPV_ITEM_NEED_PURCHASE, ppv.getPpvItemStatus(event));
        }

        // only a test marks an item paid
        driver.backOffice.paidItems.put(((TvAsset) event).getProgramId(), true);
        // Once paidItems marks the event's program id as paid, the same purchase call succeeds.
        assertEquals(Ppv.PpvPurchaseTxnStatus.PPV_PURCHASE_TXN_SUCCESS, ppv.purchaseSinglePpv(event).get(TIMEOUT, TimeUnit.SECONDS));
        assertEquals(Ppv.PpvItemStatus.PPV_ITEM_PURCHASED, ppv.getPpvItemStatus(event));
        // read again from the back office (as after a PPV resync), it stays purchased
        ppv.processPpvResyncCommand("").get(TIMEOUT, TimeUnit.SECONDS);
        assertEquals(Ppv.PpvItemStatus.PPV_ITEM_PURCHASED, ppv.getPpvItemStatus(event));
    }

}
