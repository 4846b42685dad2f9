/*
 * Presents avatar ids as focusable image cards in a leanback row. Each item is a String id that
 * LoginUtils maps to a picture. A background view behind the picture shows while the card is
 * selected or focused and is hidden otherwise.
 */
package com.vallenex.itvfusion.tv.yourtv.login.user;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.leanback.widget.Presenter;

import com.vallenex.android.utils.LoginUtils;
import com.vallenex.itvfusion.tv.yourtv.R;

/**
 * Presenter for avatar items
 */

public class AvatarPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.avatar_item, parent, false);
        // Cards must be focusable for D-pad navigation and for the focus listener to fire.
        itemView.setFocusable(true);
        itemView.setFocusableInTouchMode(true);
        return new AvatarVH(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        AvatarVH vh = (AvatarVH) viewHolder;
        // Items must be Strings; anything else fails this cast.
        String avatarId = (String) item;
        vh.setId(avatarId);
        // Always uses the AVATARS_SELECTED image set.
        vh.picture.setImageResource(LoginUtils.getImageResource(avatarId, LoginUtils.AVATARS_SELECTED));
        // The initial background state follows the view's selected flag; after that, onFocusChange
        // updates it.
        if (vh.view.isSelected()) {
            vh.pictureBackground.setVisibility(View.VISIBLE);
        } else {
            vh.pictureBackground.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        AvatarVH vh = (AvatarVH) viewHolder;
        // Clears the image when the card is unbound for reuse.
        vh.picture.setImageDrawable(null);
    }

    /**
     * View holder for avatar item
     */
    public class AvatarVH extends ViewHolder implements View.OnFocusChangeListener {

        private ImageView picture;
        private View pictureBackground;
        /**
         * Avatar id, set on each bind.
         */
        protected String id;

        AvatarVH(View view) {
            super(view);
            picture = (ImageView) view.findViewById(R.id.picture);
            pictureBackground = view.findViewById(R.id.background);
            view.setOnFocusChangeListener(this);
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * Shows the background while the card has focus and hides it when focus leaves.
         */
        @Override
        public void onFocusChange(View view, boolean b) {
            if (b) {
                pictureBackground.setVisibility(View.VISIBLE);
            } else {
                pictureBackground.setVisibility(View.INVISIBLE);
            }
        }

    }
}
