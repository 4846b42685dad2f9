/*
 * Builds and fills the views for each settings tile. onCreateViewHolder inflates the item layout.
 * onBindViewHolder sets the icon and label from the bound Setting. onUnbindViewHolder clears both,
 * so recycled views show nothing stale.
 */
package com.vallenex.itvfusion.tv.yourtv.settings.setting

import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import com.vallenex.android.utils.UIUtils
import com.vallenex.itvfusion.tv.yourtv.databinding.SettingItemBinding

class SettingPresenter : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val binding = SettingItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        val root = binding.root
        // A focusable root lets leanback move focus to the tile and select it.
        root.isFocusable = true
        root.isFocusableInTouchMode = true
        return AccountSettingViewHolder(binding)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        (viewHolder as AccountSettingViewHolder).bind(item as Setting)
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        (viewHolder as AccountSettingViewHolder).unbind()
    }

    inner class AccountSettingViewHolder(val binding: SettingItemBinding) : ViewHolder(binding.root) {

        fun bind(item: Setting) {
            // UIUtils converts the icon resource to a bitmap, which is wrapped with the view's
            // resources for display density.
            binding.icon.setImageDrawable(
                BitmapDrawable(
                    view.context.resources, UIUtils.convertToBitmap(
                        view.context, item.iconRes
                    )
                )
            )

            binding.text.text = view.context.getText(item.textRes)
        }

        fun unbind() {
            // Clearing the text and icon drops the bitmap reference when the view is recycled.
            binding.text.text = ""
            binding.icon.setImageDrawable(null)
        }
    }
}
