/*
 * Drives a step-by-step login wizard on a leanback guided-step screen. It asks in turn for a
 * server address, a username and a password. Each step is a new instance of this class, and its
 * argument bundle carries everything collected so far. When the user confirms an edit,
 * onGuidedActionEditedAndProceed puts the typed value into a new bundle and adds the next step on
 * top. After the password step no further step is built: login saves the credentials through
 * ItvSession and hands login data to the host, which must be a SingleActivity.
 */
package com.vallenex.itvfusion.tv.yourtv.login;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.vallenex.android.ItvSession;
import com.vallenex.android.utils.ErrorStringHelper;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedAction;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedActionsStylist;
import com.vallenex.itvfusion.tv.yourtv.common.CustomGuidedStepFragment;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;

import java.util.List;
import java.util.Locale;

public class UsernameFragment extends CustomGuidedStepFragment {

    private static final String TAG = "UsernameFragment";
    /**
     * Input types for the single editable row: email-style text for the server address and
     * username, masked text for the password.
     */
    public static final int INPUT_TYPE_DATA = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
    public static final int INPUT_TYPE_PASSWORD = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    /**
     * Bundle keys; the value under ARG_TITLE_RES is a string resource id that also decides which
     * step an instance shows and where it goes next.
     */
    public static final String ARG_TITLE_RES = "args.title";
    public static final String ARG_ACTION_DESCRIPTION = "args.action_description";
    public static final String ARG_SERVER_ADDRESS = "args.server_address";
    public static final String ARG_USERNAME = "args.username";
    public static final String ARG_PASSWORD = "args.password";
    public static final String ARG_ERROR = "args.error";
    private static final String ARG_DEVICE_ID = "args.device_id";

    public UsernameFragment() {
    }

    /**
     * Packs every collected value into the arguments so that later steps and login can read them
     * back; error is an error code, with 0 meaning none.
     */
    public static UsernameFragment newInstance(int titleResId, String actionDescription, String serverAddress,
                                               String username, String password, int error, String deviceId) {
        UsernameFragment fragment = new UsernameFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE_RES, titleResId);
        args.putString(ARG_ACTION_DESCRIPTION, actionDescription);
        args.putString(ARG_SERVER_ADDRESS, serverAddress);
        args.putString(ARG_USERNAME, username);
        args.putString(ARG_PASSWORD, password);
        args.putInt(ARG_ERROR, error);
        args.putString(ARG_DEVICE_ID, deviceId);
        fragment.setArguments(args);
        fragment.setTheme(R.style.LoginGuidedStepTheme);
        return fragment;

    }

    /**
     * Server address and username come from this step's arguments, but the password is passed in,
     * because at the password step it exists only in the edited field. Credentials and login data
     * are saved before the activity's login is started.
     */
    public void login(String password) {
        Bundle args = getArguments();
        final String serverAddress = args.getString(ARG_SERVER_ADDRESS);
        final String username = args.getString(ARG_USERNAME);
        ItvSession itvSession = ItvSession.getInstance();
        ItvSession.LoginData loginData =
                ((SingleActivity) getActivity()).generateLoginData(serverAddress, username, password);
        itvSession.saveLastLoggedCredentials(username, password);
        itvSession.saveLoginData(loginData);
        ((SingleActivity) getActivity()).login(loginData);
    }


    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int titleId = args.getInt(ARG_TITLE_RES);
        String title = getString(titleId);
        String description = getErrorMessage();
        String deviceIdTitle = args.getString(ARG_DEVICE_ID);
        // Guidance takes title, description, breadcrumb and icon in that order, so the device id
        // fills the description slot and the error text fills the breadcrumb slot.
        return new GuidanceStylist.Guidance(title, deviceIdTitle, description, null);
    }

    private String getErrorMessage() {
        int error = getArguments().getInt(ARG_ERROR);
        // An error code of 0 yields an empty string; every step created by
        // onGuidedActionEditedAndProceed passes 0.
        return error != 0 ? ErrorStringHelper.getString(getContext(), error) :"";
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        int titleId = getArguments().getInt(ARG_TITLE_RES);
        String actionDescription = getArguments().getString(ARG_ACTION_DESCRIPTION);
        // A null description becomes a bare line break, and a single-line one gets a break
        // appended, so the header text always contains one; for example "host" becomes "host\n".
        if (actionDescription == null) {
            actionDescription = "\n";
        }
        if (!actionDescription.contains("\n")) {
            actionDescription += "\n";
        }

        // A non-focusable row that only shows the values collected so far.
        GuidedAction dummyAction = new GuidedAction.Builder(getActivity()).
                title(actionDescription).focusable(false).multilineDescription(true).build();
        actions.add(dummyAction);

        // The logging_in step gets no input field, only the header and logo rows.
        if (titleId != R.string.logging_in) {
            // The editable row's id is the step's title resource id. Its starting text is the
            // value already stored for that step.
            CustomGuidedAction.Builder builder = (CustomGuidedAction.Builder) new CustomGuidedAction.Builder(getActivity())
                    .title(getDefaultValue(titleId)).id(titleId).editable(true)
                    .focusable(true);
            // The password step ends with a Done key; earlier steps use Next.
            if (titleId == R.string.password) {
                builder.setImeOption(EditorInfo.IME_ACTION_DONE);
                builder.inputType(INPUT_TYPE_PASSWORD);
                builder.editInputType(INPUT_TYPE_PASSWORD);
            } else {
                builder.setImeOption(EditorInfo.IME_ACTION_NEXT);
                builder.inputType(INPUT_TYPE_DATA);
                builder.editInputType(INPUT_TYPE_DATA);
            }
            // Hints are set only on Fire TV devices.
            if (TvUtils.isFireTV(getActivity())) builder.titleHint(getHint(titleId));
            actions.add(builder.build());
        }
        GuidedAction logoAction = new GuidedAction.Builder(getActivity()).icon(R.drawable.login_logo).editable(false).focusable(false)
                .build();
        // Added last but inserted at index 0, so the logo becomes the first row, above the header.
        actions.add(0, logoAction);
        // Passes the current error text so the helper can adjust edit-text selection on Fire TV.
        TvUtils.disableEditTextSelectionOnErrorForFireTV(getActivity(), getErrorMessage(), (CustomGuidedActionsStylist) getGuidedActionsStylist());
    }

    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action) {
        ItvLog.d(TAG, "onGuidedActionEditedAndProceed");
        String description = null;
        String password = null;
        String serverAddress;
        String username;
        int nextTitleResId;

        // Whitespace-only input trims to empty and is rejected with ACTION_ID_CURRENT, so the
        // wizard stays on the same step.
        final String inputString = action.getTitle().toString().trim();
        if (TextUtils.isEmpty(inputString)) {
            ItvLog.d(TAG, "Empty input, ignore it");
            return GuidedAction.ACTION_ID_CURRENT;
        }

        Bundle args = getArguments();
        int titleId = args.getInt(ARG_TITLE_RES);
        serverAddress = args.getString(ARG_SERVER_ADDRESS);
        username = args.getString(ARG_USERNAME);
        String deviceIdTitle = args.getString(ARG_DEVICE_ID);

        // Description stays null only for the password step, which then triggers login instead of
        // building another step. Example: at the username step with server "s" and input "u", the
        // next step is password, and its description is "s\nu" when the predefined_server resource
        // is empty.
        switch (titleId) {
            case R.string.server_address:
                serverAddress = inputString;
                username = args.getString(ARG_USERNAME);
                password = args.getString(ARG_PASSWORD);
                description = inputString;
                nextTitleResId = R.string.username;
                break;
            case R.string.username:
                // When predefined_server is empty, the header shows the entered server above the
                // username; otherwise it shows only the username.
                if (TextUtils.isEmpty(getString(R.string.predefined_server))) {
                    description = String.format(Locale.US, "%s\n%s", serverAddress, inputString);
                } else {
                    description = inputString;
                }
                username = inputString;
                password = args.getString(ARG_PASSWORD);
                nextTitleResId = R.string.password;
                break;
            case R.string.password:
                password = inputString;
                nextTitleResId = 0;
                break;
            // Any other title id, including logging_in, has no next step and throws
            // IllegalArgumentException.
            default:
                throw new IllegalArgumentException("Don't know where to go after current action: "
                        + getString(titleId));
        }

        if (description == null) {
            login(password);
        } else {
            // The new step inherits the device id, starts with error 0, and is added using this
            // fragment's container id.
            UsernameFragment fragment =
                    UsernameFragment.newInstance(nextTitleResId, description, serverAddress, username, password, 0, deviceIdTitle);
            add(getFragmentManager(), fragment, getId());
        }

        return GuidedAction.ACTION_ID_NEXT;
    }

    /**
     * Maps a step to the argument key that holds its stored value; for a title id outside the
     * three steps, the key stays null.
     */
    private String getDefaultValue(int titleId) {
        String valueKey = null;
        switch (titleId) {
            case R.string.server_address:
                valueKey = ARG_SERVER_ADDRESS;
                break;
            case R.string.username:

                valueKey = ARG_USERNAME;
                break;
            case R.string.password:
                valueKey = ARG_PASSWORD;
        }
        Bundle args = getArguments();
        return args.getString(valueKey);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Makes the logo visible only if the inflated layout contains one.
        ImageView imageView = view.findViewById(R.id.logo);
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the hint string for a step; any other id is returned unchanged, so that resource
     * itself becomes the hint.
     */
    private int getHint(int titleId) {
        switch (titleId) {
            case R.string.server_address:
                return R.string.server_address_hint;
            case R.string.username:
                return R.string.username_hint;
            case R.string.password:
                return R.string.password_hint;
            default:
                return titleId;
        }
    }
}
