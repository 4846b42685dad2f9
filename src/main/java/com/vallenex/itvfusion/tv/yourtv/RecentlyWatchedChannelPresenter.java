/*
 * Leanback presenter for recently watched channels. Binding fills a card with the channel's call
 * sign, number, title and logo, then subscribes to a promise for the channel's current program;
 * when the program arrives, it replaces the title and sets the progress bar. Unbinding
 * unsubscribes and blanks the card, so a recycled view shows no stale data.
 */
package com.vallenex.itvfusion.tv.yourtv;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.vallenex.android.ManagerHolder;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.utils.DetailedInfoProvider;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.itvfusion.tv.yourtv.widget.RecentlyWatchedCahnnelCardView;

public class RecentlyWatchedChannelPresenter extends Presenter {

    private static final String TAG = RecentlyWatchedChannelPresenter.class.getSimpleName();

    private Context mContext;
    /**
     * Taken once from session data at construction and used to compute the progress values.
     */
    DetailedInfoProvider infoProvider;

    private ManagerHolder managers;

    public RecentlyWatchedChannelPresenter(Context context, ManagerHolder managers) {
        mContext = context;
        this.managers = managers;
        infoProvider = managers.sessionData.getInfoProvider();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Log.d(TAG, "onCreateViewHolder");
        RecentlyWatchedCahnnelCardView cardView = new RecentlyWatchedCahnnelCardView(mContext);

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        cardView.setBackgroundColor(mContext.getResources().getColor(R.color.fastlane_background));

        return new RecentlyWatchChannelViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, Object item) {
        // Items must be TvChannel; any other type fails the cast.
        TvChannel channel = (TvChannel) item;
        ((RecentlyWatchChannelViewHolder)holder).bind(channel, managers);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder holder) {
        ((RecentlyWatchChannelViewHolder)holder).unbind();
        Log.d(TAG, "onUnbindViewHolder");
    }

    class RecentlyWatchChannelViewHolder extends ViewHolder {
        private Drawable mDefaultCardImage;
        private RecentlyWatchedCahnnelCardView mCardView;
        /**
         * Kept so that unbind can remove the callback from the promise of the channel bound last.
         */
        private Promise<TvProgram> programPromise;

        public RecentlyWatchChannelViewHolder(View view) {
            super(view);
            mCardView = (RecentlyWatchedCahnnelCardView) view;

            mDefaultCardImage = view.getContext().getResources().getDrawable(R.drawable.login_logo);

        }

        void bind(TvChannel channel, ManagerHolder managers) {
            Log.d(TAG, "onBindViewHolder");
            mCardView.setChanelName(channel.getCallSign());
            mCardView.setChanelNumber(channel.getChannelIntNumber());
            // The channel title and restriction are shown until the current program arrives.
            mCardView.setTvSchedule(channel.getTitle(), channel.isRestricted());
            programPromise = managers.epg.promiseCurrentProgram(channel);
            programPromise.subscribe(callback);
            mCardView.updateChannelLogo(channel, managers.edge);
        }

        /**
         * One callback per holder, reused across binds. Unsubscribing it in unbind keeps a late
         * result for an earlier channel from overwriting the card. An error leaves the channel
         * values in place.
         */
        final Promise.Callback<TvProgram> callback = new Promise.AbstractCallback<TvProgram>() {
            @Override
            protected void onArrival(TvProgram program) {
                mCardView.setTvSchedule(program.getTitle(), program.isRestricted());
                mCardView.setMax(infoProvider.getMaxProgressValue(program));
                // Progress is computed against the current time when the program arrives and is
                // not updated after that.
                mCardView.setProgress(infoProvider.getCurrentProgressValueM10(program, System.currentTimeMillis()));
            }

            @Override
            protected void onError(Exception e) {

            }
        };

        void unbind() {
            // An unbind with no earlier bind skips the unsubscribe and only clears the card.
            if (programPromise != null) {
                programPromise.unsubscribe(callback);
                programPromise = null;
            }
            mCardView.setChanelName(null);
            mCardView.setChanelNumber(0);
            mCardView.setTvSchedule(null, false);
            mCardView.setProgress(0);

        }

    }
}
