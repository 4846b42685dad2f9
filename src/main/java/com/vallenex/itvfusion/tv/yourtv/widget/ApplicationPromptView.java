/*
 * Shows a sliding prompt card that offers to launch a library application for the current program,
 * with a logo, a title, an optional description and one launch button. setData fills the card from
 * an application's prompt settings, re-inflating one of two layouts, and wires the button to
 * launchButtonClicked. That method builds the launch link, retries failed launches, and locks the
 * prompt once retries or the registration window run out. show and hide only animate and toggle
 * visibility. The PromptListener is told of button clicks and locks, and must be set before either
 * can happen.
 */
package com.vallenex.itvfusion.tv.yourtv.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pair;

import com.vallenex.android.AppLibraryItem;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;

import java.util.concurrent.TimeUnit;

public class ApplicationPromptView extends FrameLayout{

    private static final String TAG = ApplicationPromptView.class.getSimpleName();
    /**
     * Duration in milliseconds of both the slide-in and the slide-out animation.
     */
    private int ANIMATION_DELAY = 200;
    private Button launchButton;
    private AppCompatImageView logo;
    private AppCompatTextView title;
    private AppCompatTextView description;
    private ConstraintLayout container;
    private View inflatedView;
    private PromptListener mListener;

    //logic fields
    int mNumberOfRetryErrors = 0;
    /**
     * Time in whole epoch seconds of the first failed launch in the current retry cycle; zero
     * means no failure is recorded. resetPromptValues clears it together with the retry count.
     */
    private long mFirstLaunchErrorTime = 0;

    /**
     * onPromptButtonClick runs before every launch attempt, retries included, and onPromptLock
     * runs whenever lock is called.
     */
    public interface PromptListener {
        void onPromptButtonClick();
        void onPromptLock();
    }

    public ApplicationPromptView(Context context) {
        super(context);
        init(R.layout.application_prompt_view_wrap);
    }
    public ApplicationPromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(R.layout.application_prompt_view_wrap);
    }
    public ApplicationPromptView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(R.layout.application_prompt_view_wrap);
    }

    /**
     * Inflates the layout as children of this view and rebinds every view field to the new
     * children, so it must run again after removeAllViews. It also resets retry state and hides
     * the prompt.
     */
    private void init(int layoutId) {
        inflatedView = inflate(getContext(), layoutId, this);
        container = inflatedView.findViewById(R.id.prompt_container);
        logo = inflatedView.findViewById(R.id.prompt_logo);
        title = inflatedView.findViewById(R.id.prompt_title);
        description = inflatedView.findViewById(R.id.prompt_description);
        launchButton = inflatedView.findViewById(R.id.prompt_launch_button);
        resetPromptValues();
    }

    private void resetPromptValues() {
        mNumberOfRetryErrors = 0;
        mFirstLaunchErrorTime = 0;
        hide(false);
    }

    protected void setLogo(final Activity activity, final String logoUrl) {
        // Lowercasing only affects the pattern check; the original string is what gets downloaded.
        if (TextUtils.isEmpty(logoUrl) || !Patterns.WEB_URL.matcher(logoUrl.toLowerCase()).matches()) {
            logo.setVisibility(View.GONE);
        } else {
            ImagePromise.forURL(logoUrl).subscribe(new Promise.UICallback<ImagePromise.Result>(activity) {
                @Override
                protected void onArrival(ImagePromise.Result result) {
                    // A result without a bitmap changes nothing, so the logo keeps its earlier
                    // drawable and visibility.
                    if (result.bitmap != null) {
                        Bitmap bitmap = result.bitmap;
                        Drawable logo = new BitmapDrawable(getResources(), bitmap);
                        setLogo(logo);
                    }
                }

                @Override
                protected void onError(Exception error) {
                    ItvLog.d(TAG, "Download trickplay bar icon failed - link: ");
                    logo.setVisibility(View.GONE);
                }
            });
        }
    }
    protected void setLogo(Drawable logoDrawable) {
        logo.setImageDrawable(logoDrawable);
    }
    protected void setTitle(String newTitle) {
        title.setText(newTitle);
    }
    protected void setDescription(String description) {
        this.description.setText(description);
        if (TextUtils.isEmpty(description)) {
            this.description.setVisibility(View.GONE);
        } else {
            this.description.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Retry state is reset and the prompt hidden first; when the pair holds no application nothing
     * more happens, so the old texts and button listener stay.
     */
    public void setData(Activity activity, final CommonInfo program, Pair<AppLibraryItem, AppLibraryItem.AppEvents> appPair) {
        resetPromptValues();
        final AppLibraryItem app = appPair.first;
        final AppLibraryItem.AppEvents event = appPair.second;
        if (app != null) {
            // Old children are removed before the chosen layout is inflated; otherwise both
            // layouts would stack inside this FrameLayout.
            removeAllViews();
            // When hasNoWrap() is true, application_prompt_view_nowrap is inflated; otherwise the
            // wrap layout is used.
            if(app.getPrompt().hasNoWrap())
                init(R.layout.application_prompt_view_nowrap);
            else
                init(R.layout.application_prompt_view_wrap);

            // Falls back to the application's image URL when the prompt has no logo of its own.
            String logoLink = app.getPrompt().getLogoUrl();
            if (TextUtils.isEmpty(logoLink)) {
                logoLink = app.getImage().getUrl();
            }
            String title = app.getPrompt().getTitle();
            if (TextUtils.isEmpty(title)) {
                title = activity.getResources().getString(R.string.launch_, app.getName("eng"));
            }

            setLogo(activity, logoLink);
            setTitle(title);
            setDescription(app.getPrompt().getDescription());
            setOnLaunchButtonClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchButtonClicked(program, app, event);
                }
            });
        }
    }

    private void launchButtonClicked(CommonInfo program, final AppLibraryItem app, final AppLibraryItem.AppEvents event) {
        // Times are in whole seconds. Example: first failure at 1000 and timeToRegister 30; a
        // click at 1031 gives 31 > 30, so the prompt locks instead of launching, while a click at
        // 1030 still tries. A failure time left from an earlier retry cycle still counts here
        // until a reset.
        long now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        if(mFirstLaunchErrorTime != 0 && app.getPrompt().getTimeToRegister() < (now - mFirstLaunchErrorTime)) {
            lock();
            ItvLog.e(TAG, "launchButtonClicked: Failed to register");
            hide(false); //lock will make sure that the prompt will be hidden
            return;
        }
        // The listener call is inside the try, so an exception from it is handled like a failed
        // launch and retried.
        try {
            mListener.onPromptButtonClick();
            String link = AppLibraryItem.constructLinkWithParams(program, app, event);
            TvUtils.startApplication(getContext(), link);
        } catch (Exception ex) {
            // Retries recursively while the count is below getErrorRetryCount. Example with 2: the
            // first failure records the time and sets 1, the second sets 2, the third finds 2 > 2
            // false and locks, so a click makes at most three attempts.
            if (app.getPrompt().getErrorRetryCount() > mNumberOfRetryErrors) {
                if(mNumberOfRetryErrors == 0) {
                    mFirstLaunchErrorTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                }
                mNumberOfRetryErrors++;
                ItvLog.e(TAG, "launchButtonClicked failed to launch the app - retry: #" + mNumberOfRetryErrors, ex);
                // Each retry goes back through the registration-window check above and calls the
                // listener again.
                launchButtonClicked(program, app, event);
            } else {
                ItvLog.e(TAG, "launchButtonClicked failed to launch the app - no more retries", ex);
                ItvLog.d(TAG, "Showing prompt will be LOCKED in the next " + app.getPrompt().getUnlockTimeout() + "seconds");
                // lock resets the counters and hides the prompt before telling the listener.
                lock();
            }
        }
    }

    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Clears retry state and hides the card without animation, then informs the listener, which
     * must already be set.
     */
    public void lock() {
        resetPromptValues();
        mListener.onPromptLock();
    }
    public void show(boolean animate) {
        if (animate) {
            // Slides the card in from one parent width to the right, slowing down as it arrives.
            TranslateAnimation slideIn = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0
            );
            slideIn.setDuration(ANIMATION_DELAY);
            slideIn.setInterpolator(new DecelerateInterpolator());
            container.startAnimation(slideIn);
        }
        // Visibility is set at once so the slide plays on a visible view; focus goes to the launch
        // button so a key press can launch.
        setVisibility(VISIBLE);
        launchButton.requestFocus();
    }

    public void hide(boolean animate) {
        if (animate) {
            TranslateAnimation slideOut = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1,
                    Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0
            );
            slideOut.setDuration(ANIMATION_DELAY);
            slideOut.setInterpolator(new AccelerateInterpolator());
            container.startAnimation(slideOut);
            // The view stays visible while it slides out and becomes GONE only when the animation
            // ends.
            slideOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(GONE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        } else {
            setVisibility(GONE);
        }
    }

    public void setOnPromptListener(PromptListener promptListener) {
        // A null argument is ignored, keeping the previous listener.
        if (promptListener != null) {
            mListener = promptListener;
        }
    }

    public void setOnLaunchButtonClickListener(OnClickListener onLaunchButtonClickListener) {
        launchButton.setOnClickListener(onLaunchButtonClickListener);
    }
}
