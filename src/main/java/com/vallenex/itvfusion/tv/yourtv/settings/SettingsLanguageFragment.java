/*
 * Shows four language preferences of a user account (primary and secondary audio, primary and
 * secondary subtitles) as guided actions, each described by the label of the currently chosen
 * language. onCreateActions loads the language list before it builds the actions, because the
 * description lookup searches that list. A click opens LanguageSelectionFragment with the user, a
 * slot number and the same list. onResume rebuilds the actions so the descriptions show values
 * changed while another screen was on top. Create it through newInstance, because currentUser is
 * only set there.
 */
package com.vallenex.itvfusion.tv.yourtv.settings;

import android.os.Bundle;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.vallenex.android.LanguageModel;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedAction;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedStepFragment;

import java.util.ArrayList;
import java.util.List;

public class SettingsLanguageFragment extends CustomGuidedStepFragment {

    private UserAccountObject currentUser;
    /**
     * Null until onCreateActions runs; getActionsList and getSelectedLanguage rely on it being
     * loaded first.
     */
    private List<LanguageModel> languages;

    public static SettingsLanguageFragment newInstance(UserAccountObject currentUser) {
        SettingsLanguageFragment settingsLanguageFragment = new SettingsLanguageFragment();
        settingsLanguageFragment.currentUser = currentUser;
        return settingsLanguageFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        List<GuidedAction> actions = getActions();
        // The empty check skips the first resume before any actions exist, so the rebuild only
        // happens once onCreateActions has loaded languages; the rebuild re-reads currentUser for
        // fresh descriptions.
        if (actions != null && !actions.isEmpty()) {
            actions.clear();
            actions.addAll(getActionsList());
            notifyActionsChanged();
        }
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getString(R.string.settings_language), null, null, null);

    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);
        // Must come before getActionsList, whose description lookup loops over this list.
        languages = LanguageModel.getLanguage(getContext());
        actions.addAll(getActionsList());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        LanguageSelectionFragment fragment = null;

        // Maps each action id to a slot number: 1 primary audio, 2 secondary audio, 3 primary
        // subtitle, 4 secondary subtitle.
        if (action.getId() == R.id.guide_primary_audio_lang) {
            fragment = LanguageSelectionFragment.newInstance(currentUser, 1, languages);
        } else if (action.getId() == R.id.guide_secondary_audio_lang) {
            fragment = LanguageSelectionFragment.newInstance(currentUser, 2, languages);
        } else if (action.getId() == R.id.guide_primary_subtitle_lang) {
            fragment = LanguageSelectionFragment.newInstance(currentUser, 3, languages);
        } else if (action.getId() == R.id.guide_secondary_subtitle_lang) {
            fragment = LanguageSelectionFragment.newInstance(currentUser, 4, languages);
        }
        // An action id not matched above leaves fragment null, and nothing is opened.
        if (fragment != null)
            add(getActivity().getSupportFragmentManager(), fragment);
    }

    /**
     * Builds the four actions in a fixed order, with the ids that onGuidedActionClicked switches
     * on; called from both onCreateActions and onResume.
     */
    private List<GuidedAction> getActionsList() {
        List<GuidedAction> guidedActions = new ArrayList<>();
        CustomGuidedAction primaryAudioAction = new CustomGuidedAction.Builder(getActivity())
                .id(R.id.guide_primary_audio_lang).title(R.string.primary_audio_language).description(getSelectedLanguage(currentUser.getPrimaryAudio())).build();
        CustomGuidedAction secondaryAudioAction = new CustomGuidedAction.Builder(getActivity())
                .id(R.id.guide_secondary_audio_lang).title(R.string.secondary_audio_language).description(getSelectedLanguage(currentUser.getSecondaryAudio())).build();
        CustomGuidedAction primarySubtitleAction = new CustomGuidedAction.Builder(getActivity())
                .id(R.id.guide_primary_subtitle_lang).title(R.string.primary_subtitle_language).description(getSelectedLanguage(currentUser.getPrimarySubtitles())).build();
        CustomGuidedAction secondarySubtitleAction = new CustomGuidedAction.Builder(getActivity())
                .id(R.id.guide_secondary_subtitle_lang).title(R.string.secondary_subtitle_language).description(getSelectedLanguage(currentUser.getSecondarySubtitles())).build();

        guidedActions.add(primaryAudioAction);
        guidedActions.add(secondaryAudioAction);
        guidedActions.add(primarySubtitleAction);
        guidedActions.add(secondarySubtitleAction);
        return guidedActions;
    }

    /**
     * Linear search by ISO3 code that returns the label of the first match; for example "eng"
     * gives the label of the entry whose code is "eng". With no match, including a null code, the
     * description is an empty string.
     */
    private String getSelectedLanguage(String iso3) {
        for (LanguageModel languageModel : languages)
            if (languageModel.getIso3().equals(iso3))
                return languageModel.getLabel();
        return "";
    }

}
