package com.vallenex.itvfusion.tv.yourtv.eas;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.multiscreen.EASListener;
import com.vallenex.android.multiscreen.EasController;
import com.vallenex.android.multiscreen.StbManager;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.databinding.EasFragmentBinding;

import java.util.concurrent.TimeUnit;

/**
 * The screen of an emergency alert (EAS), laid over the main view while an alert is active. A
 * signal runs the alert text as a crawler over a curtain; keys are blocked while it runs
 * (EasController.setCrawlerRunning). After it a hint tells how to tune to the alert channel or
 * open the menu. On the alert channel the info panel names the alert, and the keys that leave the
 * channel end the screen's part of the alert.
 */
public class EASFragment extends Fragment {

    private static final String TAG = "EASFragment";

    /**
     * Told when the alert's info panel shows or hides, so the player keeps its own info hidden.
     */
    public interface InfoVisibilityListener {
        void onEasInfoVisible(boolean visible);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable crawlerEndRunnable = new Runnable() {
        @Override
        public void run() {
            stopCrawler();
        }
    };
    private final Runnable hideInfoRunnable = new Runnable() {
        @Override
        public void run() {
            hideEasInfo();
        }
    };

    private EasFragmentBinding binding;
    private EASListener easListener;
    private EasController easController;
    private InfoVisibilityListener infoVisibilityListener;
    /** The signal received before the view exists; shown once it is created. */
    private StbManager.EASCommand pendingSignal;
    private boolean infoVisible;

    public void setEASListener(EASListener listener) {
        easListener = listener;
    }

    public void setEasController(EasController controller) {
        easController = controller;
    }

    public void setInfoVisibilityListener(InfoVisibilityListener listener) {
        infoVisibilityListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = EasFragmentBinding.inflate(inflater, container, false);
        binding.easCurtain.setVisibility(View.GONE);
        binding.easCrawler.setVisibility(View.GONE);
        binding.easCralwerHintUnblocked.setVisibility(View.GONE);
        binding.easInfo.setVisibility(View.GONE);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (pendingSignal != null) {
            StbManager.EASCommand command = pendingSignal;
            pendingSignal = null;
            signal(command);
        } else if (easController != null && easController.isEasActive()) {
            showHint();
        }
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(crawlerEndRunnable);
        handler.removeCallbacks(hideInfoRunnable);
        if (easController != null) {
            easController.setCrawlerRunning(false);
        }
        setInfoVisible(false);
        binding = null;
        super.onDestroyView();
    }

    /**
     * Runs the alert text. Keys stay blocked until the text has run for the command's duration
     * (R.integer.eas_crawler_default_duration_seconds when it names none).
     */
    public void signal(StbManager.EASCommand command) {
        if (binding == null) {
            pendingSignal = command;
            return;
        }
        ItvLog.d(TAG, "EAS signal " + command);
        binding.easCralwerHintUnblocked.setVisibility(View.GONE);
        binding.easCrawler.setText(command.getMessage());
        binding.easCrawler.setVisibility(View.VISIBLE);
        binding.easCurtain.setVisibility(View.VISIBLE);
        binding.easCrawlerHintContainer.setVisibility(View.VISIBLE);
        easController.setCrawlerRunning(true);

        int seconds = command.getDuration() > 0 ? command.getDuration()
                : getResources().getInteger(R.integer.eas_crawler_default_duration_seconds);
        handler.removeCallbacks(crawlerEndRunnable);
        handler.postDelayed(crawlerEndRunnable, TimeUnit.SECONDS.toMillis(seconds));
    }

    private void stopCrawler() {
        handler.removeCallbacks(crawlerEndRunnable);
        if (easController != null) {
            easController.setCrawlerRunning(false);
        }
        if (binding == null) {
            return;
        }
        binding.easCrawler.setVisibility(View.GONE);
        binding.easCurtain.setVisibility(View.GONE);
        if (easController != null && easController.isEasActive() && !easController.isSwitchedToEasChannel()) {
            showHint();
        }
    }

    private void showHint() {
        if (binding == null) {
            return;
        }
        binding.easCrawlerHintContainer.setVisibility(View.VISIBLE);
        binding.easCralwerHintUnblocked.setVisibility(View.VISIBLE);
    }

    /**
     * The alert channel is now playing: the hint goes, the info panel names the alert.
     */
    public void switchToChannel() {
        ItvLog.d(TAG, "Switched to the EAS channel");
        if (binding != null) {
            binding.easCralwerHintUnblocked.setVisibility(View.GONE);
        }
        showEasInfo();
    }

    /**
     * Shows the alert's info panel for a while (R.integer.eas_info_duration_seconds).
     */
    public void showEasInfo() {
        if (binding == null) {
            return;
        }
        StbManager.EASCommand command = easController != null ? easController.getEasCommand() : null;
        TvChannel channel = command != null ? command.getEasChannel() : null;
        binding.easInfoIcon.setText(R.string.eas_info_icon);
        binding.easInfoTitle.setText(channel != null
                ? getString(R.string.eas_info_title_channel, channel.getChannelNumber())
                : getString(R.string.eas_info_title));
        binding.easInfoDescription.setText(command != null ? command.getMessage() : null);
        binding.easInfo.setVisibility(View.VISIBLE);
        setInfoVisible(true);
        handler.removeCallbacks(hideInfoRunnable);
        handler.postDelayed(hideInfoRunnable,
                TimeUnit.SECONDS.toMillis(getResources().getInteger(R.integer.eas_info_duration_seconds)));
    }

    private void hideEasInfo() {
        handler.removeCallbacks(hideInfoRunnable);
        if (binding != null) {
            binding.easInfo.setVisibility(View.GONE);
        }
        setInfoVisible(false);
    }

    private void setInfoVisible(boolean visible) {
        if (infoVisible != visible) {
            infoVisible = visible;
            if (infoVisibilityListener != null) {
                infoVisibilityListener.onEasInfoVisible(visible);
            }
        }
    }

    /**
     * The alert has ended: the crawler, the hint and the info panel go.
     */
    public void stopEas() {
        ItvLog.d(TAG, "EAS stopped");
        pendingSignal = null;
        stopCrawler();
        hideEasInfo();
        if (binding != null) {
            binding.easCralwerHintUnblocked.setVisibility(View.GONE);
            binding.easCrawlerHintContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Keys of an active alert. While the text runs every key is swallowed. Off the alert channel
     * OK tunes to it and MENU opens the menu; on the alert channel BACK, STOP and channel up/down
     * leave it, and OK or INFO shows the info panel.
     *
     * @param isEasActive true while the alert channel is playing
     * @return true when the key is consumed
     */
    public boolean dispatchKeyEvent(KeyEvent event, boolean isEasActive) {
        if (easController == null || !easController.isEasActive()) {
            return false;
        }
        if (easController.isCrawlerRunning()) {
            return true;
        }
        if (event.getAction() != KeyEvent.ACTION_UP) {
            // The key is acted on at its release; its press is swallowed for the keys handled.
            return isHandledKey(event.getKeyCode(), isEasActive);
        }
        int keyCode = event.getKeyCode();
        if (isEasActive) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_MEDIA_STOP:
                case KeyEvent.KEYCODE_CHANNEL_UP:
                case KeyEvent.KEYCODE_CHANNEL_DOWN:
                    hideEasInfo();
                    if (easListener != null) {
                        easListener.onEasStop(keyCode);
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_INFO:
                    showEasInfo();
                    return true;
                default:
                    return false;
            }
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                StbManager.EASCommand command = easController.getEasCommand();
                if (command != null && easListener != null) {
                    easListener.onEasSwitchToChannel(command);
                }
                return true;
            case KeyEvent.KEYCODE_MENU:
                if (easListener != null) {
                    easListener.onEasMenuKey();
                }
                return true;
            default:
                return false;
        }
    }

    private static boolean isHandledKey(int keyCode, boolean isEasActive) {
        if (isEasActive) {
            return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                    || keyCode == KeyEvent.KEYCODE_CHANNEL_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN
                    || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
                    || keyCode == KeyEvent.KEYCODE_INFO;
        }
        return keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_MENU;
    }
}
