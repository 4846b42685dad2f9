/*
 * Checks three UI pieces on a bare Activity, without logging in: FocusRestrictingConstraintLayout,
 * KeypadChannelSwitchView and CustomObjectAdapter. Each test builds its own views or adapter and
 * moves time by idling the main looper. Delayed work, such as the keypad's tuning after a pause
 * and the adapter's full refresh, runs only when the test idles for it. Helpers build focusable
 * buttons, channels with a given number and lists of channel numbers.
 */
package com.vallenex.itvfusion.tv.yourtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.backoffice.tv.ItvTvChannelObject;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.itvfusion.tv.yourtv.widget.FocusRestrictingConstraintLayout;
import com.vallenex.itvfusion.tv.yourtv.widget.KeypadChannelSwitchView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules of shared UI pieces: focus restriction, channel entry by digits, adapter updates. */
@RunWith(RobolectricTestRunner.class)
public class SharedUiTest {

    @Test
    public void focusStaysInsideTheRestrictingLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        // Two buttons, one pinned to each side of the restricted layout, with a third button
        // placed to its right in a horizontal LinearLayout.
        FocusRestrictingConstraintLayout restricted = new FocusRestrictingConstraintLayout(activity);
        Button left = button(activity);
        Button right = button(activity);
        ConstraintLayout.LayoutParams leftParams = new ConstraintLayout.LayoutParams(100, 100);
        leftParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        ConstraintLayout.LayoutParams rightParams = new ConstraintLayout.LayoutParams(100, 100);
        rightParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        restricted.addView(left, leftParams);
        restricted.addView(right, rightParams);
        Button outside = button(activity);
        root.addView(restricted, new LinearLayout.LayoutParams(300, 100));
        root.addView(outside, new LinearLayout.LayoutParams(100, 100));
        activity.setContentView(root);
        // Lets layout run, so focus search has view positions to work from.
        ShadowLooper.idleMainLooper();

        right.requestFocus();
        // A search from the root finds the outside button, which shows that a plain move right
        // would leave the layout.
        assertSame("without the restriction the move leaves", outside, root.focusSearch(right, View.FOCUS_RIGHT));
        assertSame("a move inside is allowed", left, right.focusSearch(View.FOCUS_LEFT));
        // From inside the layout, the same move right returns the focused view itself.
        assertSame("a move out keeps the focus", right, right.focusSearch(View.FOCUS_RIGHT));
        outside.requestFocus();
        // The restriction binds only views inside the layout: from the outside button, a move left
        // enters it.
        assertSame("the layout does not hold views outside it", right, outside.focusSearch(View.FOCUS_LEFT));
    }

    private static Button button(Activity activity) {
        Button button = new Button(activity);
        button.setFocusable(true);
        // Each button gets its own generated id.
        button.setId(View.generateViewId());
        return button;
    }

    private static TvChannel channel(String number) throws Exception {
        // Id, number and title all come from the same argument: channel("5") gives id 5, number 5
        // and title Ch 5.
        return new ItvTvChannelObject(new ItvJSONParser<>(), new JSONObject(
                "{\"type\":\"TV_CHANNEL\",\"id\":\"" + number + "\",\"channelNumber\":\"" + number + "\",\"title\":\"Ch " + number + "\"}"));
    }

    @Test
    public void keypadTunesAfterTheDigits() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeypadChannelSwitchView keypad = (KeypadChannelSwitchView) activity.getLayoutInflater()
                .inflate(R.layout.keypad_channel_switch, null, false);
        activity.setContentView(keypad);
        List<TvChannel> tuned = new ArrayList<>();
        // Each tuned channel is appended, so the list records every tuning in order.
        keypad.setCallbacks(tuned::add);
        // 101, 102 and 1021 share leading digits, which lets the test tell an exact match from a
        // prefix match; 5 serves the delete case.
        keypad.setChannels(Arrays.asList(channel("101"), channel("102"), channel("1021"), channel("5")));

        // 1, 0, 2 then a pause: the channel with exactly that number, not the first match
        keypad.setVisibility(View.VISIBLE);
        // Idling one second after each digit stays short of the pause, so nothing is tuned while
        // digits come.
        for (int key : new int[]{KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_2}) {
            keypad.onKeyUp(key);
            ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        }
        assertTrue("no tuning while digits come", tuned.isEmpty());
        // After 1, 0, 2 the list shows the two channels whose numbers start with 102: 102 and
        // 1021.
        assertEquals(2, ((ListView) keypad.findViewById(R.id.channel_list)).getAdapter().getCount());
        // Two more seconds without a key end the entry: 102 matches exactly and wins over 1021,
        // and the keypad hides.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("102"), numbers(tuned));
        assertFalse(keypad.isVisible());

        // DEL takes back a digit; "10" has no exact channel, so the first listed is tuned
        keypad.setVisibility(View.VISIBLE);
        // NUMPAD_1 counts as the digit 1; after 1, 0, 9 and DEL the entry is 10, a prefix of 101
        // and 102 that matches neither exactly.
        keypad.onKeyUp(KeyEvent.KEYCODE_NUMPAD_1);
        keypad.onKeyUp(KeyEvent.KEYCODE_0);
        keypad.onKeyUp(KeyEvent.KEYCODE_9);
        keypad.onKeyUp(KeyEvent.KEYCODE_DEL);
        // All four keys came without idling, so one 2.5-second idle covers the whole pause before
        // tuning.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("102", "101"), numbers(tuned));

        // no channel with those digits, or every digit taken back: nothing is tuned
        keypad.setVisibility(View.VISIBLE);
        // 9 matches no channel; the keypad still times out, and nothing is tuned.
        keypad.onKeyUp(KeyEvent.KEYCODE_9);
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        keypad.setVisibility(View.VISIBLE);
        // 5 followed by DEL empties the entry, so nothing is tuned although channel 5 exists.
        keypad.onKeyUp(KeyEvent.KEYCODE_5);
        keypad.onKeyUp(KeyEvent.KEYCODE_DEL);
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        // Still only the two earlier tunings.
        assertEquals(2, tuned.size());
        assertFalse(keypad.isVisible());
    }

    private static List<String> numbers(List<TvChannel> channels) {
        List<String> numbers = new ArrayList<>();
        for (TvChannel channel : channels) {
            numbers.add(channel.getChannelNumber());
        }
        return numbers;
    }

    @Test
    public void replaceAllNotifiesOnlyWhatChanged() {
        // No presenter is requested in this test, so the selector answers null.
        CustomObjectAdapter adapter = new CustomObjectAdapter(new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object item) {
                return null;
            }
        });
        List<String> events = new ArrayList<>();
        // Each callback is recorded as its kind with start+count, so the exact order of events can
        // be compared.
        adapter.registerObserver(new ObjectAdapter.DataObserver() {
            @Override
            public void onChanged() {
                events.add("all");
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                events.add("changed " + positionStart + "+" + itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                events.add("inserted " + positionStart + "+" + itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                events.add("removed " + positionStart + "+" + itemCount);
            }
        });
        // The events of the first fill are cleared; only the changes between lists are checked.
        adapter.replaceAll(Arrays.asList("a", "b", "c"));
        events.clear();

        // From a,b,c to a,x,c,d: position 1 changes from b to x and d is new at 3, giving one
        // change and one insert, with nothing for a or c.
        adapter.replaceAll(Arrays.asList("a", "x", "c", "d"));
        assertEquals(Arrays.asList("changed 1+1", "inserted 3+1"), events);
        assertEquals(Arrays.asList("a", "x", "c", "d"), adapter.unmodifiableList());
        events.clear();

        adapter.replaceAll(Arrays.asList("a", "x"));
        // Dropping c and d, at positions 2 and 3, is one removal of 2 starting at 2.
        assertEquals(Arrays.asList("removed 2+2"), events);
        events.clear();

        // The same list again gives no event.
        adapter.replaceAll(Arrays.asList("a", "x"));
        assertTrue("nothing changed, nothing told", events.isEmpty());

        // a full refresh rebinds every item, on the next main-thread turn
        adapter.replaceAll(Arrays.asList("a", "y"), true);
        assertTrue(events.isEmpty());
        ShadowLooper.idleMainLooper();
        // Each of the two positions is reported changed, although only position 1 differs.
        assertEquals(Arrays.asList("changed 0+1", "changed 1+1"), events);
    }
}
