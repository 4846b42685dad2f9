package com.vallenex.itvfusion.tv.yourtv.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.vallenex.android.PreferenceSetting;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedAction;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedStepFragment;

import java.util.List;

/**
 * Guided step with the tuning settings the device settings do not show: the Agama server, the
 * player's bitrates and buffering times and the seek delay. Each enabled setting is a row whose
 * value is edited in place and stored at once; the player reads them when it next starts.
 */
public class DebugSettingsFragment extends CustomGuidedStepFragment {
    private static final String TAG = DebugSettingsFragment.class.getSimpleName();

    /**
     * The settings the application switches on from its configuration; the row in the settings
     * list is shown only when one of them is on.
     */
    private static final PreferenceSetting[] CONFIGURED_SETTINGS = {
            PreferenceSetting.AGAMA_SERVER,
            PreferenceSetting.PLAYER_INITIAL_BITRATE,
            PreferenceSetting.PLAYER_MINIMUM_BITRATE,
            PreferenceSetting.PLAYER_MAXIMUM_BITRATE,
            PreferenceSetting.PLAYER_INITIAL_BUFFERING_TIME,
            PreferenceSetting.PLAYER_PLAYBACK_BUFFERING_TIME,
            PreferenceSetting.PLAYER_MAX_BUFFER_TIME,
    };

    /**
     * Whether the Debug settings entry is offered: at least one configured setting is enabled.
     */
    public static boolean isEnabled() {
        for (PreferenceSetting setting : CONFIGURED_SETTINGS) {
            if (setting.isEnabled) {
                return true;
            }
        }
        return false;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getString(R.string.debug_settings), null, null, null);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);
        Context context = getActivity();
        for (PreferenceSetting setting : CONFIGURED_SETTINGS) {
            addSetting(context, actions, setting);
        }
        addSetting(context, actions, PreferenceSetting.AUTO_SEEK_DELAY_MILLIS);
    }

    /**
     * The title id is the row id, as in DeviceSettingsFragment; the description is the stored
     * value. The server address is text, the other values are numbers.
     */
    private void addSetting(Context context, List<GuidedAction> actions, PreferenceSetting setting) {
        if (!setting.isEnabled) {
            return;
        }
        int inputType = setting == PreferenceSetting.AGAMA_SERVER
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI
                : InputType.TYPE_CLASS_NUMBER;
        actions.add(new CustomGuidedAction.Builder(context)
                .id(setting.title)
                .title(setting.title)
                .description(setting.getValue(context))
                .descriptionEditable(true)
                .descriptionEditInputType(inputType)
                .descriptionInputType(inputType)
                .build());
    }

    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action) {
        PreferenceSetting setting = findSetting(action.getId());
        if (setting != null) {
            CharSequence edited = action.getDescription();
            String value = edited != null ? edited.toString().trim() : "";
            ItvLog.d(TAG, "%s = %s", setting.key, value);
            setting.setValue(getActivity(), value);
            // Shows what was stored (the trimmed value).
            action.setDescription(value);
            notifyActionChanged(findActionPositionById(action.getId()));
        }
        return GuidedAction.ACTION_ID_CURRENT;
    }

    private static PreferenceSetting findSetting(long id) {
        for (PreferenceSetting setting : PreferenceSetting.values()) {
            if (setting.title == id) {
                return setting;
            }
        }
        return null;
    }
}
