package com.vallenex.itvfusion.tv.yourtv.recordings;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.vallenex.android.ItvSession;
import com.vallenex.android.interfaces.TvAsset;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.interfaces.TvRecording;
import com.vallenex.android.remotescheduler.RecordingsDataManager_v3;
import com.vallenex.itvfusion.tv.yourtv.AppDriver;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.VideoDetailsFragment;
import com.vallenex.itvfusion.tv.yourtv.browse.Browse;
import com.vallenex.itvfusion.tv.yourtv.ondemand.VodStorefrontFragment;
import com.vallenex.itvfusion.tv.yourtv.player.PlaybackFragment;
import com.vallenex.itvfusion.tv.yourtv.purchase.ChoicesListFragment;
import com.vallenex.itvfusion.tv.yourtv.settings.Steps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Recordings from the details page and the player, their options, and the quota. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class RecordingsTest {
    private AppDriver app;

    @After
    public void tearDown() {
        if (app != null) {
            app.close();
        }
    }

    /**
     * A programme of the channel that starts after the next one, of a series or not: it does not
     * start during the test, whatever the time of day.
     */
    private TvProgram coming(int channelId, boolean series) {
        return app.programme("a coming programme", epg -> {
            TvChannel channel = epg.getChannelWithId(channelId);
            TvProgram p = epg.getProgram(channel, epg.getNextProgramStartTime(channel));
            do {
                p = epg.getProgram(channel, p.getEndDateTime());
            } while (TextUtils.isEmpty(((TvAsset) p).getSeriesId()) == series);
            return p;
        });
    }

    private void details(TvProgram programme) {
        Intent intent = new Intent("launcher_recommendation").putExtra("launcher_recommendation_movie_uri", programme.getUri());
        app.controller.newIntent(intent);
        app.waitFor(VideoDetailsFragment.class);
    }

    /**
     * Clicks a choice of the shown choice lists (the details page below may show the same text),
     * a second after the list opened as a user does: lists opened within 0.7 s of another are ignored.
     */
    private void choose(String text) {
        app.waitUntil("choice " + text, () -> choices(text) != null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        app.click(choices(text), text);
    }

    /** The view of the choice list showing this text, or null. */
    private View choices(String text) {
        VideoDetailsFragment details = app.fragment(VideoDetailsFragment.class);
        for (Fragment f : details.getChildFragmentManager().getFragments()) {
            for (Fragment list : f.getChildFragmentManager().getFragments()) {
                if (list instanceof ChoicesListFragment && list.getView() != null && AppDriver.findText(list.getView(), text) != null) {
                    return list.getView();
                }
            }
        }
        return null;
    }

    /** A single programme is recorded and cancelled from its details page; with the quota full, recording shows the quota screen. */
    @Test
    public void recordCancelAndFullQuotaFromDetails() throws Exception {
        app = Steps.home();
        details(coming(101, false));
        String record = app.activity.getString(R.string.record);
        String manage = app.activity.getString(R.string.manage_recording);
        Steps.click(app, record);
        choose(record);
        Steps.click(app, manage);
        choose(app.activity.getString(R.string.cancel_single_recording));
        choose(app.activity.getString(R.string.yes));
        app.waitUntil("Record offered again", () -> app.findText(record) != null && app.findText(manage) == null);

        app.backOffice.data.getAsJsonObject("recordings").addProperty("quotaMinutes", 0);
        Steps.click(app, record);
        choose(record);
        app.waitFor(InsufficientQuotaFragment.class);
    }

    /** A series is recorded with a changed option, which its manage menu shows; then the series recording is cancelled. */
    @Test
    public void seriesRecordingWithOptions() throws Exception {
        app = Steps.home();
        details(coming(101, true));
        Steps.click(app, R.string.record);
        choose(app.activity.getString(R.string.record_keep_all_episodes));
        choose(app.activity.getString(R.string.record_keep_5_episodes));
        choose(app.activity.getString(R.string.record_series));
        Steps.click(app, R.string.manage_recording);
        app.waitUntil("the kept option", () -> choices(app.activity.getString(R.string.record_keep_5_episodes)) != null);
        choose(app.activity.getString(R.string.cancel_series_recording));
        choose(app.activity.getString(R.string.yes));
        app.waitForText(app.activity.getString(R.string.record));
    }

    /**
     * Logs in to the home screen after the channel at this index of the catalogue got one
     * programme of 1000 hours (so none ends during the test) and a quota of 10000 hours; returns
     * that running programme.
     */
    private TvProgram homeWithLongProgramme(int index, int channelId) throws Exception {
        app = new AppDriver();
        JsonObject channel = app.backOffice.data.getAsJsonArray("channels").get(index).getAsJsonObject();
        JsonArray pattern = new JsonArray();
        pattern.add(channel.getAsJsonArray("pattern").get(0));
        pattern.get(0).getAsJsonObject().addProperty("minutes", 60000);
        channel.add("pattern", pattern);
        app.backOffice.data.getAsJsonObject("recordings").addProperty("quotaMinutes", 600000);
        Steps.home(app);
        return app.programme("the running programme", epg -> epg.getCurrentScheduledProgram(epg.getChannelWithId(channelId)));
    }

    /** The record key in the player records the programme playing (the start plays channel 101); pressed again it stops. */
    @Test
    public void recordAndStopFromThePlayer() throws Exception {
        homeWithLongProgramme(0, 101);
        RecordingsDataManager_v3 recordings = ItvSession.getInstance().getRecordings_v3();
        PlaybackFragment playback = app.fragment(PlaybackFragment.class);
        app.waitUntil("the programme of 101 playing", () -> app.activity.getCurrentPlayback() instanceof TvProgram
                && ((TvProgram) app.activity.getCurrentPlayback()).getChannelId() == 101);
        playback.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_RECORD));
        app.waitUntil("recording", () -> playback.isRecording() && usedMinutes(recordings) == 60000);
        playback.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_RECORD));
        app.waitUntil("recording stopped", () -> !playback.isRecording() && usedMinutes(recordings) < 60000);
    }

    private static long usedMinutes(RecordingsDataManager_v3 recordings) {
        try {
            return recordings.promiseGetQuota().get(20, TimeUnit.SECONDS).second;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A running programme (channel 104 shows one of 1000 hours, so none ends during the test) is
     * being recorded; the recordings page shows it with the quota; from its details it is
     * protected, stopped and, unprotected on the way, deleted, which frees the quota and takes it off the page.
     */
    @Test
    public void runningRecordingOnTheRecordingsPage() throws Exception {
        TvProgram running = homeWithLongProgramme(3, 104);
        ItvSession.getInstance().getRecordings_v3()
                .promiseRecord(running, new RecordingsDataManager_v3.RecordParameters(false), false).get(20, TimeUnit.SECONDS);
        Steps.nav(app, "Recordings");
        quotaShows("1000 of 10000 hours used");

        clickRecording("Midnight Harbour");
        Steps.click(app, R.string.protect_recording);
        app.waitForText(app.activity.getString(R.string.unprotect_recording));
        Steps.click(app, R.string.manage_recording);
        choose(app.activity.getString(R.string.stop_recording));
        choose(app.activity.getString(R.string.yes));
        // the recordings are read again before the page offers what a recorded programme has
        app.waitUntil("the recording stopped", () -> ItvSession.getInstance().getRecordings_v3()
                .getScheduledTask(running) == com.vallenex.android.constants.Task.SINGLE_ASSET);
        app.idle();
        Steps.click(app, R.string.manage_recording);
        choose(app.activity.getString(R.string.delete_recording));
        choose(app.activity.getString(R.string.unprotect));
        choose(app.activity.getString(R.string.yes));
        app.waitUntil("the details closed", () -> app.fragment(VideoDetailsFragment.class) == null);
        quotaShows("0 of 10000 hours used");
        app.waitUntil("the recording gone from the page", () -> app.findText("Midnight Harbour") == null);
    }

    /**
     * Clicks the card of the recording of that title, not of its schedule: a running recording
     * stands in both rows, which fill in either order.
     */
    private void clickRecording(String title) {
        VodStorefrontFragment page = app.waitFor(VodStorefrontFragment.class);
        int at = Browse.selectRow(app, page, "the recording " + title,
                items -> items.size() > 0 && items.get(0) instanceof TvRecording);
        app.click(page.getRowViewHolder(at).view, title);
    }

    /**
     * The quota row heads the recordings page; it takes no focus, and rows that had the focus
     * before it arrived keep it lower down, so the page is scrolled to its top to read it.
     */
    private void quotaShows(String text) {
        VodStorefrontFragment page = app.waitFor(VodStorefrontFragment.class);
        app.waitUntil("the quota row", () -> page.getAdapter().size() > 0 && page.getAdapter().get(0) instanceof QuotaRow);
        page.setSelectedPosition(0);
        app.waitForText(text);
    }
}
