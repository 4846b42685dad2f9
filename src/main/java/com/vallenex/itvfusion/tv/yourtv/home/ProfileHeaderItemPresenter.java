/*
 * Renders a profile page row's header as the current user's name and avatar, plus a background
 * shown only while the header is selected or focused. Binding fills text and image from the row's
 * UserAccountObject and matches the background to the view's selected state. After that, the
 * holder's focus listener toggles the background as focus moves.
 */
package com.vallenex.itvfusion.tv.yourtv.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowHeaderPresenter;

import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.LoginUtils;
import com.vallenex.itvfusion.tv.yourtv.R;

public class ProfileHeaderItemPresenter extends RowHeaderPresenter {

    private static final String TAG = "ProfileHeaderItemPresenter";

    ProfileHeaderItemPresenter() {
        // The header view stays visible rather than gone when bound to a null item.
        setNullItemVisibilityGone(false);
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_header_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        ItvLog.d(TAG, "onBindViewHolder() called with: viewHolder = [" + viewHolder + "], item = [" + item + "]");
        // Both casts assume the item is a ProfilePageRow whose current user is non-null; anything
        // else throws.
        ProfilePageRow row = (ProfilePageRow) item;
        UserAccountObject userAccount = row.getCurrentUser();
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.username.setText(userAccount.getName());
        // LoginUtils picks the avatar resource from the avatar URL, using its selected-avatar set.
        holder.avatar.setImageResource(LoginUtils.getImageResource(userAccount.getUrlUserAvatar(), LoginUtils.AVATARS_SELECTED));
        if(holder.view.isSelected()) {
            holder.background.setVisibility(View.VISIBLE);
        }
        else {
            holder.background.setVisibility(View.GONE);
        }
    }

    /**
     * The holder registers itself as the view's focus listener, so it replaces any focus listener
     * set earlier on that view.
     */
    public static class ViewHolder extends RowHeaderPresenter.ViewHolder implements View.OnFocusChangeListener {
        private final TextView username;
        private final ImageView avatar;
        private View background;

        public ViewHolder(View view) {
            super(view);
            username = (TextView) view.findViewById(R.id.profile_header_item_username);
            avatar = (ImageView) view.findViewById(R.id.profile_header_item_avatar);
            background = view.findViewById(R.id.background);
            view.setOnFocusChangeListener(this);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                background.setVisibility(View.VISIBLE);
            } else {
                background.setVisibility(View.GONE);
            }
        }
    }
}
