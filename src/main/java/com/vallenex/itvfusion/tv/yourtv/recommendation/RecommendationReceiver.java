/*
 * Handles broadcasts for the recommendation feature. A preview program added to Watch Next is
 * handed to RecommendationService with its Watch Next program id. Every other action schedules a
 * fresh sync of recommendations.
 */
package com.vallenex.itvfusion.tv.yourtv.recommendation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.vallenex.android.utils.ItvLog;

public class RecommendationReceiver extends BroadcastReceiver {
    private static final long INITIAL_DELAY = 5000L;
    private static final String TAG = "RecommendationReceiver";

    static final String SHOW_DETAILS = "com.vallenex.itvfusion.tv.yourtv.SHOW_DETAILS";

    @Override
    public void onReceive(Context context, Intent intent) {
        ItvLog.d(TAG, TAG + " initiated");

        switch (intent.getAction()) {
            case "android.media.tv.action.PREVIEW_PROGRAM_ADDED_TO_WATCH_NEXT":
                // The Watch Next handler runs only on API 26 (O) and later. On older versions this
                // action does nothing: the break stops it from falling through to the sync in the
                // default branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // If the extra is missing, the id passed on is 0.
                    RecommendationService.addUserFavoriteToWatchNext(context, intent.getLongExtra("android.media.tv.extra.WATCH_NEXT_PROGRAM_ID", 0));
                }
                break;
            default:
                RecommendationService.scheduleSyncingRecommendations(context);
        }
    }
}
