/*
 * Shows a full-screen purchase page for one PurchasePageItem inside a leanback browse host. It
 * reuses the error fragment's logo view as a full-screen background image and its button as the
 * single action. Once the session's managers arrive through the home promise, the fragment picks
 * whether the button starts a pay-per-view purchase or goes back, loads a background image matched
 * to the window's orientation, and shows a message when a purchase is required but not allowed.
 * Pending promises are routed through hope() into a holder created in onCreate.
 */
package com.vallenex.itvfusion.tv.yourtv.purchase.page.fullscreen;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.app.ErrorSupportFragment;

import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.PurchasePageItem;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.ppv.Ppv;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.ppv.PpvUiMgr;
import com.vallenex.itvfusion.tv.yourtv.purchase.page.utils.PurchaseCommon;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;

public class FullscreenPurchasePageFragment extends ErrorSupportFragment implements Promise.Hopeful, BrowseSupportFragment.MainFragmentAdapterProvider, PpvUiMgr.PpvTxStatusListener {

    private static final String TAG = FullscreenPurchasePageFragment.class.getSimpleName();
    /**
     * Action codes chosen by initActionButton and read by the click listener when the button is
     * pressed.
     */
    private static final int ACTION_PURCHASE = 1;
    private static final int ACTION_BACK = 2;
    private PurchasePageItem mPurchaseItem;
    private Promise.Holder mHopes = null;
    private BrowseSupportFragment.MainFragmentAdapter<FullscreenPurchasePageFragment> mMainFragmentAdapter;
    /**
     * Null until the home promise arrives; initActionButton, getButtonText,
     * setErrorMessageVisibility and downloadBackgroundImage all dereference it, so they must run
     * only after that.
     */
    private ManagerHolder mManagers;
    private PurchaseCommon mCommon;
    private int mAction;
    private TextView errorView;

    private ImageView mBackgroundView;
    private Button mButton;

    public static FullscreenPurchasePageFragment newInstance(PurchasePageItem purchaseItem) {
        FullscreenPurchasePageFragment instance = new FullscreenPurchasePageFragment();
        // The item is kept in a field only; the Bundle set below stays empty.
        instance.mPurchaseItem = purchaseItem;

        Bundle args = new Bundle();
        instance.setArguments(args);
        return instance;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHopes = new Promise.Holder(Promise.Fragile.from(this));
        mCommon = new PurchaseCommon();

        // Hides the browse title and tells the host the main view exists; the host is null when no
        // browse fragment has attached this adapter.
        BrowseSupportFragment.FragmentHost host = getMainFragmentAdapter().getFragmentHost();
        if (host != null) {
            host.showTitleView(false);
            host.notifyViewCreated(getMainFragmentAdapter());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        // The parent's error layout supplies the button and logo views that this page repurposes.
        FrameLayout rootLayout = (FrameLayout) super.onCreateView(layoutInflater, viewGroup, bundle);
        mButton = (Button) rootLayout.findViewById(R.id.button);

        ImageView logoImage = (ImageView) rootLayout.findViewById(R.id.logo);
        mBackgroundView = modifyLogoToBackgroundImageView(logoImage);

        // Inflating with a non-null root attaches the error layout to rootLayout and returns
        // rootLayout itself, so the returned view still holds the button and background.
        FrameLayout errorLayout = (FrameLayout) layoutInflater.inflate(R.layout.fullscreen_purchase_page_error, rootLayout);
        errorView = (TextView)errorLayout.findViewById(R.id.details_error_message);

        int topMargin = getResources().getDimensionPixelSize(R.dimen.fs_purchase_button_top_margin);
        setTopMargin(mButton, topMargin);

        //  remove default title placeholder
        setImageDrawable(null);
        setBadgeDrawable(null);
        showTitle(false);

        return errorLayout;
    }

    //  modify the default error view layout to use it like a background image view (full screen view)
    private ImageView modifyLogoToBackgroundImageView(ImageView logoView) {
        // Modifies the logo view in place; the returned view is the same object.
        ImageView backgroundView = logoView;
        backgroundView.setBackgroundColor(Color.BLACK);
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        //  set full screen layout
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) backgroundView.getLayoutParams();
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        params.setMargins(0, 0, 0, 0);
        params.setMarginEnd(0);
        params.gravity = Gravity.NO_GRAVITY;
        backgroundView.setLayoutParams(params);

        return backgroundView;
    }

    private void initActionButton() {
        // Text is computed with the same condition that sets mAction below, so the label and the
        // action always agree.
        final String buttonText = getButtonText();
        mAction = ACTION_BACK;

        if (TvUtils.isPurchaseRequired(mPurchaseItem) && mManagers.edge.isPurchaseAllowed()) {
            mAction = ACTION_PURCHASE;
        }
        setButtonText(buttonText);

        setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mAction is read at click time, not captured when the listener is set.
                switch (mAction) {
                    case ACTION_PURCHASE:
                        ItvLog.d(TAG, "Purchase click");
                        // The fragment implements PpvTxStatusListener, so the purchase outcome
                        // comes back through OnPpvPurchase below.
                        PpvUiMgr.getInstance().startPurchaseProcess(getActivity().getSupportFragmentManager(),
                                FullscreenPurchasePageFragment.this, mPurchaseItem, FullscreenPurchasePageFragment.this);
                        break;

                    case ACTION_BACK:
                        // The activity can be gone by the time the click is handled.
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ItvSession.getInstance().home().subscribe(new Promise.UICallback<ManagerHolder>(this) {
            @Override
            protected void onArrival(ManagerHolder mgrs) {
                // Managers are stored first because every following call reads mManagers.
                mManagers = mgrs;
                initActionButton();
                downloadBackgroundImage();
                setErrorMessageVisibility(mPurchaseItem, true);

                // When the not-available message is showing, the button is removed so only the
                // message remains.
                if (errorView.getVisibility() == View.VISIBLE) {
                    mButton.setVisibility(View.GONE);
                    mButton.requestFocus();
                }
            }

            @Override
            protected void onError(Exception e) {
                // Without managers no purchase state is known, so the page falls back to the
                // default background.
                setDefaultBackground(false);
            }
        });
    }

    private void downloadBackgroundImage() {
        //  set default background
        setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        // An id of -1 stops here and the page keeps the black background.
        if (mPurchaseItem.getBackgroundImageId() == -1) {
            ItvLog.d(TAG, "Set default background image: no given image id.");
            return;
        }

        Promise.UICallback<ImagePromise.Result> callback = new Promise.UICallback<ImagePromise.Result>(this) {
            @Override
            protected void onArrival(ImagePromise.Result result) {
                mBackgroundView.setVisibility(View.VISIBLE);
                // A ready drawable is preferred; otherwise the raw bitmap is used.
                if (result.drawable != null) {
                    mBackgroundView.setImageDrawable(result.drawable);
                } else {
                    mBackgroundView.setImageBitmap(result.bitmap);
                }
            }

            @Override
            protected void onError(Exception e) {
                setDefaultBackground(false);
                ItvLog.d(TAG, "Background image: downloaded failed :" + e);
            }
        };

        Size size = mCommon.getWindowSize(getActivity());
        // A 1080x1920 window (width less than height) picks the vertical image; 1920x1080, or a
        // square window, picks the horizontal one.
        long imageId = (size.getWidth() < size.getHeight()) ? mPurchaseItem.getFullscreenVerticalImageId() : mPurchaseItem.getFullscreenHorizontalImageId();
        mCommon.downloadImage(mManagers.edge, imageId, size, callback);
    }

    @Override
    public String getButtonText() {
        // Example: purchase required and allowed with item text "Rent" gives "RENT"; with null
        // item text the buy_now string is used; in all other cases the back string, each
        // uppercased.
        String buyButtonText = getString(R.string.back);

        if (TvUtils.isPurchaseRequired(mPurchaseItem) && mManagers.edge.isPurchaseAllowed()) {
            buyButtonText = mPurchaseItem.getButtonText();
            if (buyButtonText == null) {
                buyButtonText = getString(R.string.buy_now);
            }
        }
        return buyButtonText.toUpperCase();
    }

    private static void setTopMargin(View view, int topMargin) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.topMargin = topMargin;
        view.setLayoutParams(lp);
    }

    public void setErrorMessageVisibility(PurchasePageItem pur, boolean isVisible){
        String errorMessage = null;
       // If purchase is required but not allowed the message is set; otherwise an already shown
       // message is left untouched, and a hidden one stays hidden because a null message is passed
       // on.
       if(TvUtils.isPurchaseRequired(pur) && !mManagers.edge.isPurchaseAllowed()){
           errorMessage = getString(R.string.fire_tv_purchase_not_available_error);
       }else {
          if(errorView.getVisibility() != View.GONE){
              return;
          }
       }
        showPurchaseErrorMessage(errorMessage, isVisible);
    }

    private void showPurchaseErrorMessage(String message, boolean isVisible){
        // A null or empty message, or isVisible false, hides the view instead.
        if(isVisible && !TextUtils.isEmpty(message)){
            errorView.setText(message);
            errorView.setVisibility(View.VISIBLE);
        }
        else{
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public BrowseSupportFragment.MainFragmentAdapter<FullscreenPurchasePageFragment> getMainFragmentAdapter() {
        // Created lazily on first call, which can be from onCreate, and then reused.
        if(mMainFragmentAdapter == null)
            mMainFragmentAdapter = new BrowseSupportFragment.MainFragmentAdapter<>(this);
        return mMainFragmentAdapter;
    }


    @Override
    public <T, P extends Promise<T>> P hope(P promise) {
        return mHopes.hold(promise);
    }

    @Override
    public void OnPpvPurchase(CommonInfo commonInfo, Ppv.PpvPurchaseTxnStatus ppvPurchaseTxnStatus) {
        // The transaction status is handed to PpvUiMgr to show its result screen.
        PpvUiMgr.getInstance().showPurchaseResultFragment(ppvPurchaseTxnStatus);

    }

    @Override
    public void OnPpvCancelPurchase(CommonInfo commonInfo, Ppv.PpvPurchaseTxnStatus ppvPurchaseTxnStatus) {

    }

}
