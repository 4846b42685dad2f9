package com.vallenex.itvfusion.tv.yourtv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.vallenex.android.ItvSession;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Promise;

/**
 * A screenless step between a search (voice search, search-and-play, the media session's play
 * from search) and the app: a search query opens the search screen of {@link SingleActivity};
 * a search hit is first resolved by the back office (a season or series hit gives its item) and
 * its details are then shown there, starting playback when asked to.
 */
public class SearchResultResolveActivity extends FragmentActivity {
    private static final String TAG = "SearchResultResolveActivity";

    private static final String EXTRA_ITEM = "search_result";
    private static final String EXTRA_AUTOPLAY = "search_result_autoplay";

    /**
     * Shows the search screen with the results for query, of any type.
     */
    public static void startSearch(Context context, String query) {
        startSearch(context, query, null);
    }

    /**
     * Shows the search screen with the results for query of the given type (null for any): in
     * the app's own activity directly, otherwise through an ACTION_SEARCH intent to it.
     */
    public static void startSearch(Context context, String query, ItvObjectType type) {
        ItvLog.d(TAG, "startSearch " + query + " (" + type + ")");
        if (context instanceof SingleActivity) {
            // Search-and-play gets here off the main thread.
            final SingleActivity activity = (SingleActivity) context;
            activity.runOnUiThread(() -> activity.presentSearch(query, type, null));
            return;
        }
        Intent intent = new Intent(context, SingleActivity.class);
        intent.setAction(Intent.ACTION_SEARCH);
        intent.putExtra("query", query);
        if (type != null) {
            intent.putExtra("query_type", type.name());
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Resolves the search hit and shows its details; with autoplay the details start playing
     * (when the app allows autoplay from search).
     */
    public static void startPresentDetails(Context context, CommonInfo item, boolean autoplay) {
        ItvLog.d(TAG, "startPresentDetails " + item + " autoplay " + autoplay);
        Intent intent = new Intent(context, SearchResultResolveActivity.class);
        intent.putExtra(EXTRA_ITEM, item);
        intent.putExtra(EXTRA_AUTOPLAY, autoplay);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final CommonInfo item = getIntent().getParcelableExtra(EXTRA_ITEM);
        final int notificationId = getIntent().getBooleanExtra(EXTRA_AUTOPLAY, false)
                ? VideoDetailsFragment.NO_NOTIFICATION_START_PLAY : VideoDetailsFragment.NO_NOTIFICATION;
        if (item == null) {
            finish();
            return;
        }
        ItvSession.getInstance().home().also(managers -> managers.edge.promiseResolveSearch(item))
                .subscribe(new Promise.UICallback<CommonInfo>(this) {
                    @Override
                    protected void onArrival(CommonInfo resolved) {
                        presentDetails(resolved, notificationId);
                    }

                    @Override
                    protected void onError(Exception e) {
                        // The hit itself still has details to show.
                        ItvLog.w(TAG, "Could not resolve " + item, e);
                        presentDetails(item, notificationId);
                    }
                });
    }

    private void presentDetails(CommonInfo item, int notificationId) {
        SingleActivity.presentDetails(this, item, notificationId, false);
        finish();
    }
}
