/*
 * Drives the on-screen flow for buying or cancelling pay-per-view items, times free previews on
 * PPV channels, and resumes playback after a resync, all through one shared instance. A purchase
 * starts with startPurchaseProcess, which pushes a confirmation step and records the fragment
 * manager, item, originating fragment and listener. updatePpvPurchaseConfirmation then either
 * pushes a PIN step, whose success lands in onSuccess, or calls the PPV controller directly; the
 * result callback unwinds the steps and notifies the listener. Cancels follow the same shape
 * through startCancelPurchaseProcess and updatePpvCancelConfirmation. Separately,
 * onPlaybackStarted arms a five-second polling loop that ends a free preview, and
 * processPpvResyncCommand resumes live playback after a resync.
 */
package com.vallenex.itvfusion.tv.yourtv.ppv;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.app.GuidedStepSupportFragment;

import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.ItvSession;
import com.vallenex.android.PurchasePageItem;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.EpgProgram;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvChannelUnit;
import com.vallenex.android.multiscreen.StbManager;
import com.vallenex.android.ppv.Ppv;
import com.vallenex.android.throwables.EdgeCommException;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.itvfusion.tv.yourtv.CheckLoginPINFragment;
import com.vallenex.itvfusion.tv.yourtv.ErrorFragment;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedStepFragment;
import com.vallenex.itvfusion.tv.yourtv.home.HomeFragment;
import com.vallenex.itvfusion.tv.yourtv.login.OnPinConfirmationListener;
import com.vallenex.itvfusion.tv.yourtv.player.FullScreenPlaybackInfo;
import com.vallenex.itvfusion.tv.yourtv.player.PlaybackFragment;
import com.vallenex.itvfusion.tv.yourtv.purchase.page.steps.PurchasePageConfirmationFragment;
import com.vallenex.itvfusion.tv.yourtv.purchase.page.steps.PurchasePagePinFragment;

/**
 * All flow state lives in instance fields of the single shared object, so only one purchase or
 * cancel flow is tracked at a time; starting another overwrites the fields of the first.
 */
public class PpvUiMgr implements OnPinConfirmationListener {
    private static final String TAG = "PpvUiMgr";

    public enum PpvItemStatus {
        PPV_ITEM_NOT_A_PPV_ITEM,
        PPV_ITEM_NEED_PURCHASE, // buy ppv
        PPV_ITEM_PURCHASED, // cancel ppv
        PPV_ITEM_FREE_PROGRAM, // free program, watch it
        PPV_ITEM_IN_FREE_PREVIEW,
        PPV_ITEM_OUT_OF_PURCHASE_WINDOW,
    }

    /**
     * Delay between free-preview checks: 1000 × 5 = 5000 ms.
     */
    static final int FREE_PREVIEW_MONITOR_TIMER_INTERVAL = 1000 * 5; // 5 seconds

    public enum PpvTransactionStatus {
        PPV_TXN_STATUS_OKAY,
        PPV_TXN_STATUS_FAILED,
    }

    /**
     * Receives the outcome of a purchase or cancel; the listener passed to a start method is
     * stored and called from the result callbacks.
     */
    public interface PpvTxStatusListener {
        public void OnPpvPurchase(CommonInfo ppvItem, Ppv.PpvPurchaseTxnStatus status);
        public void OnPpvCancelPurchase(CommonInfo ppvItem, Ppv.PpvPurchaseTxnStatus status);
    }

    /**
     * Set by setContext and dereferenced by the result screen, the preview monitor and the resync
     * handler, so setContext must run before any of them.
     */
    SingleActivity singleActivity = null;

    static PpvUiMgr instance;

    /**
     * The first three preview fields are set together by onPlaybackStarted and cleared together on
     * finish or expiry; the monitor stops as soon as any of them is null or zero.
     */
    CommonInfo ppvFreePreviewProgramInfo = null;
    long freePreviewProgramStartTime = 0;
    int freePreviewChannelId = 0;
    TvChannel freePreviewChannel = null;

    /**
     * Fragment manager from the last start call; every result callback pops its back stack, so a
     * start method must run before any confirmation or PIN result arrives.
     */
    FragmentManager mFm = null;

    boolean isPpvPurchaseInProgress = false;
    CommonInfo ppvProgramInfo = null;
    Fragment reqOriginatedFragment = null;

    /**
     * Latest request promises and their callbacks; each new request replaces the previous pair.
     */
    Promise<Ppv.PpvPurchaseTxnStatus> mPurchasePromise = null;
    Promise<Boolean> mCancelPpvPromise = null;
    int fragmentIdBackStackPpvConfirm = 0;
    int fragmentIdBackStackPinVerify = 0;
    Fragment fragmentBackStackPpvConfirm = null;
    Fragment fragmentBackStackPinReq = null;
    /**
     * True from a start method until the flow ends; read by isPurchaseProcessInProgress and
     * required by handleBackKey.
     */
    boolean is_purchase_process_on = false;
    PpvTxStatusListener txListener=null;

    Promise<Boolean> mPpvResyncPromise = null;

    Promise.UICallback<Ppv.PpvPurchaseTxnStatus> callback = null;
    Promise.UICallback<Boolean> callbackCancel = null;
    Promise.UICallback<Boolean> ppvBoughtResyncCb = null;

    PpvUiMgr() {}

    /**
     * Called when the PIN is confirmed; sends the purchase for the item stored by a start method.
     * On arrival it unwinds the steps, follows up according to the originating fragment's tag and
     * reports the status. On failure it unwinds and reports an unknown error, except in the
     * response-code case below.
     */
    @Override
    public void onSuccess() {
        mPurchasePromise = ItvSession.getInstance().getPpvController().purchaseSinglePpv(ppvProgramInfo);
        callback = new Promise.UICallback<Ppv.PpvPurchaseTxnStatus>(reqOriginatedFragment) {
            @Override
            protected void onArrival(Ppv.PpvPurchaseTxnStatus status) {
                is_purchase_process_on = false;
                // The PIN step is removed directly and its back-stack entry popped; the pop after
                // it removes the confirmation step's entry, because each
                // GuidedStepSupportFragment.add put one entry on the stack.
                if (fragmentBackStackPinReq != null) {
                    mFm.beginTransaction().remove(fragmentBackStackPinReq).commitNow();
                    fragmentBackStackPinReq = null;
                    mFm.popBackStack();
                }
                // Pop Fragment
                mFm.popBackStack();

                // Only two tags get a follow-up: EASFragment starts live playback of the bought
                // item at offset 0, and VideoDetailsFragment is refreshed through onResume. Any
                // other tag, or no tag, gets none.
                String tag = reqOriginatedFragment.getTag();
                if (null != tag) {
                    if (0 == tag.compareTo("EASFragment")) { // play the program after purchase
                        SingleActivity.startPlayback(reqOriginatedFragment.getActivity(), ppvProgramInfo, 0, PlayMode.LIVE);
                    } else if (0 == tag.compareTo("VideoDetailsFragment")) {  // UI came from video details, update by onResume
                            reqOriginatedFragment.onResume();
                    }
                }
                if (null != txListener) {
                    txListener.OnPpvPurchase(ppvProgramInfo, status);
                }
            }

            @Override
            protected void onError(Exception e) {
                // For a purchase-page item whose error carries response code 1304, the PIN step
                // stays open showing the not-enough-credits message. Nothing is popped or
                // reported, and the in-progress flag is left as it was.
                if ((ppvProgramInfo instanceof PurchasePageItem) && (e instanceof EdgeCommException)) {
                    EdgeCommException expt = (EdgeCommException) e;
                    int responseCode = expt.getResponseCode();
                    if (1304 == responseCode) {
                        ((PurchasePagePinFragment) fragmentBackStackPinReq).showError(R.string.no_enough_credits_for_this_transaction);
                        return;
                    }
                }

                if (fragmentBackStackPinReq != null) {
                    mFm.beginTransaction().remove(fragmentBackStackPinReq).commitNow();
                    fragmentBackStackPinReq = null;
                    mFm.popBackStack();
                }
                is_purchase_process_on = false;
                mFm.popBackStack();

                if (null != txListener) {
                    txListener.OnPpvPurchase(ppvProgramInfo, Ppv.PpvPurchaseTxnStatus.PPV_PURCHASE_TXN_UNKNOWN_ERROR);
                }
            }
        };
        mPurchasePromise.subscribe(callback);
    }

    /**
     * Creates the instance on the first call; every later call returns the same object, so all
     * callers share its fields.
     */
    public static PpvUiMgr getInstance(){
        if(instance == null){
            instance = new PpvUiMgr();
        }
        return instance;
    }

    /**
     * The context must be a SingleActivity, or the cast throws ClassCastException.
     */
    public void setContext(Context context) {
        singleActivity = (SingleActivity) context;
    }

	/**
	 * Returns true on every path. Items whose status is neither needs-purchase nor in-free-preview
	 * are left alone. Otherwise a confirmation step is pushed, and the flow state is recorded for
	 * updatePpvPurchaseConfirmation. The step type is chosen from the passed item: a purchase-page
	 * item gets the purchase-page confirmation, and anything else gets the generic one marked as a
	 * purchase.
	 */
	public boolean startPurchaseProcess(FragmentManager fm, Fragment reqOriginatedFragment, CommonInfo programInfo, PpvTxStatusListener txl) {
        CommonInfo ppvItem = Ppv.getPpvItem(programInfo);
        Ppv.PpvItemStatus status = getPpvItemStatus(ppvItem);
        if ((Ppv.PpvItemStatus.PPV_ITEM_NEED_PURCHASE != status)
                && (Ppv.PpvItemStatus.PPV_ITEM_IN_FREE_PREVIEW != status)) {
            return true;
        }
	    is_purchase_process_on = true;
        if (programInfo instanceof PurchasePageItem) {
            PurchasePageConfirmationFragment purchasePageConfirmationFragment = PurchasePageConfirmationFragment.newInstance();
            purchasePageConfirmationFragment.setPpvUiManager(this);
            purchasePageConfirmationFragment.setPpvProgram(ppvItem);

            // The commit id and the fragment are both kept; updatePpvPurchaseConfirmation later
            // removes this fragment once the PIN step is shown.
            fragmentIdBackStackPpvConfirm = GuidedStepSupportFragment.add(fm, purchasePageConfirmationFragment);
            fragmentBackStackPpvConfirm = purchasePageConfirmationFragment;
        } else {
            PpvConfirmation confirmationFragment = PpvConfirmation.newInstance();
            confirmationFragment.SetPpvUiManager(this);
            confirmationFragment.SetPpvProgram(ppvItem);
            confirmationFragment.SetIsPpvPurchase(true);

            fragmentIdBackStackPpvConfirm = GuidedStepSupportFragment.add(fm, confirmationFragment);
            fragmentBackStackPpvConfirm = confirmationFragment;
        }
        reqOriginatedFragment.getActivity().setTheme(R.style.AppTheme);
	    // These fields are recorded after the step is added; the step's later answers reach
	    // methods that read them.
	    mFm = fm;
	    isPpvPurchaseInProgress = true;
	    ppvProgramInfo = programInfo;
	    this.reqOriginatedFragment = reqOriginatedFragment;
        txListener = txl;
	    return true;
	}

    /**
     * Same shape as startPurchaseProcess, but it proceeds only for items whose status is
     * purchased. Here the step type is chosen from the resolved PPV item, and the generic step is
     * marked as a cancel.
     */
    public boolean startCancelPurchaseProcess(FragmentManager fm, Fragment reqOriginatedFragment, CommonInfo programInfo, PpvTxStatusListener txl) {
        CommonInfo ppvItem = Ppv.getPpvItem(programInfo);
        Ppv.PpvItemStatus status = getPpvItemStatus(ppvItem);
        if (Ppv.PpvItemStatus.PPV_ITEM_PURCHASED != status) {
            return true;
        }

        is_purchase_process_on = true;
        if (ppvItem instanceof PurchasePageItem) {
            PurchasePageConfirmationFragment purchasePageConfirmationFragment = PurchasePageConfirmationFragment.newInstance();
            purchasePageConfirmationFragment.setPpvUiManager(this);
            purchasePageConfirmationFragment.setPpvProgram(ppvItem);
            reqOriginatedFragment.getActivity().setTheme(R.style.AppTheme);
            fragmentIdBackStackPpvConfirm = GuidedStepSupportFragment.add(fm, purchasePageConfirmationFragment);
            fragmentBackStackPpvConfirm = purchasePageConfirmationFragment;
        } else {
            PpvConfirmation confirmationFragment = PpvConfirmation.newInstance();
            confirmationFragment.SetPpvUiManager(this);
            confirmationFragment.SetPpvProgram(ppvItem);
            reqOriginatedFragment.getActivity().setTheme(R.style.AppTheme);
            confirmationFragment.SetIsPpvPurchase(false);

            fragmentIdBackStackPpvConfirm = GuidedStepSupportFragment.add(fm, confirmationFragment);
            fragmentBackStackPpvConfirm = confirmationFragment;
        }

        mFm = fm;
        isPpvPurchaseInProgress = true;
        ppvProgramInfo = programInfo;
        this.reqOriginatedFragment = reqOriginatedFragment;
        txListener = txl;

        return true;
    }

    /**
     * Resolves the item through Ppv.getPpvItem and defaults to free-to-watch. EPG programs are
     * answered by the PPV controller. Purchase-page items report needs-purchase only when buying
     * is enabled and otherwise stay free-to-watch. Every other type is free-to-watch.
     */
    public Ppv.PpvItemStatus getPpvItemStatus(CommonInfo programInfo) {
        Ppv.PpvItemStatus status = Ppv.PpvItemStatus.PPV_ITEM_FREE_TO_WATCH;
        programInfo = Ppv.getPpvItem(programInfo);
        if (programInfo instanceof EpgProgram) {
            status = ItvSession.getInstance().getPpvController().getPpvItemStatus(programInfo);
        } else if (programInfo instanceof PurchasePageItem ) {

            // buyable purchase page items show the purchase button
            if (((PurchasePageItem) programInfo).isEnableBuy()){
                status = Ppv.PpvItemStatus.PPV_ITEM_NEED_PURCHASE;
            }
        }

        return status;
    }

    /**
     * On success it returns to home with navigation shown, reselects and refreshes the home screen
     * and resyncs the session. On any other status it removes the result screen and pops one
     * entry, which relies on errorFragment set by showPurchaseResultFragment and on mFm from a
     * start method.
     */
    private void purchasePageResultClick(Ppv.PpvPurchaseTxnStatus status) {
        if(status == Ppv.PpvPurchaseTxnStatus.PPV_PURCHASE_TXN_SUCCESS) {
            singleActivity.popBackstackToHome();
            singleActivity.showNavigation();

            HomeFragment homeFragment = singleActivity.getHomeFragment();
            if (homeFragment != null) {
                homeFragment.selectHome();
                homeFragment.startHeadersTransition(true);
                homeFragment.refresh();
            }
            singleActivity.resyncSession(false);
        } else {
            mFm.beginTransaction().remove(errorFragment).commitNow();
            mFm.popBackStack();
        }
    }

    /**
     * The result screen last created by showPurchaseResultFragment.
     */
    ErrorFragment errorFragment;


    /**
     * Shows the outcome over the content area. It defaults to the not-processed message with an OK
     * button, and only the success status switches to the success message with a View button. The
     * activity is read through the shared instance, so setContext must have been called.
     */
    public void showPurchaseResultFragment(final Ppv.PpvPurchaseTxnStatus status) {
        SingleActivity activity = PpvUiMgr.getInstance().singleActivity;

        String errorMessage = activity.getString(R.string.transaction_not_processed);
        String buttonLabel = activity.getString(R.string.ok);

        if(status == Ppv.PpvPurchaseTxnStatus.PPV_PURCHASE_TXN_SUCCESS) {
            errorMessage = activity.getString(R.string.transaction_successful);
            buttonLabel = activity.getString(R.string.view);
        }
        errorFragment = ErrorFragment.newInstance(errorMessage, null, true, -1, buttonLabel, false);
        errorFragment.setCallbacks(new ErrorFragment.Callbacks() {
            @Override
            public void onButtonClicked() {
                // A button press runs the result handling and then pops one more entry; the back
                // key runs the handling only.
                purchasePageResultClick(status);
                mFm.popBackStack();
            }

            @Override
            public void onDismissByBackKey() {

                purchasePageResultClick(status);
            }
        });
        FragmentTransaction ft = mFm.beginTransaction();
        ft.add(android.R.id.content, errorFragment);
        // Added on top of the content with its own back-stack entry and committed asynchronously.
        ft.addToBackStack(null).commit();
    }

    /**
     * Takes the answer from the confirmation step. On no, it ends the flow and pops the
     * confirmation entry. On yes, accounts that require a PIN get a PIN step whose success returns
     * through onSuccess, and other accounts purchase at once.
     */
    public void updatePpvPurchaseConfirmation(FragmentManager fm, boolean isConfirm) {
        if (isConfirm) {
            String accountId = ItvSession.getInstance().getSessionData().getAccountId();
            UserAccountObject user = ItvSession.getInstance().getUsers().getCurrentAccount(accountId);
            if (user.requiresPin()) {
                CustomGuidedStepFragment fragment;
                // Purchase-page items get their own PIN step holding the item; others get the
                // login PIN check with PPV-specific texts. Both receive this manager as their
                // OnPinConfirmationListener.
                if (ppvProgramInfo instanceof PurchasePageItem) {
                    PurchasePageItem item = (PurchasePageItem)ppvProgramInfo;
                    fragment = PurchasePagePinFragment.newInstance(user.getPIN(), item, this);
                } else {
                    fragment = CheckLoginPINFragment.newInstance(user.getPIN(), this);
                    ((CheckLoginPINFragment)fragment).setHelpTexts(R.string.ppv_pin_request,
                            R.string.ppv_pin_request_help, R.string.ppv_pin_request_error);
                }
                GuidedStepSupportFragment.add(fm, fragment);
                fragmentBackStackPinReq = fragment;

                // Once the PIN step is on screen, the confirmation fragment is removed at once,
                // but its back-stack entry stays; this is why the result callbacks pop twice.
                if (fragmentBackStackPpvConfirm != null) {
                    fm.beginTransaction().remove(fragmentBackStackPpvConfirm).commitNow();
                    fragmentBackStackPpvConfirm = null;
                }
            } else {
                // Without a PIN, the flag is cleared before the request, so handleBackKey does
                // nothing while the request runs.
                is_purchase_process_on = false;

                mPurchasePromise = ItvSession.getInstance().getPpvController().purchaseSinglePpv(ppvProgramInfo);
                callback = new Promise.UICallback<Ppv.PpvPurchaseTxnStatus>(reqOriginatedFragment) {
                    @Override
                    protected void onArrival(Ppv.PpvPurchaseTxnStatus status) {

                        is_purchase_process_on = false;
                        if (fragmentBackStackPinReq != null) {
                            mFm.beginTransaction().remove(fragmentBackStackPinReq).commitNow();
                            fragmentBackStackPinReq = null;
                            mFm.popBackStack();
                        }
                        // Pop Fragment
                        mFm.popBackStack();

                        String tag = reqOriginatedFragment.getTag();
                        if (null != tag) {
                            if (0 == tag.compareTo("EASFragment")) { // play the program after purchase
                                SingleActivity.startPlayback(reqOriginatedFragment.getActivity(), ppvProgramInfo, 0, PlayMode.LIVE);

                            } else if (0 == tag.compareTo("VideoDetailsFragment")) {  // UI came from video details, update by onResume
                                reqOriginatedFragment.onResume();
                            }
                        }
                        if (null != txListener) {
                            txListener.OnPpvPurchase(ppvProgramInfo, status);
                        }
                    }

                    @Override
                    protected void onError(Exception e) {
                        // This handler removes a PIN step without popping its entry and has no
                        // response-code case; it then pops once and reports an unknown error.
                        if (null != fragmentBackStackPinReq) {
                            mFm.beginTransaction().remove(fragmentBackStackPinReq).commitNow();
                            fragmentBackStackPinReq = null;
                        }
                        is_purchase_process_on = false;
                        mFm.popBackStack();

                        if (null != txListener) {
                            txListener.OnPpvPurchase(ppvProgramInfo, Ppv.PpvPurchaseTxnStatus.PPV_PURCHASE_TXN_UNKNOWN_ERROR);
                        }
                    }
                };
                mPurchasePromise.subscribe(callback);
            }
        } else {
            is_purchase_process_on = false;
            fm.popBackStack();
        }
    }

    /**
     * On yes, sends the cancel for the stored item; on no, ends the flow and pops the confirmation
     * entry.
     */
    public void updatePpvCancelConfirmation(FragmentManager fm, boolean isConfirm) {
        if (isConfirm) {
            mCancelPpvPromise = ItvSession.getInstance().getPpvController().cancelSinglePpvPurchase(ppvProgramInfo);
            callbackCancel = new Promise.UICallback<Boolean>(reqOriginatedFragment) {
                @Override
                protected void onArrival(Boolean status) {
                    // Pop Fragment
                    is_purchase_process_on = false;
                    mFm.popBackStack();
                    String tag = reqOriginatedFragment.getTag();
                    // The Boolean decides only the tag follow-up. The listener below gets the
                    // cancel-success code whenever the promise arrives, whatever its value, and
                    // gets the error code only from onError.
                    if ((true == status) && null != tag && 0 == tag.compareTo("EASFragment")) {
                        SingleActivity.startPlayback(reqOriginatedFragment.getActivity(), ppvProgramInfo, 0, PlayMode.LIVE);

                    } else if ((true == status) && null != tag && 0 == tag.compareTo("VideoDetailsFragment")) {  // UI came from video details, update by onResume.
                        reqOriginatedFragment.onResume();
                    }
                    if (null != txListener) {
                        txListener.OnPpvCancelPurchase(ppvProgramInfo, Ppv.PpvPurchaseTxnStatus.PPV_CANCEL_PURCHASE_TXN_SUCCESS);
                    }
                }

                @Override
                protected void onError(Exception e) {
                    is_purchase_process_on = false;
                    // Pop Fragment
                    mFm.popBackStack();

                    if (null != txListener) {
                        txListener.OnPpvCancelPurchase(ppvProgramInfo, Ppv.PpvPurchaseTxnStatus.PPV_CANCEL_PURCHASE_TXN_ERROR);
                    }
                }
            };
            mCancelPpvPromise.subscribe(callbackCancel);
        } else {
            is_purchase_process_on = false;
            fm.popBackStack();
        }
    }

    public boolean isPurchaseProcessInProgress() {
	    return is_purchase_process_on;
    }

    /**
     * Acts only while a flow is marked running and a fragment manager is known: it closes the
     * current guided-step sequence, pops one entry and clears the flag. With no active guided step
     * it still pops.
     */
    public void handleBackKey() {
        if (is_purchase_process_on) {
            if (null != mFm) {
                GuidedStepSupportFragment activeFragment = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(mFm);
                if (null != activeFragment) {
                    activeFragment.finishGuidedStepSupportFragments();
                }
                mFm.popBackStack();
                is_purchase_process_on = false;
            }
        }
    }

    /**
     * Only an EPG program on a PPV channel yields a nonzero start time and channel id; for
     * anything else the start stays 0 and the free-preview branch cannot be taken.
     */
    public void onPlaybackStarted(CommonInfo playbackViewItem) {
        Ppv.PpvItemStatus status = Ppv.PpvItemStatus.PPV_ITEM_NOT_A_PPV_ITEM;
        playbackViewItem = Ppv.getPpvItem(playbackViewItem);
        long freePreviewProgramStart = 0;
        int freePreviewProgramChId = 0;

        if (playbackViewItem instanceof EpgProgram) {
            EpgProgram pItem = (EpgProgram) playbackViewItem;
            if (pItem.getChannelType() == TvChannelUnit.ChannelType.PPV) {
                freePreviewProgramStart = pItem.getStartDateTime();
                freePreviewProgramChId = pItem.getChannelId();
                freePreviewChannel = pItem.getChannel();
            }
        }
        status = getPpvItemStatus(playbackViewItem);
        if ((Ppv.PpvItemStatus.PPV_ITEM_IN_FREE_PREVIEW == status) && freePreviewProgramStart > 0) {
            // here check the remaining free preview time. if there is any point in
            // starting the timer.
            int totalPreviewTimeSec = ItvSession.getInstance().getPpvController().getFreePreviewDuration(freePreviewProgramChId);
            // A start of 1,000,000 ms with a 120 s preview ends at 1,120,000 ms; at 1,125,000 ms
            // the sum is -5000, so no timer is armed and any earlier preview state is left as it
            // was.
            if ((freePreviewProgramStart + (totalPreviewTimeSec * 1000) - System.currentTimeMillis()) < 0) {
                return;
            }
            ppvFreePreviewProgramInfo = playbackViewItem;
            freePreviewProgramStartTime = freePreviewProgramStart;
            freePreviewChannelId = freePreviewProgramChId;

            // Arms the first check 5000 ms later; processFreePreviewMonitorTimer then re-posts
            // itself until the preview ends.
            ItvSession.getInstance().postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    processFreePreviewMonitorTimer();
                }
            }, FREE_PREVIEW_MONITOR_TIMER_INTERVAL);

        } else if (null != ppvFreePreviewProgramInfo) {
            // Any other playback drops the stored preview, so a pending check returns at its guard
            // and the loop stops.
            ppvFreePreviewProgramInfo = null;
            freePreviewProgramStartTime = 0;
            freePreviewChannelId = 0;
        }
    }

    /**
     * Clearing these fields stops the polling loop at its next tick.
     */
    public void onFinishPlayback(CommonInfo playbackViewItem) {
        ppvFreePreviewProgramInfo = null;
        freePreviewProgramStartTime = 0;
        freePreviewChannelId = 0;
    }



   /**
    * Runs on the UI thread every 5000 ms while a preview is stored, and the remainder is in
    * milliseconds. With a start of 1,000,000 ms, a 120 s preview and a current time of 1,118,000
    * ms, the result is 2000, so it re-posts. The next tick at 1,123,000 ms gives -3000 and ends
    * the preview.
    */
   public void processFreePreviewMonitorTimer() {
        if (ppvFreePreviewProgramInfo == null
                || freePreviewChannelId == 0
                || freePreviewProgramStartTime == 0) {
            return;
        }

        int totalPreviewTimeSec = ItvSession.getInstance().getPpvController().getFreePreviewDuration(freePreviewChannelId);
        long currTimeMilSec = System.currentTimeMillis();
        long remainingPrevTimeseconds = (freePreviewProgramStartTime + (totalPreviewTimeSec * 1000) - currTimeMilSec);
        if (remainingPrevTimeseconds > 0) {
            ItvSession.getInstance().postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    processFreePreviewMonitorTimer();
                }
            }, FREE_PREVIEW_MONITOR_TIMER_INTERVAL);
        } else {
            // After expiry, only live TV whose resolved item is an EPG program on the stored
            // preview channel is handed to switchChannel with the stored channel; a different
            // channel or non-live playback is left playing.
            if (singleActivity.hasPlayback()) {
                CommonInfo playback = singleActivity.getCurrentPlayback();
                if (FullScreenPlaybackInfo.isLiveTv(playback)) {
                    CommonInfo ppvItem = Ppv.getPpvItem(playback);
                    int activeChannelId = 0;
                    if (ppvItem instanceof EpgProgram) {
                        activeChannelId = ((EpgProgram) ppvItem).getChannelId();
                    }
                    // only switch away if the free preview channel is still playing
                    if ((activeChannelId != 0) && (freePreviewChannelId == activeChannelId)) {
                        singleActivity.switchChannel(freePreviewChannel);
                    }
                }
            }
            // Clearing here makes the guard stop any further ticks.
            ppvFreePreviewProgramInfo = null;
            freePreviewProgramStartTime = 0;
            freePreviewChannelId = 0;
        }
    }

    /**
     * Passes the command payload to the PPV controller and handles the Boolean result through a UI
     * callback bound to the full-screen info fragment.
     */
    public void processPpvResyncCommand(StbManager.ResyncCommand command) {

        mPpvResyncPromise = ItvSession.getInstance().getPpvController().processPpvResyncCommand(command.payLoad);
        ppvBoughtResyncCb = new Promise.UICallback<Boolean>(singleActivity.getFullScreenInfoFragment()) {
                @Override
                protected void onArrival(Boolean status) {
                    if (status == true) {
                        ItvLog.d(TAG, "PPV Live: MSCS PPV Resync success" +
                                "\n");
                        PlaybackFragment playbackFragment = singleActivity.getPlaybackFragment();

                        // Playback is resumed only when the playback fragment is live TV, inactive
                        // and has no current item. The selected movie then plays only if it is now
                        // purchased, in front or in the background depending on isPlaybackToFront.
                        if (null != playbackFragment && playbackFragment.isLiveTv()) {
                            if (!playbackFragment.isActive()) {
                                if (null == playbackFragment.getCurrentPlayback()) {
                                    CommonInfo playbackAssetToContinue = ItvFusionApp.getInstance().getSelectedMovie();
                                    Ppv.PpvItemStatus ppvItemStatus = getPpvItemStatus(playbackAssetToContinue);
                                    ItvLog.i(TAG, "PPV Live: Tune to video after ppv resync. Event name is : " + ((null != playbackAssetToContinue) ? playbackAssetToContinue.getTitle() : "No Title"));
                                    if (ppvItemStatus == Ppv.PpvItemStatus.PPV_ITEM_PURCHASED) {
                                        if (singleActivity.isPlaybackToFront()) {
                                            SingleActivity.startPlayback(singleActivity, playbackAssetToContinue, 0, PlayMode.LIVE);
                                        } else {
                                            singleActivity.playCurrentPlaybackInBackground(true);
                                            singleActivity.getFullScreenInfoFragment().playChannel(playbackAssetToContinue);
                                        }
                                    }
                                } else {
                                    ItvLog.d(TAG, "PPV Live: MSCS PPV Resync : No playback is required" +
                                            "\n");

                                }
                            }
                        }
                        // PPV rows on home are invalidated after every successful resync, whether
                        // or not playback resumed.
                        singleActivity.getHomeFragment().invalidatePpvStripes();

                    } else {
                        ItvLog.i(TAG, "PPV Live: MSCS PPV Resync failed" + "\n");
                    }
                }

                @Override
                protected void onError(Exception e) {
                    // An exception is only logged; no UI state changes.
                    ItvLog.d(TAG, "PpvResync exception :", e);
                }
            };
        mPpvResyncPromise.subscribe(ppvBoughtResyncCb);
    }
    
}
