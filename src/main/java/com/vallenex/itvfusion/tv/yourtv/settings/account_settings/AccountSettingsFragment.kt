/*
 * Displays the account settings as one horizontal Leanback row, and sends each click on to a
 * profile, user chooser or logout screen. The adapter is created in onCreate; each onResume
 * triggers loadData, which fills the row only while it is still empty, after the session's home()
 * promise completes. Promises are held in a holder, and that holder is dropped when the view is
 * destroyed. Row expansion is filtered by a resource flag.
 */
package com.vallenex.itvfusion.tv.yourtv.settings.account_settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import com.vallenex.android.ItvSession
import com.vallenex.android.ManagerHolder
import com.vallenex.android.backoffice.UserAccountObject
import com.vallenex.android.utils.Functions
import com.vallenex.android.utils.async.Promise
import com.vallenex.itvfusion.tv.yourtv.R
import com.vallenex.itvfusion.tv.yourtv.SingleActivity
import com.vallenex.itvfusion.tv.yourtv.login.user.LoginCheckMasterPINFragment
import com.vallenex.itvfusion.tv.yourtv.settings.ForgetCredentialsFragment
import com.vallenex.itvfusion.tv.yourtv.settings.ProfileSettingsFragment
import com.vallenex.itvfusion.tv.yourtv.widget.CustomListRowPresenter

class AccountSettingsFragment : RowsSupportFragment(), OnItemViewClickedListener {

    companion object {
        const val TAG = "AccountSettingsFragment"
    }

    private var accountSettings: ArrayObjectAdapter? = null

    @JvmField
    var managerHolder: ManagerHolder? = null

    private var rowScalingEnabled = false
    /**
     * Promises held here are released through drop() in onDestroyView.
     */
    private val hopes = Promise.Holder(Promise.Fragile.from(this))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupComponents()
    }

    override fun onDestroyView() {
        // The drop happens before super so that the held work is released while the view still
        // exists.
        hopes.drop()
        super.onDestroyView()
    }

    private fun setupComponents() {
        // When this flag is false, setExpand lets only expand requests through.
        rowScalingEnabled = resources.getBoolean(R.bool.row_scaling_enabled)
        accountSettings = ArrayObjectAdapter(CustomListRowPresenter(activity, 3, false))
        adapter = accountSettings
    }

    override fun onResume() {
        super.onResume()
        val activity: Activity = activity!!
        // If started through the quick settings intent, clear it
        val i: Intent? = activity.intent
        // A launch from the quick settings URI is cleared by replacing the intent, so it is not
        // handled again on a later resume.
        if (i != null && "content://settings/quick" == i.dataString) {
            activity.intent = Intent()
        }
        loadData()
    }

    private fun loadData() {
        // The size check makes repeated resumes add the row only once, and the isAdded check skips
        // the load when the fragment is detached.
        if (isAdded && accountSettings?.size() == 0) {
            // The subscribed callback receives this fragment; the promise is kept in hopes so it
            // is dropped along with the view.
            hopes.hold(ItvSession.getInstance().home())
                .subscribe(LoadDataCallback(this))
        }
    }

    internal fun fillAdapter() {
        val settingsAdapter = ArrayObjectAdapter(AccountSettingPresenter())
        // Keeps only the entries whose enabled flag is true; the resulting list must be mutable,
        // because LOG_OUT may be removed from it below.
        val settings = Functions.filter<AccountSetting>(
            Functions.F1<Boolean, AccountSetting> {
                data -> data.enabled
            },
            listOf(*AccountSetting.values())
        )
         // LOG_OUT is removed on a managed device, and also on an unmanaged one whose login data
         // says it logged in with its MAC for OTT.
         if (!ItvSession.getInstance().isMangedDevice()) {
            if (managerHolder?.loginData?.isLoginWithMacForOtt == true)
                settings.remove(AccountSetting.LOG_OUT)
        }
        else
            settings.remove(AccountSetting.LOG_OUT)
        
        settingsAdapter.addAll(0, settings)
        accountSettings?.add(ListRow(null, settingsAdapter))
        // The click listener is set only once the row exists.
        onItemViewClickedListener = this
    }

    override fun onItemClicked(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?
    ) {
        // An item that is not an AccountSetting makes this cast throw.
        when (item as AccountSetting) {
            AccountSetting.MY_PROFILE -> {
                openEditAccount()
            }
            AccountSetting.USER_SETTINGS -> {
                (activity as SingleActivity?)?.showAccountChooserOnTop("")
            }
            AccountSetting.LOG_OUT -> {
                (activity as SingleActivity?)?.addGuidedStepFragmentInContainer(ForgetCredentialsFragment())
            }
            else-> {
            }
        }
    }

    fun openEditAccount() {
        // open account edit screen
        val currentAccount = ItvSession.getInstance().sessionData.currentAccount
        val userAccounts = getUserAccounts()
        val fragmentManager = requireActivity().supportFragmentManager
        // The PIN is read from the first user account, not from the current one.
        val pin = getInitialDefaultUser()?.getPIN()
        // If there is no current account, this throws a NullPointerException.
        val formUserObject = currentAccount!!
        val fragment =
            if (formUserObject.isLoginRequired() || formUserObject.isPrimaryAcc)
                LoginCheckMasterPINFragment.newInstance(pin, formUserObject, null, userAccounts, getInitialDefaultUser())
            else
                ProfileSettingsFragment.newInstance(formUserObject, pin, userAccounts)
        GuidedStepSupportFragment.add(fragmentManager, fragment)
    }

    private fun getUserAccounts(): List<UserAccountObject> {
        return ItvSession.getInstance().users.accounts
    }

    private fun getInitialDefaultUser(): UserAccountObject? {
        val accounts = getUserAccounts()
        // Wraps the first account in a new UserAccountObject built with the flag true; with no
        // accounts it returns null, so the pin also becomes null.
        return if (accounts.isNotEmpty()) UserAccountObject(accounts[0], true) else null
    }

    override fun setExpand(expand: Boolean) {
        // When row scaling is off, collapse requests are ignored, so the row stays expanded.
        if (rowScalingEnabled || expand) {
            super.setExpand(expand)
        }
    }
}
