/*
 * Shows the enabled settings as one horizontal leanback row and routes clicks to the matching
 * screen. onCreate installs an empty outer adapter. onResume fills it once, while it is still
 * empty, and then notifies the host fragment that data is ready. Clicks arrive in onItemClicked,
 * which dispatches on the Setting. Collapsing the rows is honoured only when the
 * row_scaling_enabled resource is true.
 */
package com.vallenex.itvfusion.tv.yourtv.settings.setting

import android.os.Bundle
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import com.vallenex.itvfusion.tv.yourtv.R
import com.vallenex.itvfusion.tv.yourtv.SingleActivity
import com.vallenex.itvfusion.tv.yourtv.settings.DebugSettingsFragment
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils
import com.vallenex.itvfusion.tv.yourtv.widget.CustomListRowPresenter

class SettingFragment : RowsSupportFragment(),
    OnItemViewClickedListener {

    /**
     * Cached from resources in setupComponents; it decides whether setExpand(false) reaches the
     * superclass.
     */
    private var rowScalingEnabled: Boolean = false
    private var settings: ArrayObjectAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupComponents()
    }

    private fun setupComponents() {
        rowScalingEnabled = resources.getBoolean(R.bool.row_scaling_enabled)

        val rowPresenter = CustomListRowPresenter(
            activity, 3, false)
        settings = ArrayObjectAdapter(rowPresenter)
        setAdapter(settings)
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    private fun loadData() {
        if (isAdded) {
            settings?.let {
                // Filling only when empty keeps repeated resumes from stacking duplicate rows.
                if (it.size() == 0) {
                    fillAdapter()
                    // Tells the leanback host that this fragment's rows are ready to be shown.
                    mainFragmentAdapter.fragmentHost.notifyDataReady(mainFragmentAdapter)
                }
            }
        }
    }

    private fun fillAdapter() {
        val groupList = ArrayObjectAdapter(SettingPresenter())
        // Keeps declaration order; with debug disabled the row holds three tiles: device, network
        // and about.
        groupList.addAll(0, Setting.values().toList().filter { it.enabled })

        settings?.add(ListRow(null, groupList))
        // Registered after the first fill, so clicks are handled only once the row exists.
        onItemViewClickedListener = this
    }

    override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?,
        item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        // Every item in the row built by fillAdapter is a Setting, so this cast holds for those
        // rows.
        when (item as Setting) {
            Setting.DEVICE_SETTINGS -> {
                (activity as SingleActivity).openDeviceSettings()
            }
            Setting.DEBUG_SETTINGS -> {
                (activity as SingleActivity).addGuidedStepFragmentInContainer(DebugSettingsFragment())
            }
            Setting.NETWORK_SETTINGS -> openNetworkSettings()
            // The safe cast makes this do nothing when the host is not a SingleActivity or the
            // fragment is detached.
            Setting.ABOUT -> (activity as? SingleActivity)?.showAboutPage()
        }
    }

    override fun setExpand(expand: Boolean) {
        // Collapsing is only allowed when row scaling is enabled
        if (rowScalingEnabled || expand) {
            super.setExpand(expand)
        }
    }

    private fun openNetworkSettings() {
        activity?.let { activity ->
            if (TvUtils.openWiFiSettings(activity)) {
                (activity as? SingleActivity)?.let { singleActivity ->
                    singleActivity.inappPipHelper?.setResizeOnUserLeaveHint(false)
                }
            }
        }
    }
}
