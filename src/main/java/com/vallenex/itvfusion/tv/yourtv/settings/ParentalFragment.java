package com.vallenex.itvfusion.tv.yourtv.settings;

import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.vallenex.android.ItvSession;
import com.vallenex.android.ParentalControlManager;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.EpgProgram;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.throwables.ParentallyRestrictedException;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.itvfusion.tv.yourtv.AndroidTvApp;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.login.user.UserValidator;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;
import com.vallenex.itvfusion.tv.yourtv.widget.FullscreenChannelLogoNumberView;

/**
 * The parental unlock prompt (tag "UnlockParentalFragment"): asks for the current account's PIN
 * and unlocks the session's parental control with it. Shown for a locked item (its channel logo
 * and number are shown with it) or, with no item, for the global lock. The unlock promise gives
 * the item once the PIN is accepted, or fails with ParentallyRestrictedException when the prompt
 * is cancelled or closed without an unlock. After an unlock the inactivity timer that locks
 * parental control again is started.
 */
public class ParentalFragment extends Fragment {
    private static final String TAG = ParentalFragment.class.getSimpleName();

    private CommonInfo video;
    private String lineupName;
    private final Promise<CommonInfo> unlockPromise = Promise.forLater();
    private boolean finished;

    private EditText input;
    private TextView errorMessage;

    public static ParentalFragment newInstance(CommonInfo video) {
        return newInstance(video, null);
    }

    /**
     * @param video      the locked item, or null for the global lock
     * @param lineupName the channel lineup shown with the channel number, or null
     */
    public static ParentalFragment newInstance(CommonInfo video, String lineupName) {
        ParentalFragment fragment = new ParentalFragment();
        fragment.video = video;
        fragment.lineupName = lineupName;
        return fragment;
    }

    /**
     * Resolves with the item once unlocked; fails when the prompt is left without an unlock.
     */
    public Promise<CommonInfo> getUnlockPromise() {
        return unlockPromise;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.parental_layout, container, false);

        TextView title = root.findViewById(R.id.title);
        title.setText(R.string.parental_enter_pin);

        ImageView logo = root.findViewById(R.id.logo);
        logo.setImageResource(R.drawable.ic_parental_white);

        TvChannel channel = video instanceof TvChannel ? (TvChannel) video
                : video instanceof EpgProgram ? ((EpgProgram) video).getChannel() : null;
        FullscreenChannelLogoNumberView logoNumberView = root.findViewById(R.id.fullscreen_logo_number_view);
        logoNumberView.setData(channel, lineupName, ItvSession.getInstance().getEdgeManager());

        errorMessage = root.findViewById(R.id.error_message);
        errorMessage.setVisibility(View.GONE);

        input = root.findViewById(R.id.input);
        // Fire TV gets a text password field, every other device the numeric PIN field.
        input.setInputType(TvUtils.isFireTV(getActivity())
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : SingleInputFragment.INPUT_TYPE_PIN);
        input.setFilters(UserValidator.getPinMaxLengthFilter());
        input.setHint(R.string.pin_hint);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.setOnEditorActionListener((v, actionId, event) -> {
            // A hardware Enter comes as a down and an up event: only the down one checks.
            if (!finished && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                checkPin(input.getText().toString().trim());
            }
            return true;
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        input.requestFocus();
    }

    private void checkPin(String pin) {
        ParentalControlManager parental = ItvSession.getInstance().getParental();
        if (parental.unlock(pin)) {
            ItvLog.d(TAG, "Parental control unlocked");
            AndroidTvApp.startLockParentalCheck(getResources().getInteger(R.integer.parental_lock_inactivity_timeout));
            close();
            finish(Promise.forValue(video));
        } else {
            errorMessage.setText(R.string.wrong_pin);
            errorMessage.setVisibility(View.VISIBLE);
            input.setText("");
        }
    }

    /**
     * Called when the user leaves the prompt with back: the prompt closes and the unlock promise
     * fails. The back handling that follows goes to the player, which the caller brings to front.
     */
    public void cancelParentalFragment() {
        ItvLog.d(TAG, "Parental unlock cancelled");
        close();
        finish(Promise.<CommonInfo>forError(new ParentallyRestrictedException("Parental unlock cancelled")));
    }

    private void close() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.getSupportFragmentManager().popBackStack();
        }
    }

    private void finish(Promise<CommonInfo> result) {
        if (finished) {
            return;
        }
        finished = true;
        unlockPromise.resolve(result);
    }

    @Override
    public void onDestroy() {
        // Closed some other way (another key, a channel change): nothing was unlocked.
        finish(Promise.<CommonInfo>forError(new ParentallyRestrictedException("Parental unlock closed")));
        super.onDestroy();
    }
}
