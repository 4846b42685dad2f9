/*
 * Hosts the program guide grid as a page of a Leanback browse screen. Each resume registers the
 * fragment as the global data update listener and runs selfRefresh, which waits for the session's
 * ManagerHolder, gives the channel lineup to the grid and asks it for guide data. The grid then
 * calls back through the EpgListener methods to load pages and thumbnails, request playback,
 * report focus and toggle recordings. Starting or stopping a recording shows a tagged loading
 * overlay in the child fragment manager, which is hidden on the result or by a timeout.
 * mItemForPlay is shared: the selection methods and playbackRequested set it, and playChannel
 * plays it.
 */
package com.vallenex.itvfusion.tv.yourtv.tv;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.BrowseSupportFragment;

import com.vallenex.android.AbsDataManager;
import com.vallenex.android.DataUpdateListener;
import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.analytics.AnalyticsEventListenerImpl;
import com.vallenex.android.backoffice.tv.EpgDataManager;
import com.vallenex.android.backoffice.tv.EpgPage;
import com.vallenex.android.backoffice.tv.ItvSmartHighlightObject;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.constants.Task;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.Refreshable;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.ppv.Ppv;
import com.vallenex.android.remotescheduler.RecordingsDataManager_v3;
import com.vallenex.android.remotescheduler.SingleRecording;
import com.vallenex.android.throwables.InsufficientQuotaException;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.itvfusion.tv.yourtv.ActionListener;
import com.vallenex.itvfusion.tv.yourtv.GuidanceContainerFragment;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;
import com.vallenex.itvfusion.tv.yourtv.home.HeaderFragmentListener;
import com.vallenex.itvfusion.tv.yourtv.login.LoadingFragment;
import com.vallenex.itvfusion.tv.yourtv.ppv.PpvUiMgr;
import com.vallenex.itvfusion.tv.yourtv.recordings.InsufficientQuotaFragment;
import com.vallenex.itvfusion.tv.yourtv.recordings.QuotaView;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;

public class EpgFragment extends Fragment implements GridView.EpgListener, GridView.AppNavigationFromEPGListener, Promise.Hopeful, BrowseSupportFragment.MainFragmentAdapterProvider, DataUpdateListener, Refreshable, OnPlayModeSelectedListener, HeaderFragmentListener {
    static final String TAG = "EpgFragment";

    /**
     * Handed to BrowseSupportFragment; onCreateView and selfRefresh tell its host when the view
     * exists and when data is ready.
     */
    private BrowseSupportFragment.MainFragmentAdapter<EpgFragment> mMainFragmentAdapter = new BrowseSupportFragment.MainFragmentAdapter<EpgFragment>(this);
    /**
     * Set only by newInstance; used to open the details page when an item is not played directly.
     */
    private ActionListener clickListener;
    /**
     * Last item selected or requested for playback; playChannel always starts this item, so a
     * later selection replaces what gets played.
     */
    private CommonInfo mItemForPlay;
    private GridView grid;
    private EpgDataManager mEpg;
    /**
     * Copied from the session data on every home() arrival; playbackRequested allows live playback
     * only when it is true.
     */
    private boolean isPlaybackEnabled;
    
    private View clockView;
    
    public static EpgFragment newInstance(ActionListener aClickListener) {
    	EpgFragment fragment = new EpgFragment();
    	fragment.clickListener = aClickListener;
    	return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.epg_item, container, false);
        grid = (GridView)v.findViewById(R.id.grid);
        // Stays hidden until selfRefresh has given the grid its channel lineup.
        grid.setVisibility(View.GONE);
        
        clockView = v.findViewById(R.id.clock_view);
        
        getMainFragmentAdapter().getFragmentHost().notifyViewCreated(getMainFragmentAdapter());
        return v;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Takes focus only when the activity lets child fragments receive focus.
        if (getActivity() instanceof SingleActivity &&((SingleActivity)getActivity()).allowChildFragmentReceiveFocus()) {
            tryFocusOnGrid();
        }
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	ItvLog.d(TAG,"onResume()");   //$NON-NLS-1$
    	
    	((SingleActivity)getActivity()).setChannelLineup(null);
    	
    	// Registers globally so onDataManagerUpdate hears EPG manager changes while this screen is
    	// resumed.
    	AbsDataManager.setDataUpdateListener(this);
        refresh();
        
        AnalyticsEventListenerImpl.screenPresented("EPG");
    }
    
    
    @Override
    public void refresh() {
    	ItvLog.d(TAG,"refresh()");   //$NON-NLS-1$
    	// The grid is told of the resume before the data reload that selfRefresh starts.
    	grid.onParentResumed();
        selfRefresh();
    }

    private RecordingsDataManager_v3 recordingsDataManager;
    
    /**
     * Created at most once between a resume and the next pause; onPause clears it so the next
     * refresh registers a new one.
     */
    private RecordingsDataManager_v3.RecordingsDataListener recordingsDataListener;
    
    private void selfRefresh() {
        ItvSession.getInstance().home().subscribe(
                new Promise.UICallback<ManagerHolder>(this) {
                    @Override
                    protected void onArrival(ManagerHolder data) {
                    	ItvLog.d(TAG, "home().onArrival()");  //$NON-NLS-1$
                    	// True only on the first arrival for this fragment instance, because mEpg
                    	// stays set afterwards; the globally selected item is preselected only
                    	// then.
                    	boolean firstLoad = mEpg==null;
                        mEpg = data.epg;
                        recordingsDataManager = data.recordings_v3;
                        // The listener itself calls selfRefresh, so the null check keeps those
                        // refreshes from registering a duplicate listener each time.
                        if (recordingsDataManager!=null && recordingsDataListener==null ) {
                        	recordingsDataListener = new RecordingsDataManager_v3.RecordingsDataListener() {
								@Override
								public void onUpdate() {
									// Recording updates are moved to the UI thread before the grid
									// is touched.
									getActivity().runOnUiThread(()->selfRefresh());
								}
							};
							recordingsDataListener.setDebugTag(EpgFragment.class.getSimpleName());
							recordingsDataManager.registerListener(recordingsDataListener);
                        } else {
                        	ItvLog.d(TAG, "home().onArrival() | not registering for recording data because: " + recordingsDataManager + ", " + recordingsDataListener );  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
                        }
                        isPlaybackEnabled = data.sessionData.hasPlayback();
                        grid.setEpgListener(EpgFragment.this);
                        grid.setAppNavigationFromEPGListener(EpgFragment.this);
                        grid.setChannelData(mEpg.getChannelLineup());
                        grid.setVisibility(View.VISIBLE);
                        
                        if (firstLoad) {
                        	CommonInfo movieToSelectFromEpg = ItvFusionApp.getInstance().getSelectedMovie();
							// Recordings also count as TvProgram but are excluded, so only a
							// program or a channel is preselected.
							if(  (movieToSelectFromEpg instanceof TvProgram && !(movieToSelectFromEpg instanceof SingleRecording))  || movieToSelectFromEpg instanceof TvChannel) {
								selectCurrentSchedule(movieToSelectFromEpg,false);
                            }
                        }
                        
                        grid.setHasPlayback(((SingleActivity)getActivity()).hasPlayback());
                        grid.requestEpgData();
                        
                        // Also sent from onError, so the browse host never waits for data when the
                        // session load fails.
                        getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
                    }
                    @Override
                    protected void onError(Exception e) {
                    	getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        ItvLog.d(TAG, "onPause()");  //$NON-NLS-1$
        // Unregisters and clears the listener, so the check in selfRefresh registers a fresh one
        // on the next resume.
        if (recordingsDataManager!=null) {
        	recordingsDataManager.unregisterListener(recordingsDataListener);
        	recordingsDataListener = null;
        }
    }
    
    @Override
    public void onDestroyView() {
        // Later callbacks such as setCurrentSchedule, onDataManagerUpdate and tryFocusOnGrid check
        // for null because the grid is dropped here.
        grid = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cancels a pending overlay timeout so it cannot run after the fragment is destroyed.
        Promise.HANDLER.removeCallbacks(mHideLoadingRunnable);
        super.onDestroy();
    }

    private void tryFocusOnGrid() {
        if (grid != null && !grid.hasFocus()) {
            // Posted so focus is requested after the grid is laid out; isAdded skips it if the
            // fragment was removed in the meantime.
            grid.post(()-> {
                if (this.isAdded()) {
                    grid.requestFocus();
                }
            });
        }
    }

    /**
     * The rect's left is the first channel index, its top is a time offset in seconds from the
     * guide start, and its width and height are inclusive spans. For example, left 5, right 9, top
     * 3600 and height 2 give 5 channels starting at index 5, a start time one hour (3,600,000 ms)
     * after the guide start, and an hours argument of 3.
     */
    @Override
    public void onScrollStopped(Rect aRequestedRect, TvChannel[] aChannels, Handler aMainHandler) {
    	long fromTime = mEpg.getStartTime() ;
        fromTime += 1000L * aRequestedRect.top;

        int startIndex =  aRequestedRect.left ;
        int channells = aRequestedRect.width()+1;
        int hours = aRequestedRect.height()+1;

        EpgPage epgPage = mEpg.optEpgPage(startIndex,
                channells,
                fromTime,
                hours,
                aChannels);
        // The result of optEpgPage is posted to the grid at once with what = -1; the multithreaded
        // request below then loads the same window.
        aMainHandler.sendMessage(aMainHandler.obtainMessage(-1, new EpgPage.EpgData(aRequestedRect, epgPage)));
        mEpg.getMultithreadedEpgPage(startIndex,
                channells,
                fromTime,
                hours,
                aChannels);
    }

    @Override
    public void needThumbnail(CommonInfo aItem, ImageUsage aUsage, int aWidth, int aHeight, Message aMsg) {
        // The manager delivers the image through the supplied message.
        mEpg.getBitmap(aItem, aUsage, aWidth, aHeight,aMsg);
    }

    /**
     * Goes through parental unlock first. Live playback starts only when playback is enabled, the
     * item is technically playable, it is a channel or a currently running program, and it does
     * not need purchase and is not in free preview; every other case opens the details page.
     */
    @Override
    public void playbackRequested(final CommonInfo item) {
    	// Stored before unlocking because playChannel reads the item from this field.
    	mItemForPlay = item;
        ((SingleActivity)getActivity()).unlockParental(item).subscribe(
                new Promise.UICallback<CommonInfo>(this) {
                    @Override
                    protected void onArrival(CommonInfo data) {
                        if (isPlaybackEnabled && item.isTechnicallyPlayable() && (item instanceof TvChannel || (item instanceof TvProgram&&((TvProgram)item).isCurrentlyRunning()))) {
                            Ppv.PpvItemStatus ppvStatus = PpvUiMgr.getInstance().getPpvItemStatus(item);
                            if (Ppv.PpvItemStatus.PPV_ITEM_NEED_PURCHASE == ppvStatus || Ppv.PpvItemStatus.PPV_ITEM_IN_FREE_PREVIEW == ppvStatus) {
                            	clickListener.presentDetails(item, null);
                            } else {
                            	playChannel(PlayMode.LIVE);
                            }
                        } else {
                        	clickListener.presentDetails(item, null);
                        }
                    }
                    @Override
                    protected void onError(Exception e) {}
                });
    }

    @Override
    public void focusSchedule(CommonInfo aItem) {

        SingleActivity activity = (SingleActivity)getActivity();
        // The activity is null once the fragment is detached, so focus reports are dropped then.
        if (activity != null) {
            activity.setFocusedAsset(aItem);
        }
    
    }

	@Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return mMainFragmentAdapter;
    }

    @Override
    public void onDataManagerUpdate(AbsDataManager aData, CommonInfo aType, Exception aE) {
        // Ignores other data managers and skips the reload while the grid is gone or not shown.
        if (aData == mEpg) {
            if (grid!=null && grid.isShown()) {
                 grid.requestEpgData();
            }
        }
    }

    /**
     * selects either current or first asset from schedule list
     * @param forceSelect
     */
    public void selectCurrentOrFirstSchedule(boolean forceSelect) {
    	// Falls back to the first channel when the global selection is empty, a recording, or some
    	// other kind of item.
    	CommonInfo movieToSelectFromEpg = ItvFusionApp.getInstance().getSelectedMovie();
		if(  (movieToSelectFromEpg instanceof TvProgram && !(movieToSelectFromEpg instanceof SingleRecording))  || movieToSelectFromEpg instanceof TvChannel ) {
    		selectCurrentSchedule(movieToSelectFromEpg,forceSelect);
        } else {
			selectFirstFromSchedule(forceSelect);
    	
        }
    }
    
    /**
     * select first schedule item from schedule list
     */
	public void selectFirstFromSchedule(boolean forceSelect) {
		// With a null or empty lineup nothing is selected.
		TvChannel[] allChannels = mEpg.getChannelLineup();
		if(allChannels!=null && allChannels.length>0 )
			selectCurrentSchedule(allChannels[0],forceSelect);
	}
    /**
     * select current schedule item from schedule list
     * @param item to select
     */
	public void selectCurrentSchedule(CommonInfo item, boolean forceSelect) {
		selectCurrentSchedule(item, forceSelect, false);
    }

	/**
	 * keepFocus is passed on to the grid unchanged.
	 */
	public void selectCurrentSchedule(CommonInfo item, boolean forceSelect, boolean keepFocus) {
		mItemForPlay = item;
		setCurrentSchedule(forceSelect, keepFocus);
	}

	/**
     * select current schedule item from schedule list
     * @param forceSelect is used to force select calls without regard to grid scrolling
     * selectCurrentScheduleIfNotScrolled() will not change selection if grid was scrolled
     */
    private void setCurrentSchedule(boolean forceSelect, boolean keepFocus) {
    	ItvLog.d(TAG,"setCurrentSchedule()");   //$NON-NLS-1$
    	
    	// Does nothing before the view exists or when no item has been chosen.
    	if (grid != null && mItemForPlay != null) {
			if(forceSelect){
        		grid.selectCurrentSchedule(mItemForPlay, keepFocus);
			} else {
        		grid.selectCurrentScheduleIfNotScrolled(mItemForPlay, keepFocus);
			}
    	}
    }

	@Override
	public void onPlayModeSelected(PlayMode playMode){
		// The guidance overlay is removed before playback starts.
		GuidanceContainerFragment.removeInstance(getActivity());
		playChannel(playMode);
	}
	
	private void playChannel( PlayMode playMode){
		SingleActivity.startPlayback(getActivity(), mItemForPlay, 0, playMode);
	}
	
	public boolean isUserNavigatedInEPGAfterResume() {
		return grid!=null && grid.isUserNavigatedInEPGAfterResume();
	}

	/**
	 * Holds promises started by this fragment and binds them to its lifetime through
	 * Promise.Fragile.
	 */
	private Promise.Holder hopes = new Promise.Holder(Promise.Fragile.from(this));
	
	@Override
    public <T, P extends Promise<T>> P hope(P hope) {
        return hopes.hold(hope);
    }
	
	@Override
	public void onRecord(TvProgram aSchedule) {
		// Any task other than UNSCHEDULED or null means a recording exists, so the toggle stops
		// it; otherwise it starts one.
		if ( aSchedule.getRecordingTask() != Task.UNSCHEDULED && aSchedule.getRecordingTask() != null ) {
			stopRecording(aSchedule);
		} else {
			startRecording(aSchedule);
		}
		
	}
	

	/**
	 * Compares wall-clock milliseconds; a program starting exactly now counts as not future.
	 */
	private boolean isFuture(TvProgram aSchedule) {
		long startTime= aSchedule.getStartDateTime();
		long currentTime = System.currentTimeMillis();
		return currentTime < startTime;
	}

	/**
	 * Smart highlights are never recordable, and nothing is recordable before the recordings
	 * manager has arrived.
	 */
	private boolean isRecordableAsset(TvProgram aSchedule) {
		return 	!(aSchedule instanceof ItvSmartHighlightObject) && 
				recordingsDataManager != null && 
				RecordingsDataManager_v3.isRecordable(aSchedule);
	}

    /**
     * Timeout action posted by showLoadingFragment; hideLoadingFragment cancels it.
     */
    private final Runnable mHideLoadingRunnable = () -> hideLoadingFragment();
	/**
	 * Listener for the insufficient quota dialog; both answers remove the overlay.
	 */
	private QuotaView.QuotaViewListener mQuotaResponseListener = new QuotaView.QuotaViewListener() {
		@Override
		public void onInsufficientQuotaCancel() {
			hideLoadingFragment();
		}
		
		@Override
		public void onInsufficientQuotaContinue() {
			hideLoadingFragment();
			// After Continue the grid reloads to show the new recording state.
			grid.requestEpgData();
		}
	};

	public void startRecording(TvProgram aSchedule){
		// Items that are not recordable are ignored with no message.
		if (isRecordableAsset(aSchedule)) {
			
			showLoadingFragment();

			Promise<String> promiseRecord = recordingsDataManager.promiseRecord(aSchedule, new RecordingsDataManager_v3.RecordParameters(false), false);
			promiseRecord.subscribe(new Promise.UICallback<String>(this) {
				@Override
				protected void onArrival(String aStr) {
					hideLoadingFragment();
					// A program starting later gives the scheduled message; one already running
					// gives recording started.
					int toastText = isFuture(aSchedule) ?
							R.string.program_scheduled_for_recording :
							R.string.recording_started;

					toast(toastText, Toast.LENGTH_SHORT);
					ItvLog.d(TAG, "startRecording().promiseRecord().onArrival()");  //$NON-NLS-1$
					grid.requestEpgData();
				}
				
				@Override
				protected void onError(Exception e) {
					hideLoadingFragment();
					ItvLog.d(TAG, "startRecording().promiseRecord().onError()");  //$NON-NLS-1$
					if (e instanceof InsufficientQuotaException) {
						// A quota failure opens the quota dialog for this program instead of
						// showing the generic error.
						InsufficientQuotaFragment.showQuotaFragment((SingleActivity) getActivity(), mQuotaResponseListener, aSchedule, new RecordingsDataManager_v3.RecordParameters());
					} else {
						toast(R.string.error_fragment_message, Toast.LENGTH_LONG);
					}
				}
			});
		}
	}

	public void stopRecording(TvProgram aSchedule) {
		if (isRecordableAsset(aSchedule)) {
			showLoadingFragment();
			
			// Resolves to the recording chunk whose id the stop request needs.
			final Promise<RecordingsDataManager_v3.RecordChunk> promiseFutureTask = aSchedule.getFutureTaskPromise();
			hope(promiseFutureTask).subscribe(new Promise.UICallback<RecordingsDataManager_v3.RecordChunk>(this){
				@Override
				protected void onArrival(RecordingsDataManager_v3.RecordChunk aRecordChunk) {
					ItvLog.d(TAG, "schedule.getFutureTaskPromise().onArrival()");  //$NON-NLS-1$
					// A null chunk gives a null id, which is still passed on to the stop request.
					final String recordingID = aRecordChunk != null ? aRecordChunk.id : null;
					final boolean futureTask = !TextUtils.isEmpty(recordingID);
					
					// The overlay stays up; the two-argument stopRecording hides it when the stop
					// request finishes.
					stopRecording(aSchedule,recordingID);
				}
				
				@Override
				protected void onError(Exception e) {
					hideLoadingFragment();
					toast(R.string.error_fragment_message, Toast.LENGTH_LONG);
				}
			});
		}
	}
	
	private void stopRecording(TvProgram aSchedule, String aRecordingID) {
		// With no manager nothing is sent and the overlay is left to the timeout.
		if (recordingsDataManager!=null) {
			Promise<String> promiseStopRecording = recordingsDataManager.promiseStopRecording(aRecordingID);
			hope(promiseStopRecording).subscribe(new Promise.UICallback<String>(this){

				@Override
				protected void onArrival(String aArg) {
					ItvLog.d(TAG,"stopRecording().promiseStopRecording().onArrival()");  //$NON-NLS-1$
					hideLoadingFragment();
					// A program that has not started yet is reported as cancelled; a running one
					// as stopped.
					int toastText = isFuture(aSchedule) ?
									R.string.recording_cancelled :
									R.string.recording_stopped;

					toast(toastText, Toast.LENGTH_SHORT);
					grid.requestEpgData();
				}
				
				@Override
				protected void onError(Exception e) {
					ItvLog.d(TAG,"stopRecording().promiseStopRecording().onError()");  //$NON-NLS-1$
					hideLoadingFragment();
					toast(R.string.error_fragment_message, Toast.LENGTH_LONG);
				}
			});
		}
	}

	private void toast(int strID, int duration) {
		Toast.makeText(getActivity(), strID, duration).show();
	}
	
	private void hideLoadingFragment() {
		// Cancels the timeout first so a later timeout cannot remove an overlay shown afterwards.
		Promise.HANDLER.removeCallbacks(mHideLoadingRunnable);
		FragmentManager fragmentManager = getChildFragmentManager();
		Fragment loadingFragment = fragmentManager.findFragmentByTag("LoadingFragment");
		if (loadingFragment != null) {
			// Removed and popped, because showLoadingFragment also put it on the back stack.
			fragmentManager.beginTransaction().remove(loadingFragment).commit();
			fragmentManager.popBackStack();
		}
	}

	private void showLoadingFragment() {
		FragmentManager fragmentManager = getChildFragmentManager();
		Fragment loadingFragment = fragmentManager.findFragmentByTag("LoadingFragment");
		// Only one overlay is added; a repeated call still posts another timeout, and
		// removeCallbacks clears all pending posts.
		if (loadingFragment == null) {
			fragmentManager.beginTransaction().replace(R.id.fl_epg_item, LoadingFragment.newInstance(false), "LoadingFragment").addToBackStack("LoadingFragment").commit();

		}
		Promise.HANDLER.postDelayed(mHideLoadingRunnable, LoadingFragment.LOADING_TIMEOUT);
	}

	@Override
	public void onMoveToDetailsInfoPage( final TvProgram aSchedule ) {
		SingleActivity.presentDetails(getActivity(), aSchedule, 0, true);
	}

	@Override
	public void onMoveToApplication( final String appLink ) {
		if(getActivity()!= null) {
			TvUtils.startApplication(getActivity(), appLink);
		}
	}

	@Override
	public void onMoveToParentalControl( TvProgram aSchedule, final String appLink ) {
		SingleActivity activity = (SingleActivity)getActivity();
		if (activity!=null) {
			// The app link is opened only after parental unlock succeeds; a failure does nothing.
			activity.unlockParental(aSchedule).subscribe(new Promise.UICallback<CommonInfo>(this) {
				@Override
				protected void onArrival(CommonInfo arg) {
					EpgFragment.this.onMoveToApplication(appLink);
				}

				@Override
				protected void onError(Exception e) {}
			});
		}
	}

	@Override
	public void onHeaderFragmentTransitionStart(boolean withHeader) {
		if (clockView!=null) {
			// The clock is hidden while the browse header is shown and shown again when it closes.
			clockView.setVisibility(withHeader ? View.GONE : View.VISIBLE);
		}
	}
}
