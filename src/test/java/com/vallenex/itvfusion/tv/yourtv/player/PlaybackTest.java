package com.vallenex.itvfusion.tv.yourtv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.google.gson.JsonObject;
import com.vallenex.itvfusion.tv.yourtv.inactivity.CountDownView;

import java.util.function.Consumer;

import com.vallenex.android.ItvSession;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.ItvJSONParser;

import org.json.JSONObject;
import com.vallenex.android.interfaces.impl.PlayableImpl;
import com.vallenex.android.playback.MinervaPlayerImpl;
import com.vallenex.android.playback.Track;
import com.vallenex.itvfusion.tv.yourtv.AppDriver;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.MediaPlayerImpl;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;
import com.vallenex.itvfusion.tv.yourtv.browse.Browse;
import com.vallenex.itvfusion.tv.yourtv.home.HomeFragment;
import com.vallenex.itvfusion.tv.yourtv.login.AccountListFragment;
import com.vallenex.itvfusion.tv.yourtv.settings.Steps;
import com.vallenex.itvfusion.tv.yourtv.widget.FullscreenOverlayInfoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import java.util.concurrent.TimeUnit;

/** Playback from SingleActivity after login, against the stand-in back office. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private AppDriver app;
    /** Changes demo's entry at the back office before the login. */
    private Consumer<JsonObject> demo = d -> { };

    @After
    public void tearDown() {
        if (app != null) {
            app.close();
        }
    }

    /** Logs in as demo, picks Alex and waits for home and its autoplay. */
    private PlaybackFragment start() throws Exception {
        app = new AppDriver();
        demo.accept(app.backOffice.data.getAsJsonArray("accounts").get(0).getAsJsonObject());
        app.login("demo", "demo1234");
        app.waitFor(AccountListFragment.class);
        View card = app.findText("Alex");
        while (card.findViewById(R.id.background) == null) {
            card = (View) card.getParent();
        }
        card.findViewById(R.id.background).performClick();
        app.waitFor(HomeFragment.class);
        PlaybackFragment playback = app.fragment(PlaybackFragment.class);
        // The start plays the first channel on its own (on screen once the surface is there).
        app.waitUntil("autoplay of channel 101", () -> playingChannel() == 101);
        app.autoplayDone();
        return playback;
    }

    /** The display creates the video view's surface (again after the view moved). */
    private void giveSurface(PlaybackFragment playback) {
        ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf(playback.getSurfaceView()).getFakeSurfaceHolder();
        SurfaceHolder holder = new DisplayHolder();
        for (SurfaceHolder.Callback callback : fake.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        app.idle();
    }

    /** Lets the given seconds of the app's clock pass, a second at a time. */
    private void advance(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(20);
        }
        app.idle();
    }

    /** The surface the display gives the video view once it is laid out. */
    private static final class DisplayHolder implements SurfaceHolder {
        private final Surface surface = new Surface(new SurfaceTexture(0));

        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        @Override public Canvas lockCanvas() { return null; }
        @Override public Canvas lockCanvas(Rect dirty) { return null; }
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, 1920, 1080); }
        @Override public Surface getSurface() { return surface; }
    }

    private int playingChannel() {
        CommonInfo playing = app.activity.getCurrentPlayback();
        return playing instanceof TvProgram ? ((TvProgram) playing).getChannelId()
                : playing instanceof TvChannel ? ((TvChannel) playing).getChannelId() : -1;
    }

    /**
     * A channel chosen in the guide plays in full screen; CH+ zaps; VisualOn refuses the licence.
     * From Home's Channels row CH+ zaps over the row's channels, the emergency alert channel 900 left out.
     */
    @Test
    public void liveChannelPlaysAndZaps() throws Exception {
        PlaybackFragment playback = start();
        giveSurface(playback);
        Browse.click(app, "Vallenex Sports Live");
        app.waitUntil("channel 105", () -> playingChannel() == 105);
        app.pressKey(KeyEvent.KEYCODE_CHANNEL_UP);
        app.waitUntil("channel 101 after the last regular one", () -> playingChannel() == 101);
        TvChannel channel = ItvSession.getInstance().getEpg().findChannelByNumber(103);
        SingleActivity.startPlayback(app.activity, channel, 0, PlayMode.LIVE);
        app.waitUntil("channel 103", () -> playingChannel() == 103);
        assertTrue(playback.isPlaybackToFront());
        // Zaps before the back office answers their stream registrations (held under its lock):
        // once the last one is answered, only the playing stream is registered, and none is left
        // when the playback ends.
        Map<String, ?> streams = (Map<String, ?>) app.backOffice.state.get("session.streams");
        IntSupplier newest = () -> streams.keySet().stream().mapToInt(id -> Integer.parseInt(id.substring(2))).max().orElse(0);
        int[] last = {0};
        app.waitUntil("channel 103's stream", () -> (last[0] = newest.getAsInt()) > 0);
        synchronized (streams) {
            app.pressKey(KeyEvent.KEYCODE_CHANNEL_UP);
            app.waitUntil("channel 104", () -> playingChannel() == 104);
            app.pressKey(KeyEvent.KEYCODE_CHANNEL_DOWN);
            app.waitUntil("channel 103", () -> playingChannel() == 103);
        }
        BooleanSupplier limitShown = () -> app.screenTexts().toString().contains("streams at the same time");
        app.waitUntil("the last zap's stream alone", () -> limitShown.getAsBoolean()
                || streams.size() == 1 && newest.getAsInt() >= last[0] + 2);
        assertFalse(limitShown.getAsBoolean());
        app.pressKey(KeyEvent.KEYCODE_CHANNEL_UP);
        app.waitUntil("channel 104", () -> playingChannel() == 104);
        assertTrue(playback.getPlayer() instanceof MinervaPlayerImpl);
        String onAir = ItvSession.getInstance().getEpg().getCurrentScheduledProgram(
                ItvSession.getInstance().getEpg().findChannelByNumber(104)).getTitle();
        // VisualOn refuses the licence: after its retries the app clears the playback and shows
        // its error overlay over the channel.
        advance(10);
        assertEquals(-1, playingChannel());
        assertTrue(AppDriver.find(app.activity.getWindow().getDecorView(), FullscreenOverlayInfoView.class) != null);
        assertTrue(app.screenTexts().contains(onAir));
        app.waitUntil("no stream left", streams::isEmpty);
    }

    /** The asset as a catalogue entry names it; the app reads its details from the back office. */
    private static CommonInfo asset(String id, String title) throws Exception {
        return new ItvVodAssetObject(new ItvJSONParser<>(), new JSONObject()
                .put("type", "VOD").put("id", id).put("uri", "api/content/details/" + id).put("title", title));
    }

    /**
     * Registers a stand-in stream with Robolectric's MediaPlayer: 90 minutes, prepared at once,
     * buffering for a moment 69 s before its end as a network stream does after a seek there.
     */
    private void registerStream(String id) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(90 * 60 * 1000, 0);
        info.scheduleBufferUnderrunAtOffset(90 * 60 * 1000 - 69000, 500);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app.backOffice.getAddress() + "/streams/" + id
                + "/index.m3u8?source=primary"), info);
    }

    /** Plays the encrypted-HLS asset vod3 on the platform player, as a device with native encrypted HLS. */
    private PlaybackFragment playVod() throws Exception {
        return playVod("vod3", "Laugh Track");
    }

    private PlaybackFragment playVod(String id, String title) throws Exception {
        PlaybackFragment playback = start();
        PlayableImpl.SUPPORT_ENCRYPTED_HLS_PLAYER_NATIVE = true;
        registerStream(id);
        SingleActivity.startPlayback(app.activity, asset(id, title), 0, PlayMode.VOD);
        app.waitUntil(id + " on MediaPlayerImpl", () -> playback.getPlayer() instanceof MediaPlayerImpl
                && app.activity.getCurrentPlayback() != null && id.equals(app.activity.getCurrentPlayback().getContentId()));
        giveSurface(playback);
        return playback;
    }

    /**
     * A VOD asset plays; its encrypted HLS goes to the platform player (MediaPlayerImpl) on a
     * device that plays encrypted HLS natively, which plays and reports its position.
     */
    @Test
    public void vodPlaysOnPlatformPlayer() throws Exception {
        PlaybackFragment playback = playVod();
        advance(5);
        long position = playback.getPlayer().getCurrentPosition();
        assertTrue("position " + position, position >= 4000 && position <= 6000);
        assertTrue(app.screenTexts().containsAll(java.util.Arrays.asList("Laugh Track", "0:00:05", "1:30:00")));
    }

    /** The PiP action in full screen drops the playing video into the small in-app window. */
    @Test
    public void inappPipKeepsVideoPlayingInSmallWindow() throws Exception {
        PlaybackFragment playback = playVod();
        advance(2);
        assertTrue(playback.isPlaybackToFront());
        app.activity.activateDeactivateInappPip();
        advance(1);
        View video = app.activity.findViewById(R.id.video_parent);
        assertTrue(!playback.isPlaybackToFront());
        assertTrue(video.getLayoutParams().width > 0 && video.getLayoutParams().width < 1000);
        long before = playback.getPlayer().getCurrentPosition();
        advance(3);
        assertTrue(playback.getPlayer().getCurrentPosition() >= before + 2000);
        assertEquals("vod3", app.activity.getCurrentPlayback().getContentId());
    }

    /** Pause and play keys hold and resume the picture; the position stands still meanwhile. */
    @Test
    public void pauseAndPlayKeysControlPlayback() throws Exception {
        PlaybackFragment playback = playVod();
        advance(2);
        app.pressKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
        long paused = playback.getPlayer().getCurrentPosition();
        advance(3);
        assertTrue(playback.getPlayer().isPaused());
        assertEquals(paused, playback.getPlayer().getCurrentPosition());
        app.pressKey(KeyEvent.KEYCODE_MEDIA_PLAY);
        advance(3);
        assertTrue(!playback.getPlayer().isPaused());
        assertTrue(playback.getPlayer().getCurrentPosition() >= paused + 2000);
    }

    /** Near the end of an episode the binge overlay offers the next one. */
    @Test
    public void episodeEndOffersNextEpisode() throws Exception {
        PlaybackFragment playback = playVod("ep1", "Harbor Town S1 E1");
        advance(2);
        playback.getPlayerAdapter().seekTo(90 * 60 * 1000 - 70000);
        advance(35);
        app.waitUntil("the binge overlay", playback::isBingeVisible);
        app.waitForText("Harbor Town S1 E2");
    }

    /** Over playback, after the configured inactivity the stream saver counts down; a key dismisses it. */
    @Test
    public void streamSaverShowsAfterInactivityAndAKeyDismissesIt() throws Exception {
        // Ten minutes without a key, within the 90-minute stream.
        demo = d -> d.getAsJsonObject("thinkStuff").getAsJsonObject("streamSaver").addProperty("inactivityTimeSec", 600);
        playVod();
        // The app's clock runs a second at a time until the count-down shows, eleven minutes at most.
        for (int i = 0; i < 660 && countDown() == null; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertNotNull("count-down shown", countDown());
        app.pressKey(KeyEvent.KEYCODE_DPAD_CENTER);
        assertNull("count-down hidden", countDown());
    }

    private CountDownView countDown() {
        return AppDriver.find(app.activity.getWindow().getDecorView(), CountDownView.class);
    }

    /**
     * With the device's "player analytics button" on, the player's action over a VOD on the
     * VisualOn path opens the analytics panel with the stream's URL (the panel gets the entries as it
     * opens; no debounced change is waited for).
     */
    @Test
    public void playerAnalyticsPanelShowsEntries() throws Exception {
        PlaybackFragment playback = start();
        ItvSession.getInstance().getPlayerAnalyticsSettings().setShowPlayerAnalyticsButton(true);  // as the device settings' switch does
        SingleActivity.startPlayback(app.activity, asset("vod1", "The Long Road"), 0, PlayMode.VOD);
        app.waitUntil("vod1 on VisualOn", () -> playback.getPlayer() instanceof MinervaPlayerImpl
                && playback.getPlayer().getCurrentContent() != null && "vod1".equals(playback.getPlayer().getCurrentContent().getContentId()));
        giveSurface(playback);
        playback.showControlsOverlay(false);
        app.idle();
        withDescription(app.activity.getWindow().getDecorView(), app.activity.getString(R.string.playback_action_player_analytics)).performClick();
        View panel = app.activity.findViewById(R.id.player_analytics_view);
        app.waitUntil("the analytics panel", () -> panel.isShown() && app.screenTexts().contains("Content URL:"));
        assertTrue(app.screenTexts().toString(), app.screenTexts().stream().anyMatch(t -> t.endsWith("/streams/vod1/index.m3u8?source=primary (vod1)")));
    }

    private static View withDescription(View view, String description) {
        if (description.contentEquals(String.valueOf(view.getContentDescription())) && view.isShown()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = withDescription(((android.view.ViewGroup) view).getChildAt(i), description);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** On a live-link channel whose programme a partner app handles, the app's prompt slides in. */
    @Test
    public void partnerAppPromptDuringProgramme() throws Exception {
        PlaybackFragment playback = start();
        PlayableImpl.SUPPORT_ENCRYPTED_HLS_PLAYER_NATIVE = true;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app.backOffice.getAddress()
                + "/streams/105/index.m3u8?source=primary"), new ShadowMediaPlayer.MediaInfo(-1, 0));
        TvChannel channel = ItvSession.getInstance().getEpg().findChannelByNumber(105);
        SingleActivity.startPlayback(app.activity, channel, 0, PlayMode.LIVE);
        app.waitUntil("channel 105", () -> playingChannel() == 105 && playback.getPlayer() instanceof MediaPlayerImpl);
        giveSurface(playback);
        View prompt = app.activity.findViewById(R.id.app_prompt);
        // shown after its offer delay, once the channel's info overlay is gone
        app.waitUntil("the prompt", () -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return prompt.getVisibility() == View.VISIBLE;
        });
        assertTrue(app.screenTexts().contains("Watch this match with live stats in Sports Plus."));
        // the app doesn't ask for the no-wrap layout, so its description wraps
        assertTrue(((android.widget.TextView) prompt.findViewById(R.id.prompt_description)).getMaxLines() > 1);
    }

    /**
     * The audio track list, opened as the audio choice opens it (the stand-in players offer no
     * tracks); one the system recreates (its tracks aren't kept) closes.
     */
    @Test
    public void audioTrackListClosesWhenRecreated() throws Exception {
        PlaybackFragment playback = start();
        Track[] tracks = {new Track(0, "eng", -1), new Track(1, "fra", -1)};
        playback.displayPlaybackGuidanceFragment(R.string.audio, SubtitleSelectFragment.newInstance(tracks, 0,
                (track, type) -> { }, SubtitleSelectFragment.AUDIO_CHOOSER));
        app.waitFor(SubtitleSelectFragment.class);
        app.recreate();
        app.waitUntil("the list closed", () -> app.fragment(SubtitleSelectFragment.class) == null);
    }

    /** Opens the details of a catalogue item or programme as a launcher recommendation does. */
    private void details(String uri) {
        app.controller.newIntent(new android.content.Intent("launcher_recommendation")
                .putExtra("launcher_recommendation_movie_uri", uri));
        app.waitFor(com.vallenex.itvfusion.tv.yourtv.VideoDetailsFragment.class);
    }

    private void playsIn(PlaybackFragment playback, String contentId, PlayMode mode) {
        app.waitUntil(contentId + " in " + mode, () -> mode == playback.getCurrentPlayMode()
                && app.activity.getCurrentPlayback() != null && contentId.equals(app.activity.getCurrentPlayback().getContentId()));
    }

    /** The programme on air on channel 101 and the one before it. */
    private void programmesOf101(com.vallenex.android.backoffice.tv.EpgDataManager epg, TvChannel channel, TvProgram[] onAir) {
        app.waitUntil("programmes of 101", () -> {
            try {
                onAir[0] = epg.getCurrentScheduledProgram(channel);
                onAir[1] = epg.getProgram(channel, onAir[0].getStartDateTime() - 1000);
                return onAir[1] != null;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /**
     * Other playback modes from the details page: Restart on the programme on air restarts it, Play on
     * the one before it plays it as catch-up, Watch trailer plays the asset's trailer, and Play on a
     * recording plays it as a recording.
     */
    @Test
    public void detailsPlayRestartCatchupTrailerAndRecording() throws Exception {
        PlaybackFragment playback = start();
        com.vallenex.android.backoffice.tv.EpgDataManager epg = ItvSession.getInstance().getEpg();
        TvChannel channel = epg.getChannelWithId(101);
        TvProgram[] onAir = new TvProgram[2];
        programmesOf101(epg, channel, onAir);
        long left = onAir[0].getEndDateTime() - System.currentTimeMillis();
        if (left < 90000) {
            // the programme on air must stay on air through the test: this one is about to end,
            // so the test takes the next one, once it is on air
            Thread.sleep(Math.max(left, 0) + 1000);
            programmesOf101(epg, channel, onAir);
        }
        details(onAir[0].getUri());
        app.waitForText("Restart");
        assertEquals(null, app.findText(app.activity.getString(R.string.details_playback_platform_denied)));
        Steps.click(app, "Restart");
        playsIn(playback, onAir[0].getContentId(), PlayMode.RESTART_TV);
        details(onAir[1].getUri());
        Steps.click(app, "Play");
        playsIn(playback, onAir[1].getContentId(), PlayMode.CUTV);
        details("api/content/details/vod1");
        Steps.click(app, "Watch trailer");
        playsIn(playback, "vod1-trailer", PlayMode.TRAILER);
        // a recording of the programme on air (recording now): Play plays it as a recording
        com.vallenex.android.remotescheduler.RecordingsDataManager_v3 recordings = ItvSession.getInstance().getRecordings_v3();
        recordings.promiseRecord(onAir[0], new com.vallenex.android.remotescheduler.RecordingsDataManager_v3.RecordParameters(false), false)
                .get(20, TimeUnit.SECONDS);
        CommonInfo recording = (CommonInfo) recordings.getCategoriesList().get(0).getPagingPromise().get(20, TimeUnit.SECONDS).get(0);
        // as the recordings page opens it
        app.activity.presentDetails(recording, null);
        app.waitFor(com.vallenex.itvfusion.tv.yourtv.VideoDetailsFragment.class);
        Steps.click(app, "Play");
        playsIn(playback, recording.getContentId(), PlayMode.RECORDING);
    }
}
