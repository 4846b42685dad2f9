/*
 * Shows a single row of settings entries and routes clicks to the hosting SingleActivity. onCreate
 * installs an empty rows adapter. Each onResume records an analytics screen, handles a
 * quick-settings intent once and posts loadData, which fills the row only while it is still empty
 * and then tells the host the data is ready. Which entries appear depends on each Setting's
 * enabled flag, with LOGOUT dropped on a managed device.
 */
package com.vallenex.itvfusion.tv.yourtv.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.vallenex.android.ItvSession;
import com.vallenex.android.analytics.AnalyticsEventListenerImpl;
import com.vallenex.android.utils.Functions;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;
import com.vallenex.itvfusion.tv.yourtv.widget.CustomListRowPresenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsFragment extends RowsSupportFragment
        implements OnItemViewClickedListener {
    private ArrayObjectAdapter mSettings;

    private boolean rowScalingEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once here and consulted by setExpand.
        rowScalingEnabled = getResources().getBoolean(R.bool.row_scaling_enabled);
        CustomListRowPresenter listRowPresenter = new CustomListRowPresenter(getActivity(), FocusHighlight.ZOOM_FACTOR_LARGE, false);
        mSettings = new ArrayObjectAdapter(listRowPresenter);
        setAdapter(mSettings);
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsEventListenerImpl.screenPresented("Settings");

        Activity activity = getActivity();
        Intent intent = activity.getIntent();
        if (intent != null) {
            String action = intent.getDataString();
            // The activity's intent is replaced with an empty one, so a later resume does not
            // handle the same quick-settings request again.
            if ("content://settings/quick".equals(action)) {
                activity.setIntent(new Intent());
                openQuickSettings(getActivity());
            }
        }
        // Runs later on the UI thread; loadData checks isAdded because the fragment may detach
        // before the posted call runs.
        getView().post(this::loadData);
    }

    private void loadData() {
        // The size check means the row is built only once; later resumes keep the existing row.
        if (isAdded() && mSettings.size() == 0) {
            fillAdapter();
            getMainFragmentAdapter()
                    .getFragmentHost()
                    .notifyDataReady(getMainFragmentAdapter());
        }
    }

    private void fillAdapter() {
        List<Setting> accountSettings = new ArrayList<>();
        ArrayObjectAdapter accountRow = new ArrayObjectAdapter(new SettingViewPresenter());
        // DEVICE_SETTINGS is switched on each time, so the filter always keeps it; the other
        // entries keep their enum-defined state.
        Setting.DEVICE_SETTINGS.enabled = true;
        accountSettings.addAll(Functions.filter((s)->s.enabled, Arrays.asList(Setting.values())));
        ItvSession session = ItvSession.getInstance();
        session.getUsers().getAccounts();
        boolean isMangedDevice = session.isMangedDevice();
        if(isMangedDevice) {
            accountSettings.remove(Setting.LOGOUT);
        }
        accountRow.addAll(0, accountSettings);
        mSettings.add(new ListRow(null, accountRow));
        setOnItemViewClickedListener(this);
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                              RowPresenter.ViewHolder rowViewHolder, Row row) {
        Setting setting = (Setting) item;
        getActivity().getSupportFragmentManager();
        // Each entry maps to one SingleActivity call; the casts require that activity to be the
        // host.
        switch (setting) {
            case DEVICE_SETTINGS:
                ((SingleActivity)getActivity()).openDeviceSettings();
                break;
            case DEBUG_SETTINGS:
                ((SingleActivity)getActivity()).addGuidedStepFragmentInContainer(new DebugSettingsFragment());
                break;
            case SWITCH_USER:
                ((SingleActivity)getActivity()).logout(false, false);
                break;
            case LOGOUT:
                ((SingleActivity)getActivity()).addGuidedStepFragmentInContainer(new ForgetCredentialsFragment());
                break;
            case ABOUT_PAGE:
                ((SingleActivity)getActivity()).showAboutPage();
                break;
        }
    }

    @Override
    public void setExpand(boolean expand) {
        // When row scaling is disabled, only expand requests are passed on and collapse requests
        // are ignored, so the row stays expanded.
        if(rowScalingEnabled || expand) {
            super.setExpand(expand);
        }
    }

    public static void openQuickSettings(Activity activity) {
    }
}
