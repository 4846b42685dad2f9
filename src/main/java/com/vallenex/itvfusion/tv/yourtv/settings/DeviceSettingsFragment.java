/*
 * Builds the device settings step and applies each choice as soon as it is made. onCreateActions
 * appends Wi-Fi, launch-on-boot, decoder, video sizing, player analytics and in-app PiP entries in
 * that order. Each appears only when its feature check passes and shows the stored value. Toggles
 * and the Wi-Fi link are handled in onGuidedActionClicked, while choice lists go through
 * onSubGuidedActionClicked, which saves the choice and refreshes the parent entry's description. A
 * decoder change ends in a restart warning and an activity restart, and onDestroy reports a
 * changed video sizing through Callbacks.
 */
package com.vallenex.itvfusion.tv.yourtv.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import com.vallenex.android.ItvSession;
import com.vallenex.android.PreferenceSetting;
import com.vallenex.android.analytics.AnalyticsEventListenerImpl;
import com.vallenex.android.models.PlayerAnalyticsSettingsStore;
import com.vallenex.android.models.VideoSizingOption;
import com.vallenex.itvfusion.tv.yourtv.ErrorActivity;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedAction;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedActionsStylist;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedStepFragment;
import com.vallenex.itvfusion.tv.yourtv.player.InappPipHelper;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceSettingsFragment extends CustomGuidedStepFragment {
    private static final String TAG = DeviceSettingsFragment.class.getSimpleName();

    private Callbacks callbacks;
    /**
     * Taken from the session singleton when the fragment object is built. It gives the analytics
     * toggle its state and stores the toggle's changes.
     */
    private PlayerAnalyticsSettingsStore playerAnalyticsSettings = ItvSession.getInstance().getPlayerAnalyticsSettings();

    /**
     * Snapshot taken in onCreate, so onDestroy reports only a real change, not every visit to the
     * screen.
     */
    private int initialVideoSizingId;

    /**
     * Kept so that sub-action clicks can update the parent's description and notify the list. They
     * stay null when the feature check left the entry out.
     */
    private CustomGuidedAction videoSizingMainAction;
    private CustomGuidedAction inappPipMainAction;

    public interface Callbacks {
        void onVideoSizingChanged(int id);
        void onInappPipActivated(boolean activate);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initialVideoSizingId = VideoSizingOption.getSavedVideoSizingId(getContext());

        AnalyticsEventListenerImpl.screenPresented("DeviceSettings");
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        return new CustomGuidedActionsStylist(true);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // Only a title; the description, breadcrumb and icon are left null.
        return new GuidanceStylist.Guidance(getString(R.string.device_settings), null, null, null);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);

        // All add methods get the activity. Only the video sizing and analytics ones return early
        // when it is null.
        FragmentActivity context = getActivity();

        addWiFiSettings(context, actions);
        addLaunchOnBootOption(context, actions);
        addDecoderOption(context, actions);
        addVideoSizingOptions(context, actions);
        addPlayerAnalyticsOptions(context, actions);
        addInappPipOptions(context, actions);
    }

    /**
     * Action ids here are string resource ids, so onGuidedActionClicked matches clicks by the same
     * resource id.
     */
    private void addWiFiSettings(Context context, @androidx.annotation.NonNull List<GuidedAction> actions) {
        if (TvUtils.canOpenWiFiSettings(context)) {
            actions.add(new CustomGuidedAction.Builder(context)
                    .id(R.string.wifi_settings)
                    .title(R.string.wifi_settings)
                    .titleHint(R.string.wifi_settings)
                    .description(R.string.wifi_settings_description)
                    .build());
        }
    }

    private void addLaunchOnBootOption(Context context, List<GuidedAction> actions) {
        // Hidden when the resource flag turns the preference off, or when the session reports a
        // managed device.
        if (!isLaunchOnBootSettingEnabled(context) || ItvSession.getInstance().isMangedDevice()) {
            return;
        }
        // Read from default shared preferences under PREF_LAUNCH_ON_BOOT. Until that key is
        // written, the launch_on_boot resource value applies. The click handler writes the same
        // key.
        boolean isLaunchOnBootActive = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("PREF_LAUNCH_ON_BOOT", context.getResources().getBoolean(R.bool.launch_on_boot));

        actions.add(new CustomGuidedAction.Builder(context)
                .id(R.string.launch_on_boot)
                .title(R.string.launch_on_boot)
                .titleHint(R.string.launch_on_boot)
                .setIsToggleButton(true)
                .description(R.string.launch_on_boot_description)
                .multilineDescription(true)
                .checked(isLaunchOnBootActive)
                .build());
    }

    private static boolean isLaunchOnBootSettingEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.enable_launch_on_boot_preference);
    }

    private void addDecoderOption(Context context, List<GuidedAction> actions) {
        if (!isDecoderSettingEnabled()) {
            return;
        }
        // The decoder title resource id serves both as this action's id and as the check set id of
        // its two choices.
        int id = PreferenceSetting.PLAYER_DECODER_TYPE.title;
        actions.add(new CustomGuidedAction.Builder(context)
                .id(id)
                .title(id)
                .titleHint(id)
                .description(PreferenceSetting.PLAYER_DECODER_TYPE.defaultDescription)
                .multilineDescription(true)
                .subActions(addDecoderSuboptions(context))
                .build());
    }

    private static boolean isDecoderSettingEnabled() {
        return PreferenceSetting.PLAYER_DECODER_TYPE.isEnabled;
    }

    private List<GuidedAction> addDecoderSuboptions(Context context) {
        List<GuidedAction> actions = new ArrayList<>();
        actions.clear();
        // Hardware is checked only when the stored value equals "decoder_type_hardware". Any other
        // stored value checks software.
        boolean checkHw = PreferenceSetting.PLAYER_DECODER_TYPE.getValue(context).equals("decoder_type_hardware");
        // Both choices share one check set, so leanback treats them as a radio group with one
        // checked at a time.
        actions.add(new CustomGuidedAction.Builder(context)
                .id(R.string.decoder_type_software)
                .title(R.string.decoder_type_software)
                .titleHint(R.string.decoder_type_software)
                .checkSetId(PreferenceSetting.PLAYER_DECODER_TYPE.title)
                .multilineDescription(true)
                .checked(!checkHw)
                .build());
        actions.add(new CustomGuidedAction.Builder(context)
                .id(R.string.decoder_type_hardware)
                .title(R.string.decoder_type_hardware)
                .titleHint(R.string.decoder_type_hardware)
                .checkSetId(PreferenceSetting.PLAYER_DECODER_TYPE.title)
                .multilineDescription(true)
                .checked(checkHw)
                .build());
        return actions;
    }

    private void addVideoSizingOptions(Context context, List<GuidedAction> actions) {

        // Skipped when there is no context or the device does not support video sizing.
        if (context == null || !VideoSizingOption.isVideoSizingSupported(context)) {
            return;
        }

        List<GuidedAction> subActions = new ArrayList<>();

        // The saved id decides which option is checked and whose title becomes the parent's
        // description.
        int videoSizingId = VideoSizingOption.getSavedVideoSizingId(context);

        List<VideoSizingOption> possibleOptions = VideoSizingOption.getAvailableOptions(context);

        for (VideoSizingOption option : possibleOptions) {
            addVideoSizingOption(context, subActions, option, videoSizingId);
        }

        videoSizingMainAction = new CustomGuidedAction.Builder(context)
                .id(PreferenceSetting.VIDEO_SIZING_TYPE.title)
                .title(PreferenceSetting.VIDEO_SIZING_TYPE.title)
                .description(getSelectedVideoSizingName(possibleOptions, videoSizingId))
                .subActions(subActions)
                .build();

        actions.add(videoSizingMainAction);
    }

    /**
     * Returns the title of the option whose id equals the selected id. Returns null when the list
     * is null or nothing matches.
     */
    private String getSelectedVideoSizingName(List<VideoSizingOption> possibleOptions, int selectedVideoSizingId) {
        if(possibleOptions != null)
        {
            for(VideoSizingOption option : possibleOptions)
            {
                if(option.getId() == selectedVideoSizingId)
                {
                    return option.getTitle();
                }
            }
        }
        return null;
    }

    protected void addVideoSizingOption(Context context, List<GuidedAction> subActions, VideoSizingOption option, int videoSizingId) {

        // The option's own id is the action id, so a click hands it straight to
        // savedVideoSizingId. The shared check set keeps one option checked.
        subActions.add(new CustomGuidedAction.Builder(context)
                .id(option.getId())
                .title(option.getTitle())
                .checkSetId(PreferenceSetting.VIDEO_SIZING_TYPE.title)
                .checked(videoSizingId == option.getId())
                .editable(false)
                .multilineDescription(false)
                .build());
    }

    private void addInappPipOptions(Context context, List<GuidedAction> actions) {
        // Shown only when in-app PiP is enabled for the app as a whole.
        if(!InappPipHelper.inappPipEnableForApp()) {
            return;
        }
        // The stored flag sets both the parent's description and which of the two choices is
        // checked.
        boolean inappPipActivated = PreferenceSetting.INAPP_PIP_ACTIVATE.getValueAsBoolean(context);
        inappPipMainAction = new CustomGuidedAction.Builder(context)
                .id(PreferenceSetting.INAPP_PIP_ACTIVATE.title)
                .title(PreferenceSetting.INAPP_PIP_ACTIVATE.title)
                .description(getSelectedInappPipOptionName(inappPipActivated))
                .subActions(addInappPipChoices(context, inappPipActivated))
                .build();

        actions.add(inappPipMainAction);
    }

    private CharSequence getSelectedInappPipOptionName(boolean inappPipActivated) {
        if(inappPipActivated) {
            return getString(R.string.inapp_pip_activate);
        } else {
            return getString(R.string.inapp_pip_deactivate);
        }
    }

    private List<GuidedAction> addInappPipChoices(Context context, boolean inappPipActivated) {
        List<GuidedAction> actions = new ArrayList<>();
        actions.clear();
        // Deactivate comes first. Exactly one of the pair is checked, the opposite of the other.
        actions.add(new CustomGuidedAction.Builder(context)
                .id(R.string.inapp_pip_deactivate)
                .title(R.string.inapp_pip_deactivate)
                .checkSetId(PreferenceSetting.INAPP_PIP_ACTIVATE.title)
                .checked(!inappPipActivated)
                .build());
        actions.add(new CustomGuidedAction.Builder(context)
                .id(R.string.inapp_pip_activate)
                .title(R.string.inapp_pip_activate)
                .checkSetId(PreferenceSetting.INAPP_PIP_ACTIVATE.title)
                .checked(inappPipActivated)
                .build());
        return actions;
    }

    private void addPlayerAnalyticsOptions(Context context, List<GuidedAction> actions) {

        // Skipped when there is no context or player analytics are not supported.
        if (context == null || !PlayerAnalyticsSettingsStore.arePlayerAnalyticsSupported(context)) {
            return;
        }

        // The toggle starts from the stored show-button setting, and a click saves its new state.
        boolean activated = playerAnalyticsSettings.isShowPlayerAnalyticsButton();

        actions.add(new CustomGuidedAction.Builder(context)
                .id(PreferenceSetting.ENABLE_PLAYER_ANALYTICS_BUTTON.title)
                .title(PreferenceSetting.ENABLE_PLAYER_ANALYTICS_BUTTON.title)
                .setIsToggleButton(true)
                .description(PreferenceSetting.ENABLE_PLAYER_ANALYTICS_BUTTON.defaultDescription)
                .multilineDescription(true)
                .checked(activated)
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);

        Context context = getActivity();
        // Toggle actions arrive already flipped, so their checked state is stored as it is.
        if (action.getId() == PreferenceSetting.ENABLE_PLAYER_ANALYTICS_BUTTON.title) {
            playerAnalyticsSettings.setShowPlayerAnalyticsButton(action.isChecked());
        } else if (action.getId() == R.string.launch_on_boot) {
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("PREF_LAUNCH_ON_BOOT", action.isChecked()).apply();
        } else if (action.getId() == R.string.wifi_settings) {
            TvUtils.openWiFiSettings(context);
        }
    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {

        // PiP choice: the clicked id decides on or off, stored as "1" or "0". The parent's
        // description is then refreshed and the callback told.
        if(action.getCheckSetId() == PreferenceSetting.INAPP_PIP_ACTIVATE.title) {
            boolean inappPipActivated = action.getId() == R.string.inapp_pip_activate;
            PreferenceSetting.INAPP_PIP_ACTIVATE.setValue(getContext(), inappPipActivated ? "1" : "0");
            inappPipMainAction.setDescription(getSelectedInappPipOptionName(inappPipActivated));
            notifyActionChanged(findActionPositionById(inappPipMainAction.getId()));

            if (callbacks != null) {
                callbacks.onInappPipActivated(inappPipActivated);
            }
            // Returning true tells leanback to collapse the choice list.
            return true;
        }

        // Sizing choice: the sub-action id is the option id. It is saved, and the description is
        // worked out again from a fresh option list.
        if (action.getCheckSetId() == PreferenceSetting.VIDEO_SIZING_TYPE.title) {
            VideoSizingOption.savedVideoSizingId(getActivity(), (int) action.getId());
            videoSizingMainAction.setDescription(getSelectedVideoSizingName(VideoSizingOption.getAvailableOptions(getContext()), (int) action.getId()));
            notifyActionChanged(findActionPositionById(videoSizingMainAction.getId()));
            return true;
        } else if (action.getId() == R.string.decoder_type_hardware) {
            setSoftwareDecoderEnabled(false);
        } else if (action.getId() == R.string.decoder_type_software) {
            setSoftwareDecoderEnabled(true);
        } else {
            return super.onSubGuidedActionClicked(action);
        }
        return false;
    }


    private void setSoftwareDecoderEnabled(boolean enabled) {
        ItvSession.getInstance().setSoftwareDecoderEnabled(enabled, true);
        // Show the restart warning; the activity restarts once it returns
        startActivityForResult(ErrorActivity.makeIntentForRestartWarning(getActivity()), 342);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any way of leaving the warning screen restarts the
        // activity.
        if (requestCode == 342) {
            ((SingleActivity) getActivity()).restartActivity();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The saved id is read again at teardown. For example, starting at sizing 1 and leaving at
        // 2 calls onVideoSizingChanged(2), while leaving at 1 calls nothing.
        int currentVideoSizingId = VideoSizingOption.getSavedVideoSizingId(getActivity());
        if (this.callbacks != null && initialVideoSizingId != currentVideoSizingId) {
            callbacks.onVideoSizingChanged(currentVideoSizingId);
        }
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

}
