package com.vallenex.itvfusion.tv.yourtv;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.vallenex.android.utils.ItvLog;

/**
 * A selection overlay with two panes: guidance on the left (a title and a breadcrumb line for
 * messages) and the content step on the right (a choice list, a PIN entry, a track list...). It
 * may instead show one fragment over the whole area (the main container). It is put on the back
 * stack under TAG, and while it is shown the keys go to it.
 */
public class GuidanceContainerFragment extends Fragment {

    public static final String TAG = "GuidanceContainerFragment";

    private static final String STATE_TITLE_RES_ID = "guidanceTitleResId";
    private static final String STATE_BREADCRUMB = "guidanceBreadcrumb";
    private static final String STATE_LEFT_TRANSPARENT = "useLeftContainerTransparentBackground";
    private static final String STATE_USES_MAIN_CONTAINER = "usesMainContainer";

    private int guidanceTitleResId;
    private CharSequence guidanceBreadcrumb;
    private boolean useLeftContainerTransparentBackground;
    private Fragment rightContainerFragment;
    private Fragment mainContainerFragment;

    private View leftContainer;
    private TextView titleView;
    private TextView breadcrumbView;

    /**
     * @return the guidance shown in fm, or null.
     */
    public static GuidanceContainerFragment getInstance(FragmentManager fm) {
        return (GuidanceContainerFragment) fm.findFragmentByTag(TAG);
    }

    /**
     * Closes the top guidance of the activity, if one is shown.
     *
     * @return true if a guidance was closed.
     */
    public static boolean removeInstance(FragmentActivity activity) {
        if (activity == null) {
            return false;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        GuidanceContainerFragment instance = getInstance(fm);
        if (instance == null || !instance.isAdded()) {
            return false;
        }
        ItvLog.d(TAG, "Closing the guidance");
        fm.popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        return true;
    }

    /**
     * While a guidance of the activity is shown, a key other than back or volume goes to the
     * guidance only (focus is moved into it if it is elsewhere), so the screens behind it do not
     * act on it.
     *
     * @return true if the key was given to the guidance.
     */
    public static boolean handleKeyEventsOnSelectionVisible(FragmentActivity activity, KeyEvent event) {
        GuidanceContainerFragment instance = getInstance(activity.getSupportFragmentManager());
        if (instance == null || !instance.isVisible() || instance.getView() == null) {
            return false;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                return false;
            default:
                break;
        }
        View view = instance.getView();
        if (!view.hasFocus()) {
            view.requestFocus();
        }
        view.dispatchKeyEvent(event);
        return true;
    }

    public void setGuidanceTitleString(int titleResId) {
        guidanceTitleResId = titleResId;
        if (titleView != null) {
            showGuidance();
        }
    }

    /**
     * Shows a line (for example an error) under the guidance title.
     */
    public void setGuidanceBreadcrumb(CharSequence breadcrumb) {
        guidanceBreadcrumb = breadcrumb;
        if (breadcrumbView != null) {
            showGuidance();
        }
    }

    /**
     * With true the left pane lets the screen behind show through.
     */
    public void setUseLeftContainerTransparentBackground(boolean transparent) {
        useLeftContainerTransparentBackground = transparent;
    }

    /**
     * The step shown in the right pane. Set it before the guidance is added.
     */
    public void setRightContainerFragmentInst(Fragment fragment) {
        rightContainerFragment = fragment;
    }

    public Fragment getRightContainerFragment() {
        return rightContainerFragment != null ? rightContainerFragment
                : getChildFragmentManager().findFragmentById(R.id.guidance_right_container);
    }

    /**
     * A fragment shown over the whole guidance area, in place of the two panes. Set it before the
     * guidance is added.
     */
    public void setMainContainerFragmentInst(Fragment fragment) {
        mainContainerFragment = fragment;
    }

    public Fragment getMainContainerFragmentInst() {
        return mainContainerFragment != null ? mainContainerFragment
                : getChildFragmentManager().findFragmentById(R.id.guidance_main_container);
    }

    /**
     * Gives the focus back to the guidance's content, for a screen that resumes under it.
     *
     * @return true if the content took the focus.
     */
    public boolean onResumeActions() {
        View view = getView();
        return view != null && view.requestFocus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            guidanceTitleResId = savedInstanceState.getInt(STATE_TITLE_RES_ID);
            guidanceBreadcrumb = savedInstanceState.getCharSequence(STATE_BREADCRUMB);
            useLeftContainerTransparentBackground = savedInstanceState.getBoolean(STATE_LEFT_TRANSPARENT);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_guidance_container, container, false);
        leftContainer = root.findViewById(R.id.guidance_left_container);
        titleView = root.findViewById(R.id.guidance_title);
        breadcrumbView = root.findViewById(R.id.guidance_breadcrumb);
        if (useLeftContainerTransparentBackground) {
            leftContainer.setBackgroundColor(Color.TRANSPARENT);
        } else {
            leftContainer.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.guidance_left_background));
        }
        boolean usesMainContainer = mainContainerFragment != null
                || (savedInstanceState != null && savedInstanceState.getBoolean(STATE_USES_MAIN_CONTAINER));
        root.findViewById(R.id.guidance_panes).setVisibility(usesMainContainer ? View.GONE : View.VISIBLE);
        showGuidance();
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        if (mainContainerFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.guidance_main_container, mainContainerFragment)
                    .commit();
        } else if (rightContainerFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.guidance_right_container, rightContainerFragment)
                    .commit();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_TITLE_RES_ID, guidanceTitleResId);
        outState.putCharSequence(STATE_BREADCRUMB, guidanceBreadcrumb);
        outState.putBoolean(STATE_LEFT_TRANSPARENT, useLeftContainerTransparentBackground);
        outState.putBoolean(STATE_USES_MAIN_CONTAINER, getMainContainerFragmentInst() != null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        leftContainer = null;
        titleView = null;
        breadcrumbView = null;
    }

    private void showGuidance() {
        if (guidanceTitleResId != 0) {
            titleView.setText(guidanceTitleResId);
        }
        breadcrumbView.setText(guidanceBreadcrumb);
        breadcrumbView.setVisibility(guidanceBreadcrumb == null || guidanceBreadcrumb.length() == 0 ? View.GONE : View.VISIBLE);
    }
}
