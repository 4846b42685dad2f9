/*
 * Shows a row of four onboarding images for the smart highlights opt-in and, when the user presses
 * right on the last image, opens a guided-step confirmation. The answer from that confirmation
 * (onActionFinished) is stored in the ItvSession, and a message fragment is presented whose button
 * (OnSHUserOptConfirmDlgButtonClick) removes the fragments and then either refreshes the current
 * screens or continues login. SetCurrentUser and SetContext must be called before that button is
 * pressed, because the final step reads loginData, currentUser, mContext and managers. The self
 * reference and the in-progress flag are only set once the view has been built in onCreateView.
 */
package com.vallenex.itvfusion.tv.yourtv.smarthighlight;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.leanback.app.BrandedSupportFragment;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.itvfusion.tv.yourtv.CustomObjectAdapter;
import com.vallenex.itvfusion.tv.yourtv.OnItemSelectedListener;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;
import com.vallenex.itvfusion.tv.yourtv.widget.RecyclerDotsView;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the image row itself and receives the results of both follow-up screens: the confirmation
 * answer and the message button click.
 */
public class SmartHighlightsEndUserOptPrompt extends BrandedSupportFragment implements OnItemSelectedListener, SHUserOptConfirmation.Callbacks, SHUserOptConfirmDlgFragment.FinalConfirmationListener
{
    public final static String TAG = "SmartHighlightsEndUserOptPrompt";
    private ConstraintLayout parentView;
    private FrameLayout smartHighlightMainView;
    private CustomObjectAdapter mCustomSHImageListAdapter;
    private SmartHighlightListPromptPresenter shImageListRowPresenter;
    /**
     * Order matters: the position of a name picks its drawable and its dot in the page indicator,
     * and the last name is the one that opens the confirmation.
     */
    private List<String> mImageNameList;
    /**
     * Presenter view holder for the whole row, created by hand rather than by a rows fragment.
     */
    private Presenter.ViewHolder viewHolderImageList;
    private UserAccountObject currentUser = null;
    private ItvSession.LoginData loginData = null;

    /**
     * Set only when the confirmation is launched; onActionFinished dereferences it to close the
     * guided steps.
     */
    SHUserOptConfirmation userOptConfirmDialog = null;
    /**
     * Refers to this fragment from inside the anonymous key listener and is passed as the listener
     * to both follow-up screens; assigned during view setup.
     */
    SmartHighlightsEndUserOptPrompt self;
    SingleActivity mContext = null;
    ManagerHolder managers = null;
    /**
     * Message fragment shown after the answer, kept so the button handler can remove it from the
     * fragment manager.
     */
    Fragment errorFragment = null;
    /**
     * True from view setup until the message button is clicked.
     */
    private boolean isShUserOptInProgress = false;

    /**
     * Stored for the final step: loginData is passed to login, currentUser resolves the
     * account-selection promise, and a null loginData can select the refresh path.
     */
    public void SetCurrentUser(UserAccountObject _currentUser, ItvSession.LoginData _loginData)
    {
        currentUser = _currentUser;
        loginData = _loginData;
    }

    /**
     * The activity and managers are used only by the button handler, which dereferences mContext
     * without a null check.
     */
    public void SetContext(SingleActivity context, ManagerHolder managerHolder)
    {
        mContext = context;
        managers = managerHolder;
    }

    /**
     * Reports whether the onboarding flow is still running, i.e. the view was built and the
     * message button has not yet been clicked.
     */
    public boolean isShUserOptInProgress()
    {
        return isShUserOptInProgress;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These names are the adapter items; each is matched back to its index when bound to pick
        // an image.
        mImageNameList = new ArrayList<>();
        mImageNameList.add("smart_highights_onborading_01");
        mImageNameList.add("smart_highights_onborading_02");
        mImageNameList.add("smart_highights_onborading_03");
        mImageNameList.add("smart_highights_onborading_04");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment returns it as its root view.
        parentView = (ConstraintLayout) inflater.inflate(R.layout.smart_highlight_optuserprompt, container, false);

        // Adds the branded title view provided by BrandedSupportFragment into the inflated layout.
        installTitleView(inflater, parentView, savedInstanceState);

        setupSmartHighlightImageRowListView();

        ItvLog.d(TAG, "SmartHighlight Live: Draw the on boarding home screen");
        return parentView;
    }

    /**
     * Builds the image row by hand: a ListRowPresenter creates and binds its own view holder
     * around a ListRow that wraps the adapter, and the resulting view is placed in a FrameLayout
     * appended to the root layout.
     */
    private void setupSmartHighlightImageRowListView() {
        smartHighlightMainView = new FrameLayout(getActivity());
        smartHighlightMainView.setLayoutParams(getLayoutForParamsImageList(parentView));
        // Zoom factor 0 and no focus dimmer; the fragment is kept for the presenter.
        shImageListRowPresenter = new SmartHighlightListPromptPresenter(this, 0, false);
        shImageListRowPresenter.setShadowEnabled(false);
        shImageListRowPresenter.setSelectEffectEnabled(true);
        // Creating the holder goes through createRowViewHolder, which the custom presenter
        // overrides so the key listener can later read the selected item.
        viewHolderImageList = shImageListRowPresenter.onCreateViewHolder(smartHighlightMainView);
        mCustomSHImageListAdapter = new CustomObjectAdapter(new SmartHighlightPromptPresenter(getActivity(), this));
        ListRow listRow = new ListRow(null, mCustomSHImageListAdapter);
        // Bound while the adapter is still empty; the image names are added at the end of this
        // method.
        shImageListRowPresenter.onBindViewHolder(viewHolderImageList, listRow);

        self = this;

        isShUserOptInProgress = true;

        shImageListRowPresenter.getRowViewHolder(viewHolderImageList).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Items are the image name strings, so the selected item is cast back to
                        // String.
                        String downMainItem = ((String) shImageListRowPresenter.getCreatedRowViewHolder().getSelectedItem());
                        ItvLog.i(TAG, "SmartHighlight Live: Selected Main Item:` " + downMainItem);
                        // Compared against the last list entry, so only the fourth image reacts;
                        // on earlier images right falls through and the row moves on.
                        if (downMainItem.compareToIgnoreCase(mImageNameList.get(mImageNameList.size()-1)) == 0) {
                            // The dialog is opened on ACTION_DOWN only, yet both down and up are
                            // consumed so the key-up does not reach the row.
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                SHUserOptConfirmation smartHighlightUserOptConfirmation = SHUserOptConfirmation.newInstance();
                                userOptConfirmDialog = smartHighlightUserOptConfirmation;
                                smartHighlightUserOptConfirmation.setListener(self);
                                // Sets the application theme on the activity before the guided
                                // step is added, so that fragment is created under that theme.
                                getActivity().setTheme(R.style.AppTheme);
                                ItvLog.d(TAG, "SmartHighlight Live: Launch user confirmation screen for onboarding");
                                // The confirmation reports its result back through
                                // onActionFinished on this fragment.
                                GuidedStepSupportFragment.add(getFragmentManager(), smartHighlightUserOptConfirmation);
                            }
                            return true;
                        }
                        break;
                    // Back is consumed here, so the user cannot leave the prompt with the back key
                    // from the image row.
                    case KeyEvent.KEYCODE_BACK:
                    {
                        return true;
                    }
                }
                // All other keys, and right on any image but the last, get default handling.
                return false;
            }
        });

        // Filling the adapter triggers binding of each name through SmartHighlightPromptPresenter.
        mCustomSHImageListAdapter.replaceAll(mImageNameList);
        smartHighlightMainView.addView(viewHolderImageList.view);
        parentView.addView(smartHighlightMainView);
    }

    /**
     * Full width, height wrapping the row.
     */
    private ConstraintLayout.LayoutParams getLayoutForParamsImageList(ConstraintLayout parentView) {
        return new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onItemSelected() {
    }

    /**
     * Presents one onboarding page: an image plus a dots indicator that marks which of the pages
     * it is.
     */
    class SmartHighlightPromptPresenter extends Presenter {
        private Context mContext;
        private OnItemSelectedListener listener;

        SmartHighlightPromptPresenter(Context context, OnItemSelectedListener listener) {
            this.mContext = context;
            this.listener = listener;
        }

        /**
         * Each page carries its own dots view whose pager reports the page's index as both first
         * and last visible, so exactly that dot is highlighted.
         */
        public class PromptVH extends Presenter.ViewHolder implements View.OnFocusChangeListener {
            public final ImageView imgPoster;
            private int visibleIndex = 0;
            private final RecyclerDotsView recyclerDotsView;

            PromptVH(View itemView) {
                super(itemView);
                recyclerDotsView = itemView.findViewById(R.id.recycler_dots_view);
                imgPoster = itemView.findViewById(R.id.posterimage);
                recyclerDotsView.setPager(new RecyclerDotsView.Pager() {
                    @Override
                    public int findFirstVisibleItemPosition() {
                        return visibleIndex;
                    }

                    @Override
                    public int findLastVisibleItemPosition() {
                        return visibleIndex;
                    }

                    @Override
                    public int getItemCount() {
                        // Dot count follows the image list, four entries here.
                        return mImageNameList.size();
                    }
                });

                itemView.setOnFocusChangeListener(this);
            }

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus notifies the listener, which is the hosting fragment.
                if (hasFocus) {
                    setSelectedPromptItem();
                    listener.onItemSelected();
                } else {
                    clearPromptItem();
                }
            }

            private void setSelectedPromptItem() {
            }

            private void clearPromptItem() {
            }

            /**
             * Invalidating redraws the dots with the new index.
             */
            public void setVisibleIndex(int visibleIndex) {
                this.visibleIndex = visibleIndex;
                recyclerDotsView.invalidate();
            }
        }

        @Override
        public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
            View promptItem = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.smart_highlight_optuserprompt_item, parent, false);
            // Items must be focusable for D-pad focus to land on them and fire onFocusChange.
            promptItem.setFocusable(true);
            promptItem.setFocusableInTouchMode(true);
            return new PromptVH(promptItem);
        }

        @Override
        public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
            PromptVH vh = (PromptVH) viewHolder;

            String key = (String) item;

            // Looked up by equality; a name not in the list gives -1.
            int visibleIndex = mImageNameList.indexOf(item);

            vh.setVisibleIndex(visibleIndex);

            int imgId;
            // Index 0 to 2 map to images 01 to 03; index 3, and also -1 for an unknown name, fall
            // to image 04.
            switch (visibleIndex) {
                case 0:
                    imgId = R.drawable.smart_highights_onborading_01;
                    break;
                case 1:
                    imgId = R.drawable.smart_highights_onborading_02;
                    break;
                case 2:
                    imgId = R.drawable.smart_highights_onborading_03;
                    break;
                default:
                    imgId = R.drawable.smart_highights_onborading_04;
            }
            vh.imgPoster.setImageResource(imgId);
        }

        @Override
        public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

        }
    }

    /**
     * Standard list row presenter that also remembers the row view holder it creates, so the key
     * listener can ask it for the selected item.
     */
    public class SmartHighlightListPromptPresenter extends ListRowPresenter {

        private Fragment mFragment;
        /**
         * Only the most recently created holder is kept; this fragment creates a single row.
         */
        private RowPresenter.ViewHolder viewHolder;
        public SmartHighlightListPromptPresenter(Fragment fragment, int focusZoomFactor, boolean useFocusDimmer) {
            super(focusZoomFactor, useFocusDimmer);
            mFragment = fragment;
        }

        @Override
        protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
            viewHolder = super.createRowViewHolder(parent);
            return viewHolder;
        }

        public RowPresenter.ViewHolder getCreatedRowViewHolder() {
            return viewHolder;
        }

        @Override
        protected void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
            super.onBindRowViewHolder(vh, item);
        }
    }

    /**
     * Receives the user's answer from the confirmation: records that the prompt was handled and
     * the chosen setting, closes the guided steps, then shows a message fragment whose text
     * depends on the answer.
     */
    @Override
    public void onActionFinished(boolean answer) {
        ItvSession itvSession = ItvSession.getInstance();
        // Marked as handled regardless of the answer; the answer itself goes to
        // toggleSmartHighlight.
        itvSession.toggleSmartHighlightPrompt(true);
        itvSession.toggleSmartHighlight(answer);

        userOptConfirmDialog.finishGuidedStepSupportFragments();

        // Yes and no each select their own message string.
        errorFragment = SHUserOptConfirmDlgFragment.newInstance(answer? getResources().getString(R.string.smart_highlight_useropt_message_for_yes) : getResources().getString(R.string.smart_highlight_useropt_message_for_no));
        ((SHUserOptConfirmDlgFragment)errorFragment).setUserSelectListener(self);
        ItvLog.d(TAG, "SmartHighlight Live: Present user help screen");
        ((SingleActivity) getActivity()).presentFragment(errorFragment, SHUserOptConfirmDlgFragment.TAG);

    }

    /**
     * Ends the flow: clears the in-progress flag, removes the message fragment and this fragment,
     * then either refreshes or completes login.
     */
    @Override
    public void OnSHUserOptConfirmDlgButtonClick() {
        int backStackEntryCount = 0;

        // Cleared first so isShUserOptInProgress is false before any fragment changes.
        isShUserOptInProgress = false;

        if(mContext.getSupportFragmentManager() != null) {
            // Count is read before any removal or pop, so the branch below reflects the stack as
            // it was when the button was clicked.
            backStackEntryCount = mContext.getSupportFragmentManager().getBackStackEntryCount();

            // Clear fragments from the stack
            mContext.getSupportFragmentManager().beginTransaction().remove(errorFragment).commitNow();
            mContext.getSupportFragmentManager().popBackStack();

            // Removes this fragment immediately rather than through a later transaction.
            mContext.getSupportFragmentManager().beginTransaction().remove(self).commitNow();
        }

        // Opened over existing screens without login data: refresh; otherwise continue the login process
        if(0 < backStackEntryCount && loginData == null)
        {
            // For example, with two back-stack entries and no loginData, a further pop is made and
            // the activity refreshes with the managers.
            mContext.getSupportFragmentManager().popBackStack();
            mContext.RefreshAfterResync(managers);
        }
        else
        {
            // Reached when the back stack was empty or loginData was supplied: login proceeds, the
            // account-selection promise is resolved with currentUser, the stack returns to home
            // and navigation is shown.
            mContext.setAccountSelected(true);
            mContext.login(loginData);
            mContext.getSelectAccountPromise().resolve(Promise.forValue(currentUser));
            mContext.popBackstackToHome();
            mContext.showNavigation();
        }
    }

}
