/*
 * Shows a horizontal row of account cards on TV and turns a chosen card into a login. On create it
 * builds the list from the session's users, or from a "user_accounts" JSON argument, and appends
 * an add-user entry while there is room. It then picks the last logged-in account and, on start,
 * either logs in at once or asks the server for the accounts again. The request runs behind a
 * loading fragment. A click may route through a PIN check or a user wizard before login() hands
 * login data to SingleActivity and resolves its select-account promise. Resync commands and
 * connectivity changes schedule a fresh account request through posted runnables that onStop
 * cancels.
 */
package com.vallenex.itvfusion.tv.yourtv.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.BrandedSupportFragment;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;

import com.vallenex.android.ConnectionListener;
import com.vallenex.android.ItvList;
import com.vallenex.android.ItvSession;
import com.vallenex.android.analytics.AnalyticsEventListenerImpl;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.UserAccountFullInfo;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.backoffice.UsersDataManager;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.interfaces.OnResyncCommandReceivedListener;
import com.vallenex.android.multiscreen.StbManager;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.SharedUtils;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.itvfusion.tv.yourtv.AndroidTvApp;
import com.vallenex.itvfusion.tv.yourtv.CheckLoginPINFragment;
import com.vallenex.itvfusion.tv.yourtv.CustomObjectAdapter;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;
import com.vallenex.itvfusion.tv.yourtv.login.user.AddUserErrorFragment;
import com.vallenex.itvfusion.tv.yourtv.login.user.LoginCheckMasterPINFragment;
import com.vallenex.itvfusion.tv.yourtv.login.user.OnAccountSelectedListener;
import com.vallenex.itvfusion.tv.yourtv.login.user.OnWizardFinishListener;
import com.vallenex.itvfusion.tv.yourtv.settings.ProfileSettingsFragment;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;
import com.vallenex.itvfusion.tv.yourtv.widget.BadgeTitleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as the callback for several flows: a confirmed PIN arrives as onSuccess, a finished user
 * wizard as onFinish, card clicks as onAccountClicked, and StbManager and connectivity events as
 * onResyncCommandReceived and onConnectionChanged.
 */
public class AccountListFragment extends BrandedSupportFragment implements OnPinConfirmationListener, OnWizardFinishListener,
        OnAccountSelectedListener, OnResyncCommandReceivedListener, ConnectionListener {

    /**
     * When true, only the first onStart requests accounts without forcing; the flag is then
     * cleared so later starts force the request.
     */
    public static final String KEY_DO_NOT_FORCE_REQUEST_ACCOUNT = "initiallyDoNotForceRequestAccount";
    /**
     * When true, onStart never calls autoLogin, even with internet.
     */
    public static final String KEY_SKIP_AUTOLOGIN_ON_START = "skipAutologinOnStart";

    private static final String TAG = "AccountListFragment";
    private static final String ACCOUNT_LOADING_TAG = TAG + "Loading";
    /**
     * Caps the row width at six cards and decides the add-user entry, which is appended only while
     * there are one to five real accounts.
     */
    private final static int MAX_USERS_COUNT = 6;
    /**
     * Static, so it survives fragment recreation in the same process; only the first start found
     * offline waits for connectivity.
     */
    private static boolean isInitialAppStart = true;

    private Presenter.ViewHolder viewHolder;
    private TextView deviceId;
    private ItvSession session;
    private FrameLayout accountsView;
    private CustomObjectAdapter mCustomAccountAdapter;
    private AccountListRowPresenter accountRowPresenter;

    /**
     * The list shown in the row; index 0 is treated as the main account, and the last entry may be
     * the add-user placeholder with an empty account id.
     */
    private List<UserAccountObject> mAccounts;
    /**
     * Set after an account is added; the next login() calls wipeAccounts on the session's users
     * once, then clears it.
     */
    private boolean wipeAccounts;
    private boolean initiallyDoNotForceRequestAccount;
    private boolean skipAutologinOnStart;
    /**
     * Passed to requestAccounts; autoLogin resets it to false as soon as a request has been
     * issued.
     */
    private boolean mForceRequestAccounts;
    private boolean subAccountsEnabled;
    private boolean autoProvisionWithAccountId;
    /**
     * Resource flag; when true, clicking an account that requires login skips the PIN check.
     */
    private boolean disableRequiresPin;
    /**
     * True only while the first offline start waits for the network; onConnectionChanged auto-logs
     * in only while it is set.
     */
    private boolean autoLoginOnInternet = false;

    /**
     * The selected account; getLoginData, checkPin, the editors and the select-account promise all
     * read it.
     */
    private UserAccountObject currentUser;
    /**
     * A pending resync command; login() forwards it to the activity once, and both outcomes of the
     * account request clear it.
     */
    private StbManager.ResyncCommand mResyncCommand;

    private ConstraintLayout parentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments may be absent, so both argument flags default to false.
        initiallyDoNotForceRequestAccount = getArguments() != null && getArguments().getBoolean(KEY_DO_NOT_FORCE_REQUEST_ACCOUNT);
        skipAutologinOnStart = getArguments() != null && getArguments().getBoolean(KEY_SKIP_AUTOLOGIN_ON_START);
        session = ItvSession.getInstance();
        subAccountsEnabled = getResources().getBoolean(R.bool.support_subaccounts);
        autoProvisionWithAccountId = getResources().getBoolean(R.bool.auto_provision_with_account_id);
        disableRequiresPin = getResources().getBoolean(R.bool.disable_requires_pin_on_sub_account_selection);
        // mAccounts must exist before onCreateView, because getLayoutParams sizes the row from
        // mAccounts.size().
        updateAccount(getAccounts());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = (ConstraintLayout) inflater.inflate(R.layout.account_selection_layout, container, false);
        deviceId = parentView.findViewById(R.id.deviceId);
        deviceId.setVisibility(View.VISIBLE);
        // The title view has to be installed before getTitleView is used; the cast relies on the
        // layout supplying a BadgeTitleView.
        installTitleView(inflater, parentView, savedInstanceState);
        final BadgeTitleView titleView = (BadgeTitleView) getTitleView();
        titleView.showTitle(true);
        setTitle(getString(R.string.account_selection_fragment_title));
        setBadgeDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.login_logo, null));
        setupAccountView();
        Button settings = parentView.findViewById(R.id.button_settings);
        Activity context = getActivity();
        // The settings button keeps its layout visibility unless the platform can open WiFi
        // settings.
        if (TvUtils.canOpenWiFiSettings(context)) {
            settings.setVisibility(View.VISIBLE);
            settings.setOnClickListener(view -> TvUtils.openWiFiSettings(context));

        }
        return parentView;
    }

    private void updateDeviceId() {
        final SessionDataManager sessionData = session.getSessionData();
        // Runs from the account-request callback, so it checks isAdded because getString needs an
        // attached fragment.
        if (sessionData != null && isAdded()) {
            final String id = getString(R.string.login_device_id) + " " + sessionData.getDeviceId();
            deviceId.setText(id);
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes false because only currentUser is chosen here; the row selection moves later,
        // once the server reply rebinds the adapter.
        selectLastLoggedUser(false);
        AnalyticsEventListenerImpl.screenPresented("Login");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Forcing is the default; the do-not-force argument applies to the first start only.
        mForceRequestAccounts = true;
        if (initiallyDoNotForceRequestAccount) {
            initiallyDoNotForceRequestAccount = false;
            mForceRequestAccounts = false;
        }
        // Online, it auto-logs in unless that is skipped. Offline, only the process's first start
        // shows loading and waits up to 8000 ms for onConnectionChanged; later offline starts do
        // nothing.
        if (SharedUtils.isConnectedToInternet(AndroidTvApp.getInstance())) {
            if (!skipAutologinOnStart) autoLogin();
        } else if (isInitialAppStart) {
            isInitialAppStart = false;
            autoLoginOnInternet = true;
            showLoadingFragment();
            getView().postDelayed(cancelWaitInternetRunnable, 8000);
        }
    }

    @Override
    public void onStop() {
        // Clearing the wait flag and removing both runnables keeps a stopped fragment from
        // starting an account request or touching the loading fragment.
        autoLoginOnInternet = false;
        getView().removeCallbacks(mAutoLoginForceRequestAccountsRunnable);
        getView().removeCallbacks(cancelWaitInternetRunnable);
        try {
            // Any InstantiationException from getInstance is ignored so that super.onStop() is
            // still reached.
            StbManager.getInstance().removeOnResyncCommandReceivedListener();
        } catch (java.lang.InstantiationException ignore) {
        }
        super.onStop();
    }

    /**
     * Drives the row presenter by hand: it creates a view holder, binds a ListRow with no header,
     * fills the adapter from mAccounts and adds the row view to the container.
     */
    private void setupAccountView() {
        accountsView = parentView.findViewById(R.id.accounts_view);
        accountsView.setLayoutParams(getLayoutParams(parentView));
        accountRowPresenter = new AccountListRowPresenter(FocusHighlight.ZOOM_FACTOR_SMALL, false);
        accountRowPresenter.setShadowEnabled(false);
        accountRowPresenter.setSelectEffectEnabled(true);
        viewHolder = accountRowPresenter.onCreateViewHolder(accountsView);
        mCustomAccountAdapter = new CustomObjectAdapter(new AccountPresenter(getActivity(), this));
        ListRow accountListRow = new ListRow(null, mCustomAccountAdapter);
        accountRowPresenter.onBindViewHolder(viewHolder, accountListRow);
        mCustomAccountAdapter.replaceAll(mAccounts);
        accountsView.addView(viewHolder.view);
    }

    private ConstraintLayout.LayoutParams getLayoutParams(final ConstraintLayout parentView) {
        final int itemSpacing = (int) getResources().getDimension(R.dimen.lb_browse_item_horizontal_spacing);
        final int accountCardWidth = (int) getResources().getDimension(R.dimen.account_card_width);
        final int rowPadding = (int) getResources().getDimension(R.dimen.grid_browse_padding_start);
        // The entry count is clamped to MAX_USERS_COUNT, so the row never grows wider than six
        // cards.
        int size = mAccounts.size() > MAX_USERS_COUNT ? MAX_USERS_COUNT : mAccounts.size();
        // One spacing more than there are cards, plus padding on both sides. For example, with 3
        // entries, card width 200, spacing 10 and padding 50: 3*200 + 4*10 + 2*50 = 740.
        int accountsWidth = accountCardWidth * size + itemSpacing * (size + 1) + rowPadding * 2;
        ConstraintLayout.LayoutParams llp = new ConstraintLayout.LayoutParams(accountsWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These four constraints center the row horizontally between the title view and the device
        // id text.
        llp.bottomToTop = deviceId.getId();
        llp.topToBottom = getTitleView().getId();
        llp.startToStart = parentView.getId();
        llp.endToEnd = parentView.getId();
        return llp;
    }

    private void login() {
        // Once the state is saved, a late click or callback does nothing, so no activity
        // transition starts.
        if (isStateSaved()) return;
        // Login ends any wait for internet and removes the loading overlay.
        autoLoginOnInternet = false;
        hideLoadingFragment();
        if (wipeAccounts) {
            session.getUsers().wipeAccounts();
            wipeAccounts = false;
        }
        if (getActivity() != null) {
            SingleActivity activity = (SingleActivity) getActivity();
            activity.setAccountSelected(true);
            activity.login(getLoginData());
            // The promise is resolved only after activity.login has been given the data for
            // currentUser.
            activity.getSelectAccountPromise().resolve(Promise.forValue(currentUser));
            // A resync that arrived while the user was choosing goes to the activity after login,
            // and only once.
            if (mResyncCommand != null) {
                activity.onResyncCommandReceived(mResyncCommand);
                mResyncCommand = null;
            }
        }
    }

    /**
     * The session's users come first. Otherwise it parses the "user_accounts" argument; a
     * JSONException is logged and null is returned.
     */
    private List<UserAccountObject> getAccounts() {
        List<UserAccountObject> accounts = session.getUsers().getAccounts();
        if (accounts == null) {
            try {
                final String userAccounts = getArguments().getString("user_accounts", null);
                accounts = UserAccountObject.parseFromJSONArray(new JSONArray(userAccounts), true);
            } catch (JSONException e) {
                ItvLog.e(TAG, e.toString());
            }
        }
        return accounts;
    }

    /**
     * Picks currentUser. An account already selected in this fragment wins over the
     * "lastSuccessfulLogin" argument, which is used only when the users report accounts available.
     * The choice is matched by account id in mAccounts, and the first entry is the fallback when
     * nothing was selected before. With setInAdapter true it also moves the row selection.
     */
    private void selectLastLoggedUser(boolean setInAdapter) {
        String lastUserAccountId = getArguments().getString("lastSuccessfulLogin", null);
        UserAccountObject user = null;
        UsersDataManager users = session.getUsers();
        if (lastUserAccountId != null && users.areAccountsAvailable()) {
            user = users.getCurrentAccount(lastUserAccountId);
        }
        if (currentUser != null) {
            user = currentUser;
        }
        if (user != null && mAccounts != null) {
            for (int i = 0; i < mAccounts.size(); i++) {
                if (mAccounts.get(i).getAccountId().equals(user.getAccountId())) {
                    // The index is clamped to the adapter size; for example, a match at i = 4 with
                    // 3 adapter items uses index 2 for both the selection and currentUser.
                    int index = i > mCustomAccountAdapter.size() - 1 ? mCustomAccountAdapter.size() - 1 : i;
                    if (setInAdapter) {
                        selectAccountIndex(index);
                    }
                    currentUser = mAccounts.get(index);
                    break;
                }
            }
        }
        if (currentUser == null) {
            if (setInAdapter) {
                selectAccountIndex(0);
            }
            // Reached when no previous selection exists and no match was found; the first entry,
            // normally the main account, becomes current.
            currentUser = mAccounts.get(0);
        }
    }

    private ItvSession.LoginData getLoginData() {
        Bundle arguments = getArguments();
        // Server, device name and remember-me come from arguments and the credentials from
        // currentUser; the username type is always ACCOUNT_ID.
        return new ItvSession.LoginData(arguments.getString("server_url"), currentUser.getAccountId(), currentUser.getPassword(),
                arguments.getString("device_name"), SessionDataManager.UsernameType.ACCOUNT_ID, arguments.getBoolean("remember_me"), autoProvisionWithAccountId, subAccountsEnabled);
    }

    private boolean shouldAutoLogin(Bundle arguments) {
        final boolean isAutoLogin = arguments.getBoolean("auto_login");
        // Both the "auto_login" argument and a selected user are required.
        return currentUser != null && isAutoLogin;
    }

    /**
     * Two paths. With auto-login, login is posted to the view so it runs after the current frame.
     * Otherwise the accounts are requested again, using the address rebuilt by makeAddress and the
     * id of the first stored account instead of currentUser's.
     */
    private void autoLogin() {
        autoLoginOnInternet = false;
        if (currentUser == null) {
            return;
        }
        if (shouldAutoLogin(getArguments())) {
            getView().post(this::login);
        } else {
            ItvSession.LoginData loginData = getLoginData();
            loginData = new ItvSession.LoginData(ItvEdgeManager.makeAddress(loginData.address, loginData.port, loginData.https), getAccounts().get(0).getAccountId(),
                    loginData.password, loginData.device, loginData.type, loginData.remember, loginData.autoProvision, loginData.subAccountsEnabled);
            showLoadingFragment();
            session.requestAccounts(loginData, mForceRequestAccounts)
                    .subscribe(new Promise.UICallback<Pair<ItvSession.LoginData, List<UserAccountObject>>>(this) {
                        @Override
                        protected void onArrival(Pair<ItvSession.LoginData, List<UserAccountObject>> data) {
                            mResyncCommand = null;
                            hideLoadingFragment();
                            // The reply replaces the list; the row is then resized, rebound and
                            // reselected in that order, so the selection index refers to the new
                            // adapter contents.
                            updateAccount(data.second);
                            accountsView.setLayoutParams(getLayoutParams(parentView));
                            mCustomAccountAdapter.replaceAll(mAccounts);
                            selectLastLoggedUser(true);
                            // Logs in directly only when the list holds exactly one entry;
                            // otherwise it listens for resync commands while the user chooses.
                            loginSingleUser();
                            updateDeviceId();
                        }

                        @Override
                        protected void onError(Exception e) {
                            mResyncCommand = null;
                            hideLoadingFragment();
                            FragmentActivity context = getActivity();
                            // With no accounts at all, the select-account promise is rejected and
                            // the activity restarts with an error. With accounts, SingleActivity
                            // shows the no-internet screen when offline, and any other case gets
                            // the error fragment.
                            if (getAccounts() == null || getAccounts().size() == 0) {
                                if (context instanceof SingleActivity) {
                                    final SingleActivity singleActivity = (SingleActivity) context;
                                    singleActivity.getSelectAccountPromise().resolve(Promise.forError(e));
                                    singleActivity.restartActivity(R.string.error_accounts_load);
                                }
                            } else if (context instanceof SingleActivity) {
                                if (!SharedUtils.isConnectedToInternet(context)) {
                                    ((SingleActivity) context).showNoInternetErrorFragment(NoInternetErrorFragment.NoInternetCase.AUTOLOGIN);
                                } else {
                                    showError(R.string.error_accounts_load);
                                }
                            } else {
                                showError(R.string.error_accounts_load);
                            }
                        }
                    });
            // Reset right after the request is issued, so later refreshes do not force unless the
            // resync runnable sets the flag again.
            mForceRequestAccounts = false;
        }
    }

    @Override
    public void onSuccess() {
        login();
    }

    private void loginSingleUser() {
        if (mAccounts != null && mAccounts.size() == 1) {
            login();
        } else {
            subscribeForResync();
        }
    }

    private void checkPin() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // Skips adding when a CheckLoginPINFragment is already the current guided step, so
        // repeated clicks do not stack PIN dialogs.
        if (!(GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(fm) instanceof CheckLoginPINFragment)) {
            GuidedStepSupportFragment.add(fm, CheckLoginPINFragment.newInstance(currentUser.getPIN(), this));
        }
    }

    private void updateAccount(List<UserAccountObject> accounts) {
        List<UserAccountObject> previousAccounts = mAccounts;

        // Works on a copy, so appending the placeholder never changes the caller's list.
        mAccounts = accounts != null ? new ArrayList<>(accounts) : new ArrayList<>();
        // For example, 3 accounts become 4 entries, 6 accounts stay 6 with no button, and an empty
        // list stays empty.
        if (mAccounts.size() < MAX_USERS_COUNT && mAccounts.size() > 0) {
            mAccounts.add(getAddUserButton());
        }
        selectFistItemOnDeletion(previousAccounts, mAccounts);
    }

    private void selectFistItemOnDeletion(List<UserAccountObject> previousAccounts, List<UserAccountObject> newAccounts) {
        // If the list shrank, the first card is selected; for example, going from 4 to 3 entries
        // selects index 0. In onCreate, previousAccounts is null, so this is skipped before the
        // presenter exists.
        if (previousAccounts != null && newAccounts != null && previousAccounts.size() > 0 && newAccounts.size() > 0 && previousAccounts.size() > newAccounts.size()) {
            selectAccountIndex(0);
        }
    }

    private void selectAccountIndex(int index) {
        ItvLog.d(TAG, "selectAccountIndex(): " + index);
        // Runs the leanback select-item task on the row view holder that the presenter created in
        // setupAccountView.
        new ListRowPresenter.SelectItemViewHolderTask(index).run(accountRowPresenter.getCreatedRowViewHolder());
    }

    /**
     * Only the name is set; other methods recognise this placeholder by its empty account id.
     */
    private UserAccountObject getAddUserButton() {
        final UserAccountObject addUser = new UserAccountObject();
        addUser.setName(getString(R.string.add_user));
        return addUser;
    }

    private void showUserCreationWizard() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        GuidedStepSupportFragment.add(fm,
                LoginCheckMasterPINFragment.newInstance(mAccounts.get(0).getPIN(), null, this, mAccounts, getInitialDefaultUser()));
    }

    private UserAccountObject getInitialDefaultUser() {
        if (mAccounts != null && mAccounts.size() > 0) {
            // Returns a copy of the main account, made with the flag true, as the new user's
            // defaults, or null when there are no accounts.
            return new UserAccountObject(mAccounts.get(0), true);
        } else {
            return null;
        }
    }

    @Override
    public void onFinish(UserAccountObject addedUser) {
        showLoadingFragment();
        // The new account is created with the main account's PIN; the result is both shown and
        // saved.
        session.getEdgeManager().addAccountPromise(addedUser, mAccounts.get(0).getPIN())
                .subscribe(new Promise.UICallback<UserAccountFullInfo>(getActivity()) {
                    @Override
                    protected void onArrival(UserAccountFullInfo info) {
                        // Rebuilds the list, strips the placeholder, appends the new user and may
                        // re-append the placeholder, then rebinds the row.
                        addNewAccountToList(info);
                        accountsView.setLayoutParams(getLayoutParams(parentView));
                        mCustomAccountAdapter.replaceAll(mAccounts);
                        final int newUserPosition;
                        if (TextUtils.isEmpty(mAccounts.get(mAccounts.size() - 1).getAccountId())) {
                            // For example, 3 real accounts plus the new one give 4 plus the
                            // placeholder, so the new user sits at index 3. With 5 plus the new
                            // one there are 6 and no button, so it sits at index 5.
                            newUserPosition = mAccounts.size() - 2; // last item is the add user button
                        } else {
                            newUserPosition = mAccounts.size() - 1;
                        }
                        currentUser = mAccounts.get(newUserPosition);
                        // Posted, so the selection runs after the rebound row has been laid out.
                        accountsView.post(() -> selectAccountIndex(newUserPosition));
                        // The stored accounts are wiped at the next login.
                        wipeAccounts = true;
                        try {
                            final JSONArray accounts;
                            // The placeholder is left out of the saved JSON, so the getAccounts
                            // fallback parses only real accounts.
                            if (TextUtils.isEmpty(mAccounts.get(mAccounts.size() - 1).getAccountId())) {
                                accounts = ItvList.toJSONArray(mAccounts.subList(0, mAccounts.size() - 1));
                            } else {
                                accounts = ItvList.toJSONArray(mAccounts);
                            }
                            Bundle arguments = getArguments();
                            arguments.putString("user_accounts", accounts.toString());
                            setArguments(arguments);
                        } catch (JSONException ignored) {
                        }
                        // The session's own list also gets the new account, so getAccounts returns
                        // it without the JSON fallback.
                        session.getUsers().getAccounts().add(info);
                        hideLoadingFragment();
                    }

                    @Override
                    protected void onError(Exception e) {
                        hideLoadingFragment();
                        showError(R.string.error_account_create);
                    }
                });
    }

    @Override
    public boolean shouldShowRatingsScreens() {
        // Resource flag that the add-user wizard reads to decide whether to show ratings screens.
        return getResources().getBoolean(R.bool.show_ratings_in_add_user_flow);
    }

    private void subscribeForResync() {
        ItvLog.d(TAG, "subscribeForResync");
        ItvSession itvSession = ItvSession.getInstance();
        SessionDataManager sessionData = itvSession.getSessionData();
        ItvEdgeManager edgeManager = ItvSession.getInstance().getEdgeManager();
        // It only subscribes when session data exists and hasMSCS() is true; otherwise no resync
        // or EAS listener is set.
        if (sessionData == null || !sessionData.hasMSCS()) {
            return;
        }
        try {
            // Ensures the StbManager before getInstance; an InstantiationException leaves the
            // listeners unset, without an error.
            SingleActivity.ensureStbManager(getActivity(), sessionData, edgeManager);
            StbManager manager = StbManager.getInstance();
            manager.setOnResyncCommandReceivedListener(this);
            manager.setOnEASCommandReceivedListener(itvSession.getEasController());
            ItvLog.d(TAG, "subscribeForResync success");
        } catch (java.lang.InstantiationException ignore) {
        }
    }

    @Override
    public void onAccountClicked(UserAccountObject user, boolean inSettingsEditMode) {
        currentUser = user;
        // A card with an empty account id is the add-user placeholder.
        if (TextUtils.isEmpty(currentUser.getAccountId())) {
            showUserCreationWizard();
        } else if (inSettingsEditMode) {
            // indexOf finds the card's position, and position 0 is the main account, which has its
            // own edit flow.
            if (mAccounts.indexOf(currentUser) == 0) {
                editMainAccount();
            } else {
                editSubAccount();
            }
        } else if (currentUser.isLoginRequired() && !disableRequiresPin) {
            checkPin();
        } else {
            login();
        }
    }

    /**
     * Keeps only entries with an account id before appending the new user, so updateAccount can
     * put the placeholder back at the end.
     */
    private void addNewAccountToList(UserAccountObject user) {
        List<UserAccountObject> newAccounts = new ArrayList<>();
        for (UserAccountObject account : mAccounts) {
            if (!TextUtils.isEmpty(account.getAccountId())) {
                newAccounts.add(account);
            }
        }
        newAccounts.add(user);
        updateAccount(newAccounts);
    }

    private void hideLoadingFragment() {
        FragmentActivity context = getActivity();
        // Works without an attached activity, and commitAllowingStateLoss lets async callbacks
        // remove the overlay after the state is saved.
        if (context != null) {
            FragmentManager fragmentManager = context.getSupportFragmentManager();
            Fragment loading = fragmentManager.findFragmentByTag(ACCOUNT_LOADING_TAG);
            if (loading != null) {
                fragmentManager.beginTransaction()
                        .remove(loading).commitAllowingStateLoss();
            }
        }
    }

    private void showLoadingFragment() {
        // The fixed tag keeps to one loading fragment, which replaces the content of
        // choose_account_view.
        if (!isLoadingShowing()) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.choose_account_view, LoadingFragment.newInstance(false), ACCOUNT_LOADING_TAG)
                    .commitAllowingStateLoss();
        }
    }

    private boolean isLoadingShowing() {
        FragmentActivity activity = getActivity();
        return activity != null && activity.getSupportFragmentManager().findFragmentByTag(ACCOUNT_LOADING_TAG) != null;
    }

    private void showError(int messageRes) {
        Fragment errorFragment = AddUserErrorFragment.newInstance(messageRes);
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.choose_account_view, errorFragment, "AddUserErrorFragment").commit();
    }

    private void editMainAccount() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // Editing the main account checks its own PIN and passes no wizard listener.
        GuidedStepSupportFragment.add(fm,
                LoginCheckMasterPINFragment.newInstance(currentUser.getPIN(), currentUser, null, mAccounts, getInitialDefaultUser()));
    }

    private void editSubAccount() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // A sub-account that requires login is edited only after the master PIN; other
        // sub-accounts go straight to profile settings with the master PIN.
        if (currentUser.isLoginRequired()) {
            GuidedStepSupportFragment.add(fm, LoginCheckMasterPINFragment.newInstance(mAccounts.get(0).getPIN(), currentUser, null, mAccounts, getInitialDefaultUser()));
        } else {
            GuidedStepSupportFragment.add(fm, ProfileSettingsFragment.newInstance(currentUser, mAccounts.get(0).getPIN(), mAccounts));

        }
    }

    public void refresh() {
        // Runs autoLogin with whatever force flag is currently set.
        autoLogin();
    }

    public void reloadUserDataOnEdit() {
        // Rebinds the row after account objects in mAccounts were edited elsewhere.
        mCustomAccountAdapter.replaceAll(mAccounts);
    }

    @Override
    public void onResyncCommandReceived(StbManager.ResyncCommand command) {
        ItvLog.d(TAG, "Resync command received: " + command.toString());
        // Only GENERAL, DEVICE and ACCOUNT commands are acted on; other types are only logged.
        switch (command.getType()) {
            case GENERAL:
            case DEVICE:
            case ACCOUNT:
                mResyncCommand = command;
                if (getView() != null) {
                    // Removing the pending runnable before posting means a burst of commands
                    // triggers a single forced request, RESYNC_DELAY after the last one.
                    getView().removeCallbacks(mAutoLoginForceRequestAccountsRunnable);
                    getView().postDelayed(mAutoLoginForceRequestAccountsRunnable, ItvSession.RESYNC_DELAY);
                }
                break;
        }
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        // Acts only while attached and still waiting from the first offline start, so a later
        // reconnect does not log in by itself.
        if (isAdded() && autoLoginOnInternet && isConnected) autoLogin();
    }

    /**
     * Sets the force flag before autoLogin, so a resync always re-requests accounts instead of
     * reusing earlier data.
     */
    private Runnable mAutoLoginForceRequestAccountsRunnable = new Runnable() {
        @Override
        public void run() {
            mForceRequestAccounts = true;
            autoLogin();
        }
    };

    /**
     * Runs 8000 ms after the first offline start; if still waiting, it stops waiting and removes
     * the overlay, leaving the list for manual selection.
     */
    private Runnable cancelWaitInternetRunnable = () -> {
        if (isAdded()) {
            if(autoLoginOnInternet) {
                autoLoginOnInternet = false;
                hideLoadingFragment();
            }
        }
    };
}
