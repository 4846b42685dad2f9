/*
 * FrameLayout that inflates the screen saver layout into itself and sets the screen saver drawable
 * on its image view. Each of the three constructors runs the same init step.
 */
package com.vallenex.itvfusion.tv.yourtv.inactivity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vallenex.itvfusion.tv.yourtv.R;

/**
 *  ScreenSaverView displays the screen saver UI
 */
public class ScreenSaverView extends FrameLayout {

    public ScreenSaverView(@NonNull Context context) {
        super(context);
        init();
    }

    public ScreenSaverView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScreenSaverView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Passing this as root attaches the inflated children to this view and returns it, so
        // findViewById searches the new hierarchy.
        View v = inflate( getContext(), R.layout.view_screen_saver, this );
        ( (ImageView)v.findViewById( R.id.screen_saver_image ) ).setImageDrawable( getResources().getDrawable( R.drawable.screensaver_image ) );
    }

}
