/*
 * Leanback presenter that draws each Setting as an icon and a label inflated from setting_item.
 * Binding fills both views from the enum's resources, and unbinding clears them so a recycled view
 * shows nothing stale.
 */
package com.vallenex.itvfusion.tv.yourtv.settings;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.vallenex.android.utils.UIUtils;
import com.vallenex.itvfusion.tv.yourtv.R;

public class SettingViewPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_item, parent, false);
        // Each item must take focus, including in touch mode, so the row can move between items
        // and report clicks.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        return new SettingVH(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        SettingVH vh = (SettingVH) viewHolder;
        Setting setting = (Setting) item;
        Context context = vh.icon.getContext();
        // The icon resource is converted to a bitmap through UIUtils and wrapped with the
        // context's resources.
        vh.icon.setImageDrawable(new BitmapDrawable(context.getResources(), UIUtils.convertToBitmap(context, setting.iconRes)));
        vh.text.setText(setting.textRes);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        SettingVH vh = (SettingVH) viewHolder;
        vh.icon.setImageDrawable(null);
        vh.text.setText("");
    }

    /**
     * Holds the two child views, looked up once for each inflated item.
     */
    private static class SettingVH extends Presenter.ViewHolder {
        private ImageView icon;
        private TextView text;

        public SettingVH(View view) {
            super(view);

            icon = (ImageView) view.findViewById(R.id.icon);
            text = (TextView) view.findViewById(R.id.text);
        }
    }
}
