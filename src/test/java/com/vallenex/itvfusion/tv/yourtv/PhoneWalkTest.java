package com.vallenex.itvfusion.tv.yourtv;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.leanback.widget.VerticalGridView;

import com.vallenex.itvfusion.tv.yourtv.browse.Browse;
import com.vallenex.itvfusion.tv.yourtv.home.HomeFragment;
import com.vallenex.itvfusion.tv.yourtv.login.AccountListFragment;
import com.vallenex.itvfusion.tv.yourtv.ondemand.VodStorefrontFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The way in from the start on a phone (360 x 740 dp), by touch only. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-port-xhdpi")
public class PhoneWalkTest {

    private AppDriver app;

    @After
    public void tearDown() {
        if (app != null) {
            app.close();
        }
    }

    /**
     * The wizard's fields, a profile, a nav item (a first touch selects it, a second opens its
     * page) and a card on the Movies page: each is on the screen, has a size and takes the touch;
     * the account list's title keeps clear of the badge.
     */
    @Test
    public void startToDetailsByTouch() throws Exception {
        app = new AppDriver();
        app.launch();
        for (String text : new String[]{app.backOffice.getAddress(), "demo", "demo1234"}) {
            app.waitUntil("a wizard field", () -> field() != null);
            EditText field = field();
            tap(field);
            assertTrue("the field for " + text + " takes the touch", field.hasFocus());
            field.setText(text);
            field.onEditorAction(EditorInfo.IME_ACTION_NEXT);
            app.idle();
        }
        app.waitFor(AccountListFragment.class);
        app.waitForText("Alex");
        View title = app.findText(app.activity.getString(R.string.account_selection_fragment_title));
        View badge = app.activity.findViewById(R.id.title_badge);
        assertFalse("the title keeps clear of the badge", Rect.intersects(onScreen(title), onScreen(badge)));
        View profile = app.findText("Alex");
        while (profile.findViewById(R.id.background) == null) {
            profile = (View) profile.getParent();
        }
        tap(profile.findViewById(R.id.background));
        HomeFragment home = app.waitFor(HomeFragment.class);
        app.autoplayDone();

        app.waitForText("Movies");
        tap(app.findText("Movies"));
        tap(app.findText("Movies"));
        app.waitUntil("the Movies page in place of the nav panel", () -> !home.isShowingHeaders() && home.getCurrentMainFragment() instanceof VodStorefrontFragment);
        settle();
        app.waitUntil("a card on the screen", () -> card(app.activity.getWindow().getDecorView(), "The Long Road") != null);
        View card = card(app.activity.getWindow().getDecorView(), "The Long Road");
        tap(card);
        if (app.fragment(VideoDetailsFragment.class) == null) {
            // A first touch focuses a card that had no focus, a second opens it.
            tap(card);
        }
        app.waitFor(VideoDetailsFragment.class);
    }

    /** The field of the wizard's current step (each action row has an edit text; the field's row is editable). */
    private EditText field() {
        GuidedStepSupportFragment step = app.guidedStep();
        VerticalGridView actions = step == null ? null : step.getGuidedActionsStylist().getActionsGridView();
        for (int i = 0; actions != null && i < actions.getChildCount(); i++) {
            GuidedActionsStylist.ViewHolder row = (GuidedActionsStylist.ViewHolder) actions.getChildViewHolder(actions.getChildAt(i));
            if (row.getAction().isEditable()) {
                return row.getEditableTitleView();
            }
        }
        return null;
    }

    /** A card of the title that lies on the screen (the rows fill in any order and may scroll), or null. */
    private View card(View root, String title) {
        View card = root.isShown() ? Browse.card(root, title) : null;
        if (card == null || screen().contains(bounds(card))) {
            return card;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = card(((ViewGroup) root).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets animations and transitions run to their end. */
    private void settle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Touches the middle of the view, after checking that it has a size and lies on the screen. */
    private void tap(View view) {
        Rect bounds = onScreen(view);
        long time = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, bounds.exactCenterX(), bounds.exactCenterY(), 0);
        MotionEvent up = MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, bounds.exactCenterX(), bounds.exactCenterY(), 0);
        app.activity.dispatchTouchEvent(down);
        app.activity.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        app.idle();
    }

    /** Checks that the view is shown, has a size and lies on the screen; returns its place. */
    private Rect onScreen(View view) {
        settle();
        Rect bounds = bounds(view);
        assertTrue(view + " is shown", view.isShown());
        assertTrue(view + " has a size: " + bounds, !bounds.isEmpty());
        assertTrue(view + " lies on the screen: " + bounds, screen().contains(bounds));
        return bounds;
    }

    private static Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private Rect screen() {
        View root = app.activity.getWindow().getDecorView();
        return new Rect(0, 0, root.getWidth(), root.getHeight());
    }
}
