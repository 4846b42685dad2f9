/*
 * Leanback presenter for the account settings row. It inflates one SettingItemBinding per card,
 * makes the root focusable so remote-control navigation can land on it, and binds each
 * AccountSetting's icon and label to it. The bind and unbind calls come in pairs as the row
 * recycles views.
 */
package com.vallenex.itvfusion.tv.yourtv.settings.account_settings

import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.leanback.widget.Presenter
import com.vallenex.android.utils.UIUtils
import com.vallenex.itvfusion.tv.yourtv.databinding.SettingItemBinding

class AccountSettingPresenter : Presenter() {
    
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val binding = SettingItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        val rl: RelativeLayout = binding.root
        // Without focus, a D-pad user could not select or click the card.
        rl.setFocusable(true)
        rl.setFocusableInTouchMode(true)
        return AccountSettingViewHolder(binding)
    }

    /**
     * Any item that is not an AccountSetting throws ClassCastException.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) =
        (viewHolder as AccountSettingViewHolder).bind(item as AccountSetting)

    override fun onUnbindViewHolder(viewHolder: ViewHolder) =
        (viewHolder as AccountSettingViewHolder).unbind()

    /**
     * View holder for an account setting item.
     */
    class AccountSettingViewHolder(val binding: SettingItemBinding) : ViewHolder(binding.root) {
        fun bind(item: AccountSetting) {
            // The drawable resource is first converted to a bitmap by UIUtils and then wrapped in
            // a BitmapDrawable.
            binding.icon.setImageDrawable(BitmapDrawable(view.context.resources,
                UIUtils.convertToBitmap(view.context, item.iconRes)))
            binding.text.setText(view.context.getText(item.textRes))
        }

        // Clears the text and icon so that a recycled holder never shows the previous item.
        fun unbind() {
            binding.text.setText("")
            binding.icon.setImageDrawable(null)
        }
    }
}
