package com.vallenex.itvfusion.tv.yourtv.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.vallenex.android.ManagerHolder;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.EpgProgram;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.databinding.ViewFullscreenOverlayInfoBinding;

/**
 * A full-screen message over the video (or over an empty screen) when something prevents
 * playback: the channel (logo and number), a title, the reason, and one or two buttons. The kind
 * of message is the error type given with the data, and the buttons report it back as the action:
 * {@link #ACTION_PARENTAL_LOCKED} offers to unlock, {@link #ACTION_NO_INTERNET} to retry,
 * {@link #ACTION_ERROR_WITH_DETAILS} adds a details button; any other type just has OK.
 */
public class FullscreenOverlayInfoView extends FrameLayout {

    private static final String TAG = "FullscreenOverlayInfoView";

    public static final int ACTION_PARENTAL_LOCKED = -1;
    public static final int ACTION_ERROR_WITH_DETAILS = -2;
    public static final int ACTION_NO_INTERNET = 49;

    private static final long ANIMATION_MS = 200;

    /**
     * Owner of the overlay.
     */
    public interface Callbacks {
        /**
         * @return true if the overlay's screen is the one in front, so the overlay may take the
         * focus when it shows.
         */
        boolean checkIfIamOnTop();

        /**
         * @param buttonId R.id.button1 or R.id.button2.
         * @param action   the error type the overlay shows.
         */
        void onButtonClicked(int buttonId, int action);
    }

    private final ViewFullscreenOverlayInfoBinding binding;
    private Callbacks callbacks;
    private int action;
    private boolean showing = true;

    public FullscreenOverlayInfoView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(getResources().getColor(R.color.fullscreen_overlay_background));
        binding = ViewFullscreenOverlayInfoBinding.inflate(LayoutInflater.from(context), this);
        OnClickListener onClick = v -> {
            if (callbacks != null) {
                callbacks.onButtonClicked(v.getId(), action);
            }
        };
        binding.button1.setOnClickListener(onClick);
        binding.button2.setOnClickListener(onClick);
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * @param video        what was asked to play, or null.
     * @param lineupName   the channel lineup shown with the channel number, or null.
     * @param managers     used to load the channel logo; may be null without a video.
     * @param errorType    the kind of message, reported back as the buttons' action.
     * @param errorMessage the reason to show; a default text for the type when empty.
     */
    public void setData(CommonInfo video, String lineupName, ManagerHolder managers, int errorType, CharSequence errorMessage) {
        action = errorType;
        TvChannel channel = video instanceof TvChannel ? (TvChannel) video
                : video instanceof EpgProgram ? ((EpgProgram) video).getChannel() : null;
        binding.fullscreenLogoNumberView.setData(channel, lineupName, managers != null ? managers.edge : null);

        binding.title.setText(video != null ? video.getTitle() : null);
        binding.title.setVisibility(video != null ? VISIBLE : GONE);

        CharSequence message = errorMessage;
        int button1Text;
        switch (errorType) {
            case ACTION_PARENTAL_LOCKED:
                button1Text = R.string.overlay_button_unlock;
                if (TextUtils.isEmpty(message)) {
                    message = getContext().getString(R.string.overlay_message_parental_locked);
                }
                break;
            case ACTION_NO_INTERNET:
                button1Text = R.string.overlay_button_retry;
                if (TextUtils.isEmpty(message)) {
                    message = getContext().getString(R.string.overlay_message_no_internet);
                }
                break;
            default:
                button1Text = R.string.overlay_button_ok;
                break;
        }
        binding.subtitle.setText(message);
        binding.button1.setText(button1Text);
        binding.button2.setText(R.string.overlay_button_details);
        binding.button2.setVisibility(errorType == ACTION_ERROR_WITH_DETAILS && !TextUtils.isEmpty(errorMessage) ? VISIBLE : GONE);
        ItvLog.d(TAG, "setData: type %d", errorType);
    }

    public void show(boolean animate) {
        showing = true;
        setVisibility(VISIBLE);
        animate().cancel();
        if (animate) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(ANIMATION_MS).start();
        } else {
            setAlpha(1f);
        }
        if (callbacks == null || callbacks.checkIfIamOnTop()) {
            requestFocus();
        }
    }

    public void hide(boolean animate) {
        showing = false;
        animate().cancel();
        if (animate) {
            animate().alpha(0f).setDuration(ANIMATION_MS).withEndAction(() -> {
                if (!showing) {
                    setVisibility(GONE);
                }
            }).start();
        } else {
            setVisibility(GONE);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * The focus goes to the first button.
     */
    @Override
    public boolean requestFocus(int direction, android.graphics.Rect previouslyFocusedRect) {
        return binding.button1.requestFocus() || super.requestFocus(direction, previouslyFocusedRect);
    }
}
