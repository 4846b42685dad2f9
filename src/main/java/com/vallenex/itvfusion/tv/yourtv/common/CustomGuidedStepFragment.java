package com.vallenex.itvfusion.tv.yourtv.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.leanback.app.ProgressBarManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedActionsStylist;

import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.itvfusion.tv.yourtv.R;

/**
 * Base of the app's guided steps: its actions are styled by CustomGuidedActionsStylist, and a
 * theme set with setTheme before the step is shown is kept in the arguments, so it survives a
 * recreation. A step may instead show a whole custom fragment (setCustomMainFragmentInst) and
 * still sit in the guided step stack.
 */
public class CustomGuidedStepFragment extends GuidedStepSupportFragment implements Promise.Hopeful {

    private static final String TAG = "CustomGuidedStepFragment";
    private static final String ARG_THEME = "custom_guided_step.theme";

    /** Shows a spinner over the step while a step waits for the back office. */
    protected final ProgressBarManager progressBarManager = new ProgressBarManager();
    private final Promise.Holder hopes = new Promise.Holder(Promise.Fragile.from(this));

    /** Set by its callers right after creating the step; after a recreation it is found again among the child fragments. */
    private Fragment customMainFragment;
    private String customMainFragmentTag;

    /**
     * Sets the theme of this step. Call it before the step is added.
     */
    public void setTheme(int theme) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        args.putInt(ARG_THEME, theme);
    }

    /**
     * Makes this step show the given fragment, added under tag, in place of guidance and actions.
     */
    public void setCustomMainFragmentInst(Fragment fragment, String tag) {
        customMainFragment = fragment;
        customMainFragmentTag = tag;
    }

    /**
     * Shows the current contents of getActions() after actions were added to or removed from it.
     */
    public void notifyActionsChanged() {
        setActions(getActions());
    }

    @Override
    public int onProvideTheme() {
        Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_THEME)) {
            return args.getInt(ARG_THEME);
        }
        return super.onProvideTheme();
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        return new CustomGuidedActionsStylist();
    }

    /**
     * With a custom main fragment, the step's own view stays in the tree (hidden) so the guided
     * step machinery finds its views, and a container for the custom fragment is laid over it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View stepView = super.onCreateView(inflater, container, savedInstanceState);
        if (customMainFragment == null) {
            customMainFragment = getChildFragmentManager().findFragmentById(R.id.custom_main_fragment);
            if (customMainFragment != null) {
                customMainFragmentTag = customMainFragment.getTag();
            }
        }
        if (customMainFragment == null) {
            return stepView;
        }
        FrameLayout root = new FrameLayout(inflater.getContext());
        stepView.setVisibility(View.GONE);
        root.addView(stepView);
        FrameLayout customContainer = new FrameLayout(inflater.getContext());
        customContainer.setId(R.id.custom_main_fragment);
        root.addView(customContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view instanceof ViewGroup) {
            progressBarManager.setRootView((ViewGroup) view);
        }
        if (customMainFragment != null && getChildFragmentManager().findFragmentByTag(customMainFragmentTag) == null) {
            ItvLog.d(TAG, "Showing custom main fragment " + customMainFragmentTag);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.custom_main_fragment, customMainFragment, customMainFragmentTag)
                    .commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (customMainFragment != null && customMainFragment.getView() != null) {
            customMainFragment.getView().requestFocus();
        }
    }

    /** Keeps the promise until this step is destroyed; then its callbacks here are dropped. */
    @Override
    public <T, P extends Promise<T>> P hope(P promise) {
        return hopes.hold(promise);
    }

    @Override
    public void onDestroy() {
        progressBarManager.hide();
        hopes.drop();
        super.onDestroy();
    }
}
