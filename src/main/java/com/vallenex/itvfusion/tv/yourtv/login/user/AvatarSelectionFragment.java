/*
 * Lets the user pick an avatar from a single horizontal row built from the keys of
 * LoginUtils.AVATARS. newInstance sets one of two modes. With an OnWizardFinishListener, the
 * screen is a step of account setup: it either opens the movie ratings step or finishes the
 * wizard. Without one, it edits an existing account, saves the choice through ItvSession and pops
 * back once the request answers. The row is a ListRowPresenter driven by hand, and onResume
 * restores focus and scroll position from getSelectionPosition.
 */
package com.vallenex.itvfusion.tv.yourtv.login.user;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.app.BrandedSupportFragment;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.app.ProgressBarManager;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;

import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.UserAccountFullInfo;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.LoginUtils;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.itvfusion.tv.yourtv.CustomObjectAdapter;
import com.vallenex.itvfusion.tv.yourtv.ErrorActivity;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedStepFragment;
import com.vallenex.itvfusion.tv.yourtv.settings.RatingsFragment;
import com.vallenex.itvfusion.tv.yourtv.widget.BadgeTitleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Avatar selection fragment
 */
public class AvatarSelectionFragment extends BrandedSupportFragment implements Promise.Hopeful {

    public static final String TAG = "AvatarSelectionFragment";
    /**
     * Null means edit mode.
     */
    private OnWizardFinishListener onWizardFinishListener;
    /**
     * Row view holder, created and bound by hand in onCreateView; onResume reads its grid view.
     */
    private Presenter.ViewHolder viewHolder;
    private ListRowPresenter avatarRowPresenter;
    private ProgressBarManager progressBarManager = new ProgressBarManager();
    private BrowseFrameLayout avatarView;
    private String selectedAvatarId;
    private UserAccountObject currentUser;
    /**
     * Holds the promises passed to hope, tied to this fragment through Promise.Fragile.
     */
    private final Promise.Holder hopes = new Promise.Holder(Promise.Fragile.from(this));
    /**
     * Starts empty rather than null; onCreateView replaces it with the avatar keys in key-set
     * order.
     */
    private List<String> avatarsList = Collections.emptyList();

    /**
     * The listener and user are kept in fields, not in an argument bundle.
     */
    public static AvatarSelectionFragment newInstance(OnWizardFinishListener onWizardFinishListener, UserAccountObject currentUser) {
        AvatarSelectionFragment fragment = new AvatarSelectionFragment();
        fragment.onWizardFinishListener = onWizardFinishListener;
        fragment.currentUser = currentUser;
        return fragment;
    }

    /**
     * Wraps the fragment in a CustomGuidedStepFragment registered under TAG, so it can be pushed
     * as a guided step.
     */
    public static GuidedStepSupportFragment newInstanceInGuidedStepFragment(OnWizardFinishListener onWizardFinishListener, UserAccountObject currentUser) {
        AvatarSelectionFragment fragment = newInstance(onWizardFinishListener, currentUser);
        CustomGuidedStepFragment customGuidedStepFragment = new CustomGuidedStepFragment();
        customGuidedStepFragment.setCustomMainFragmentInst(fragment, AvatarSelectionFragment.TAG);
        return customGuidedStepFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ConstraintLayout root = (ConstraintLayout) inflater.inflate(R.layout.account_selection_layout, container, false);
        installTitleView(inflater, root, savedInstanceState);
        ((BadgeTitleView) getTitleView()).showTitle(true);
        setTitle(getString(R.string.avatar_selection_fragment_title));

        //set general settings
        Drawable titleDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.login_logo, null);
        setBadgeDrawable(titleDrawable);

        //initialize avatars list
        avatarsList = new ArrayList<>(LoginUtils.AVATARS.keySet());
        //initialize layout
        avatarView = root.findViewById(R.id.accounts_view);
        // The width depends on the avatar count, so the list must be filled first.
        avatarView.setLayoutParams(getLayoutParams(root, avatarsList.size()));
        //set row presenter
        avatarRowPresenter = new ListRowPresenter(FocusHighlight.ZOOM_FACTOR_SMALL, false);
        avatarRowPresenter.setShadowEnabled(false);
        avatarRowPresenter.setSelectEffectEnabled(true);
        //set avatar view holder
        viewHolder = avatarRowPresenter.onCreateViewHolder(avatarView);
        //create list
        CustomObjectAdapter avatarListRowAdapter = new CustomObjectAdapter(new AvatarPresenter());
        avatarListRowAdapter.replaceAll(avatarsList);
        //add list to view holder
        ListRow row = new ListRow(null, avatarListRowAdapter);
        // The row is bound first and then gets its click listener; clicks pass the item string to
        // avatarSelected.
        avatarRowPresenter.onBindViewHolder(viewHolder, row);
        avatarRowPresenter.getRowViewHolder(viewHolder)
                .setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row1) -> avatarSelected((String) item));
        //add view holder view to layout
        avatarView.addView(viewHolder.view);
        progressBarManager.setRootView(root);
        // Any focus search that reaches this frame returns the focused view itself, so D-pad moves
        // do not carry focus out to other views.
        avatarView.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
            @Override
            public View onFocusSearch(View focused, int direction) {
                return focused;
            }
        });


        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested and then the grid scrolls to the preferred avatar.
        avatarView.requestFocus();
        ((ListRowPresenter.ViewHolder) avatarRowPresenter.getRowViewHolder(viewHolder)).getGridView()
                .scrollToPosition(getSelectionPosition());
    }

    /**
     * Width is card width × count + spacing × (count + 1) + start padding × 2. For example, 6
     * avatars with 120px cards, 16px spacing and 48px padding give 720 + 112 + 96 = 928px. If that
     * reaches the screen width, the row uses MATCH_PARENT instead.
     */
    private ConstraintLayout.LayoutParams getLayoutParams(ConstraintLayout root, int avatarsCount) {
        int horizontalSpacing = (int) getResources().getDimension(R.dimen.lb_browse_item_horizontal_spacing);
        int width = (int) getResources().getDimension(R.dimen.avatar_choose_card_width) * avatarsCount + (avatarsCount + 1)
                * horizontalSpacing + (int) getResources().getDimension(R.dimen.grid_browse_padding_start) * 2;
        ConstraintLayout.LayoutParams layoutParams;
        if (width >= LayoutUtils.getScreenWidth()) {
            layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams = new ConstraintLayout.LayoutParams(width, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        }
        // Constraining all four sides to the root centers the row both ways.
        layoutParams.bottomToBottom = root.getId();
        layoutParams.topToTop = root.getId();
        layoutParams.leftToLeft = root.getId();
        layoutParams.rightToRight = root.getId();
        return layoutParams;
    }

    /**
     * In wizard mode the avatar is only set on the in-memory user, which is passed along to the
     * next step or the listener.
     */
    private void avatarSelected(String id) {
        selectedAvatarId = id;
        if (onWizardFinishListener != null) {
            currentUser.setUrlUserAvatar(selectedAvatarId);
            if (onWizardFinishListener.shouldShowRatingsScreens()) {
                // The ratings step receives the same user and listener, so it can carry the wizard
                // on.
                RatingsFragment fragment = RatingsFragment.newInstance(ItvObjectType.MOVIE_RATING, currentUser, onWizardFinishListener);
                GuidedStepSupportFragment.add(getActivity().getSupportFragmentManager(), fragment);
            } else {
                // The listener is told first, and then every guided step is closed.
                onWizardFinishListener.onFinish(currentUser);
                GuidedStepSupportFragment guidedFragment = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(getActivity().getSupportFragmentManager());
                guidedFragment.finishGuidedStepSupportFragments();
            }
        } else {
            // Edit mode shows the progress bar until the update call answers.
            progressBarManager.show();
            currentUser.setUrlUserAvatar(id);
            ItvSession itvSession = ItvSession.getInstance();
            // Both outcomes hide the progress bar and pop the back stack; the error path shows an
            // error screen first.
            itvSession.getUsers().updateAccount(itvSession.getSessionData(), currentUser, true)
                    .subscribe(new Promise.UICallback<UserAccountFullInfo>(this) {
                        @Override
                        protected void onArrival(UserAccountFullInfo updatedAccount) {
                            progressBarManager.hide();
                            getActivity().getSupportFragmentManager().popBackStack();
                        }

                        @Override
                        protected void onError(Exception error) {
                            progressBarManager.hide();
                            ErrorActivity.showError(getActivity(), R.string.error_account_info_update);
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    });
        }
    }
    @NonNull
    @Override
    @CheckResult
    public <T, P extends Promise<T>> P hope(@NonNull P promise) {
        return hopes.hold(promise);
    }

    /**
     * Order of preference: the avatar picked on this screen, then the user's stored avatar (edit
     * mode only), then 0. Example: if nothing has been picked and the stored avatar is the fourth
     * key in avatarsList, the result is 3.
     */
    private int getSelectionPosition() {
        if (selectedAvatarId != null) {
            int position = avatarsList.indexOf(selectedAvatarId);
            if (position >= 0) {
                return position;
            }
        }
        // In wizard mode the user's stored avatar is not used.
        if (currentUser != null && onWizardFinishListener == null) {
            for (int i = 0; i < avatarsList.size(); i++) {
                String key = avatarsList.get(i);
                if (key.equals(currentUser.getUrlUserAvatar())) {
                    return i;
                }
            }
        }
        return 0;
    }

}
