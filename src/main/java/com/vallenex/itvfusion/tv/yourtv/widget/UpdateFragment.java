/*
 * Shows an update prompt with a title, a message and Update and Cancel buttons. newInstance stores
 * the values in the argument Bundle; onViewCreated reads them back and binds the views, putting
 * focus on Update or, when that button is hidden, on Cancel. Update opens the stored URL through
 * an ACTION_VIEW intent; on failure, or on Cancel, the fragment removes itself and asks the host
 * SingleActivity to select its login fragment.
 */
package com.vallenex.itvfusion.tv.yourtv.widget;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.vallenex.android.utils.ItvLog;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;

public class UpdateFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "UpdateFragment";
    private static final String TITLE = "title";
    private static final String DESCRIPTION = "description";
    private static final String UPDATE_URL = "updateUrl";
    private static final String SHOW_UPDATE_BUTTON = "showUpdateButton";

    private String title;
    private String description;
    private String updateUrlAddress;
    private boolean showUpdateButton;

    public static UpdateFragment newInstance(String title, String description, String updateUrl, boolean showUpdateButton) {
        UpdateFragment fragment = new UpdateFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(DESCRIPTION, description);
        bundle.putString(UPDATE_URL, updateUrl);
        bundle.putBoolean(SHOW_UPDATE_BUTTON, showUpdateButton);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stores only the URL, so title and message fall back to the string resources and the Update
     * button stays shown.
     */
    public static UpdateFragment newInstance(String updateUrl) {
        UpdateFragment fragment = new UpdateFragment();
        Bundle bundle = new Bundle();
        bundle.putString(UPDATE_URL, updateUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        // With no arguments the fields keep their defaults: null texts, no URL, and
        // showUpdateButton false, which hides the Update button.
        if(bundle == null) {
            return;
        }
        // The resource default applies when the key is missing or holds null, so a null title
        // passed to newInstance also gets it.
        title = bundle.getString(TITLE, this.getResources().getString(R.string.update_required));
        description = bundle.getString(DESCRIPTION, this.getResources().getString(R.string.update_application_msg));
        updateUrlAddress = bundle.getString(UPDATE_URL);
        showUpdateButton = bundle.getBoolean(SHOW_UPDATE_BUTTON, true);
    }

    private void setupViews(View view) {
        TextView textViewTitle = view.findViewById(R.id.updateRequiredTitle);
        TextView textViewDescription = view.findViewById(R.id.updateDescriptionMsg);

        Button btnUpdate = view.findViewById(R.id.btnUpdate);
        Button btnCancel = view.findViewById(R.id.btnCancel);

        btnUpdate.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        textViewTitle.setText(title);
        textViewDescription.setText(description);

        if(showUpdateButton) {
            btnUpdate.requestFocus();
        } else {
            btnUpdate.setVisibility(View.GONE);
            btnCancel.requestFocus();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.update_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readArguments();
        setupViews(view);
    }

    void closeFragment() {
        // The host must be SingleActivity because of the cast below; commit is asynchronous, so
        // getActivity still returns the host on the next line.
        getActivity().getSupportFragmentManager().beginTransaction().remove(UpdateFragment.this).commit();
        ((SingleActivity)getActivity()).selectLoginFragment(0, null);
    }

    void update() {
        Uri uriUrl = Uri.parse(updateUrlAddress);
        try {
            // Any failure to start the activity, such as no app handling the URI, is logged, shown
            // as a long toast, and then closes the prompt as Cancel would.
            Intent newTab = new Intent(Intent.ACTION_VIEW, uriUrl);
            getActivity().startActivity(newTab);
        } catch(Exception e) {
            ItvLog.d(TAG,"Cannot start activity with uri " + uriUrl);
            Toast.makeText(getActivity(), getString(R.string.error_fragment_message), Toast.LENGTH_LONG).show();
            closeFragment();
        }
    }

    @Override
    public void onClick(View v) {
        // Other ids are ignored; only the two buttons register this listener.
        switch (v.getId()) {
            case R.id.btnUpdate:
                update();
                break;
            case R.id.btnCancel:
                closeFragment();
                break;
            default:
                break;
        }
    }
}
