/*
 * Guided-step screens that let a user pick a parental movie or TV rating and toggle TV content
 * flags on an account object. The factory picks a settings variant when there is no wizard
 * listener, and an add-user wizard variant when there is one. Each variant fetches the ratings
 * list in onCreateActions and, once it arrives, builds its actions through the subclass's
 * addActions hook. In settings mode each click edits mUserInfo, sends the account to the server
 * and restores the old value if the update fails. In wizard mode clicks only edit mUserInfo and
 * chain the movie rating, TV rating and flag steps, ending by handing mUserInfo to the listener.
 */
package com.vallenex.itvfusion.tv.yourtv.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import com.vallenex.android.ItvRating;
import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.UserAccountFullInfo;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.utils.ErrorStringHelper;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.itvfusion.tv.yourtv.ErrorActivity;
import com.vallenex.itvfusion.tv.yourtv.ErrorFragment;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedAction;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedActionsStylist;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedStepFragment;
import com.vallenex.itvfusion.tv.yourtv.login.user.OnWizardFinishListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses decide which actions appear; the base class holds the ratings list, the account being
 * edited and the rating type that those actions read.
 */
public abstract class RatingsFragment extends CustomGuidedStepFragment {
    private static final String TAG = "RatingsFragment";

    /**
     * Non-null only in the add-user wizard; its presence picks the wizard subclasses and decides
     * how a loading error is shown.
     */
    protected OnWizardFinishListener onWizardFinishListener;

    private List<ItvRating> mRatings;
    /**
     * Pending ratings request: non-null while loading, which onViewCreated uses to decide whether
     * to show the progress bar, and cleared on both arrival and error.
     */
    private Promise<List<ItvRating>> dataPromise;
    /**
     * String resource used as the guidance title, set by the factory.
     */
    private int titleRes;

    protected UserAccountObject mUserInfo;
    protected ItvObjectType mRatingType;

    protected ItvSession session;

    /**
     * Returns null for any type other than MOVIE_RATING or TV_RATING, since no fragment is created
     * then. Example: TV_RATING with a listener yields AddUserTvRatingFragment titled tv_rating,
     * while without one it yields TV titled tv_rating_and_flags. The fields are set directly on
     * the new instance, not through a Bundle.
     */
    public static RatingsFragment newInstance(ItvObjectType type, UserAccountObject userInfo,
                                              OnWizardFinishListener onWizardFinishListener) {
        RatingsFragment fragment = null;
        int titleRes = 0;
        if (type == ItvObjectType.MOVIE_RATING) {
            fragment = onWizardFinishListener == null ? new Movie() : new AddUserMovieRatingFragment();
            titleRes = R.string.movie_rating;
        } else if (type == ItvObjectType.TV_RATING) {
            fragment = onWizardFinishListener == null ? new TV() : new AddUserTvRatingFragment();
            titleRes = onWizardFinishListener == null ? R.string.tv_rating_and_flags : R.string.tv_rating;
        }
        if (fragment != null) {
            fragment.session = ItvSession.getInstance();
            fragment.mUserInfo = userInfo;
            fragment.titleRes = titleRes;
            fragment.mRatingType = type;
            fragment.onWizardFinishListener = onWizardFinishListener;
        }
        return fragment;
    }

    /**
     * Settings-mode shortcut: the null listener picks the TV or Movie variant.
     */
    public static RatingsFragment newInstance(ItvObjectType type, UserAccountObject userInfo) {
        return newInstance(type, userInfo, null);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {

        return new GuidanceStylist.Guidance(getString(titleRes),
                null,
                null,
                null
        );
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);
        dataPromise = hope(session.getEdgeManager().promiseRatings());
        dataPromise.subscribe(new Promise.UICallback<List<ItvRating>>(this) {
            @Override
            protected void onArrival(List<ItvRating> ratings) {
                dataPromise = null;
                progressBarManager.hide();
                mRatings = ratings;
                // Actions are built only at this point because addRatings iterates mRatings, which
                // is null until the ratings arrive.
                buildActions();
            }

            @Override
            protected void onError(Exception e) {
                dataPromise = null;
                progressBarManager.hide();
                ItvLog.d(TAG, "Can't get current account info!", e);
                // In the wizard the error is shown as a step whose button ends the whole wizard;
                // in settings mode an error screen is shown and this step is popped.
                if (onWizardFinishListener != null) {
                    showErrorWhenDoingAddUser(ErrorStringHelper.getString(getActivity(), R.string.error_getting_ratings));
                } else {
                    ErrorActivity.showError(getActivity(), R.string.error_getting_ratings);
                    getFragmentManager().popBackStack();
                }
            }
        });
    }

    /**
     * Returns early once the fragment is detached, since the activity's fragment manager is needed
     * to add the error step.
     */
    private void showErrorWhenDoingAddUser(String message) {
        FragmentActivity activity = getActivity();
        if (!isAdded() || activity == null)
            return;

        final ErrorFragment customMainFragment = ErrorFragment.newInstance(message, null, false, 0, getString(R.string.ok), false);
        customMainFragment.setCallbacks(new ErrorFragment.Callbacks() {
            @Override
            public void onButtonClicked() {
                if (getActivity() != null) {
                    // Closes every guided step, leaving the add-user flow entirely.
                    GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(
                            getActivity().getSupportFragmentManager()).finishGuidedStepSupportFragments();
                }
            }

            @Override
            public void onDismissByBackKey() {
                // Back removes only the top back-stack entry.
                getFragmentManager().popBackStack();
            }

        });

        // Wraps the ErrorFragment in an otherwise empty guided step so it can be added like the
        // other wizard steps.
        CustomGuidedStepFragment step = new CustomGuidedStepFragment();
        step.setCustomMainFragmentInst(customMainFragment, "ErrorFragment");
        add(activity.getSupportFragmentManager(), step);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request may still be in flight when the view is created; the spinner is shown only
        // in that case, and arrival or error hides it again.
        if (dataPromise != null) {
            progressBarManager.show();
        }
    }

    /**
     * Adds a disabled, non-focusable, info-only row used as a section title.
     */
    protected void addSection(List<GuidedAction> actions, int title) {
        actions.add(new CustomGuidedAction.Builder(getActivity())
                .title(title)
                .infoOnly(true)
                .enabled(false)
                .focusable(false)
                .build());
    }

    /**
     * The action id is the hash of the rating id and the check set id is the hash of the rating
     * type, so ratings of one type act as a single radio group. getRating reverses the id by
     * comparing hashes. selected must be non-null because equals is called on it.
     */
    protected void addRating(List<GuidedAction> actions, ItvRating rating, String selected) {
        actions.add(new CustomGuidedAction.Builder(getActivity())
                .id(rating.getId().hashCode())
                .title(String.format(Locale.getDefault(), "%s - %s", rating.getTitle(), rating.getDescription()))
                .checkSetId(rating.getType().hashCode())
                .checked(selected.equals(rating.getId()))
                .editable(false)
                .multilineDescription(true)
                .build());
    }

    /**
     * Only flags present in the account's parental data get a row, with the hash of the flag name
     * as its id. The checkbox shows the inverse of the stored value: it is checked when
     * getTvRatingFlag returns false.
     */
    protected void addFlag(List<GuidedAction> actions, String flagName, int title) {
        if (mUserInfo.getParentalData().has(flagName)) {
            actions.add(new CustomGuidedAction.Builder(getActivity())
                    .id(flagName.hashCode())
                    .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                    .title(title)
                    .checked(!mUserInfo.getTvRatingFlag(flagName))
                    .setCustomCheckMark(getResources().getDrawable(R.drawable.ic_tv_flags_lock_selector))
                    .multilineDescription(true)
                    .build());
        }
    }

    /**
     * Rebuilds the whole list through the subclass hook and replaces the current actions, so
     * checked states are read afresh from mUserInfo on every call.
     */
    private final void buildActions() {
        List<GuidedAction> actions = new ArrayList<>();
        addActions(actions);
        setActions(actions);
    }

    /**
     * Keeps only ratings whose type matches this fragment's rating type, and marks the one whose
     * id equals the account's current rating for that type.
     */
    protected void addRatings(List<GuidedAction> actions) {
        String selected = mUserInfo.getRatingId(mRatingType);
        for (ItvRating rating : mRatings) {
            if (rating.getType() == mRatingType) {
                addRating(actions, rating, selected);
            }
        }
    }

    /**
     * Applies the change locally first, then sends the full account to the server. The old rating
     * id and the new flag value are captured beforehand so onError can roll mUserInfo back, after
     * which buildActions redraws from the restored state.
     */
    @Override
    public void onGuidedActionClicked(final GuidedAction action) {
        super.onGuidedActionClicked(action);
        progressBarManager.show();
        final String oldRatingId = mUserInfo.getRatingId(mRatingType);
        final String key = getFlagKey(action.getId());
        // Storing the inverse of the action's checked state matches the inverted display set up in
        // addFlag.
        final boolean newFlagValue = !action.isChecked();
        // A null key means the clicked action is not a flag row, so it is handled as a rating
        // choice.
        if (key != null) {
            mUserInfo.setTvRatingFlag(key, newFlagValue);
        } else {
            mUserInfo.setRating(mRatingType, getRating(action.getId()).getId());
        }
        session.getUsers().updateAccount(session.getSessionData(), mUserInfo, true)
                .subscribe(new Promise.UICallback<UserAccountFullInfo>(this) {

                    @Override
                    protected void onArrival(UserAccountFullInfo userAccountFullInfo) {
                        // Confirms the saved change by showing the clicked action's title.
                        Toast.makeText(getActivity(), action.getTitle(), Toast.LENGTH_SHORT).show();
                        progressBarManager.hide();
                        buildActions();
                    }

                    @Override
                    protected void onError(Exception e) {
                        ErrorActivity.showError(getActivity(), R.string.error_account_info_update);
                        progressBarManager.hide();
                        if (key != null) {
                            mUserInfo.setTvRatingFlag(key, !newFlagValue);
                        } else {
                            mUserInfo.setRating(mRatingType, oldRatingId);
                        }
                        buildActions();
                    }
                });
    }

    /**
     * Compares hashes of rating ids, the same way action ids were built in addRating; returns null
     * when no rating matches.
     */
    protected ItvRating getRating(long id) {
        for (ItvRating rating : mRatings) {
            if (rating.getId().hashCode() == id) {
                return rating;
            }
        }
        return null;
    }

    /**
     * Hook called by buildActions to fill the list once the ratings have arrived.
     */
    protected abstract void addActions(List<GuidedAction> actions);

    /**
     * Adds up to five flag rows in this order, each only if the account's parental data holds that
     * flag.
     */
    protected void addAllTvFlags(List<GuidedAction> actions) {
        addFlag(actions, "sexRating", R.string.tv_rating_flag_s);
        addFlag(actions, "language", R.string.tv_rating_flag_l);
        addFlag(actions, "suggestiveDialog", R.string.tv_rating_flag_d);
        addFlag(actions, "violence", R.string.tv_rating_flag_v);
        addFlag(actions, "fantasyViolence", R.string.tv_rating_flag_f);
    }

    /**
     * Maps an action id back to its flag name; any other id returns null, which callers treat as a
     * rating action.
     */
    protected String getFlagKey(long actionId) {
        if (actionId == -201656925) {
            return "sexRating";
        } else if (actionId == -1613589672) {
            return "language";
        } else if (actionId == -460569284) {
            return "suggestiveDialog";
        } else if (actionId == 1472489115) {
            return "violence";
        } else if (actionId == -220314655) {
            return "fantasyViolence";
        }
        return null;
    }

    /**
     * Moves the selection to the first checked action, if there is one, so the wizard step opens
     * on the account's current rating.
     */
    protected void selectFirstCheckedAction(List<GuidedAction> actions) {
        for (int i = 0; i < actions.size(); i++) {
            GuidedAction action = actions.get(i);
            if (action.isChecked()) {
                setSelectedActionPosition(i);
                break;
            }
        }
    }

    /**
     * Settings variant for TV: the rating group under one header, followed by the flag checkboxes
     * under another.
     */
    public static class TV extends RatingsFragment {
        @Override
        protected void addActions(List<GuidedAction> actions) {
            addSection(actions, R.string.tv_ratings);
            addRatings(actions);
            addSection(actions, R.string.tv_rating_additional_flags);
            addAllTvFlags(actions);
        }
    }

    /**
     * Settings variant for movies: the rating group only.
     */
    public static class Movie extends RatingsFragment {
        @Override
        protected void addActions(List<GuidedAction> actions) {
            addRatings(actions);
        }
    }

    /**
     * Wizard step: picking a rating stores it locally and pushes the flags step; nothing is sent
     * to the server.
     */
    public static class AddUserTvRatingFragment extends RatingsFragment {

        @Override
        protected void addActions(List<GuidedAction> actions) {
            addRatings(actions);
            selectFirstCheckedAction(actions);
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            mUserInfo.setRating(mRatingType, getRating(action.getId()).getId());
            add(getFragmentManager(), TvFlagsFragment.newInstance(session, mUserInfo, onWizardFinishListener));
        }
    }

    /**
     * Wizard step: picking a movie rating stores it and pushes the TV rating step with the same
     * account and listener.
     */
    public static class AddUserMovieRatingFragment extends RatingsFragment {

        @Override
        protected void addActions(List<GuidedAction> actions) {
            addRatings(actions);
            selectFirstCheckedAction(actions);
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            mUserInfo.setRating(mRatingType, getRating(action.getId()).getId());
            add(getFragmentManager(), RatingsFragment.newInstance(ItvObjectType.TV_RATING, mUserInfo, onWizardFinishListener));
        }
    }

    /**
     * Last wizard step: flag checkboxes plus a Done action. Flag clicks change only mUserInfo, and
     * Done passes it to the listener.
     */
    public static class TvFlagsFragment extends RatingsFragment {
        private static final long CONFIRM_ACTION_ID = 10;

        public static TvFlagsFragment newInstance(ItvSession session, UserAccountObject userInfo,
                                                  OnWizardFinishListener onWizardFinishListener) {
            TvFlagsFragment fragment = new TvFlagsFragment();
            // No ratings are fetched in this step, because onCreateActions is overridden without
            // calling the base; titleRes and mRatingType are left unset and are not read here.
            fragment.session = session;
            fragment.mUserInfo = userInfo;
            fragment.onWizardFinishListener = onWizardFinishListener;
            return fragment;
        }

        @Override
        public GuidedActionsStylist onCreateActionsStylist() {
            return new CustomGuidedActionsStylist() {
                @Override
                public View onCreateView(LayoutInflater inflater, ViewGroup container) {
                    View view = super.onCreateView(inflater, container);
                    // Top padding is 6.4 times the vertical safe zone and bottom padding is one
                    // safe zone; for example, a 20 px safe zone gives 128 px above and 20 px
                    // below. Clipping is turned off so rows still draw inside that padding.
                    int topPadding = (int) (getResources().getDimensionPixelSize(R.dimen.safe_zone_vertical) * 6.4f);
                    int bottomPadding = getResources().getDimensionPixelSize(R.dimen.safe_zone_vertical);
                    getActionsGridView().setWindowAlignment(BaseGridView.WINDOW_ALIGN_BOTH_EDGE);
                    getActionsGridView().setPadding(0, topPadding, 0, bottomPadding);
                    getActionsGridView().setClipToPadding(false);
                    getActionsGridView().setVerticalSpacing(0);
                    return view;
                }
            };
        }

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new GuidanceStylist.Guidance(getString(R.string.tv_flags),
                    null,
                    null,
                    null
            );
        }

        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            addAllTvFlags(actions);
            // Done sits in the checkbox set but uses an empty check mark drawable, so it shows no
            // check mark.
            actions.add(new CustomGuidedAction.Builder(getContext())
                    .id(CONFIRM_ACTION_ID)
                    .title(getString(R.string.done))
                    .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                    .setCustomCheckMark(getResources().getDrawable(R.drawable.ic_empty_32))
                    .setUnfocusedBgColor(getResources().getColor(R.color.rating_background))
                    .build());
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Starts with focus on the last action, which is Done.
            int selection = getActions().size() - 1;
            setSelectedActionPosition(selection);
        }

        @Override
        protected void addActions(List<GuidedAction> actions) {
            // this won't be used
        }

        @Override
        public void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            // no button actions
        }

        @Override
        public void onGuidedActionClicked(final GuidedAction action) {
            // Done hands the edited account to the listener, then closes every guided step.
            if (CONFIRM_ACTION_ID == action.getId()) {
                onWizardFinishListener.onFinish(mUserInfo);
                GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(
                        getActivity().getSupportFragmentManager()).finishGuidedStepSupportFragments();
            } else {
                final String key = getFlagKey(action.getId());
                boolean isChecked = !action.isChecked();
                // Redraws the selected row so it shows its new checked state; the flag value uses
                // the same inversion as in the base class.
                notifyActionChanged(getSelectedActionPosition());
                if (key != null) {
                    mUserInfo.setTvRatingFlag(key, isChecked);
                }
            }
        }
    }
}
