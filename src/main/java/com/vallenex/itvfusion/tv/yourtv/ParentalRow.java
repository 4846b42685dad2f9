/*
 * A clickable row that holds a broadcast receiver for parental-lock changes. When the change
 * action arrives, the receiver schedules a recommendation sync and then passes the new lock state
 * to the listener, if one is set.
 */
package com.vallenex.itvfusion.tv.yourtv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.leanback.widget.HeaderItem;

import com.vallenex.itvfusion.tv.yourtv.recommendation.RecommendationService;

public class ParentalRow extends ClickableRow {

    private ParentalListener parentalListener;

    public ParentalRow(HeaderItem headerItem) {
        super(headerItem);
    }

    /**
     * The receiver is not registered here; the caller must register and unregister it with a
     * context.
     */
    public BroadcastReceiver getParentalReceiver(){
        return mParentalReceiver;
    }

    public void setParentalListener(ParentalListener parentalListener){
        this.parentalListener = parentalListener;
    }

    private final BroadcastReceiver mParentalReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only this action is handled. Recommendations are rescheduled even when no listener
            // is set, and a missing PARENTAL_LOCKED extra is read as locked.
            if ("com.vallenex.itvfusion.tv.yourtv.PARENTAL_CHANGE".equals(action)) {
                RecommendationService.scheduleSyncingRecommendations(context);
                if (parentalListener != null) {
                    boolean locked = intent.getBooleanExtra("PARENTAL_LOCKED", true);
                    parentalListener.onParentalChanged(locked);
                }
            }
        }
    };

    public interface ParentalListener {
        public void onParentalChanged(boolean locked);
    }

}
