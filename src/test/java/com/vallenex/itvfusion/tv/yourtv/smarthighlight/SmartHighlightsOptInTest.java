/*
 * Drives the first login of the "highlights" account through the Smart Highlights opt-in prompt,
 * answers yes, and checks that home appears only after the confirmation, with both session flags
 * set. Each test gets a fresh AppDriver in setUp, and tearDown closes it, so no state carries over
 * between tests.
 */
package com.vallenex.itvfusion.tv.yourtv.smarthighlight;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import androidx.leanback.widget.HorizontalGridView;

import com.vallenex.android.ItvSession;
import com.vallenex.itvfusion.tv.yourtv.AppDriver;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.home.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first login of a customer with Smart Highlights asks the main account to opt in. */
@RunWith(RobolectricTestRunner.class)
public class SmartHighlightsOptInTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.close();
    }

    /**
     * Looks the string up in the application's resources, so the texts clicked and awaited are the
     * labels the app itself shows.
     */
    private String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void optInAtFirstLoginThenHome() {
        app.login("highlights", "highlights1234");
        SmartHighlightsEndUserOptPrompt prompt = app.waitFor(SmartHighlightsEndUserOptPrompt.class);
        // Home must not exist yet: the prompt has to come before it at first login.
        assertNull(app.fragment(HomeFragment.class));
        HorizontalGridView images = AppDriver.find(prompt.getView(), HorizontalGridView.class);
        // Selects the image at position 3 and waits until its view holder is laid out and
        // selected, so the right key that follows is dispatched from that image and not from an
        // earlier one.
        images.setSelectedPosition(3);
        app.waitUntil("the last image", () -> images.findViewHolderForAdapterPosition(3) != null
                && images.getSelectedPosition() == 3);
        images.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        app.click(text(R.string.yes));
        app.waitForText(text(R.string.smart_highlight_useropt_message_for_yes));
        app.click(text(android.R.string.ok));
        app.waitFor(HomeFragment.class);
        // Both flags are read from the shared ItvSession singleton that the yes answer and the OK
        // click have updated.
        assertTrue(ItvSession.getInstance().isSmartHighlightEnabled());
        assertTrue(ItvSession.getInstance().isSmartHighlightPromptShowed());
    }
}
