/*
 * A focusable profile entry that shows an avatar and a user name from an inflated layout, and
 * passes clicks and focus changes to one Callbacks listener. setData fills the views either from
 * an account object, whose avatar URL LoginUtils maps to a drawable resource, or directly from a
 * name and resource id. The listener can be set or replaced at any time, and events that arrive
 * while it is null are dropped.
 */
package com.vallenex.itvfusion.tv.yourtv.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.utils.LoginUtils;
import com.vallenex.itvfusion.tv.yourtv.R;

public class ProfileMenuView extends SelectableFrameLayout {
    private ImageView image;
    private TextView text;
    private Callbacks callbacks;

    public ProfileMenuView(Context context) {
        super(context);
        init();
    }

    public ProfileMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProfileMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    private void init() {
        // Inflating with this as the parent attaches the layout to this frame, so the returned
        // root is this view and the lookups search its children.
        View root = inflate(getContext(), R.layout.view_profile_menu, this);
        image = (ImageView) root.findViewById(R.id.profile_header_item_avatar);
        text = (TextView) root.findViewById(R.id.profile_header_item_username);

        // The click listener is registered on the whole frame, not on the inner image or text.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // callbacks is read when the click happens, so a later setCallbacks call takes
                // effect without registering the listener again.
                if (callbacks != null) {
                    callbacks.onClicked();
                }
            }
        });
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setData(UserAccountObject userAccountInfo) {
        // A null account leaves the current name and image as they are.
        if (userAccountInfo != null) {
            setData(userAccountInfo.getName(), LoginUtils.getImageResource(userAccountInfo.getUrlUserAvatar(), LoginUtils.AVATARS_PROFILE));
        }
    }

    public void setData(String name, int imageRes) {
        text.setText(name);
        image.setImageResource(imageRes);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // The base class handles the focus change first, and only then is the listener told.
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (callbacks != null) {
            callbacks.onSelectionChanged(gainFocus);
        }
    }

    /**
     * onSelectionChanged receives gainFocus, which is true when focus is gained and false when it
     * is lost.
     */
    public interface Callbacks {
        void onSelectionChanged(boolean selected);
        void onClicked();
    }
}
