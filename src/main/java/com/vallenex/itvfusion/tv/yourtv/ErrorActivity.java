/*
 * Shows a full-screen error page built around an ErrorFragment. Static helpers put the message, a
 * logo flag and a fragment type into an intent and start this activity; finishWithError also
 * closes the calling activity. makeIntentForRestartWarning returns an intent with a settings image
 * and OK button text instead of starting it. onCreate reads the extras back into
 * ErrorFragment.newInstance and adds the fragment to the error container. The player is always
 * hidden on this screen.
 */
package com.vallenex.itvfusion.tv.yourtv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vallenex.android.utils.ErrorStringHelper;

public class ErrorActivity extends PlayerHolderActivity {
    public static final int REQUEST_CODE_RESTART = 342;

    private static final String ARG_FRAGMENT_TYPE = "fragment_type";

    private static final int INSUFFICIENT_QUOTA_FRAGMENT = 346;
    /**
     * Fragment-type value stored under ARG_FRAGMENT_TYPE; it is the only type for which onCreate
     * builds a fragment.
     */
    private static final int ERROR_FRAGMENT = 347;

    public static void finishWithError(Activity activity, int errStringResId) {
        // Resolves the resource id through ErrorStringHelper, then uses the CharSequence overload.
        CharSequence msg = ErrorStringHelper.getString(activity, errStringResId);
        finishWithError(activity, msg);
    }

    public static void finishWithError(Activity activity, CharSequence msg) {
        // The error screen is started before the caller finishes.
        showError(activity, msg);
        activity.finish();
    }

    public static void showError(Context context, int errStringResId) {
        CharSequence msg = ErrorStringHelper.getString(context, errStringResId);
        showError(context, msg);
    }

    public static void showError(Context context, CharSequence msg, boolean showLogo) {
        Intent intent = new Intent(context, ErrorActivity.class);
        intent.putExtra(ErrorFragment.ARG_ERR_MSG, msg);
        intent.putExtra(ErrorFragment.ARG_SHOW_LOGO, showLogo);
        intent.putExtra(ARG_FRAGMENT_TYPE, ERROR_FRAGMENT);
        context.startActivity(intent);
    }
    
    public static void showError(Context context, CharSequence msg) {
        showError(context, msg, true);
    }

    /**
     * Sets no fragment type or logo extra, so onCreate falls back to ERROR_FRAGMENT and the logo
     * is shown.
     */
    public static Intent makeIntentForRestartWarning(Context context) {
        Intent intent = new Intent(context, ErrorActivity.class);
        intent.putExtra(ErrorFragment.ARG_ERR_MSG, context.getString(R.string.settings_restart_warning));
        intent.putExtra(ErrorFragment.ARG_CUSTOM_IMAGE, R.drawable.ic_device_settings);
        intent.putExtra(ErrorFragment.ARG_BUTTON_TEXT, context.getString(R.string.ok));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_error);

        final ErrorFragment fragment;
        switch (getIntent().getIntExtra(ARG_FRAGMENT_TYPE, ERROR_FRAGMENT)) {
            case ERROR_FRAGMENT:
                // addAsRoot is passed as true, so with no callbacks set the dismiss button
                // finishes this activity.
                fragment = ErrorFragment.newInstance(getIntent().getCharSequenceExtra(ErrorFragment.ARG_ERR_MSG),
                                                     getIntent().getStringExtra(ErrorFragment.ARG_DEVICE_ID),
                                                     true,
                                                     getIntent().getIntExtra(ErrorFragment.ARG_CUSTOM_IMAGE, 0),
                                                     getIntent().getStringExtra(ErrorFragment.ARG_BUTTON_TEXT),
                                                     getIntent().getBooleanExtra(ErrorFragment.ARG_SHOW_LOGO, true));
                break;
            default:
                fragment = null;
                break;
        }

        getSupportFragmentManager().beginTransaction().add(R.id.error_container, fragment).commit();
    }

    @Override
    protected void onTakePlayer() {
        hidePlayback(); // never show playback here
    }

    @Override
    protected int getVideoContainerId() {
        return R.id.error_container;
    }

}
