package com.vallenex.itvfusion.tv.yourtv.settings;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.Row;

import com.vallenex.itvfusion.tv.yourtv.AppDriver;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;
import com.vallenex.itvfusion.tv.yourtv.home.HomeFragment;
import com.vallenex.itvfusion.tv.yourtv.login.AccountListFragment;
import com.vallenex.itvfusion.tv.yourtv.widget.ProfileMenuView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** User steps shared by the settings, recordings and purchase tests. */
public final class Steps {
    private Steps() {
    }

    /** Clicks the shown view with this text, or the nearest clickable view around it. */
    public static void click(AppDriver app, String text) {
        app.waitUntil("text " + text, () -> app.findText(text) != null);
        View v = app.findText(text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        app.idle();
    }

    public static void click(AppDriver app, int textRes) {
        click(app, app.activity.getString(textRes));
    }

    /** Clicks the action of that title in the current guided step, scrolling to it first (it may be below the fold). */
    public static void action(AppDriver app, int titleRes) {
        String title = app.activity.getString(titleRes);
        app.waitUntil("action " + title, () -> {
            GuidedStepSupportFragment step = app.guidedStep();
            for (int i = 0; step != null && i < step.getActions().size(); i++) {
                if (title.contentEquals(step.getActions().get(i).getTitle())) {
                    step.setSelectedActionPosition(i);
                    return true;
                }
            }
            return false;
        });
        app.idle();
        click(app, title);
    }

    /** Clicks the avatar (edit false) or the edit area (edit true) of a profile on the account list. */
    public static void profile(AppDriver app, String name, boolean edit) {
        app.waitFor(AccountListFragment.class);
        app.waitUntil("profile " + name, () -> app.findText(name) != null);
        View v = app.findText(name);
        while (v.findViewById(R.id.edit_account_background) == null) {
            v = (View) v.getParent();
        }
        v.findViewById(R.id.background).requestFocus();
        app.idle();
        v.findViewById(edit ? R.id.edit_account_background : R.id.background).performClick();
        app.idle();
    }

    /** Logs in as demo and picks the main profile; returns when the home screen is up. */
    public static AppDriver home() throws Exception {
        return home(new AppDriver());
    }

    /** The same with this driver, whose back office data a test may have changed. */
    public static AppDriver home(AppDriver app) {
        app.login("demo", "demo1234");
        profile(app, "Alex", false);
        app.waitFor(HomeFragment.class);
        app.autoplayDone();
        return app;
    }

    /** Focuses the profile menu at the bottom of the navigation panel, which shows the settings row. */
    public static SettingsFragment settingsRow(AppDriver app) {
        HomeFragment home = app.waitFor(HomeFragment.class);
        app.waitUntil("profile menu", () -> AppDriver.find(home.getView(), ProfileMenuView.class) != null);
        AppDriver.find(home.getView(), ProfileMenuView.class).requestFocus();
        app.idle();
        return app.waitFor(SettingsFragment.class);
    }

    /** Selects the nav panel item of that name, as moving the focus onto it does (it may be below the fold). */
    public static void nav(AppDriver app, int nameRes) {
        nav(app, app.activity.getString(nameRes));
    }

    /** Selects the nav panel item of that title as the back office names it. */
    public static void nav(AppDriver app, String name) {
        HomeFragment home = app.waitFor(HomeFragment.class);
        app.waitUntil("nav item " + name, () -> {
            for (int i = 0; i < home.getAdapter().size(); i++) {
                Row row = (Row) home.getAdapter().get(i);
                if (row.getHeaderItem() != null && name.equals(row.getHeaderItem().getName())) {
                    home.setSelectedPosition(i, false);
                    return true;
                }
            }
            return false;
        });
    }

    /** Types into the shown field (guided step or plain) and confirms with IME Done. */
    public static void enter(AppDriver app, String text) {
        app.waitUntil("a field", () -> field(app) != null);
        EditText edit = field(app);
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        app.idle();
    }

    /** The focused field, else the first shown one. */
    private static EditText field(AppDriver app) {
        View focus = app.activity.getCurrentFocus();
        return focus instanceof EditText ? (EditText) focus
                : AppDriver.find(app.activity.getWindow().getDecorView(), EditText.class);
    }

    /** Follows SingleActivity restarting itself (switch user, log out): the driver drives the new one. */
    public static void restarted(AppDriver app) {
        app.waitUntil("restart", () -> app.activity.isFinishing());
        Intent next = Shadows.shadowOf(app.activity).getNextStartedActivity();
        app.controller.pause().stop().destroy();
        app.controller = Robolectric.buildActivity(SingleActivity.class, next).setup();
        app.activity = app.controller.get();
        app.idle();
    }
}
