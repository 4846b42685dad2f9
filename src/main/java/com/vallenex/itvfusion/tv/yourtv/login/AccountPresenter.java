/*
 * Presents user accounts as cards in a leanback row and reports clicks to an
 * OnAccountSelectedListener; each card has an avatar area and an edit area. An account with an
 * empty account id is drawn as an add-user tile and never shows the edit area. AccountVH drives
 * selection from focus. When the card frame is asked to focus a child while it has no focus, focus
 * goes to the avatar and the card is marked selected. Down and up move between avatar and edit
 * area, and losing focus clears the selection. onBindViewHolder reads the views' selected state,
 * so a recycled card keeps its highlighted look.
 */
package com.vallenex.itvfusion.tv.yourtv.login;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.Presenter;

import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.LoginUtils;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.login.user.OnAccountSelectedListener;

class AccountPresenter extends Presenter {
    private static final String TAG = "AccountPresenter";
    private Context mContext;
    /**
     * Receives every click on a card's avatar or edit area.
     */
    private OnAccountSelectedListener listener;

    AccountPresenter(Context context, OnAccountSelectedListener listener) {
        this.mContext = context;
        this.listener = listener;
    }

    @Override // androidx.leanback.widget.Presenter
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.account_item, viewGroup, false);
        // The holder keeps the presenter's context for colors and for building the edit icon
        // bitmap.
        return new AccountVH(view, this.mContext);
    }

    @Override // androidx.leanback.widget.Presenter
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        AccountVH accountViewHolder = (AccountVH) viewHolder;
        UserAccountObject account = (UserAccountObject) item;
        accountViewHolder.setAccountObject(account);
        // Selected state is read from the views, not the item, so it reflects the focus handling
        // in AccountVH; the card counts as selected if either the root or the picture is.
        if (accountViewHolder.view.isSelected() || accountViewHolder.picture.isSelected()) {
            // An empty account id marks the add-user tile, which uses fixed drawables and keeps
            // the edit controls hidden.
            if (TextUtils.isEmpty(account.getAccountId())) {
                accountViewHolder.picture.setImageResource(R.drawable.log_in_avatar_add_user_selected);
                accountViewHolder.editAccountImage.setVisibility(View.INVISIBLE);
                accountViewHolder.editAccountText.setVisibility(View.INVISIBLE);
            } else {
                // Real accounts map their avatar URL to a drawable through LoginUtils, using the
                // selected set here and the normal set in the unselected branch.
                accountViewHolder.picture.setImageResource(LoginUtils.getImageResource(account.getUrlUserAvatar(), LoginUtils.AVATARS_SELECTED));
            }
        } else {
            if (TextUtils.isEmpty(account.getAccountId())) {
                accountViewHolder.picture.setImageResource(R.drawable.log_in_avatar_add_user);
            } else {
                accountViewHolder.picture.setImageResource(LoginUtils.getImageResource(account.getUrlUserAvatar(), LoginUtils.AVATARS));
            }
            // Unselected cards never show the edit controls.
            accountViewHolder.editAccountImage.setVisibility(View.INVISIBLE);
            accountViewHolder.editAccountText.setVisibility(View.INVISIBLE);
        }
        accountViewHolder.name.setText(account.getName());
    }

    @Override // androidx.leanback.widget.Presenter
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        AccountVH accountViewHolder = (AccountVH) viewHolder;
        // Clears image and name so a recycled holder shows nothing stale until it is bound again.
        accountViewHolder.picture.setImageDrawable(null);
        accountViewHolder.name.setText("");
    }

    /**
     * The holder is its own focus, child-focus, focus-search and click listener, so all selection
     * logic sits next to the views it changes.
     */
    public class AccountVH extends Presenter.ViewHolder implements View.OnFocusChangeListener, BrowseFrameLayout.OnChildFocusListener, BrowseFrameLayout.OnFocusSearchListener, View.OnClickListener {
        /**
         * Set on each bind and read by the focus and click handlers, so a card must be bound
         * before it can take focus.
         */
        private UserAccountObject account;
        private Context context;
        private View editAccountBackground;
        private ImageView editAccountImage;
        private TextView editAccountText;
        private TextView name;
        private ImageView picture;
        private View pictureBackground;

        AccountVH(View itemView, Context context) {
            super(itemView);
            this.context = context;
            this.picture = itemView.findViewById(R.id.picture);
            this.name = itemView.findViewById(R.id.name);
            this.pictureBackground = itemView.findViewById(R.id.background);
            this.editAccountImage = itemView.findViewById(R.id.edit_account_image);
            // The edit icon is turned into a bitmap by UIUtils and wrapped in a BitmapDrawable
            // tied to the app resources.
            this.editAccountImage.setImageDrawable(new BitmapDrawable(context.getResources(), UIUtils.convertToBitmap(context, R.drawable.ic_edit_user)));
            this.editAccountText = itemView.findViewById(R.id.edit_account_text);
            this.editAccountBackground = itemView.findViewById(R.id.edit_account_background);
            // All three views share one focus listener, so a focus loss on any of them can clear
            // the selection; the root must be a BrowseFrameLayout for the casts that follow.
            this.view.setOnFocusChangeListener(this);
            this.pictureBackground.setOnFocusChangeListener(this);
            this.editAccountBackground.setOnFocusChangeListener(this);
            ((BrowseFrameLayout) itemView).setOnChildFocusListener(this);
            ((BrowseFrameLayout) itemView).setOnFocusSearchListener(this);
            // Only the avatar and edit areas are clickable; onClick tells them apart.
            this.pictureBackground.setOnClickListener(this);
            this.editAccountBackground.setOnClickListener(this);
        }

        void setAccountObject(UserAccountObject account) {
            this.account = account;
        }

        /**
         * Highlights the edit label and dims the name when focus moves down to the edit area; does
         * nothing for the add-user tile.
         */
        void focusEditAccount() {
            if (TextUtils.isEmpty(this.account.getAccountId())) {
                return;
            }
            ItvLog.d(AccountPresenter.TAG, "focusEditAccount()");
            this.editAccountText.setTextColor(this.context.getResources().getColor(R.color.account_title_text_color_selected));
            this.name.setTextColor(this.context.getResources().getColor(R.color.account_title_text_color_normal));
        }

        /**
         * Reverse of focusEditAccount: the name is highlighted and the edit label dimmed, again
         * skipped for the add-user tile.
         */
        void focusAvatar() {
            if (TextUtils.isEmpty(this.account.getAccountId())) {
                return;
            }
            ItvLog.d(AccountPresenter.TAG, "focusAvatar()");
            this.editAccountText.setTextColor(this.context.getResources().getColor(R.color.account_title_text_color_normal));
            this.name.setTextColor(this.context.getResources().getColor(R.color.account_title_text_color_selected));
        }

        @Override // android.view.View.OnFocusChangeListener
        public void onFocusChange(View v, boolean hasFocus) {
            // Clears only when the reporting view lost focus and, at that moment, neither the
            // avatar nor the edit area is focused.
            if (!hasFocus && !this.pictureBackground.isFocused() && !this.editAccountBackground.isFocused()) {
                clearSelectedAccount();
            }
        }

        /**
         * Marking the picture selected means a later rebind also draws the selected avatar.
         */
        private void markSelectedAccount() {
            this.picture.setSelected(true);
            this.name.setText(this.account.getName());
            this.name.setTextColor(this.context.getResources().getColor(R.color.account_title_text_color_selected));
            // Add-user tile: selected drawable, but the edit controls and their background stay
            // hidden, so onFocusSearch will not move focus down.
            if (TextUtils.isEmpty(this.account.getAccountId())) {
                this.picture.setImageResource(R.drawable.log_in_avatar_add_user_selected);
                this.editAccountImage.setVisibility(View.INVISIBLE);
                this.editAccountText.setVisibility(View.INVISIBLE);
                this.editAccountBackground.setVisibility(View.INVISIBLE);
                return;
            }
            this.picture.setImageResource(LoginUtils.getImageResource(this.account.getUrlUserAvatar(), LoginUtils.AVATARS_SELECTED));
            this.editAccountImage.setVisibility(View.VISIBLE);
            this.editAccountText.setVisibility(View.VISIBLE);
            this.editAccountBackground.setVisibility(View.VISIBLE);
        }

        /**
         * Returns the card to its normal look; both the name and the edit label go back to the
         * normal color.
         */
        private void clearSelectedAccount() {
            this.picture.setSelected(false);
            this.name.setText(this.account.getName());
            this.name.setTextColor(this.context.getResources().getColor(R.color.account_title_text_color_normal));
            if (TextUtils.isEmpty(this.account.getAccountId())) {
                this.picture.setImageResource(R.drawable.log_in_avatar_add_user);
            } else {
                this.picture.setImageResource(LoginUtils.getImageResource(this.account.getUrlUserAvatar(), LoginUtils.AVATARS));
            }
            this.editAccountImage.setVisibility(View.INVISIBLE);
            this.editAccountText.setVisibility(View.INVISIBLE);
            this.editAccountText.setTextColor(this.context.getResources().getColor(R.color.account_title_text_color_normal));
        }

        @Override // androidx.leanback.widget.BrowseFrameLayout.OnChildFocusListener
        public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
            // Returning false lets BrowseFrameLayout fall back to its default descendant focus
            // handling.
            return false;
        }

        @Override // androidx.leanback.widget.BrowseFrameLayout.OnChildFocusListener
        public void onRequestChildFocus(View child, View focused) {
            // If the card does not yet report focus, focus is sent to the avatar whichever child
            // was requested, and the card is marked selected.
            if (!this.view.hasFocus()) {
                this.pictureBackground.requestFocus();
                markSelectedAccount();
            }
        }

        @Override // androidx.leanback.widget.BrowseFrameLayout.OnFocusSearchListener
        public View onFocusSearch(View focused, int direction) {
            // 33 and 130 are View.FOCUS_UP and View.FOCUS_DOWN. Down from a focused avatar reaches
            // the edit area only when it is visible (0 is View.VISIBLE), which markSelectedAccount
            // ensures for real accounts.
            if (direction != 33) {
                if (direction == 130 && this.pictureBackground.hasFocus() && this.editAccountBackground.getVisibility() == 0) {
                    focusEditAccount();
                    return this.editAccountBackground;
                }
            } else if (this.editAccountBackground.hasFocus()) {
                // Up from the edit area returns to the avatar and restores the name highlight.
                focusAvatar();
                return this.pictureBackground;
            }
            // Null lets BrowseFrameLayout run its normal focus search for every other direction
            // and case.
            return null;
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            // The second argument is true only for clicks on the edit area and false for the
            // avatar.
            AccountPresenter.this.listener.onAccountClicked(this.account, v == this.editAccountBackground);
        }
    }
}
