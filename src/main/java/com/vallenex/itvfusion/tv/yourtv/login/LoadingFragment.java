/*
 * Full-screen loading view with a tinted indeterminate spinner and an optional app logo; the logo
 * choice is stored in the fragment arguments.
 */
package com.vallenex.itvfusion.tv.yourtv.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.vallenex.itvfusion.tv.yourtv.AndroidTvApp;
import com.vallenex.itvfusion.tv.yourtv.R;

public class LoadingFragment extends Fragment {
    /**
     * Read from app resources when the class is first loaded, so the AndroidTvApp instance must
     * already exist by then.
     */
    public static final int LOADING_TIMEOUT = AndroidTvApp.getInstance().getResources().getInteger(R.integer.auto_hide_spinner_ms);
    private static final String SHOW_LOGO = "show_logo";
    public static final String TAG = "LoadingFragment";

    public static LoadingFragment newInstance(boolean showLogo) {
        LoadingFragment fragment = new LoadingFragment();
        Bundle args = new Bundle();
        args.putBoolean(SHOW_LOGO, showLogo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * True only when a fragment tagged TAG is found, so it must be added with that tag; a null
     * manager gives false.
     */
    public static boolean isShowing(FragmentManager supportFragmentManager) {
        return supportFragmentManager != null && supportFragmentManager.findFragmentByTag(TAG) != null;
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_loading, container, false);
        // Arguments must be set, as newInstance does; a missing key falls back to showing the
        // logo.
        boolean showLogo = getArguments().getBoolean(SHOW_LOGO, true);
        ImageView logo = (ImageView) rootView.findViewById(R.id.logo);
        // 0 and 8 are View.VISIBLE and View.GONE, so a hidden logo takes no layout space.
        logo.setVisibility(showLogo ? 0 : 8);
        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.loading_progress);
        progressBar.setIndeterminateTintList(ContextCompat.getColorStateList(getContext(), R.color.loading_spinner_color));
        return rootView;
    }
}
