/*
 * Shows a screen for when recording quota runs short. It loads the current quota through the
 * session's home ManagerHolder and shows it in a QuotaView with Continue and Cancel buttons.
 * Continue closes the screen and starts the recording with the recordable and parameters kept in
 * the arguments. Cancel only closes the screen. Two optional listeners hear about the outcome. The
 * request listener is told as soon as the user chooses. The response listener is told once the
 * record call finishes, or right away on Cancel.
 */
package com.vallenex.itvfusion.tv.yourtv.recordings;

import android.app.Activity;
import android.os.Bundle;
import android.view.FocusFinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.BrandedSupportFragment;
import androidx.leanback.widget.BrowseFrameLayout;

import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.remotescheduler.RecordingsDataManager_v3;
import com.vallenex.android.utils.ErrorStringHelper;
import com.vallenex.android.utils.Functions;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;

public class InsufficientQuotaFragment
        extends BrandedSupportFragment
        implements Promise.Hopeful, QuotaView.QuotaViewListener {
    public static final String TAG = "InsufficientQuotaFragment";

    /**
     * This is set only when the quota promise in onResume resolves. onInsufficientQuotaContinue
     * dereferences it. The QuotaView holding the buttons is made visible only in that same arrival
     * callback, after this field is assigned.
     */
    private ManagerHolder managersHolder;

    /**
     * Holds every promise started through hope(), so onDestroyView can drop them all along with
     * the view.
     */
    private final Promise.Holder hopes = new Promise.Holder(Promise.Fragile.from(this));

    public static final String ARG_RECORDABLE = "recordable_asset";
    public static final String ARG_RECORD_PARAMS = "record_params";

    /**
     * Kept as a plain field, not in the arguments bundle. A fragment re-created from saved state
     * therefore has null here, and the null checks below skip it. It is called when the user
     * chooses Continue or Cancel, before any record request is sent.
     */
    private QuotaView.QuotaViewListener requestQuotaListener;
    /**
     * Kept as a plain field like the request listener. It is called after the record request
     * succeeds or fails, and also on Cancel.
     */
    private QuotaView.QuotaViewListener responseQuotaListener;
    private QuotaView quotaView;

    /**
     * The recordable and parameters travel as Parcelables in the arguments. The two listeners are
     * assigned straight onto the instance.
     */
    public static InsufficientQuotaFragment newInstance(CommonInfo recordable, RecordingsDataManager_v3.RecordParameters recordParams,
                                                        final QuotaView.QuotaViewListener requestQuotaListener, final QuotaView.QuotaViewListener responseQuotaListener) {

        InsufficientQuotaFragment insufficientQuotaFragment = new InsufficientQuotaFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_RECORDABLE, recordable);
        args.putParcelable(ARG_RECORD_PARAMS, recordParams);
        insufficientQuotaFragment.setArguments(args);
        insufficientQuotaFragment.requestQuotaListener = requestQuotaListener;
        insufficientQuotaFragment.responseQuotaListener = responseQuotaListener;
        return insufficientQuotaFragment;
    }

    /**
     * This overload passes l only as the response listener, so no request notification is sent.
     * The tag lookup means nothing new is presented while a fragment with this tag is already in
     * the manager.
     */
    public static void showQuotaFragment(SingleActivity activity, QuotaView.QuotaViewListener l,
                                         CommonInfo recordable, RecordingsDataManager_v3.RecordParameters recordParams) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(TAG) == null) {
            activity.presentFragment(newInstance(recordable, recordParams, null, l), TAG);
        }
    }

    public static void showQuotaFragment(SingleActivity activity, QuotaView.QuotaViewListener requestQuotaListener, QuotaView.QuotaViewListener responseQuotaListener,
                                         CommonInfo recordable, RecordingsDataManager_v3.RecordParameters recordParams) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(TAG) == null) {
            activity.presentFragment(newInstance(recordable, recordParams, requestQuotaListener, responseQuotaListener), TAG);
        }
    }

    /**
     * Closing is delegated to the activity's back handling. When no activity is attached, nothing
     * happens.
     */
    public void hideQuotaFragment() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a BrowseFrameLayout for this cast and for the focus-search
        // hook below.
        final BrowseFrameLayout rootView = (BrowseFrameLayout) inflater.inflate(R.layout.insufficient_quota_fragment, container, false);
        quotaView = new QuotaView(rootView.findViewById(R.id.insufficient_quota_fragment_progress), true, true, this);

        // Keeps D-pad focus inside this screen. When FocusFinder finds no next view in the pressed
        // direction, the focused view keeps focus.
        rootView.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
            @Override
            public View onFocusSearch(View focused, int direction) {
                FocusFinder ff = FocusFinder.getInstance();
                View next = ff.findNextFocus(rootView, focused, direction);
                return next != null ? next : focused;
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume. It first resolves the home ManagerHolder and caches it, then
        // chains the quota request. Going through hope() means the request is dropped when the
        // view is destroyed.
        hope(
                ItvSession.getInstance().home().also(new Functions.F1<Promise<Pair<Long, Long>>, ManagerHolder>() {
                    @Override
                    public Promise<Pair<Long, Long>> apply(ManagerHolder item) {
                        managersHolder = item;
                        return managersHolder.recordings_v3.promiseGetQuota();
                    }
                })
        ).subscribe(new Promise.UICallback<Pair<Long, Long>>(this) {
            @Override
            protected void onError(Exception e) {

            }

            @Override
            protected void onArrival(Pair<Long, Long> quotaValue) {
                // QuotaView treats the first value as the bar maximum and the second as the bar
                // progress.
                quotaView.onBind(quotaValue);
                quotaView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The comparison is strict. A program starting at exactly the current millisecond does not
     * count as future.
     */
    private boolean isFuture(TvProgram program) {
        long startTime = program.getStartDateTime();
        long currentTime = System.currentTimeMillis();
        return currentTime < startTime;
    }

    @Override
    public void onInsufficientQuotaContinue() {
        // Both values are read from the arguments before the fragment is hidden. Only recordParams
        // is checked for null.
        final CommonInfo recordable = getArguments().getParcelable(ARG_RECORDABLE);
        RecordingsDataManager_v3.RecordParameters recordParams = getArguments().getParcelable(ARG_RECORD_PARAMS);

        if (recordParams == null) {
            throw new IllegalArgumentException("Recording parameters can't be null.");
        }

        // The activity is captured before hideQuotaFragment, because getActivity() returns null
        // once the fragment is detached. The record callback is tied to this activity. It is also
        // not passed through hope(), so dropping hopes in onDestroyView does not cancel it.
        final Activity activity = getActivity();
        hideQuotaFragment();

        if (requestQuotaListener != null) {
            requestQuotaListener.onInsufficientQuotaContinue();
        }

        managersHolder.recordings_v3.promiseRecord(recordable, recordParams, true).subscribe(new Promise.UICallback<String>(activity) {
            @Override
            protected void onError(Exception e) {
                Toast.makeText(activity, ErrorStringHelper.getString(activity, R.string.error_recording_start), Toast.LENGTH_LONG).show();

                if (responseQuotaListener != null) {
                    responseQuotaListener.onInsufficientQuotaContinue();
                }
            }

            @Override
            protected void onArrival(String s) {
                // Example: a TvProgram that starts ten minutes from now gets the "scheduled" text.
                // A program already running, or any recordable that is not a TvProgram, gets
                // "recording started".
                int stringId;
                if (recordable instanceof TvProgram) {
                    if (isFuture((TvProgram) recordable)) {
                        stringId = R.string.program_scheduled_for_recording;
                    } else {
                        stringId = R.string.recording_started;
                    }
                } else
                    stringId = R.string.recording_started;

                Toast.makeText(activity, stringId, Toast.LENGTH_LONG).show();

                if (responseQuotaListener != null) {
                    responseQuotaListener.onInsufficientQuotaContinue();
                }
            }
        });
    }

    @Override
    public void onInsufficientQuotaCancel() {
        // Cancel notifies the request listener first, then the response listener.
        hideQuotaFragment();

        if (requestQuotaListener != null) {
            requestQuotaListener.onInsufficientQuotaCancel();
        }

        if (responseQuotaListener != null) {
            responseQuotaListener.onInsufficientQuotaCancel();
        }
    }

    @Override
    public void onDestroyView() {
        // Pending promises are dropped before the view is torn down, so their UI callbacks do not
        // reach views that are gone.
        hopes.drop();

        super.onDestroyView();
    }

    @Override
    public <T, P extends Promise<T>> P hope(P promise) {
        return hopes.hold(promise);
    }
}
