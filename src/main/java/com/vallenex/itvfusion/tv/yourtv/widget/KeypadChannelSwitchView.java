/*
 * State is split three ways: the full channel list from setChannels, the digits typed, and the
 * matches that updateMatches derives from both and shows through the number text and the list
 * adapter. onKeyUp edits the digits and restarts one delayed switchRunnable. Every hide goes
 * through setVisibility, which cancels that runnable and clears the digits and the matches.
 * Tuning, a DEL that empties the input and a failed lookup therefore all leave the view clean.
 * Until onFinishInflate has bound the children, the number text is skipped and the list is not
 * attached.
 */
package com.vallenex.itvfusion.tv.yourtv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.itvfusion.tv.yourtv.databinding.KeypadChannelSwitchBinding;
import com.vallenex.itvfusion.tv.yourtv.databinding.KeypadChannelSwitchItemBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Tuning by channel number with the remote's digit keys: the digits typed so far are shown with
 * the channels whose number starts with them. A channel is tuned when one is clicked in the list,
 * or when no digit came for SWITCH_DELAY_MS (the channel with exactly that number, else the first
 * one listed); the view then hides. DEL takes back the last digit and hides the view when none is
 * left.
 */
public class KeypadChannelSwitchView extends FrameLayout {

    private static final String TAG = "KeypadChannelSwitchView";
    private static final long SWITCH_DELAY_MS = 2000;
    /**
     * Digits past the fifth are dropped, but they still restart the switch delay.
     */
    private static final int MAX_DIGITS = 5;

    /**
     * Told which channel to tune.
     */
    public interface Callbacks {
        void tuneToChannel(TvChannel channel);
    }

    /**
     * These are the channels copied in by setChannels. matches is the subset whose number starts
     * with the typed digits, kept in the same order, and it is what the list shows.
     */
    private final List<TvChannel> channels = new ArrayList<>();
    private final List<TvChannel> matches = new ArrayList<>();
    private final StringBuilder typed = new StringBuilder();
    private final MatchesAdapter adapter = new MatchesAdapter();
    private Callbacks callbacks;
    private TextView numberView;
    /**
     * One shared instance is used so that removeCallbacks can cancel the pending switch before a
     * new one is posted.
     */
    private final Runnable switchRunnable = this::switchToTypedChannel;

    public KeypadChannelSwitchView(Context context) {
        super(context);
    }

    public KeypadChannelSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeypadChannelSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This binds to children inflated from XML. onFinishInflate runs only after inflation, so
        // a view built in code never gets its number text or list.
        KeypadChannelSwitchBinding binding = KeypadChannelSwitchBinding.bind(this);
        numberView = binding.channelNumber;
        binding.channelList.setAdapter(adapter);
        // position indexes matches, which is the list the adapter shows.
        binding.channelList.setOnItemClickListener((parent, view, position, id) -> tune(matches.get(position)));
    }

    public static boolean isChannelNumberKey(int keyCode) {
        return (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
                || (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9);
    }

    public static boolean isDelKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DEL;
    }

    /**
     * The keys this view acts on: digits and DEL.
     */
    public static boolean isKeypadChannelSwitchKey(int keyCode) {
        return isChannelNumberKey(keyCode) || isDelKey(keyCode);
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * The channels that can be tuned, in the order they are listed.
     */
    public void setChannels(List<TvChannel> channels) {
        this.channels.clear();
        this.channels.addAll(channels);
        updateMatches();
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Takes a digit or DEL key released on the remote.
     */
    public void onKeyUp(int keyCode) {
        if (isChannelNumberKey(keyCode)) {
            if (typed.length() < MAX_DIGITS) {
                // Both digit rows map to one character. KEYCODE_NUMPAD_0 lies above KEYCODE_9, so
                // a numpad key subtracts NUMPAD_0 and a top-row key subtracts KEYCODE_0. For
                // example, KEYCODE_NUMPAD_7 gives '0' + 7 = '7'.
                int base = keyCode >= KeyEvent.KEYCODE_NUMPAD_0 ? KeyEvent.KEYCODE_NUMPAD_0 : KeyEvent.KEYCODE_0;
                typed.append((char) ('0' + keyCode - base));
            }
        } else if (isDelKey(keyCode)) {
            if (typed.length() > 0) {
                typed.setLength(typed.length() - 1);
            }
            // A DEL on empty input, or one that removes the last digit, hides the view. The hide
            // clears the state, so no switch is left scheduled.
            if (typed.length() == 0) {
                setVisibility(GONE);
                return;
            }
        } else {
            // Other keys change nothing and leave any pending switch running.
            return;
        }
        updateMatches();
        // Each accepted key restarts the full delay, so the switch fires SWITCH_DELAY_MS after the
        // last key, not after the first.
        removeCallbacks(switchRunnable);
        postDelayed(switchRunnable, SWITCH_DELAY_MS);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Every hide, whoever asks for it, cancels the pending switch and empties the digits and
        // the matches. Making the view visible keeps whatever was typed.
        if (visibility != VISIBLE) {
            removeCallbacks(switchRunnable);
            typed.setLength(0);
            updateMatches();
        }
    }

    private void updateMatches() {
        matches.clear();
        // With no digits, matches stays empty instead of listing every channel. A channel whose
        // number is null never matches.
        if (typed.length() > 0) {
            String prefix = typed.toString();
            for (TvChannel channel : channels) {
                String number = channel.getChannelNumber();
                // This is a prefix match: typing 1 then 2 lists 12, 120 and 1234, but not 112.
                if (number != null && number.startsWith(prefix)) {
                    matches.add(channel);
                }
            }
        }
        if (numberView != null) {
            numberView.setText(typed);
        }
        adapter.notifyDataSetChanged();
    }

    private void switchToTypedChannel() {
        String number = typed.toString();
        TvChannel channel = null;
        // An exact number wins over list order. With matches 120 and 12 and typed 12, channel 12
        // is tuned. With typed 1 and no channel 1, the first match, 120, is tuned.
        for (TvChannel match : matches) {
            if (number.equals(match.getChannelNumber())) {
                channel = match;
                break;
            }
        }
        if (channel == null && !matches.isEmpty()) {
            channel = matches.get(0);
        }
        if (channel != null) {
            tune(channel);
        } else {
            ItvLog.d(TAG, "No channel with number " + number);
            // With no match at all, the hide alone clears the typed digits.
            setVisibility(GONE);
        }
    }

    private void tune(TvChannel channel) {
        ItvLog.d(TAG, "Tuning to channel " + channel.getChannelNumber());
        // Hiding clears the digits and the matches before the owner is told. The channel survives
        // because it is held in this parameter, not read back from matches.
        setVisibility(GONE);
        if (callbacks != null) {
            callbacks.tuneToChannel(channel);
        }
    }

    private class MatchesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return matches.size();
        }

        @Override
        public Object getItem(int position) {
            return matches.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is rebound instead of inflated again. Rows always come from this
            // adapter, which has one view type.
            KeypadChannelSwitchItemBinding item = convertView != null
                    ? KeypadChannelSwitchItemBinding.bind(convertView)
                    : KeypadChannelSwitchItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            TvChannel channel = matches.get(position);
            item.number.setText(channel.getChannelNumber());
            item.name.setText(channel.getTitle());
            return item.getRoot();
        }
    }
}
