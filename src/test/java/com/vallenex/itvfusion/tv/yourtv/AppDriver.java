package com.vallenex.itvfusion.tv.yourtv;

import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backoffice.BackOffice;

/**
 * Drives the app as a user does: the stand-in back office, SingleActivity from its launcher
 * intent, typing into the login wizard, keys and clicks, and waiting while the back office answers.
 */
public class AppDriver {

    public final BackOffice backOffice;
    public ActivityController<SingleActivity> controller;
    public SingleActivity activity;

    public AppDriver() throws Exception {
        freshProcess();
        backOffice = BackOffice.start(0);
    }

    /**
     * Tests share one JVM, a device starts each app in a new process: the app's process-wide
     * singletons of an earlier test (the static login promises, the PPV flow, the message queue
     * and the multiscreen manager) are dropped before this one starts.
     */
    private static void freshProcess() throws ReflectiveOperationException {
        String[][] singletons = {
                {"com.vallenex.itvfusion.tv.yourtv.SingleActivity", "mLoginPromise"},
                {"com.vallenex.itvfusion.tv.yourtv.SingleActivity", "mSelectAccountPromise"},
                {"com.vallenex.itvfusion.tv.yourtv.ppv.PpvUiMgr", "instance"},
                {"com.vallenex.itvfusion.tv.yourtv.inactivity.DisplayableMessageQueue", "instance"},
        };
        for (String[] singleton : singletons) {
            java.lang.reflect.Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        com.vallenex.android.multiscreen.StbManager.release();
    }

    /** Launches SingleActivity as the launcher does. */
    public AppDriver launch() {
        return launch(SingleActivity.class);
    }

    /** Launches the given SingleActivity (a test's subclass changes a build setting) as the launcher does. */
    @SuppressWarnings("unchecked")
    public AppDriver launch(Class<? extends SingleActivity> type) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        controller = (ActivityController<SingleActivity>) (ActivityController<?>) Robolectric.buildActivity(type, intent).setup();
        activity = controller.get();
        idle();
        return this;
    }

    /** Follows the app when it restarts SingleActivity (restartActivity): launches the started intent. */
    public AppDriver followRestart() {
        waitUntil("SingleActivity to restart", () -> activity.isFinishing());
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(SingleActivity.class, next).setup();
        activity = controller.get();
        idle();
        return this;
    }

    /** Recreates SingleActivity as the system does on a configuration change (its fragments restored). */
    public void recreate() {
        controller.recreate();
        activity = controller.get();
        idle();
    }

    /** Launches and logs in through the wizard (server, user name, password). */
    public AppDriver login(String username, String password) {
        launch();
        type(backOffice.getAddress());
        type(username);
        type(password);
        return this;
    }

    /** Types into the open field of the current guided step and moves on (IME Next/Done). */
    public void type(String text) {
        waitUntil("a guided step with a field", () -> editText() != null);
        EditText edit = editText();
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        idle();
    }

    public GuidedStepSupportFragment guidedStep() {
        return GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());
    }

    private EditText editText() {
        GuidedStepSupportFragment step = guidedStep();
        if (step == null) {
            // A guided step shown as a plain fragment (e.g. ServerInputFragment in R.id.main).
            step = fragment(GuidedStepSupportFragment.class);
        }
        return step != null && step.getView() != null ? find(step.getView(), EditText.class) : null;
    }

    public void pressKey(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    /** Runs what the main looper has, lets background work go on, and repeats until it holds. */
    public void waitUntil(String what, BooleanSupplier condition) {
        if (!poll(condition, 60000)) {
            throw new AssertionError("Timed out waiting for " + what + "; screen: " + screenTexts());
        }
    }

    /** Idles until the condition holds or the time (ms) is up; tells whether it holds. */
    private boolean poll(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
        return true;
    }

    /** Finds a programme in the guide's data once they are read (find may throw until then). */
    public com.vallenex.android.interfaces.TvProgram programme(String what, ProgrammeFinder find) {
        com.vallenex.android.interfaces.TvProgram[] found = new com.vallenex.android.interfaces.TvProgram[1];
        waitUntil(what, () -> {
            try {
                found[0] = find.find(com.vallenex.android.ItvSession.getInstance().getEpg());
            } catch (Exception e) {
                return false;
            }
            return found[0] != null;
        });
        return found[0];
    }

    public interface ProgrammeFinder {
        com.vallenex.android.interfaces.TvProgram find(com.vallenex.android.backoffice.tv.EpgDataManager epg) throws Exception;
    }

    /**
     * Lets the start's autoplay get through, for ten seconds at most: the programme the guide gave
     * at once is replaced by its playback details, whose late arrival would otherwise bring the
     * player to the front over what the test opened meanwhile (no details, e.g. at a programme's
     * end, leave it as it is).
     */
    public void autoplayDone() {
        if (!poll(this::autoplayThrough, 10000)) {
            idle();
        }
    }

    private boolean autoplayThrough() {
        com.vallenex.android.interfaces.CommonInfo playing = activity.getCurrentPlayback();
        try {
            return playing instanceof com.vallenex.android.interfaces.TvProgram && playing != com.vallenex.android.ItvSession.getInstance()
                    .getEpg().getCurrentScheduledProgram(((com.vallenex.android.interfaces.TvProgram) playing).getChannel());
        } catch (Exception e) {
            return false;
        }
    }

    public void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** The first fragment of the given class anywhere in the activity, or null. */
    public <T extends Fragment> T fragment(Class<T> type) {
        return fragment(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            if (f.isAdded()) {
                T child = fragment(f.getChildFragmentManager(), type);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /** Waits for a fragment of the given class that is resumed and shows its view. */
    public <T extends Fragment> T waitFor(Class<T> type) {
        waitUntil(type.getSimpleName(), () -> {
            T f = fragment(type);
            return f != null && f.isResumed() && f.getView() != null;
        });
        return fragment(type);
    }

    /** The texts the screen shows, in layout order. */
    public List<String> screenTexts() {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first shown view of the given class under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (!root.isShown()) {
            return null;
        }
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown view whose text is the given one, or null. */
    public View findText(String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    public static View findText(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the job the app scheduled under jobId as the system's job scheduler does: creates its
     * service and calls onStartJob with the job's extras. Fails when no such job is pending.
     */
    public static <T extends JobService> T runJob(Class<T> type, int jobId) throws Exception {
        android.app.job.JobInfo job = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getPendingJob(jobId);
        if (job == null || !job.getService().getClassName().equals(type.getName())) {
            throw new AssertionError("no pending job " + jobId + " of " + type.getSimpleName());
        }
        T service = Robolectric.buildService(type).create().get();
        for (Constructor<?> c : JobParameters.class.getConstructors()) {
            if (c.getParameterCount() == 13) {
                service.onStartJob((JobParameters) c.newInstance(null, null, jobId, job.getExtras(), null, null, 0,
                        false, false, false, null, null, null));
                return service;
            }
        }
        throw new AssertionError("no JobParameters constructor");
    }

    /** Clicks the shown text: its own view if clickable, else the first clickable view of its nearest group. */
    public void click(String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the text shown under root (a fragment's view, when the same text shows elsewhere too). */
    public void click(View root, String text) {
        waitUntil("text " + text, () -> findText(root, text) != null);
        View target = null;
        for (View v = findText(root, text); target == null && v != null;
                v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            target = firstClickable(v);
        }
        if (target == null) {
            throw new AssertionError("Nothing clickable at " + text);
        }
        target.performClick();
        idle();
    }

    /** The first shown view under root (or root) that has a click listener, or null. */
    public static View firstClickable(View view) {
        if (view.isShown() && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstClickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the screen shows the given text. */
    public void waitForText(String text) {
        waitUntil("text " + text, () -> findText(text) != null);
    }

    public void close() {
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
            idle();
        }
        backOffice.stop();
    }
}
