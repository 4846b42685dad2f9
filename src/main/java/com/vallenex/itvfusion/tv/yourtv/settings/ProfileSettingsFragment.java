package com.vallenex.itvfusion.tv.yourtv.settings;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedAction;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedStepFragment;
import com.vallenex.itvfusion.tv.yourtv.login.user.AvatarSelectionFragment;

import java.util.List;

/**
 * The edit-profile hub of the account list: one row per change that can be made to a profile
 * (name, avatar, PIN, movie rating, TV rating and flags, allowance, languages and, for a
 * sub-account, deleting it). Each row opens its own step; the rating, allowance and delete steps
 * are behind the master PIN (the main account's PIN). The steps come back here when done.
 */
public class ProfileSettingsFragment extends CustomGuidedStepFragment {
    private static final String TAG = ProfileSettingsFragment.class.getSimpleName();

    private static final long ACTION_NAME = 1;
    private static final long ACTION_AVATAR = 2;
    private static final long ACTION_PIN = 3;
    private static final long ACTION_MOVIE_RATING = 4;
    private static final long ACTION_TV_RATING = 5;
    private static final long ACTION_ALLOWANCE = 6;
    private static final long ACTION_LANGUAGE = 7;
    private static final long ACTION_DELETE = 8;
    private static final String ARG_ACCOUNT_ID = "account_id";

    private UserAccountObject currentUser;
    private String masterPin;
    private List<UserAccountObject> accounts;

    /**
     * The profile's id travels in the arguments: a hub the system recreates takes the profile,
     * the list and the main account's PIN from the session's accounts.
     *
     * @param currentUser the profile to edit
     * @param masterPin   the main account's PIN
     * @param accounts    the listed accounts; a new name must differ from theirs
     */
    public static ProfileSettingsFragment newInstance(UserAccountObject currentUser, String masterPin,
                                                      List<UserAccountObject> accounts) {
        ProfileSettingsFragment fragment = new ProfileSettingsFragment();
        fragment.currentUser = currentUser;
        fragment.masterPin = masterPin;
        fragment.accounts = accounts;
        Bundle args = new Bundle();
        args.putString(ARG_ACCOUNT_ID, currentUser.getAccountId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (currentUser == null) {
            accounts = ItvSession.getInstance().getUsers().getAccounts();
            currentUser = ItvSession.getInstance().getUsers().getCurrentAccount(getArguments().getString(ARG_ACCOUNT_ID));
            masterPin = accounts.get(0).getPIN();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(currentUser.getName(), null, getString(R.string.my_profile), null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A profile deleted behind the master PIN closes its hub: the account list shows the rest.
        // (posted: onResume runs inside the back-stack pop that shows the hub again)
        if (!isListed(currentUser)) {
            getView().post(() -> {
                if (isAdded()) {
                    finishGuidedStepSupportFragments();
                }
            });
            return;
        }
        // The name may have been changed by the rename step.
        TextView titleView = getGuidanceStylist().getTitleView();
        if (titleView != null) {
            titleView.setText(currentUser.getName());
        }
    }

    private static boolean isListed(UserAccountObject user) {
        List<UserAccountObject> listed = ItvSession.getInstance().getUsers().getAccounts();
        if (listed == null) {
            return true;
        }
        for (UserAccountObject account : listed) {
            if (user.getAccountId().equals(account.getAccountId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);
        addAction(actions, ACTION_NAME, R.string.profile_change_name);
        addAction(actions, ACTION_AVATAR, R.string.profile_change_avatar);
        addAction(actions, ACTION_PIN, R.string.profile_change_pin);
        addAction(actions, ACTION_MOVIE_RATING, R.string.movie_rating);
        addAction(actions, ACTION_TV_RATING, R.string.tv_rating_and_flags);
        addAction(actions, ACTION_ALLOWANCE, R.string.allowance_title);
        addAction(actions, ACTION_LANGUAGE, R.string.settings_language);
        // The main account cannot be deleted.
        if (!currentUser.isPrimaryAcc()) {
            addAction(actions, ACTION_DELETE, R.string.profile_delete_user);
        }
    }

    private void addAction(List<GuidedAction> actions, long id, int title) {
        actions.add(new CustomGuidedAction.Builder(getActivity())
                .id(id)
                .title(title)
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        FragmentManager fm = getFragmentManager();
        long id = action.getId();
        ItvLog.d(TAG, "Profile action %d for %s", id, currentUser);
        if (id == ACTION_NAME) {
            add(fm, ChangeUsernameFragment.newInstance(currentUser, accounts));
        } else if (id == ACTION_AVATAR) {
            add(fm, AvatarSelectionFragment.newInstanceInGuidedStepFragment(null, currentUser));
        } else if (id == ACTION_PIN) {
            add(fm, CheckOldPINFragment.newInstance(currentUser, masterPin));
        } else if (id == ACTION_MOVIE_RATING) {
            add(fm, CheckMasterPinFragment.newInstance(masterPin, CheckMasterPinFragment.MOVIE_RATING, currentUser));
        } else if (id == ACTION_TV_RATING) {
            add(fm, CheckMasterPinFragment.newInstance(masterPin, CheckMasterPinFragment.TV_RATING, currentUser));
        } else if (id == ACTION_ALLOWANCE) {
            add(fm, CheckMasterPinFragment.newInstance(masterPin, CheckMasterPinFragment.ALLOWANCE, currentUser));
        } else if (id == ACTION_LANGUAGE) {
            add(fm, SettingsLanguageFragment.newInstance(currentUser));
        } else if (id == ACTION_DELETE) {
            add(fm, CheckMasterPinFragment.newInstance(masterPin, CheckMasterPinFragment.DELETE, currentUser));
        }
    }
}
