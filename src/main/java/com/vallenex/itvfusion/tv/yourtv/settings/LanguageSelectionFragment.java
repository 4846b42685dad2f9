/*
 * The chosen preference slot is read from the user through getValue, and the matching language row
 * is marked. A click writes the new code through setValue before the back-office update is sent.
 * The update's callback then pops the step, or on failure restores the code remembered before the
 * write. getValue and setValue switch on the same preference, so a value outside 1 to 4 reads null
 * and writes nothing, while getTitleRes falls back to the primary audio title.
 */
package com.vallenex.itvfusion.tv.yourtv.settings;

import android.os.Bundle;
import android.view.View;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.vallenex.android.ItvSession;
import com.vallenex.android.LanguageModel;
import com.vallenex.android.backoffice.UserAccountFullInfo;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.itvfusion.tv.yourtv.ErrorActivity;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedAction;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedStepFragment;

import java.util.List;

/**
 * Picks one language preference of a user, opened from SettingsLanguageFragment: 1 primary audio,
 * 2 secondary audio, 3 primary subtitles, 4 secondary subtitles. The languages are a single-choice
 * list with the current one checked; a click stores the ISO3 code on the user and sends the
 * account. The step closes afterwards; when the update fails the old code is put back.
 */
public class LanguageSelectionFragment extends CustomGuidedStepFragment {
    private static final String TAG = LanguageSelectionFragment.class.getSimpleName();

    public static final int PRIMARY_AUDIO = 1;
    public static final int SECONDARY_AUDIO = 2;
    public static final int PRIMARY_SUBTITLES = 3;
    public static final int SECONDARY_SUBTITLES = 4;

    /**
     * Giving every row the same check set makes the rows a single-choice group, so checking one
     * unchecks the rest.
     */
    private static final int LANGUAGE_CHECK_SET_ID = 1;

    private UserAccountObject currentUser;
    /**
     * This holds one of the four public constants. Any other value shows the primary audio title
     * and checks no row, and a click changes nothing but still sends the account.
     */
    private int preference;
    /**
     * Row ids are indexes into this list, so it must not change between building the rows and a
     * click.
     */
    private List<LanguageModel> languages;
    private ItvSession session;

    public static LanguageSelectionFragment newInstance(UserAccountObject currentUser, int preference,
                                                        List<LanguageModel> languages) {
        LanguageSelectionFragment fragment = new LanguageSelectionFragment();
        fragment.currentUser = currentUser;
        fragment.preference = preference;
        fragment.languages = languages;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = ItvSession.getInstance();
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getString(getTitleRes()), null, null, null);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);
        String selected = getValue();
        // The action id is the position in the language list.
        for (int i = 0; i < languages.size(); i++) {
            LanguageModel language = languages.get(i);
            // equals is called on the language's code, so a null current value simply leaves every
            // row unchecked.
            actions.add(new CustomGuidedAction.Builder(getActivity())
                    .id(i)
                    .title(language.getLabel())
                    .checkSetId(LANGUAGE_CHECK_SET_ID)
                    .checked(language.getIso3().equals(selected))
                    .build());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts on the current choice.
        List<GuidedAction> actions = getActions();
        // When no row is checked, the loop finds nothing and the default selected position is
        // kept.
        for (int i = 0; i < actions.size(); i++) {
            if (actions.get(i).isChecked()) {
                setSelectedActionPosition(i);
                break;
            }
        }
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        // The id is the row's index, so the third row, id 2, maps back to languages.get(2).
        int position = (int) action.getId();
        // The old code is read before the write so that onError can put it back.
        final String oldValue = getValue();
        // currentUser itself is changed, and that same object is passed to updateAccount, so the
        // new code is what gets sent.
        setValue(languages.get(position).getIso3());
        progressBarManager.show();
        hope(session.getUsers().updateAccount(session.getSessionData(), currentUser, false))
                .subscribe(new Promise.UICallback<UserAccountFullInfo>(this) {
                    @Override
                    protected void onArrival(UserAccountFullInfo updated) {
                        progressBarManager.hide();
                        // Only this step is popped, which returns to the step that opened it.
                        getFragmentManager().popBackStack();
                    }

                    @Override
                    protected void onError(Exception e) {
                        ItvLog.w(TAG, "Account update failed", e);
                        progressBarManager.hide();
                        // The restore touches only the local user object; no second update is
                        // sent.
                        setValue(oldValue);
                        ErrorActivity.showError(getActivity(), R.string.error_account_info_update);
                        // The step closes on failure as well, after the error screen is requested.
                        getFragmentManager().popBackStack();
                    }
                });
    }

    private int getTitleRes() {
        switch (preference) {
            case SECONDARY_AUDIO:
                return R.string.secondary_audio_language;
            case PRIMARY_SUBTITLES:
                return R.string.primary_subtitle_language;
            case SECONDARY_SUBTITLES:
                return R.string.secondary_subtitle_language;
            default:
                return R.string.primary_audio_language;
        }
    }

    /**
     * Returns null for a preference outside the four constants, which onCreateActions then matches
     * against no language.
     */
    private String getValue() {
        switch (preference) {
            case PRIMARY_AUDIO:
                return currentUser.getPrimaryAudio();
            case SECONDARY_AUDIO:
                return currentUser.getSecondaryAudio();
            case PRIMARY_SUBTITLES:
                return currentUser.getPrimarySubtitles();
            case SECONDARY_SUBTITLES:
                return currentUser.getSecondarySubtitles();
        }
        return null;
    }

    private void setValue(String iso3) {
        switch (preference) {
            case PRIMARY_AUDIO:
                currentUser.setPrimaryAudio(iso3);
                break;
            case SECONDARY_AUDIO:
                currentUser.setSecondaryAudio(iso3);
                break;
            case PRIMARY_SUBTITLES:
                currentUser.setPrimarySubtitles(iso3);
                break;
            case SECONDARY_SUBTITLES:
                currentUser.setSecondarySubtitles(iso3);
                break;
        }
    }
}
