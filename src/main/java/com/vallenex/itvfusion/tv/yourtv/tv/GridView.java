/*
 * Draws a scrollable TV programme grid for D-pad navigation: a time header, a fixed channel column
 * with logos or call signs, and programme cells placed by start time and duration, with a
 * selection that moves on key presses and can expand into a detail panel. Layout works in pixel
 * offsets from the slot at nowIndex: currentX and currentY hold the scroll position, a Scroller
 * ticked by a ValueAnimator moves them, and msPerPixel turns times into x. Programme data comes in
 * through the static GridHandler after the EpgListener is asked for a rectangle of rows and
 * seconds, and setEpgData keeps it only if that rectangle is still the one needed. Channel logos
 * and posters are requested through the same listener with Messages whose what and arg fields say
 * where the bitmap belongs. Setup waits for the session's ManagerHolder, and saved state is
 * applied on the next size change, once slot width and row counts are known.
 */
package com.vallenex.itvfusion.tv.yourtv.tv;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Pair;

import com.vallenex.android.AppLibraryItem;
import com.vallenex.android.ItvList;
import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.backoffice.tv.EpgDataManager;
import com.vallenex.android.backoffice.tv.EpgPage;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.constants.Task;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Genre;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvChannelUnit;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.ppv.Ppv;
import com.vallenex.android.utils.DetailedInfoProvider;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.ListUtils;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.android.utils.debug.Stopwatch;
import com.vallenex.itvfusion.tv.yourtv.AndroidTvSchedule;
import com.vallenex.itvfusion.tv.yourtv.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * A View showing EPG data in a table format. The underlying
 * {@link EpgPage} instance is set externally and when it is ready the view
 * lays out TV channels and schedules.<br/>
 * It always lays out its side channel list and 4 visible time slots (30
 * minutes each). <br/>
 * Navigation across items is made by scrolling it using its inner
 * {@link Scroller}<br/>
 */
public class GridView extends View {

	/**
	 * Cap on description lines in the expanded panel; only the API 23+ StaticLayout.Builder path
	 * applies it as a line limit.
	 */
	public static final int MAX_DESCRIPTION_LINES = 2;
	/**
	 * Bundle keys used by saveInstance and doRestoreInstance; the two scroll keys carry the class
	 * name as a prefix, the selection keys do not.
	 */
	private static final String currentXKey = GridView.class.getSimpleName() + "_currentX", currentYKey = GridView.class.getSimpleName() + "_currentY", selectedChannelKey = "selectedChannel", selectedScheduleKey = "selectedSchedule", selectedTimeKey = "selectedTime";
	/**
	 * Period of the self-rescheduling REDRAW message, so the time marker and the past/current slot
	 * shading move on while nothing else invalidates the view.
	 */
	private static final long REDRAW_INTERVAL = TimeUnit.MINUTES.toMillis(1);
	private static final String TAG = GridView.class.getSimpleName();

	/** Amount of millis in a time slot. */
	private static final long MILLIS_PER_TIMESLOT = TimeUnit.MINUTES.toMillis(30);
	/**
	 * Same slot length in minutes; EpgBounds uses it to advance its calendar, and getEpgRect uses
	 * it to size the requested time span.
	 */
	private static final int MINUTES_PER_TIMESLOT = 30;
	/** Amount of millis for a 12 hrs period. */
	private static final long MILLIS_12HRS = TimeUnit.HOURS.toMillis(12);
	/**
	 * Scroll duration in milliseconds for selectSchedule. It is static and not final:
	 * handleMoveUpDownKeys writes 150 for normal moves and 500 for wraps, and the value last
	 * written applies to every later scroll, including those started by other keys.
	 */
	private static int ANIMATION_DURATION = 150;
    private static final PorterDuff.Mode COLOR_MODE = PorterDuff.Mode.SRC;

    /** Number of extra channel rows requested above and below the visible ones. */
	private static final int CHANNEL_CACHE_COUNT = 2;
	/** Number of extra time slots requested on each side of the visible ones. */
	private static final int SLOT_CACHE_COUNT = 20;
	/** Number of time slots visible at once. */
	private static final int VISIBLE_TIME_SLOT_COUNT = 4;
	/**
	 * Rows kept above the selected channel when selectSchedule scrolls vertically; e.g. with 100
	 * px rows, selecting channel 10 from the top aims currentY at 1000 - 300 = 700, before
	 * clamping.
	 */
	public static final int SCROLL_Y_AFTER_REACHING_CHANNEL_INDEX = 3;
	// colors of the fading gradient drawn over the end of the description
	private int[] gradientColors = new int[3];
	/**
	 * visibleCountY is how many rows fit below the header, rounded up in onSizeChanged;
	 * timeSlotsCount is the length of the slot table; selectedChannel and selectedSchedule index
	 * channels and that channel's programme list; firstVisibleTimeslot is relative to nowIndex and
	 * can be negative.
	 */
	private int visibleCountY, timeSlotsCount, selectedChannel, selectedSchedule,
    /** Bottom of the scrollable content, in pixels. */
    mMaxY, firstVisibleTimeslot, mGridColor, mPresentTimeBgColor, epgTextColorTimeslot, epgTimeSlotSeparatorColor, epgBgColor, epgBgColorUnplayable, epgBgColorCutv, epgTextColor, epgTextColorSubtitle, epgTextColorCutv, epgTextColorCutvSubtitle, epgTextColorUnplayable, epgTextColorUnplayableSubtitle, epgPpvChannelCellBgColor, epgPpvCallsignColor, epgPpvChannelNumColor, epgCurrentDayBackground, expandedSchedulePosterContainerColor, expandedSchedulePosterWidth, expandedSchedulePosterHeight;
    private final boolean SHOW_DIP_IF_LIVE_LINK;
    private float tagMinWidth, tagHeight, tagHorizontalPadding, hdTagLeftMargin;
    private float mEpgGridBorderWidth, mHalfGridWidth, mFadingEdgeLength;
    private float firstRunMarkerWidth;
    private float recordMarkerPaddingHorizontal;
    private float recordMarkerPaddingVertical;
    private int mTimeslotPastTimeBgColor;
    private float mTimeslotTextMarginLeft;
    /**
     * Row whose expansion is animating away, -1 when none; while shrinking, this row's bottom and
     * every row below it get currentExpansionHeight added.
     */
    private int oldSelectedChannel = -1;
    /**
     * Animated extra height of the expanded row, between 0 and channelExpandedHeight; only the
     * expand/shrink animator callbacks write it.
     */
    private int currentExpansionHeight;
    private int channelExpandedHeight;
    private int epgCurrentTimeLineColor;
    private int epgExpandedScheduleTitleColor, epgExpandedScheduleSubtitleColor, epgExpandedScheduleDescriptionColor, epgExpandedScheduleTimingColor;
    private float expandedScheduleFirstLine, expandedScheduleSecondLine, epgExpandedScheduleTextSize, epgExpandedScheduleTitleTextSize, expandedScheduleDescriptionLine;
    private float descriptionShaderWidth;
    // Holds if playback is visible behind the view.
    private boolean mHasPlayback;
    /**
     * Alpha from 0 to 255, applied to background colours while playback is visible behind the
     * grid.
     */
    private int mBackgroundAlpha;
    /**
     * Background of the selected row's schedule area and its expanded panel; drawSchedule copies
     * the selected programme's state colour here so the row matches the cell.
     */
    private int mSelectedScheduleBgColor;
    private String hdString;
	private ItvEdgeManager edgeDataManager;
	private SessionDataManager sessionDataManager;
    private EpgPage mData;
    private TvChannel[] channels;

    private int channelThumbWidth;
	private int channelThumbHeight;
    private int commonChannelLogoWidth;
    private int commonChannelLogoHeight;
    /**
     * startDateTime is the start of timeslots[0] as last returned by the data manager;
     * selectedTime is the moment the selection follows when moving between channels.
     * updateBeginTime also writes the start time into time, and the next fullRedraw overwrites it
     * with the current time.
     */
    private long startDateTime, selectedTime, time /** The timestamp of 'now', taken at the start of draw related operations. */;
	/** Reusable rectangles; mVisibleRect holds the last requested EPG rectangle. */
	private final Rect mRect = new Rect(), mVisibleRect = new Rect();
	/**
	 * Slot table and day boundaries; updateBeginTime rebuilds it only when the start time changes.
	 */
	private EpgBounds mBounds;
	private float timeslotWidth, startInset, channelContainerWidth, timeSlotHeight, channelHeight, catchUpIconMargins;
	private float mChannelNumberContainerWidth;
	private float scheduleSecondLine, scheduleFirstLine, scheduleHorizontalTextPadding, expandedSchedulePosterLeftMargin, expandedSchedulePosterRightMargin, epgCurrentTimeCircleRadius, epgCurrentTimeLineWidth, epgTextSizeChNumber, epgRightSafeZone, epgLeftSafeZone;
	private float epgTextSizeSubtitle;
	private float epgTextSizeTimeslot;
	private float timeSlotAndSeparatorHeight, expandedScheduleTopMargin;
	private int height;
    private float epgTextSize;
	private int width;
	/**
	 * Scroll offsets in pixels. currentX is 0 when the slot at nowIndex starts at the channel
	 * column's right edge and negative when earlier slots are shown; currentY is 0 at the first
	 * row.
	 */
	private float currentX, currentY;
	private String yesterday, today, tomorrow, restrictedContentString, restrictedContentSuggestionString;
	/**
	 * Per-channel logo cache, indexed like channels and replaced whole by setChannelData;
	 * thumbnailReceived marks rows whose request has completed or that have no image.
	 */
	private Bitmap[] channelThumbnails;
	private boolean[] thumbnailReceived;
	/**
	 * Static, so one handler serves every GridView instance; setView points it at the view that is
	 * currently attached.
	 */
	private static GridHandler mHandler;
	/** Used to notify others of Gridview events. */
	private EpgListener listener;

	private DetailedInfoProvider infoProvider;
	private DetailedInfoProvider.Formatter mFormatter;
	/**
	 * Bundle passed to restoreInstance; onSizeChanged applies it once sizes are known.
	 */
	private Bundle savedInstance;

	/**
	 * Bit flags passed to drawExpandedScheduleInfo, together with TITLE_FULLY_DRAWN, saying which
	 * texts the row already showed in full.
	 */
	private static final int SUBTITLE_FULLY_DRAWN = 0x2, GENRE_DRAWN = 0x4;

    private Paint selectionBorderPaint;
    private Bitmap leftArrow, rightArrow, recordMarker, recordMarkerCurrent, recordMarkerSeries, recordMarkerCurrentSeries, ppvNeedPurchase, catchUpBitmap, ndvrBitmap, restrictedContentBitmap;
	private Scroller mScroller;
    private ValueAnimator mScrollAnimator, mAnimateTextTransition, mExpandScheduleAnimator, mShrinkScheduleAnimator;
    private TextPaint textPaint;
    private Typeface typeFaceBold, typeFaceNormal;
    private Paint paint, firstRunPaint;
	private Paint tagPaint, tagTextPaint;
	private GradientDrawable gradient;
	/**
	 * busy is true while a navigation key auto-repeats; it defers EPG requests and limits when the
	 * selection counts as drawn. userNavigatedInEPGAfterResume is set by any repositioning key and
	 * cleared by onParentResumed.
	 */
	private boolean mShouldDrawExpandedSchedule = false, busy = false, userNavigatedInEPGAfterResume;
	private int TITLE_FULLY_DRAWN = 0x1;
	private Paint.FontMetrics reusableFontMetrics = new Paint.FontMetrics();
	/** Whether the last key event was handled; returned from the key callbacks. */
	private boolean mKeyConsumed;
	private boolean mAnimateTextTransitionEnded = true;
	/**
	 * Progress of the title move and subtitle fade, from 0 to 1; it stays at 1 while no transition
	 * runs.
	 */
	private float textAnimationPercent = 1F;
    private RectF channelLogoDestRect = new RectF();
    private EpgNavigationListener mNavListener;
    private Runnable wrapRunnable;
    private final Rect rect = new Rect();
    /**
     * Milliseconds covered by one horizontal pixel, set in onSizeChanged; e.g. a 400 px slot gives
     * 1,800,000 / 400 = 4500.
     */
    private float msPerPixel;
    private AppNavigationFromEPGListener mAppListener;

   /**
    * Screen rectangle of the selected programme cell from the last draw; drawSchedule fills it,
    * and fullRedraw and drawExpandedScheduleInfo read it to place the border and the panel.
    */
   private final RectF mSelectedScheduleRect = new RectF();

   private final Stopwatch drawTimer = new Stopwatch("GridView.fullRedraw()");

   private EpgDataManager mEpgDataManager;
    /**
     * Time a wrap around the channel list started, 0 when none; isDoingWrap swallows vertical keys
     * for one second after it.
     */
    private long wrapStartTimeMs;
    /**
     * Set when requestEpgData is called while busy; onKeyUp then sends the deferred request.
     */
    private boolean refreshRequired;

    /**
     * Index of the slot that maps to x = 0; the slots before it cover the reverse EPG days.
     */
    private int nowIndex = 0;
	/**
	 * Each constructor starts the asynchronous setup; the context must be an Activity because
	 * initGridView casts it.
	 */
	public GridView(Context context) {
		super(context);
		SHOW_DIP_IF_LIVE_LINK = false;
		initGridView(context);
	}

	public GridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SHOW_DIP_IF_LIVE_LINK = false;
        initGridView(context);
	}

	public GridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		SHOW_DIP_IF_LIVE_LINK = false;
		initGridView(context);
	}

	private void initGridView(Context context) {
        // Setup waits for the session's ManagerHolder; until onArrival runs, the paints, bitmaps,
        // animators and mScroller are still null.
        ItvSession.getInstance().home().subscribe(new Promise.UICallback<ManagerHolder>((Activity) context) {
            @Override
            protected void onArrival(ManagerHolder holderInstance) {
                initGridViewSync(getContext(), holderInstance);
            }

            @Override
            protected void onError(Exception e) {
                // On failure the view stays without its setup.
                ItvLog.d(TAG, "Won't initialize GridView!", e);
            }
        });
	}

	/**
	 * Reads every dimension, colour and bitmap, sizes the slot table from the reverse and forward
	 * EPG days, and builds the paints and animators. mFormatter, the day labels and timeSlotsCount
	 * must be set before updateBeginTime, because building EpgBounds reads them.
	 */
	private void initGridViewSync(Context context, ManagerHolder managerHolder) {
		edgeDataManager = managerHolder.edge;
		sessionDataManager = managerHolder.sessionData;
		infoProvider = sessionDataManager.getInfoProvider();
		mFormatter = infoProvider.getNewFormatter();
		final Resources resources = getContext().getResources();
		restrictedContentString = resources.getString(R.string.restricted);
		restrictedContentSuggestionString = resources.getString(R.string.restricted_suggestion);
		hdString = resources.getString(R.string.hd);
		channelHeight = resources.getDimensionPixelSize(R.dimen.epg_channel_logo_height);
		scheduleFirstLine = resources.getDimension(R.dimen.epg_first_line);
		scheduleSecondLine = resources.getDimension(R.dimen.epg_second_line);
		epgRightSafeZone = resources.getDimension(R.dimen.epg_right_safe_zone);
		epgTextSize = resources.getDimension(R.dimen.epg_text_size);
		epgTextSizeSubtitle = resources.getDimension(R.dimen.epg_text_size_subtitle);
		epgTextSizeTimeslot = resources.getDimension(R.dimen.epg_text_size_timeslot);
		epgTextSizeChNumber = resources.getDimension(R.dimen.epg_text_size_ch_number);
		mTimeslotTextMarginLeft = resources.getDimension(R.dimen.epg_timeslot_text_margin_start);
		epgLeftSafeZone = resources.getDimension(R.dimen.epg_left_safe_zone);
		startInset = resources.getDimension(R.dimen.epg_start_inset);
		mChannelNumberContainerWidth = resources.getDimension(R.dimen.epg_channel_number_text_container_width);
		scheduleHorizontalTextPadding = resources.getDimension(R.dimen.epg_schedule_horizontal_text_padding);
        // Fading edge length from the platform view configuration; used for text fades, arrow
        // spacing and the reserved end of each cell.
        mFadingEdgeLength = ViewConfiguration.get(context).getScaledFadingEdgeLength();
		timeSlotHeight = resources.getDimensionPixelSize(R.dimen.epg_timeslot_height);
		mEpgGridBorderWidth = resources.getDimension(R.dimen.epg_grid_border_width);
		// Half the border width, rounded up; e.g. a 3 px border gives 2 px. Used for the selection
		// stroke and for offsets that keep lines inside cells.
		mHalfGridWidth = (float) Math.ceil(mEpgGridBorderWidth / 2f);
        timeSlotAndSeparatorHeight = timeSlotHeight + mHalfGridWidth;
		// Channel column width including the start inset; schedule cells begin right of it plus
		// the border width.
		channelContainerWidth = resources.getDimensionPixelSize(R.dimen.epg_channel_container_width) + startInset;
        catchUpBitmap = UIUtils.convertToBitmap(context, R.drawable.epg_catch_up);
        ndvrBitmap = UIUtils.convertToBitmap(context, R.drawable.ic_epg_ndvr);
        catchUpIconMargins = resources.getDimension(R.dimen.epg_catch_up_icon_margins);

		// Width left for the logo once the channel number area, the catch-up icon with a margin on
		// each side, and the start inset are taken out.
		channelThumbWidth = (int) (channelContainerWidth - (mChannelNumberContainerWidth + 2 * catchUpIconMargins + catchUpBitmap.getWidth()) - startInset);
		channelThumbHeight = (int) channelHeight;
		commonChannelLogoWidth = resources.getDimensionPixelSize(R.dimen.epg_channel_logo_bitmap_width);
		commonChannelLogoHeight = resources.getDimensionPixelSize(R.dimen.epg_channel_logo_bitmap_height);
		typeFaceBold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
		typeFaceNormal = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		expandedSchedulePosterLeftMargin = resources.getDimension(R.dimen.epg_expanded_schedule_poster_left_margin);
		expandedSchedulePosterRightMargin = resources.getDimension(R.dimen.epg_expanded_schedule_poster_right_margin);
		expandedScheduleTopMargin = resources.getDimension(R.dimen.epg_expanded_schedule_top_margin);
		expandedScheduleFirstLine = resources.getDimension(R.dimen.epg_expanded_schedule_first_line);
		expandedScheduleSecondLine = resources.getDimension(R.dimen.epg_expanded_schedule_second_line);
		expandedScheduleDescriptionLine = resources.getDimension(R.dimen.epg_expanded_schedule_description_line);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			epgExpandedScheduleTextSize = resources.getDimension(R.dimen.epg_expanded_schedule_text_size);
		} else {
			epgExpandedScheduleTextSize = resources.getDimension(R.dimen.epg_expanded_schedule_text_size_lollipop);
		}
		epgExpandedScheduleTitleTextSize = resources.getDimension(R.dimen.epg_expanded_schedule_title_text_size);
		epgExpandedScheduleTitleColor = ResourcesCompat.getColor(resources, R.color.epg_expanded_schedule_title_color, null);
		epgExpandedScheduleSubtitleColor = ResourcesCompat.getColor(resources, R.color.epg_expanded_schedule_subtitle_color, null);
		epgExpandedScheduleDescriptionColor = ResourcesCompat.getColor(resources, R.color.epg_expanded_schedule_description_color, null);
		epgExpandedScheduleTimingColor = ResourcesCompat.getColor(resources, R.color.epg_expanded_schedule_timing_color, null);
		descriptionShaderWidth = resources.getDimension(R.dimen.epg_description_shader_width);
		restrictedContentBitmap = UIUtils.convertToBitmap(context, R.drawable.epg_parental_icon);
		leftArrow = UIUtils.convertToBitmap(context, R.drawable.epg_left_arrow);
		rightArrow = UIUtils.convertToBitmap(context, R.drawable.epg_right_arrow);
		recordMarker = UIUtils.convertToBitmap(context, R.drawable.ic_epg_rec);
		recordMarkerCurrent = UIUtils.convertToBitmap(context, R.drawable.ic_epg_rec_active);
		recordMarkerSeries = UIUtils.convertToBitmap(context, R.drawable.ic_epg_rec_series);
		recordMarkerCurrentSeries = UIUtils.convertToBitmap(context, R.drawable.ic_epg_rec_series_active);
		recordMarkerPaddingHorizontal = resources.getDimension(R.dimen.epg_recording_marker_padding_horizontal);
		recordMarkerPaddingVertical = resources.getDimension(R.dimen.epg_recording_marker_padding_vertical);
		ppvNeedPurchase = UIUtils.convertToBitmap(context, R.drawable.ic_purchase, 25, 25);
        mEpgDataManager = managerHolder.epg;
		// two time slots per hour
		nowIndex = sessionDataManager.getReverseEpgDays() > 0 ? sessionDataManager.getReverseEpgDays() * 24 * 2 : 1;
		// e.g. 7 reverse and 3 forward days: nowIndex = 7 * 48 = 336 and timeSlotsCount = 336 +
		// 144 = 480. With no reverse days nowIndex is 1, leaving one slot before the origin.
		timeSlotsCount = nowIndex + sessionDataManager.getForwardEpgDays() * 24 * 2;
		// These labels must exist before updateBeginTime builds the slots, since each TimeSlot
		// copies one of them.
		today = resources.getString(R.string.today);
		yesterday = resources.getString(R.string.yesterday);
		tomorrow = resources.getString(R.string.tomorrow);

		channelExpandedHeight = (int) resources.getDimension(R.dimen.epg_expanded_schedule_height);
		expandedSchedulePosterWidth = (int) resources.getDimension(R.dimen.epg_expanded_schedule_poster_width);
		expandedSchedulePosterHeight = (int) resources.getDimension(R.dimen.epg_expanded_schedule_poster_height);
		// e.g. a fraction of 0.5 gives 127.
		mBackgroundAlpha = (int) (resources.getFraction(R.fraction.epg_background_playback_alpha, 1, 1) * 255);
		epgCurrentDayBackground = ResourcesCompat.getColor(resources, R.color.epg_current_day_background_color, null);
		mTimeslotPastTimeBgColor = ResourcesCompat.getColor(resources, R.color.epg_timeslot_past_time_background_color, null);
		mPresentTimeBgColor = ResourcesCompat.getColor(resources, R.color.epg_present_time_background_color, null);
		mGridColor = ResourcesCompat.getColor(resources, R.color.epg_grid_color, null);
		epgTextColorTimeslot = ResourcesCompat.getColor(resources, R.color.epg_time_text_color, null);
		epgTimeSlotSeparatorColor = ResourcesCompat.getColor(resources, R.color.epg_time_slot_separator, null);
		epgCurrentTimeLineColor = ResourcesCompat.getColor(resources, R.color.epg_time_marker_color, null);
		epgTextColor = ResourcesCompat.getColor(resources, R.color.epg_text_color, null);
		epgTextColorSubtitle = ResourcesCompat.getColor(resources, R.color.epg_text_color_subtitle, null);
		epgTextColorCutv = ResourcesCompat.getColor(resources, R.color.epg_text_color_cutv, null);
		epgTextColorCutvSubtitle = ResourcesCompat.getColor(resources, R.color.epg_text_color_cutv_subtitle, null);
        epgTextColorUnplayable = ResourcesCompat.getColor(resources, R.color.epg_text_color_unplayable, null);
		epgTextColorUnplayableSubtitle = ResourcesCompat.getColor(resources, R.color.epg_text_color_unplayable_subtitle, null);
		epgBgColor = ResourcesCompat.getColor(resources, R.color.epg_background_color, null);
        epgBgColorCutv = ResourcesCompat.getColor(resources, R.color.epg_background_color_cutv, null);
		epgBgColorUnplayable = ResourcesCompat.getColor(resources, R.color.epg_background_color_unplayable, null);
		// Starts as the normal background; drawSchedule updates it for the selected programme.
		mSelectedScheduleBgColor = epgBgColor;
		epgPpvChannelCellBgColor = ResourcesCompat.getColor(resources, R.color.epg_ppv_channel_cell_bg, null);
		epgPpvCallsignColor = ResourcesCompat.getColor(resources, R.color.epg_ppv_callsign_color, null);
		epgPpvChannelNumColor = ResourcesCompat.getColor(resources, R.color.epg_ppv_channel_num_color, null);
		expandedSchedulePosterContainerColor = ResourcesCompat.getColor(resources, R.color.epg_expanded_schedule_poster_container_color, null);
		epgCurrentTimeCircleRadius = resources.getDimension(R.dimen.epg_current_time_circle_radius);
		epgCurrentTimeLineWidth = resources.getDimension(R.dimen.epg_current_time_line_width);
		firstRunMarkerWidth = resources.getDimension(R.dimen.epg_markers_first_run_width);

		selectionBorderPaint = new Paint();
		selectionBorderPaint.setStrokeWidth(mHalfGridWidth);
		selectionBorderPaint.setColor(ResourcesCompat.getColor(resources, R.color.epg_selected_schedule_border_color, null));
		firstRunPaint = new Paint();
		firstRunPaint.setStrokeWidth(1f);
		firstRunPaint.setColor(ResourcesCompat.getColor(resources, R.color.epg_first_time_showing_marker_color, null));

		textPaint = new TextPaint();
		textPaint.setColor(epgTextColor);
		textPaint.setTextSize(epgTextSize);
		textPaint.setAntiAlias(true);
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(epgBgColor);
		tagPaint = new Paint();
		tagPaint.setStyle(Paint.Style.STROKE);
		tagPaint.setAntiAlias(true);
		tagPaint.setStrokeWidth(resources.getDimension(R.dimen.epg_tag_border_width));
		tagPaint.setColor(ResourcesCompat.getColor(resources, R.color.epg_tag_color, null));
		tagTextPaint = new Paint();
		tagTextPaint.setTextAlign(Paint.Align.CENTER);
		tagTextPaint.setColor(epgTextColor);
		tagTextPaint.setTextSize(resources.getDimension(R.dimen.epg_tag_text_size));
		tagTextPaint.setTypeface(typeFaceBold);
		tagTextPaint.setAntiAlias(true);
		hdTagLeftMargin = resources.getDimension(R.dimen.epg_hd_tag_left_margin);
		tagMinWidth = resources.getDimension(R.dimen.epg_tag_minimum_width);
		tagHeight = resources.getDimension(R.dimen.epg_tag_height);
		tagHorizontalPadding = resources.getDimension(R.dimen.epg_tag_horizontal_padding);

		// Reused for the description fade; its colours and bounds are set on each draw.
		gradient = new GradientDrawable();
		gradient.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);

		// The selection starts at the current time; updateBeginTime raises it to the first slot if
		// it is earlier.
		selectedTime = System.currentTimeMillis();
		updateBeginTime();
		// Linear interpolation and no flywheel; tickScrollAnimation reads positions from it.
		mScroller = new Scroller(context, new LinearInterpolator(), false);
		// Serves only as a frame clock: its values are ignored, and each update pulls the position
		// from mScroller.
		mScrollAnimator = ValueAnimator.ofFloat(0, 1);
		mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				tickScrollAnimation();
			}
		});
		mScrollAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				ItvLog.d(TAG, "animation started from " + currentX + "/" + currentY + " going to "
                        + mScroller.getFinalX() + "/" + mScroller.getFinalY());
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				tickScrollAnimation();
                // Posted so the data request for the scroll's destination runs after the end
                // callback returns.
                post(() -> requestEpgData());
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});

		// Expansion animates currentExpansionHeight from 0 up to the expanded height; the shrink
		// animator runs the reverse.
		mExpandScheduleAnimator = ValueAnimator.ofInt(0, channelExpandedHeight);
		mExpandScheduleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				onExpandCollapseScheduleAnimationUpdate(animation);
			}
		});
		AnimatorListenerAdapter expandShrinkListener = new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// A finished expansion marks the selected row as the one a later shrink must
				// collapse.
				if (currentExpansionHeight != 0) {
					oldSelectedChannel = selectedChannel;
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				// A cancelled animation drops the extra height at once.
				oldSelectedChannel = -1;
				currentExpansionHeight = 0;
			}
		};
		mExpandScheduleAnimator.addListener(expandShrinkListener);

		mShrinkScheduleAnimator = ValueAnimator.ofInt(channelExpandedHeight, 0);
		mShrinkScheduleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				onExpandCollapseScheduleAnimationUpdate(animation);
			}
		});
		mShrinkScheduleAnimator.addListener(expandShrinkListener);
		// Drives textAnimationPercent; mAnimateTextTransitionEnded tells drawSchedule whether to
		// interpolate the title position.
		mAnimateTextTransition = ValueAnimator.ofFloat(0, 1);
		mAnimateTextTransition.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				mAnimateTextTransitionEnded = false;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				mAnimateTextTransitionEnded = true;
				invalidate();
			}
		});

		mAnimateTextTransition.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				textAnimationPercent = (float) animation.getAnimatedValue();
				invalidate();
			}
		});
        // A host activity that implements the hint interface receives hint visibility changes.
        if (getContext() instanceof EpgNavigationListener) {
            mNavListener = (EpgNavigationListener) getContext();
        }
	}

	/**
	 * Shared by both animators; each frame stores the height and redraws.
	 */
	private void onExpandCollapseScheduleAnimationUpdate(ValueAnimator animation) {
		currentExpansionHeight = (int) animation.getAnimatedValue();
		invalidate();
	}

	/**
	 * Derives slot width, msPerPixel and row count from the new size, resets the scroll to its
	 * start, requests data and then applies any saved state.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = getWidth();
		height = getHeight();
		// Four slots fill the width right of the channel column; e.g. 1920 px wide with a 320 px
		// column gives 400 px slots and msPerPixel 4500.
		timeslotWidth = (width - channelContainerWidth) / 4f;
		msPerPixel = MILLIS_PER_TIMESLOT / timeslotWidth;
		rect.set(0, 0, width, height);
		// Rounded up so a partly visible last row is still drawn.
		visibleCountY = (int) Math.ceil((height - timeSlotAndSeparatorHeight) / channelHeight);
		firstVisibleTimeslot = (int) (currentX / timeslotWidth);
		busy = false;
		// Resets the scroll so the slot before nowIndex starts at the channel column; saved state
		// applied a few lines below overrides it.
		currentX = -timeslotWidth;
		// Sets the scroller's target to the reset position.
		mScroller.setFinalX((int) currentX);
		mScroller.computeScrollOffset();
		// Data is requested with the new geometry before saved state is applied.
		requestEpgData();
		// savedInstance is not cleared, so each later size change applies it again.
		doRestoreInstance(savedInstance);
    }

	/**
	 * Reports the needed rectangle, the current channels and the handler; the handler accepts
	 * EpgData messages and forwards them to setEpgData.
	 */
	private void requestEpg() {
		if (listener != null) {
            Rect epgRect = getEpgRect();
            listener.onScrollStopped(epgRect, channels, mHandler);
        }
	}

	/**
	 * Requests the epg data for the rectangle around the view's current x/y coordinates.<br/>
	 * The epg data is loaded async and delivered to {@link #setEpgData(com.vallenex.android.backoffice.tv.EpgPage.EpgData)}.
	 * If the view is busy when this is called, the request is postponed until the key is released.
	 */
	public void requestEpgData() {
        if (busy) {
            refreshRequired = true;
        } else {
            requestEpg();
            // Message 0 is ALIGN_VIEW: the handler calls selectSchedule(-1), and with no
            // horizontal key that only changes the vertical scroll.
            mHandler.sendEmptyMessage(0);
        }
	}

	/** Asks the listener for the poster of the schedule. The resulting bitmap is sent back in the obj of the message,
	 * which also holds the channel index and the start time hash of the schedule.
	 * @param schedule Not null
	 * @param imageUsage Not null.
	 * */
	private void requestScheduleBitmap(AndroidTvSchedule schedule, ImageUsage imageUsage) {
		// Asks only when the programme has an image for that usage and no poster is cached for it.
		if (schedule.hasImage(imageUsage) && schedule.getPoster(imageUsage) == null) {
			// what encodes the row as -1 - selectedChannel so it is negative and distinct from
			// channel-logo messages, whose what is the row; e.g. row 3 gives -4, decoded with
			// -what - 1. arg1 holds the start-time hash used to find the programme again.
			Message msg = mHandler.obtainMessage(-1 - selectedChannel, ListUtils.getLongHash(schedule.getStartDateTime()), 0, schedule);
			listener.needThumbnail(schedule, imageUsage, expandedSchedulePosterWidth, expandedSchedulePosterHeight, msg);
		}
	}

	/**
	 * Default tick that redraws after updating the position.
	 */
	private void tickScrollAnimation() {
		tickScrollAnimation(true);
	}
	
	private void tickScrollAnimation(boolean invalidate) {
		// When the scroll has finished, stops the clock animator and forces a redraw so the final
		// position shows.
		if (!mScroller.computeScrollOffset()) {
			mScrollAnimator.cancel();
            invalidate = true;
		}
		int currX = mScroller.getCurrX();
		int currY = mScroller.getCurrY();
		// correct x
		currentX = currX >= -nowIndex * timeslotWidth ? currX : timeslotWidth;
		// correct y
		if (currY < 0 || currY + height - timeSlotAndSeparatorHeight > mMaxY) {
			if (currY < 0) {
				currentY = 0;
			} else {
				currentY = Math.max(0, mMaxY - height + timeSlotAndSeparatorHeight);
			}
		} else {
			currentY = currY;
		}
		if (invalidate) {
			if (isFocused()) {
				// The hint shows only while the view has focus and the nowIndex slot is scrolled
				// out of view.
				setEpgNavigationHintVisible(!isNowMomentVisible());
			}
			invalidate();
		}
	}

	private boolean isNowMomentVisible() {
		// True when the nowIndex slot's left edge lies within the four visible columns: currentX
		// above -4 slot widths and at most 0; e.g. with 400 px slots, currentX -400 puts it in the
		// second column.
		return currentX > -(timeslotWidth * 4) && currentX <= 0;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Created once and shared; each attached view claims it and starts the periodic redraw.
		if (mHandler == null) {
			mHandler = new GridHandler();
		}
		mHandler.setView(this);
		mHandler.scheduleRedraw();
		registerReceiver();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// detach the view from the static handler to avoid a leak
		mHandler.setView(null);
        // Drops a pending delayed wrap so it cannot run on a detached view.
        clearWrapLogic();
		unregisterReceiver();
	}

    private void setEpgNavigationHintVisible(boolean visible) {
        if (mNavListener != null) {
            mNavListener.setEpgNavigationHintVisible(visible);
        }
    }

	/**
	 * Applies the epg data if the currently requested rectangle is the same as the container of the passed epg data.
	 * @param epgData Not null
	 * @return true on success
	 */
	private boolean setEpgData(EpgPage.EpgData epgData) {
		// Responses for any rectangle other than the one needed now are dropped; getEpgRect
		// recomputes from the scroll position, or from the scroll target while scrolling, and
		// stores the result in mVisibleRect.
		if (epgData.getContainer().equals(getEpgRect())) {
			mData = epgData.getData();
            // The start time may have moved, so the slots are refreshed before the selection is
            // searched in the new data.
            updateBeginTime();
            findAndSelectSchedule();
			postInvalidate();
			return true;
		}
		return false;
	}

	/** @return The rectangle of epg data that must be loaded for this view, also stored in {@link #mVisibleRect}. */
	private Rect getEpgRect() {
		// Two extra rows above and below, and twenty extra slots on each side.
		Rect result = getEpgRect(CHANNEL_CACHE_COUNT, SLOT_CACHE_COUNT);
        mVisibleRect.set(result);
		return result;
	}

	/** The rectangle of epg data that must be loaded for this view, held in {@link #mRect}.
	 * Left and right are the first and last channel rows, top and bottom the start and end in seconds from {@link #startDateTime}.
	 * */
	private Rect getEpgRect(int yMargin, int xMargin) {
		// While scrolling, the target position is used so data for the destination is requested
		// rather than for a passing frame.
		float x = currentX, y = currentY;
		if (mScrollAnimator.isRunning()) {
			x = mScroller.getFinalX();
			y = mScroller.getFinalY();
		}
		// e.g. currentY 750 with 100 px rows: row 7, minus 2 gives firstRow 5; with visibleCountY
		// 10, lastRow = 10 + 5 + 4 = 19.
		int firstRow = Math.max(0, (int) (y / channelHeight) - yMargin);
		int lastRow = visibleCountY + firstRow + yMargin * 2;
		// Slot index held inside the table; currentX -400 with 400 px slots and nowIndex 336 gives
		// 336 - 1 - 20 = 315.
		int slotIndex = Math.min(Math.max(0, nowIndex + ((int) (x / timeslotWidth) - xMargin)), mBounds.timeslots.length - 1);
		int top = (int) TimeUnit.MILLISECONDS.toSeconds(mBounds.timeslots[slotIndex].timestamp - startDateTime);
		// Spans (20 * 2 + 4) slots of 30 minutes, which is 1320 minutes or 79,200 seconds after
		// top.
		int bottom = (int) TimeUnit.MINUTES.toSeconds((xMargin * 2 + VISIBLE_TIME_SLOT_COUNT) * MINUTES_PER_TIMESLOT) + top;
		mRect.set(firstRow, top, lastRow, bottom);
		return mRect;
	}

    /**
     * Installs a channel list: keeps the selection on the same channel, resizes the scroll range
     * and requests a logo for every channel that has one.
     */
    public void setChannelData(TvChannel[] channels) {
        // Only the same array instance is skipped; a new array with equal contents still resets
        // the logos.
        if (channels == this.channels) {
            return;
        }
        updateBeginTime();
        // Keeps the selection on the same channel object within the new array; if it is not found,
        // the old index stays.
        if (selectedChannel >= 0 && this.channels != null) {
            TvChannel selectedChannelInstance = this.channels[selectedChannel];
            for (int i = 0; i < channels.length; i++) {
                if (selectedChannelInstance.equals(channels[i])) {
                    selectedChannel = i;
                    break;
                }
            }
        }
        this.channels = channels;
        // the base height of the whole view
        mMaxY = (int) (this.channels.length * channelHeight + timeSlotAndSeparatorHeight + channelExpandedHeight);
        this.channelThumbnails = new Bitmap[channels.length];
        thumbnailReceived = new boolean[channels.length];
        Arrays.fill(thumbnailReceived, false);
        // Each channel with a logo or thumbnail gets a request whose what is its row, and the
        // handler routes the bitmap to setChannelThumbnail. Rows without images are marked
        // settled; drawChannel shows the call sign for any row without a bitmap.
        for (int i = channels.length - 1; i >= 0 ; i--) {
            TvChannel channel = channels[i];
            if (channel.getImage(ImageUsage.CH_LOGO) != null || channel.getThumbnail() != null) {
                Message msg = mHandler.obtainMessage(i);
                msg.arg2 = Integer.MAX_VALUE;
                // Without a listener no request is sent and the row keeps its call sign.
                if (listener != null) {
                    listener.needThumbnail(channel, ImageUsage.CH_LOGO, commonChannelLogoWidth, commonChannelLogoHeight, msg);
                }
            } else {
                thumbnailReceived[i] = true;
                this.channelThumbnails[i] = null;
            }
        }
    }

	public void setHasPlayback(boolean hasPlayback) {
	    mHasPlayback = hasPlayback;
    }

	/**
	 * A Handler method for setting the bitmap of a channel from an async call.
	 * @param bitmap Not null
	 * @param channelIndex The array index of the channels array associated for the result
	 */
	private void setChannelThumbnail(int channelIndex, Bitmap bitmap) {
		// Called from GridHandler; the index must fit the current channels array.
		channelThumbnails[channelIndex] = bitmap;
		thumbnailReceived[channelIndex] = true;
		postInvalidate();
	}

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Reserves the marker circle's diameter at the top; drawTimelineMarker runs after the
        // restore, in untranslated coordinates.
        canvas.translate(0, epgCurrentTimeCircleRadius * 2);
        fullRedraw(canvas);
        canvas.restore();
        drawTimelineMarker(canvas);
    }

	/**
	 * Paints the header, the top-left date cell, the visible rows with their programmes, the row
	 * separators and finally the selection border; every x is channelContainerWidth plus a time
	 * offset minus currentX.
	 */
	private void fullRedraw(Canvas canvas) {
		// One 'now' per frame, so the header shading, the running-programme fill and the marker
		// all agree.
		time = System.currentTimeMillis();
		// first x coordinate matching one of the vertical separator of time slots
		firstVisibleTimeslot = (int) (currentX / timeslotWidth);
        int firstTimeSlotOutOfBound = 0;
        if (currentX < 0) {
            // adapt the first visible time slot to not exclude it if it is partially visible
            firstVisibleTimeslot--;
            // Marks that one extra slot is drawn and the time range grows by one slot to cover it;
            // e.g. currentX -500 with 400 px slots truncates to -1, becomes -2, and that slot
            // starts 300 px left of the column.
            firstTimeSlotOutOfBound = -1;
        }

		if (firstVisibleTimeslot < -nowIndex) {
            // clip the first time slot to avoid going beyond the 'start of time'
			firstVisibleTimeslot = -nowIndex;
		}

		// first y coordinate matching one of the horizontal separator of channels
		int firstVisibleChannel = (int) (currentY / channelHeight);
		// Time at the left edge of the first drawn slot; endTime covers five slots, or six when a
		// partial slot was added, and bounds the programme scan below.
		long startTime = mBounds.timeslots[nowIndex].timestamp + firstVisibleTimeslot * MILLIS_PER_TIMESLOT;
		long endTime = startTime + MILLIS_PER_TIMESLOT * (VISIBLE_TIME_SLOT_COUNT - firstTimeSlotOutOfBound + 1);
		// draw the time slot header
		for (int j = firstVisibleTimeslot; j < (firstVisibleTimeslot - firstTimeSlotOutOfBound) + VISIBLE_TIME_SLOT_COUNT * 2; j++) {
			// Skips slots past the end of the table.
			if (nowIndex + j < timeSlotsCount) {
				drawTimeSlot(mBounds.timeslots[nowIndex + j], channelContainerWidth + j * timeslotWidth - currentX, canvas);
			}
        }
		// start drawing the EPG, clip its drawable area
        canvas.save();
        canvas.clipRect(0, 0, width, height);
        // perform the top left cell drawing
		boolean clipped = canvas.clipRect(0, 0, channelContainerWidth + mEpgGridBorderWidth, timeSlotHeight);
		if (!clipped) {
            canvas.restore();
			return;
		}

        textPaint.setColor(epgTextColorTimeslot);
        canvas.save();
        // SRC mode replaces the pixels, so the playback alpha shows through instead of blending
        // with what is under it.
        canvas.drawColor(getColorWithAlpha(epgCurrentDayBackground), COLOR_MODE);
        canvas.restore();

		String text;
		// The label comes from the first fully visible slot, passing over the partial one.
		int slotIndex = nowIndex + firstVisibleTimeslot - firstTimeSlotOutOfBound;
		if (mBounds.timeslots.length > slotIndex) {
            text = mBounds.timeslots[slotIndex].date;
        } else {
            text = "";
        }

        float centerY = timeSlotHeight / 2f;
        textPaint.setTextSize(epgTextSizeTimeslot);
        textPaint.setTypeface(typeFaceBold);
        textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.getTextBounds(text, 0, text.length(), mRect);
        // Baseline that centres the text vertically: ascent is negative, so subtracting half of
        // ascent + descent moves it below the midpoint.
        canvas.drawText(text, startInset + epgLeftSafeZone, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        textPaint.setTypeface(typeFaceNormal);

        // Separator at the cell's right edge.
        drawTimeSlotSeparator(channelContainerWidth + mEpgGridBorderWidth, canvas);
        canvas.restore();

        canvas.save();
        // Header bottom line, clipped to the strip between the header and the rows.
        canvas.clipRect(0, timeSlotHeight, width, timeSlotAndSeparatorHeight);
        paint.setColor(getColorWithAlpha(mGridColor));
        paint.setStrokeWidth(mEpgGridBorderWidth);
        float topY = timeSlotHeight + mHalfGridWidth;
        canvas.drawLine(0, topY, width, topY, paint);
        canvas.restore();

		boolean drewSelectedSchedule = false;
		if (mData != null) {
			// Visits visibleCountY rows from the first visible one; indices outside the channel
			// array are skipped.
			for (int i = firstVisibleChannel; i < visibleCountY + firstVisibleChannel; i++) {
                // filters the call for the correct channel index
				if (i < 0 || i >= channels.length) {
					continue;
				}
				float channelY = timeSlotAndSeparatorHeight + i * channelHeight - currentY;
				// During a collapse, rows below the previously expanded row still move down by the
				// shrinking height.
				if (!mShouldDrawExpandedSchedule && i > oldSelectedChannel && currentExpansionHeight != 0) {
                    channelY += currentExpansionHeight;
                }

                // While expanding or expanded, rows below the selected row move down.
                if (mShouldDrawExpandedSchedule && i > selectedChannel) {
                    channelY += currentExpansionHeight;
                }

                TvChannel channel = channels[i];
                // Programmes are drawn only for rows that drawChannel found visible.
                if (drawChannel(channel, i, channelY, canvas)) {
                    // draw the programmes
                    ItvList<TvProgram> pl = mData.getChannelWithIndex(i);
                    int endIndex = pl.size() - 1;
                    // skip the programmes that ended before the visible range
                    int j = 0;
                    // The scan takes the list in start order: programmes that ended before the
                    // range are passed over, then each is drawn until one starts at or after
                    // endTime.
                    while (j <= endIndex && pl.get(j).getEndDateTime() < startTime) {
                        j++;
                    }
                    TvProgram program = null;
                    while (j <= endIndex && pl.get(j).getStartDateTime() < endTime) {
                        program = pl.get(j);
                        drewSelectedSchedule |= calculateAndDrawSchedule(canvas, i, channelY, j, channel, program);
                        j++;
                    }
                    // draw the not scheduled item
                    if (program == null) {
                        // A row with nothing in range gets the NULL placeholder, drawn across the
                        // whole timeline; on the selected row it counts as selected.
                        drewSelectedSchedule |= calculateAndDrawSchedule(canvas, i, channelY, j, channel, AndroidTvSchedule.NULL);
                    }
                }
            }
		}
        // draw the grid again
		paint.setColor(getColorWithAlpha(mGridColor));
		// Row separators are drawn after the cells so cell backgrounds do not cover them.
		paint.setStrokeWidth(mHalfGridWidth);
		canvas.save();
		canvas.clipRect(0, timeSlotAndSeparatorHeight, width, height);

		int channelCount = visibleCountY + 1;
        // baseY is the top of the first visible row, moved up by the partial scroll; line i goes
        // at the bottom of row i.
        float baseY = timeSlotAndSeparatorHeight - (currentY - firstVisibleChannel * channelHeight);

		for (int i = 0; i < channelCount && i + firstVisibleChannel < channels.length; i++) {
            float y = baseY + (i + 1) * channelHeight;
            // Same expansion shift as the cells, but for rows at or below, so the expanded row's
            // own bottom line moves too.
            if (!mShouldDrawExpandedSchedule && firstVisibleChannel + i >= oldSelectedChannel) {
                y += currentExpansionHeight;
            }

            if (mShouldDrawExpandedSchedule && firstVisibleChannel + i >= selectedChannel) {
                y += currentExpansionHeight;
            }

            canvas.drawLine(0, y, width, y, paint);
		}

		canvas.restore();

		// The border is drawn only when the selected cell was drawn this frame, reaches past the
		// channel column, and its left is not -1.
		if (drewSelectedSchedule && mSelectedScheduleRect.right > channelContainerWidth && mSelectedScheduleRect.left != -1) {
            // draw the selection border last
            canvas.save();
            canvas.clipRect(0, 0, width, height);
            // Clamped so the border neither crosses into the channel column nor runs past the
            // view.
            int leftBorder = (int) Math.max(mSelectedScheduleRect.left, channelContainerWidth);
            float right = Math.min(mSelectedScheduleRect.right, width);
            canvas.drawLine(leftBorder + mHalfGridWidth, mSelectedScheduleRect.top, right, mSelectedScheduleRect.top, selectionBorderPaint);

            // When expanded, the bottom edge runs under the panel across the full schedule area
            // instead of under the cell.
            float newBottom = mSelectedScheduleRect.bottom + currentExpansionHeight;
            if (mShouldDrawExpandedSchedule) {
                canvas.drawLine(channelContainerWidth + mEpgGridBorderWidth, newBottom, width - mHalfGridWidth, newBottom, selectionBorderPaint);
            } else {
                canvas.drawLine(leftBorder + mHalfGridWidth, mSelectedScheduleRect.bottom, right, mSelectedScheduleRect.bottom, selectionBorderPaint);
            }
            float leftX;
            // A cell starting under the channel column gets its left edge moved to the column
            // border.
            if (channelContainerWidth >= mSelectedScheduleRect.left) {
                leftX = Math.min(channelContainerWidth + mEpgGridBorderWidth, mSelectedScheduleRect.left + mHalfGridWidth);
            } else {
                leftX = mSelectedScheduleRect.left + mHalfGridWidth;
            }

            // Left and right edges are drawn only when that side is on screen; with expansion, the
            // border also steps out to the sides of the panel.
            if (mSelectedScheduleRect.left >= channelContainerWidth) {
                canvas.drawLine(leftX, mSelectedScheduleRect.top, leftX, mSelectedScheduleRect.bottom, selectionBorderPaint);
                if (mShouldDrawExpandedSchedule) {
                    canvas.drawLine(channelContainerWidth + mEpgGridBorderWidth, mSelectedScheduleRect.bottom,
                            channelContainerWidth + mEpgGridBorderWidth, newBottom, selectionBorderPaint);
                    canvas.drawLine(channelContainerWidth + mEpgGridBorderWidth, mSelectedScheduleRect.bottom,
                            mSelectedScheduleRect.left + mHalfGridWidth, mSelectedScheduleRect.bottom, selectionBorderPaint);
                }
            }
            if (mSelectedScheduleRect.right <= width) {
                canvas.drawLine(mSelectedScheduleRect.right, mSelectedScheduleRect.top, mSelectedScheduleRect.right, mSelectedScheduleRect.bottom, selectionBorderPaint);
                if (mShouldDrawExpandedSchedule) {
                    canvas.drawLine(width - mHalfGridWidth, mSelectedScheduleRect.bottom, width - mHalfGridWidth, newBottom, selectionBorderPaint);
                    canvas.drawLine(width - mHalfGridWidth, mSelectedScheduleRect.bottom, mSelectedScheduleRect.right, mSelectedScheduleRect.bottom, selectionBorderPaint);
                }
            }
            canvas.restore();
        }
    }

	private int getColorWithAlpha(int rgb) {
		// Playback alpha while playback is behind, otherwise opaque.
		return getColorWithAlpha(rgb, getPlaybackAlpha());
	}

	private int getPlaybackAlpha() {
		return mHasPlayback ? mBackgroundAlpha : 255;
	}

    /**
     * Maps the programme's start to x and draws it; returns whether it was the selected cell.
     */
    private boolean calculateAndDrawSchedule(Canvas canvas, int row, float channelY, int j, TvChannel channel, TvProgram program) {
        long actualstartDate = program.getStartDateTime();
        boolean selected = isSelected(row, j, program);

        // e.g. a start 45 minutes after the nowIndex slot at 4500 ms/px is 2,700,000 / 4500 = 600
        // px right of the column, before currentX is subtracted.
        float xInsets = channelContainerWidth + (actualstartDate - mBounds.timeslots[nowIndex].timestamp) / msPerPixel;
        drawSchedule(program, xInsets - currentX, channelY, canvas, row, channel, selected);
        return selected;
    }

    /**
     * @param channelIndex    The index of the channel row being drawn.
     * @param scheduleIndex   The index of the schedule being drawn.
     * @param program         The schedule instance
     * @return true Only when the schedule is the selected one.
     */
    private boolean isSelected(int channelIndex, int scheduleIndex, TvProgram program) {
        // Selected only with focus, on the selected row, and with a matching index or the NULL
        // placeholder; while a key auto-repeats (busy), only while the scroller is still moving
        // horizontally.
        return (!busy || !mScroller.isFinished() && mScroller.getCurrX() != mScroller.getFinalX()) && channelIndex == selectedChannel
                && (scheduleIndex == selectedSchedule || program == AndroidTvSchedule.NULL) && hasFocus();
    }

    /** Draws the current time marker.
	 * @param canvas Not null/clipped
	 */
	private void drawTimelineMarker(Canvas canvas) {
		// Same time-to-x mapping as the cells, using this frame's time; drawn only inside the
		// schedule area.
		float x = channelContainerWidth + (time - mBounds.timeslots[nowIndex].timestamp) / msPerPixel - currentX;
		if (x > channelContainerWidth && x < width) {
            paint.setAntiAlias(true);
            paint.setColor(epgCurrentTimeLineColor);
            paint.setStrokeWidth(epgCurrentTimeLineWidth);
			canvas.drawCircle(x, epgCurrentTimeCircleRadius, epgCurrentTimeCircleRadius, paint);
            canvas.drawLine(x, epgCurrentTimeCircleRadius * 2, x, timeSlotHeight + epgCurrentTimeCircleRadius * 2, paint);
            paint.setAntiAlias(false);
        }
	}

    /**
     * it draws a line from 0 to timeSlotHeight at the specified x
     */
	private void drawTimeSlotSeparator(float x, Canvas canvas) {
        paint.setStrokeWidth(mEpgGridBorderWidth);
		paint.setColor(getColorWithAlpha(epgTimeSlotSeparatorColor));
		canvas.save();
        // The clip keeps the line from spilling past the slot.
        canvas.clipRect(x - mEpgGridBorderWidth, 0, x + timeslotWidth, timeSlotHeight);
        canvas.drawLine(x, 0, x, timeSlotHeight, paint);
		canvas.restore();
	}

    /** Draws the time slot at the specified x coordinate on the specified canvas.
     * @param mTimeSlot The immutable time info contained in the slot
     * @param timeSlotLeft The x coordinate of the left separator of the {@link #timeslotWidth} width slot.
     * @param canvas Not null/clipped/translated
     */
    private void drawTimeSlot(TimeSlot mTimeSlot, float timeSlotLeft, Canvas canvas) {
        canvas.save();
        // exclude the fixed channel column
        canvas.clipRect(channelContainerWidth + mEpgGridBorderWidth, 0, width, timeSlotHeight);
		// Returns early when the slot lies wholly outside the header area.
		if (!canvas.clipRect(timeSlotLeft, 0, timeSlotLeft + timeslotWidth, timeSlotHeight)) {
            canvas.restore();
            return;
        }

        canvas.save();
        int timeSlotState = mTimeSlot.getState(time);
        switch (timeSlotState) {
            case GridView.TimeSlot.CURRENT:
                // e.g. a 20:00 slot at 20:12: 12 / 30 = 0.4, so the past shade covers the first
                // 40% of the slot width.
                float durationScaledToTimeSlot = (float) (time - mTimeSlot.timestamp) / MILLIS_PER_TIMESLOT;
                float currentTimeX = timeSlotLeft + durationScaledToTimeSlot * timeslotWidth;

                // the past part of the slot
                canvas.save();
                canvas.clipRect(timeSlotLeft, 0, currentTimeX, timeSlotHeight);
                canvas.drawColor(getColorWithAlpha(mTimeslotPastTimeBgColor), COLOR_MODE);
                canvas.restore();
                canvas.save();
                // the (now,end of time slot] rectangle
                canvas.clipRect(currentTimeX, 0, timeSlotLeft + timeslotWidth, timeSlotHeight);
                canvas.drawColor(getColorWithAlpha(mPresentTimeBgColor), COLOR_MODE);
                canvas.restore();
                break;
            case GridView.TimeSlot.FUTURE:
                canvas.drawColor(getColorWithAlpha(mPresentTimeBgColor), COLOR_MODE);
                break;
            case GridView.TimeSlot.PAST:
                canvas.drawColor(getColorWithAlpha(mTimeslotPastTimeBgColor), COLOR_MODE);
                break;
        }
        canvas.restore();
        drawTimeSlotSeparator(timeSlotLeft, canvas);

		String text = mTimeSlot.time;
        // Time label in the slot's left corner, vertically centred like the date label.
        textPaint.getTextBounds(text, 0, text.length(), mRect);
        textPaint.setTextSize(epgTextSizeTimeslot);
        textPaint.setColor(epgTextColorTimeslot);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float centerY = timeSlotHeight / 2f;
        canvas.drawText(text, timeSlotLeft + mTimeslotTextMarginLeft, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);

		canvas.restore();
	}

    /**
     * Draws a channel item on the specified canvas.
     * @param channel The channel of the row
     * @param position The row number of the channel item
     * @param top The top position of the item in the canvas
     * @param canvas Not null/clipped/translated
     * @return False only when the row is not visible
     */
    private boolean drawChannel(TvChannel channel, int position, float top, Canvas canvas) {
        Resources resources = getContext().getResources();
        canvas.save();
        canvas.clipRect(0, timeSlotAndSeparatorHeight, width, height);
        float bottom = top + channelHeight;
        int bgColor = epgBgColor;
        // The selected row and the collapsing row are taller by the expansion; only the selected
        // row uses the selection background.
        if (position == selectedChannel) {
            bottom += currentExpansionHeight;
            bgColor = mSelectedScheduleBgColor;
        } else if (position == oldSelectedChannel) {
            bottom += currentExpansionHeight;
        }

        // Whole row clipped out: nothing is drawn, and false tells fullRedraw to skip its
        // programmes.
        if (!canvas.clipRect(0, top, width, bottom)) {
            canvas.restore();
            return false;
        }
        if (channel != null) {
            boolean isPpv = channel.getChannelType() == TvChannelUnit.ChannelType.PPV;
            // background of the channel info area
            canvas.save();
            canvas.clipRect(0, top, channelContainerWidth + mEpgGridBorderWidth, bottom);
            if (isPpv) {
                canvas.drawColor(getColorWithAlpha(epgPpvChannelCellBgColor), COLOR_MODE);
            } else {
                canvas.drawColor(getColorWithAlpha(epgBgColor), COLOR_MODE);
            }
            canvas.restore();

            // background of the schedules area
            canvas.save();
            canvas.clipRect(channelContainerWidth + mEpgGridBorderWidth, top, width, bottom);
            canvas.drawColor(getColorWithAlpha(bgColor), COLOR_MODE);
            canvas.restore();

            boolean logoDrawn = false;
            textPaint.setTextSize(epgTextSizeChNumber);
            textPaint.setColor(epgTextColor);

            // Same space as channelThumbWidth.
            float maxLogoSize = channelContainerWidth - (mChannelNumberContainerWidth + startInset
                    + 2 * catchUpIconMargins + catchUpBitmap.getWidth());

            // try drawing the logo here
            if (thumbnailReceived[position] && channelThumbnails[position] != null) {
                Bitmap logo = channelThumbnails[position];
                // The tiny addend avoids a division by zero on an empty bitmap height.
                float imageRatio = logo.getWidth() / (logo.getHeight() + 0.0001f);

                int finalWidth, finalHeight;
                // Landscape logos are limited by width and portrait ones by height, keeping the
                // ratio; e.g. 200x100 with a 150 px limit becomes 150x75.
                if (imageRatio >= 1.0f) {
                    finalWidth = Math.min(logo.getWidth(), channelThumbWidth);
                    finalHeight = (int) (finalWidth / imageRatio);
                } else {
                    finalHeight = Math.min(logo.getHeight(), channelThumbHeight);
                    finalWidth = (int) (finalHeight * imageRatio);
                }

                // Centred horizontally in the logo area and vertically in the base row height,
                // ignoring expansion.
                float renderLeft = mChannelNumberContainerWidth + startInset + (maxLogoSize - finalWidth) / 2f;
                float renderTop = (channelHeight - finalHeight) / 2f + top;
                float renderRight = finalWidth + renderLeft;
                float renderBottom = finalHeight + renderTop;

                channelLogoDestRect.set(renderLeft, renderTop, renderRight, renderBottom);
                canvas.drawBitmap(logo, null, channelLogoDestRect, null);
                logoDrawn = true;
            }

            // then resort to the callsign if necessary
			if (!logoDrawn) {
                textPaint.setTextAlign(Paint.Align.LEFT);

                String callSign = channel.getCallSign();
                textPaint.getTextBounds(callSign, 0, callSign.length(), mRect);

                int textColor = textPaint.getColor();
                if (isPpv) {
                    textPaint.setColor(getColorWithAlpha(epgPpvCallsignColor));
                }

                // vertical center of the row
                float y = top + (channelHeight + mRect.height()) / 2f;
                float calculatedWidth = mChannelNumberContainerWidth + startInset;
                UIUtils.drawText(callSign, calculatedWidth, y, maxLogoSize, textPaint, canvas);

                // restore callsign color
                if (isPpv) {
                    textPaint.setColor(textColor);
                }
            }

            // Catch-up wins; the nDVR icon is drawn only on channels without catch-up.
            if (channel.isCatchupEnabled()) {
				// draw the catch up icon
                float rightX = channelContainerWidth - (catchUpIconMargins + catchUpBitmap.getWidth());
                float topY = top + (channelHeight - catchUpBitmap.getHeight()) / 2f;
				canvas.drawBitmap(catchUpBitmap, rightX, topY, null);
			} else if (channel.isNDVREnabled()) {
                float rightX = channelContainerWidth - (catchUpIconMargins + ndvrBitmap.getWidth());
                float topY = top + (channelHeight - ndvrBitmap.getHeight()) / 2f;
                canvas.drawBitmap(ndvrBitmap, rightX, topY, null);
            }

            textPaint.setTextAlign(Paint.Align.CENTER);
            String chNum = channel.getChannelNumber();
            textPaint.getTextBounds(chNum, 0, chNum.length(), mRect);

            // center of the channel number area
            float x = mChannelNumberContainerWidth / 2f + startInset;
            // vertical center of the row
            float y = top + (channelHeight + mRect.height()) / 2f;

            int textColor = textPaint.getColor();
            if (isPpv) {
                textPaint.setColor(getColorWithAlpha(epgPpvChannelNumColor));
            }
            canvas.drawText(chNum, x, y, textPaint);

            if (isPpv) {
                textPaint.setColor(textColor);
            }

            // draw the separator between the channel info and the schedules
            float bottomLine = top + channelHeight;
            // The divider runs the full height of an expanded or collapsing row.
            if (position == selectedChannel || position == oldSelectedChannel) {
                bottomLine += currentExpansionHeight;
            }

            int previousColor = paint.getColor();
			paint.setColor(getColorWithAlpha(mGridColor));
			paint.setStrokeWidth(mEpgGridBorderWidth);
            canvas.save();
            canvas.clipRect(0, top, channelContainerWidth + mEpgGridBorderWidth, bottom);
            float dividerX = channelContainerWidth + mEpgGridBorderWidth;

            canvas.drawLine(dividerX, top, dividerX, bottomLine, paint);
            // previousColor is set back with the current playback alpha in place of its own.
            paint.setColor(getColorWithAlpha(previousColor));

            canvas.restore();
            // Restores both the divider clip and the row clip taken at the start of the method.
            canvas.restore();
        }
        return true;
    }

	/**
	 * Draws a {@link TvProgram} in a {@link TvChannel} row of the grid, and the expanded info
	 * of the selected schedule when the expansion is complete.
     *
     * @param schedule The schedule to draw
     * @param itemX The x coordinate of the schedule start on the canvas
     * @param top The top position of the row on the canvas
     * @param canvas Not null/clipped/translated
     */
    private void drawSchedule(TvProgram schedule, float itemX, float top, Canvas canvas, int row, TvChannel channel, boolean selected) {
        boolean isContentPlayable = channel.isTechnicallyPlayable();

        canvas.save();
        // clip out the channel column and the time slot header
		canvas.clipRect(channelContainerWidth + mEpgGridBorderWidth, timeSlotAndSeparatorHeight, width, height);

		float scheduleWidth;
        // getDuration is in seconds; e.g. 3600 s at 4500 ms/px gives 800 px, two slots.
        scheduleWidth = (schedule.getDuration() * 1000L) / msPerPixel;

        if (schedule == AndroidTvSchedule.NULL) {
            // the placeholder spans the whole timeline
            scheduleWidth = (MILLIS_PER_TIMESLOT * timeSlotsCount) / msPerPixel;
        }
        float newX = Math.max(itemX, mRect.left);

		if (selected) {
			// focusSchedule is called on every frame that draws the selected programme.
			listener.focusSchedule(schedule);
			if (schedule != AndroidTvSchedule.NULL) {
				float right = itemX + scheduleWidth;
				// With a visible part, the border rectangle starts at the visible left, nudged by
				// half a border under the column edge; otherwise it spans the whole width and the
				// normal background applies.
				if (!(right < newX)) {
                    float left = newX <= channelContainerWidth ? newX + mHalfGridWidth : newX;
                    mSelectedScheduleRect.set(left, top, right, top + channelHeight);
				} else {
                    mSelectedScheduleRect.set(Integer.MIN_VALUE, top, Integer.MAX_VALUE, top + channelHeight);
                    mSelectedScheduleBgColor = epgBgColor;
                }
			} else {
                mSelectedScheduleRect.set(Integer.MIN_VALUE, top, Integer.MAX_VALUE, top + channelHeight);
                mSelectedScheduleBgColor = epgBgColor;
            }
		}
        float endX = itemX + scheduleWidth;
        // Cell fully off-screen: nothing more to draw.
        boolean clipped = canvas.clipRect(itemX, top, endX, top + channelHeight);
        if (!clipped) {
            canvas.restore();
            return;
        }

        float mEdgeSize = 2 * mFadingEdgeLength;
        int backgroundColor = epgBgColor;
        int schedulleTextColor = epgTextColor;
        int scheduleTextColorSubtitle = epgTextColorSubtitle;
        boolean hasEnded = schedule.getEndDateTime() < System.currentTimeMillis();
        // Unplayable colours when the channel cannot play or the programme has ended, unless
        // catch-up is available now; an ended programme with catch-up uses the catch-up colours;
        // anything else keeps the normal colours.
        if ((!isContentPlayable || hasEnded) && !schedule.isCatchupEnabled(time)) {
            backgroundColor = epgBgColorUnplayable;
            schedulleTextColor = epgTextColorUnplayable;
            scheduleTextColorSubtitle = epgTextColorUnplayableSubtitle;
        } else if (hasEnded && schedule.isCatchupEnabled(time)) {
            backgroundColor = epgBgColorCutv;
            schedulleTextColor = epgTextColorCutv;
            scheduleTextColorSubtitle = epgTextColorCutvSubtitle;
        }
        // The selected row's background and panel follow the cell's state colour.
        if (selected) {
            mSelectedScheduleBgColor = backgroundColor;
        }
        int mainBackgroundColor = getColorWithAlpha(backgroundColor);
        paint.setColor(mainBackgroundColor);
        textPaint.setColor(schedulleTextColor);
        int currentTimeLeft = mainBackgroundColor;

		if (schedule.isCurrentlyRunning()) {
            // Elapsed width; e.g. 20 minutes in at 4500 ms/px is about 267 px, shaded with the
            // catch-up colour.
            float width = (time - schedule.getStartDateTime()) / msPerPixel;
            // the elapsed part of the schedule
            canvas.save();
            canvas.clipRect(itemX, top, itemX + width, top + channelHeight);
            int backgroundTimeCutv = getColorWithAlpha(epgBgColorCutv);
            canvas.drawColor(backgroundTimeCutv, COLOR_MODE);
            canvas.restore();

            // the remaining part
            canvas.save();
            canvas.clipRect(itemX + width, top, itemX + width + scheduleWidth, top + channelHeight);
            canvas.drawColor(mainBackgroundColor, COLOR_MODE);
            canvas.restore();
            // Non-negative once the elapsed part reaches within one fading edge of the cell end;
            // the panel's description fade then uses the elapsed colour.
            float screenVisibleOffset = width - (endX - itemX - mEdgeSize / 2f);

            // the elapsed part reaches the end of the visible text area
            if (screenVisibleOffset >= 0) {
                currentTimeLeft = schedule.isCatchupEnabled(time) ? getColorWithAlpha(epgBgColorCutv) : getColorWithAlpha(epgBgColorUnplayable);
            }
        } else {
            canvas.drawColor(mainBackgroundColor, COLOR_MODE);
        }

		// Keeps the last fading-edge width free of text; an empty clip ends the drawing.
		if (!canvas.clipRect(itemX, top, endX - mFadingEdgeLength, top + channelHeight)) {
            canvas.restore();
            return;
        }
		// Text never starts under the channel column.
		float textStartX = Math.max(itemX, channelContainerWidth);
		canvas.getClipBounds(mRect);
		// A left separator only when the cell start is visible right of the column border.
		if (newX > channelContainerWidth + mEpgGridBorderWidth) {
			int previousColor = paint.getColor();
			paint.setStrokeWidth(mEpgGridBorderWidth);
			paint.setColor(getColorWithAlpha(mGridColor));
            float verticalMarginLeft = newX - mEpgGridBorderWidth;
			canvas.save();
			canvas.clipRect(verticalMarginLeft, mRect.top, mRect.right, mRect.bottom);
			canvas.drawLine(newX, top, newX, top + channelHeight, paint);
			canvas.restore();
			paint.setColor(getColorWithAlpha(previousColor));
		}
        // draw the arrow and adjust the text start left boundary
        if (itemX < channelContainerWidth) {
            float arrowX = textStartX + mFadingEdgeLength / 2f;
            float arrowY = top + (channelHeight - leftArrow.getHeight()) / 2f;
            canvas.drawBitmap(leftArrow, arrowX, arrowY, textPaint);

            textStartX = arrowX + (leftArrow.getWidth() + mFadingEdgeLength / 2f);
		} else {
            textStartX += mFadingEdgeLength;
        }

		canvas.save();
        // first showing marker: a triangle in the top left corner
        if (!schedule.isRepeat()) {
            int markHeight = (int) (firstRunMarkerWidth * 5);
			float left = Math.max(itemX, channelContainerWidth);
			for (int i = 1; i < markHeight; i++) {
                float markTop = top + (markHeight - i);
				canvas.drawLine(left + mHalfGridWidth, markTop, left + mHalfGridWidth + i, markTop, firstRunPaint);
			}
		}
        canvas.restore();

		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setTextSize(epgTextSize);

        String title;
        if (schedule != AndroidTvSchedule.NULL) {
            if (schedule.isRestricted()) {
                title = restrictedContentString;
            } else {
                title = schedule.getTitle();
            }
        } else {
            title = "";
        }

        // the title moves between the row center and the first line when the row gets selected
        float defaultPosition;
        float newTitleYPosition;
        float animation;
        float fullHeight = top + scheduleFirstLine;

        textPaint.getFontMetrics(reusableFontMetrics);
        float titleHeight = reusableFontMetrics.ascent + reusableFontMetrics.descent;
        float halfHeight = channelHeight / 2;
        // Baseline that centres the title in the base row height; ascent + descent is negative, so
        // subtracting half of it moves below the midpoint.
        defaultPosition = top + halfHeight - titleHeight / 2f;

        boolean hasSubtitle = hasScheduleSubtitle(schedule);
        if (hasSubtitle) {
            // Distance between the centred and first-line baselines; the selected row moves up by
            // it as textAnimationPercent goes from 0 to 1, and the previous row moves back down.
            animation = defaultPosition - fullHeight;

            if (!mAnimateTextTransitionEnded && row == selectedChannel) {
                newTitleYPosition = defaultPosition - animation * textAnimationPercent;
            } else if (!mAnimateTextTransitionEnded && row == oldSelectedChannel) {
                newTitleYPosition = fullHeight + animation * textAnimationPercent;
            } else if (row == selectedChannel) {
                newTitleYPosition = fullHeight;
            } else {
                newTitleYPosition = defaultPosition;
            }
        } else {
            newTitleYPosition = defaultPosition;
        }

        float recordVerticalYPos;
        float recordPadding = 0;
        final Task ppvScheduled = schedule.getRecordingTask();

        // The recording state picks the marker, and running recordings use the active variant; the
        // marker pushes the title right by its width plus padding.
        if (ppvScheduled != Task.UNSCHEDULED) {
            Bitmap markBitmap;
            switch (ppvScheduled) {
                case SERIES_ASSET:
                    markBitmap = recordMarkerSeries;
                    break;
                case SERIES_RECORDING:
                    markBitmap = (schedule.isCurrentlyRunning()) ? recordMarkerCurrentSeries : recordMarkerSeries;
                    break;
                case SINGLE_RECORDING:
                    markBitmap = (schedule.isCurrentlyRunning()) ? recordMarkerCurrent : recordMarker;
                    break;
                case SINGLE_ASSET:
                default:
                    markBitmap = recordMarker;
                    break;
            }

            recordVerticalYPos = newTitleYPosition - markBitmap.getHeight() / 2 - recordMarkerPaddingVertical;
            canvas.drawBitmap(markBitmap, textStartX, recordVerticalYPos, textPaint);
            recordPadding = markBitmap.getWidth() + recordMarkerPaddingHorizontal;
        } else {
            // Without a recording, PPV items that need purchase, are purchased or are in free
            // preview get the purchase icon, except running ones outside the purchase window.
            Ppv.PpvItemStatus itemStatus = Ppv.PpvItemStatus.PPV_ITEM_NOT_A_PPV_ITEM;
            Ppv.PpvItemStatus ppvItemStatus = ItvSession.getInstance().getPpvController().getPpvItemStatus(schedule);
            if (ppvItemStatus == Ppv.PpvItemStatus.PPV_ITEM_NEED_PURCHASE ||
                    ppvItemStatus == Ppv.PpvItemStatus.PPV_ITEM_PURCHASED ||
                    ppvItemStatus == Ppv.PpvItemStatus.PPV_ITEM_IN_FREE_PREVIEW) {
                if (!schedule.isCurrentlyRunning() || !ItvSession.getInstance().getPpvController().isPpvItemOutOfPurchaseWindow(schedule)) {
                    recordVerticalYPos = newTitleYPosition - ppvNeedPurchase.getHeight() / 2 - recordMarkerPaddingVertical;
                    canvas.drawBitmap(ppvNeedPurchase, textStartX, recordVerticalYPos, textPaint);
                    recordPadding = ppvNeedPurchase.getWidth() + recordMarkerPaddingHorizontal;
                }
            }
        }

        // fade out the end of a title that does not fit
        float endGradientX = endX - mFadingEdgeLength * 2;
        // Colour stops: full colour until 90% of the way to the fade end, then down to alpha 12;
        // cells narrower than 20% of a slot start fading at 50%.
        float[] positions = {0f, 0.9f, 1f};
        float[] shortPositions = {0f, 0.5f, 1f};
        float mTitleLength = textPaint.measureText(title);
        // Only titles running past endGradientX, two fading edges before the cell end, get the
        // shader.
        if (textStartX + mTitleLength > endGradientX) {
            final int mStringColor = textPaint.getColor();

            int[] mColors = {mStringColor, mStringColor, getColorWithAlpha(mStringColor, 12)};
            textPaint.setShader(
                    new LinearGradient(textStartX + recordPadding, 0, endGradientX + mFadingEdgeLength, 0, mColors, scheduleWidth < timeslotWidth * 0.2f ? shortPositions : positions, Shader.TileMode.CLAMP));
        }

        // draw the event name
        canvas.drawText(title, textStartX + recordPadding, newTitleYPosition, textPaint);
        // clear the gradient
        textPaint.setShader(null);

        String subtitle = "";
        boolean hasGenres = false;
        // Subtitle only in the selected row: season/episode text, else up to two genres; its alpha
        // follows textAnimationPercent so it fades in.
        if (row == selectedChannel && hasSubtitle) {
            if (!schedule.isRestricted()) {
                subtitle = DetailedInfoProvider.getSeasonEpisodeFullTitle(getContext(), schedule);
                if (TextUtils.isEmpty(subtitle)) {
                    hasGenres = true;
                    subtitle = infoProvider.getGenres((Genre) schedule, 2);
                }
                if (!TextUtils.isEmpty(subtitle)) {
                    // save the original color
                    int origcolor = textPaint.getColor();
                    textPaint.setColor(epgTextColorSubtitle);
                    textPaint.setTextSize(epgTextSizeSubtitle);
                    textPaint.getTextBounds(subtitle, 0, subtitle.length(), mRect);
                    textPaint.setAlpha((int) (255 * textAnimationPercent));

                    float mGenreTextSize = textPaint.measureText(subtitle);
                    if (textStartX + mGenreTextSize > endGradientX) {
                        final int mStringColor = textPaint.getColor();
                        int[] mColors = {mStringColor, mStringColor, getColorWithAlpha(mStringColor, 12)};
                        textPaint.setShader(
                                new LinearGradient(textStartX + recordPadding, 0, endGradientX + mFadingEdgeLength, 0, mColors,
                                        scheduleWidth < timeslotWidth * 0.2f ? shortPositions : positions, Shader.TileMode.CLAMP));
                    }

                    canvas.drawText(subtitle, textStartX, top + scheduleSecondLine, textPaint);

                    textPaint.setShader(null);
                    textPaint.setAlpha(0xFF);
                    // restore the last color
                    textPaint.setColor(origcolor);
                }
            } else {
                // restricted schedules show their rating instead
                subtitle = schedule.getRating();
                // The rating is drawn as a pill tag on the second line.
                if (!TextUtils.isEmpty(subtitle)) {
                    textPaint.getFontMetrics(reusableFontMetrics);
                    drawTag(canvas, textStartX, top + scheduleSecondLine + reusableFontMetrics.ascent + reusableFontMetrics.descent, subtitle, true, (int) (255 *
                            textAnimationPercent));
                }
            }
        }
        // Measured with the paint's current size; an empty subtitle gives 0.
        float genreLength = textPaint.measureText(subtitle);
        textPaint.setTextSize(epgTextSize);

        textPaint.setTextSize(epgTextSizeSubtitle);
        float contentLength = Math.max(mTitleLength, genreLength);
        // show the right arrow when the schedule continues past the view and the text leaves room for it
        if (endX > width && textStartX + contentLength < (width - (rightArrow.getWidth() + epgRightSafeZone))) {
            canvas.drawBitmap(rightArrow, width - (epgRightSafeZone + rightArrow.getWidth()), top + (channelHeight - rightArrow.getHeight()) / 2f, textPaint);
        }

        // True when the whole title fits before the fade.
        boolean titleDrawn = mTitleLength + textStartX <= endGradientX;
        canvas.restore();

        // The panel is drawn only once the expansion has reached full height.
        if (selected && currentExpansionHeight == channelExpandedHeight) {
            // flags of what is already fully visible in the row
            int subtitleDrawn = 0x0;
            if (titleDrawn) {
                subtitleDrawn = TITLE_FULLY_DRAWN;
            }
            if (textStartX + genreLength <= endX) {
                subtitleDrawn |= SUBTITLE_FULLY_DRAWN;
            }
            if (hasGenres) {
                subtitleDrawn |= GENRE_DRAWN;
            }
            drawExpandedScheduleInfo(canvas, schedule, mainBackgroundColor, currentTimeLeft, subtitleDrawn);
        }
    }

    /**
     * Picks the same second-line source as drawSchedule, so the title moves up only when there is
     * a second line to show.
     */
    private boolean hasScheduleSubtitle(TvProgram program) {
        String text = "";
        if (program.isRestricted()) {
            text = program.getRating();
        } else {
            text = DetailedInfoProvider.getSeasonEpisodeFullTitle(getContext(), program);
            if (TextUtils.isEmpty(text)) {
                text = infoProvider.getGenres((Genre) program, 2);
            }
        }
        return !TextUtils.isEmpty(text);
    }

    /**
     * Panel below the selected cell across the schedule area: a poster box on the left,
     * right-aligned start/end time and duration with an HD tag, the title and a second line after
     * the poster, then a description of up to two lines; currentTimeLeft colours the fade over the
     * description's end.
     */
    private void drawExpandedScheduleInfo(Canvas canvas, TvProgram schedule, int mainBackgroundColor, int currentTimeLeft, int subtitleDrawn) {
        canvas.save();
        // Nothing is drawn when the panel area is off-screen.
        boolean clipped = canvas.clipRect(channelContainerWidth, mSelectedScheduleRect.bottom, width, mSelectedScheduleRect.bottom + channelExpandedHeight);
        if (!clipped) {
            canvas.restore();
            return;
        }

        // exclude the column border line
        canvas.save();
        canvas.getClipBounds(mRect);
		// The background starts after the column border so the divider stays visible.
		mRect.left += mEpgGridBorderWidth;
        canvas.clipRect(mRect);
        canvas.drawColor(mainBackgroundColor, COLOR_MODE);
        canvas.restore();

        float top = mSelectedScheduleRect.bottom + expandedScheduleTopMargin;
        canvas.getClipBounds(mRect);
		// Later content is clipped below the top margin.
		mRect.top = (int) top;

        canvas.clipRect(mRect);
        float left = channelContainerWidth + expandedSchedulePosterLeftMargin;

        // poster background
        canvas.save();
        canvas.clipRect(left, top, left + expandedSchedulePosterWidth, top + expandedSchedulePosterHeight);
        canvas.drawColor(getColorWithAlpha(expandedSchedulePosterContainerColor), COLOR_MODE);
        canvas.restore();
		AndroidTvSchedule castedSchedule = (AndroidTvSchedule) schedule;
        // Restricted programmes show the parental icon; otherwise the cached poster, or else an
        // async request, after which the handler stores the bitmap under S_DESC and redraws.
        Bitmap bmp = schedule.isRestricted() ? restrictedContentBitmap : castedSchedule.getPoster(ImageUsage.S_DESC);
        if (bmp != null) {
            // Centred in the poster box.
            canvas.drawBitmap(bmp, left + (expandedSchedulePosterWidth - bmp.getWidth()) / 2, top + (expandedSchedulePosterHeight - bmp.getHeight()) / 2, null);
        } else {
            requestScheduleBitmap(castedSchedule, castedSchedule.hasImage(ImageUsage.S_DESC) ? ImageUsage.S_DESC : ImageUsage.DETAILS);
        }

        float timingWidth = 0;
        if (!schedule.isRestricted()) {
            // start and end time
            textPaint.setColor(epgExpandedScheduleTimingColor);
            textPaint.setTextSize(epgExpandedScheduleTextSize);
            String timeTag = infoProvider.getFormattedTimingValue(schedule, true);
            timingWidth = textPaint.measureText(timeTag);

            // Right-aligned against the safe zone.
            float textWidth = width - (epgRightSafeZone + timingWidth);
            canvas.drawText(timeTag, textWidth, top + expandedScheduleFirstLine, textPaint);
        }

        // title, if not already fully visible in the row
        float titleStartX = left + expandedSchedulePosterWidth + expandedSchedulePosterRightMargin;
        // The title is repeated here only when the row could not show it in full.
        if ((subtitleDrawn & TITLE_FULLY_DRAWN) == 0) {
            textPaint.setTextSize(epgExpandedScheduleTitleTextSize);
            textPaint.setColor(epgExpandedScheduleTitleColor);

            String mTitleText = schedule != AndroidTvSchedule.NULL ? infoProvider.getTitle(schedule) : "";
			// The width leaves room for the timing text on the right.
			UIUtils.drawTextWithGradientEnding(mTitleText, titleStartX, top + expandedScheduleFirstLine, width - (epgRightSafeZone + titleStartX + timingWidth), textPaint, canvas, scheduleHorizontalTextPadding);
        }

        // hd tag
        float tagWidth = 0;
        // HD tag right-aligned on the second line; tagWidth includes its margin and padding.
        if (!schedule.isRestricted() && schedule.isHD()) {
            textPaint.setColor(epgTextColorSubtitle);
            textPaint.setTextSize(epgExpandedScheduleTextSize);
            textPaint.getFontMetrics(reusableFontMetrics);
            tagWidth = textPaint.measureText(hdString);
            tagWidth += hdTagLeftMargin + tagHorizontalPadding * 2;
            float textWidth = width - (epgRightSafeZone + tagWidth);
            drawTag(canvas, textWidth, top + expandedScheduleSecondLine + reusableFontMetrics.ascent, hdString);
		}

        // duration
        if (!schedule.isRestricted()) {
            textPaint.setColor(epgExpandedScheduleSubtitleColor);
            textPaint.setTextSize(epgExpandedScheduleTextSize);
            String duration = infoProvider.formatDuration(schedule.getDuration());
            timingWidth = textPaint.measureText(duration);

            // The duration sits left of the tag when there is one; timingWidth now holds the
            // duration width used for the second-line text width.
            float textWidth = tagWidth == 0 ? epgRightSafeZone + timingWidth : (epgRightSafeZone + tagWidth + hdTagLeftMargin + timingWidth);

            canvas.drawText(duration, width - textWidth, top + expandedScheduleSecondLine, textPaint);
        }
		String title = "";
        if (schedule.isRestricted()) {
            title = restrictedContentSuggestionString;
        } else {
            // Season/episode text only when the row did not already show it in full; genres only
            // when they were not the row's subtitle.
            if ((subtitleDrawn & SUBTITLE_FULLY_DRAWN) == 0) {
                title = DetailedInfoProvider.getSeasonEpisodeFullTitle(getContext(), schedule);
            }
			if (TextUtils.isEmpty(title) && (subtitleDrawn & GENRE_DRAWN) == 0) {
                title = infoProvider.getGenres(castedSchedule, 2);
            }
        }

        textPaint.setColor(epgExpandedScheduleSubtitleColor);
        textPaint.setTextSize(epgExpandedScheduleTextSize);

        float textWidth = width - (titleStartX + epgRightSafeZone + tagWidth + timingWidth);
        UIUtils.drawTextWithGradientEnding(title, titleStartX, top + expandedScheduleSecondLine, textWidth, textPaint, canvas, scheduleHorizontalTextPadding);

        // description
		Ppv.PpvItemStatus itemStatus = Ppv.PpvItemStatus.PPV_ITEM_NOT_A_PPV_ITEM;
        Ppv.PpvItemStatus ppvItemStatus = ItvSession.getInstance().getPpvController().getPpvItemStatus(schedule);

        String ppvMessage = "";
        // PPV states replace the description with a help text: need-purchase or preview shows a
        // pay or unavailable message depending on whether purchase is allowed, and purchased shows
        // the already-paid text.
        if (ppvItemStatus == Ppv.PpvItemStatus.PPV_ITEM_NEED_PURCHASE || ppvItemStatus == Ppv.PpvItemStatus.PPV_ITEM_PURCHASED || ppvItemStatus == Ppv.PpvItemStatus.PPV_ITEM_IN_FREE_PREVIEW) {
            if (ppvItemStatus == Ppv.PpvItemStatus.PPV_ITEM_NEED_PURCHASE || ppvItemStatus == Ppv.PpvItemStatus.PPV_ITEM_IN_FREE_PREVIEW) {
                if (edgeDataManager.isPurchaseAllowed()) {
                    ppvMessage = getContext().getString(R.string.epg_expanded_ppv_help_tobepaid);
                } else {
                    ppvMessage = getContext().getString(R.string.fire_tv_purchase_not_available_error);
                }
            } else {
                ppvMessage = getContext().getResources().getString(R.string.epg_expanded_ppv_help_already_paid);
            }
        }
        String description = TextUtils.isEmpty(ppvMessage) ? schedule.getDescription() : ppvMessage;

        if (!schedule.isRestricted() && !TextUtils.isEmpty(description)) {
            textPaint.setColor(epgExpandedScheduleDescriptionColor);
            textPaint.setTextSize(epgExpandedScheduleTextSize);
            int availableWidth = (int) (width - (titleStartX + epgRightSafeZone));
            StaticLayout sl;
            // The builder caps lines and ellipsizes; the older constructor only ellipsizes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                sl = StaticLayout.Builder.obtain(description, 0, description.length(), textPaint, availableWidth)
                        .setMaxLines(MAX_DESCRIPTION_LINES)
                        .setEllipsize(TextUtils.TruncateAt.END)
                        .build();
            } else {
                sl = new StaticLayout(description, 0, description.length(), textPaint, availableWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, true, TextUtils.TruncateAt.END, availableWidth);
            }

            canvas.save();
            canvas.translate(titleStartX, top + expandedScheduleDescriptionLine);
            sl.draw(canvas);
            canvas.restore();

            // Fade over the end of the last visible line when more than one line shows.
            if (sl.getLineCount() > 1) {
                // fade out the end of the last visible line
                float rightPos = width - epgRightSafeZone;
                float bottomShaderStartPos;
                // Pre-API 23 layouts may hold more than two lines, so the fade starts after two
                // line heights; otherwise at half the layout height.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && sl.getLineCount() > 2) {
                    bottomShaderStartPos = top + expandedScheduleDescriptionLine + (sl.getHeight() / sl.getLineCount()) * 2;
                } else {
                    bottomShaderStartPos = top + expandedScheduleDescriptionLine + sl.getHeight() / 2;
                }

                // Runs from transparent to opaque currentTimeLeft, blending the text into the cell
                // colour.
                gradientColors[0] = getColorWithAlpha(currentTimeLeft, 0);
                gradientColors[1] = currentTimeLeft;
                gradientColors[2] = currentTimeLeft;
                gradient.setColors(gradientColors);
                gradient.setBounds((int) (width - (epgRightSafeZone + descriptionShaderWidth)), (int) bottomShaderStartPos, (int) rightPos, (int) (top + expandedScheduleDescriptionLine + sl
                        .getHeight()));
                gradient.draw(canvas);
            }
		}
        canvas.restore();
    }

    /**
     * Opaque tag.
     */
    private void drawTag(Canvas canvas, float left, float top, String text) {
        drawTag(canvas, left, top, text, false, 0);
    }

    /**
     * Pill with corner radius equal to its height; width is text plus padding, at least
     * tagMinWidth. With hasAlpha both paints take the given alpha, and both go back to opaque
     * afterwards.
     */
    private void drawTag(Canvas canvas, float left, float top, String text, boolean hasAlpha, int alpha) {
        float rectLeft = left;
        float width = tagTextPaint.measureText(text) + (2 * tagHorizontalPadding);
        float height = tagHeight;
        tagTextPaint.getFontMetrics(reusableFontMetrics);
        // height of the text above the baseline
        float textHeight = -reusableFontMetrics.ascent - reusableFontMetrics.descent;
        // top moves down by the descent; callers pass a position near a text baseline.
        top += reusableFontMetrics.descent;
        if (width < tagMinWidth) {
            width = tagMinWidth;
        }
        if (hasAlpha) {
            tagPaint.setAlpha(alpha);
            tagTextPaint.setAlpha(alpha);
        }
        canvas.save();
        canvas.drawRoundRect(rectLeft, top, rectLeft + width, top + height, height, height, tagPaint);
        tagTextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, rectLeft + width / 2, top + height / 2 + textHeight / 2, tagTextPaint);
        tagPaint.setAlpha(0xFF);
        tagTextPaint.setAlpha(0xFF);
        canvas.restore();
    }

	/** Updates the start time of the epg from the data manager and regenerates the time slots when it changed.
	 * The selected time is kept not earlier than the start time.
	 * */
	private synchronized void updateBeginTime() {
		// The time field is used as scratch here; fullRedraw sets it to the current time again.
		time = mEpgDataManager.getStartTime(MILLIS_PER_TIMESLOT);
		if (time != startDateTime) {
			// Slots are rebuilt only when the start moves, so their day labels stay as computed
			// until then.
			mBounds = new EpgBounds(timeSlotsCount, time, this);
			startDateTime = time;
		}
		if (selectedTime < startDateTime) {
			selectedTime = startDateTime;
		}
	}

	public void setAppNavigationFromEPGListener(AppNavigationFromEPGListener listener) {
		mAppListener = listener;
	}

    public void setEpgListener(EpgListener listener) {
        this.listener = listener;
    }

    /**
     * Scrolls so the slot holding selectedTime becomes the second visible column and the selected
     * row sits three rows from the top; non-horizontal keys move only vertically, and a running
     * scroll is retargeted rather than restarted.
     */
    private void selectSchedule(int keyCode) {
        if (msPerPixel == 0 || mData == null) {
            return;
        }

        boolean wasAnimating = mScrollAnimator.isRunning();
        // Brings currentX and currentY up to the scroller's current point without redrawing, so
        // the deltas start from the real position.
        tickScrollAnimation(false);
        float x = currentX, y = currentY;
        long selectedTime = this.selectedTime;

        // x of the time slot before the one containing the selected time
        int pixelOffset = (int) (Math.max(mBounds.timeslots[0].timestamp + MILLIS_PER_TIMESLOT, selectedTime) - mBounds.timeslots[nowIndex].timestamp) / (int) msPerPixel;
        int targetX = (int) (pixelOffset / (int) timeslotWidth * timeslotWidth - timeslotWidth);
        int deltaX = (int) (targetX - x);
        // Held between scrolling to the top (-y) and the bottom limit mMaxY - visible height - y.
        int deltaY = Math.max((int) (-y), Math.min((int) ((int) (selectedChannel * channelHeight) - (int) channelHeight * SCROLL_Y_AFTER_REACHING_CHANNEL_INDEX - y), (int) (mMaxY - height + timeSlotAndSeparatorHeight - y)));
        // only horizontal navigation keys scroll horizontally
        if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT && keyCode != KeyEvent.KEYCODE_MEDIA_REWIND
                && keyCode != KeyEvent.KEYCODE_MEDIA_FAST_FORWARD && keyCode != KeyEvent.KEYCODE_HOME) {
            deltaX = 0;
        }

        if (deltaX != 0 || deltaY != 0) {
            if (wasAnimating) {
                // retarget the running scroll
                int finalX = mScroller.getFinalX(), finalY = mScroller.getFinalY();
                float delta, progress, finalProgress;
                if (deltaX != 0) {
                    delta = deltaX;
                    progress = mScroller.getCurrX();
                    finalProgress = finalX;
                } else {
                    delta = deltaY;
                    progress = mScroller.getCurrY();
                    finalProgress = finalY;
                }

                int newX = (int) currentX + deltaX;
                int newY = (int) currentY + deltaY;
                if (newX != finalX || newY != finalY) {
                    int duration = ANIMATION_DURATION;
                    duration = Math.min(duration, Math.max(duration / 2, (int) (duration * Math.abs(delta / (finalProgress - progress)))));
                    mScroller.setFinalX(newX);
                    mScroller.setFinalY(newY);
                    // extendDuration sets the total to the elapsed time plus this amount.
                    mScroller.extendDuration(duration);
                }
            } else {
                mScroller.startScroll((int) currentX, (int) currentY, deltaX, deltaY, ANIMATION_DURATION);
            }
            // The clock animator runs as long as the scroller.
            mScrollAnimator.setDuration(mScroller.getDuration());
            mScrollAnimator.start();
        } else {
            // Nothing to scroll, but the selection may still have changed.
            postInvalidate();
        }
    }

	private void animateScheduleExpansion() {
		if (mShouldDrawExpandedSchedule)
			return;
		mShouldDrawExpandedSchedule = true;
		// Cancelling first makes the expansion start again from zero.
		mExpandScheduleAnimator.cancel();
		mExpandScheduleAnimator.start();
	}

	private void animateScheduleShrinking() {
		if (!mShouldDrawExpandedSchedule)
			return;
		mShouldDrawExpandedSchedule = false;
		// The shrink animator starts from the full expanded height.
		mExpandScheduleAnimator.cancel();
		mShrinkScheduleAnimator.start();
	}

	/**
	 * Handles confirm keys and any deferred data request when a key is released.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing a key ends auto-repeat mode.
		busy = false;
		if (mData == null) {
			return false;
		}
        clearWrapLogic();
		// Confirm keys: the first press expands the selected programme; a second press plays it
		// or, on a live-link channel, first looks for a linked app.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BUTTON_A
                || keyCode == KeyEvent.KEYCODE_BUTTON_SELECT || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            ItvList<TvProgram> schedules = mData.getChannelWithIndex(selectedChannel);
            if (!mShouldDrawExpandedSchedule && schedules.size() > 0) {
				animateScheduleExpansion();
                mKeyConsumed = true;
				return true;
			} else {
				final TvChannel channel = channels[selectedChannel];
				if (channel.getChannelType() == TvChannelUnit.ChannelType.LIVE_LINK && schedules.size() > 0) {
                    final TvProgram schedule = schedules.get(selectedSchedule);

                    final String channelId = String.valueOf(channel.getChannelId());
                    final String programId = schedule.getContentId();
					// The result arrives later; the selected schedule and ids were captured before
					// the call.
					sessionDataManager.getAppListPromise().subscribe(new Promise.AbstractCallback<List<CommonInfo>>() {
                        @Override
                        protected void onArrival(List<CommonInfo> result) {
                            if (mAppListener == null) {
                                return;
                            }
                            // find the application linked to the channel or program
                            Pair assocInfo = AppLibraryItem.needLaunch(AppLibraryItem.AppEvents.Source.EPG, result,
                                    channelId, programId, null);

                            // No linked event, or one without auto-launch, falls back to normal
                            // playback; restricted programmes go through parental control with the
                            // link parameters.
                            if (assocInfo == null || assocInfo.second == null) {
                                playSelectedProgram();
                                return;
                            }

                            AppLibraryItem item = (AppLibraryItem) assocInfo.first;
                            AppLibraryItem.AppEvents event = (AppLibraryItem.AppEvents) assocInfo.second;
                            if (item == null) {
                                return;
                            }

                            if (!event.isAutoLaunch()) {
                                playSelectedProgram();
                                return;
                            }

                            String dipParams = AppLibraryItem.constructLinkWithParams(schedule, item, event);
                            if (schedule.isRestricted()) {
                                mAppListener.onMoveToParentalControl(schedule, dipParams);
                            } else {
                                mAppListener.onMoveToApplication(dipParams);
                            }
                        }

                        @Override
                        protected void onError(Exception e) {
                            ItvLog.d(TAG, "Error: AppLibraryItem request failed");
                            playSelectedProgram();
                        }
					});
					return true;
				} else {
					playSelectedProgram();
				}
			}
			return true;
        } else if (refreshRequired) {
		    refreshRequired = false;
            requestEpgData();
        } else {
            invalidate();
        }
        // mKeyConsumed was set by onKeyDown for the same key.
        return mKeyConsumed;
	}

	/** Invokes the epg listener with the currently selected schedule, or the selected channel if there is none.
     */
	private void playSelectedProgram() {
        ItvList<TvProgram> currentSchedules = mData.getChannelWithIndex(selectedChannel);
		if (listener != null) {
            // If selectedSchedule is past the list end or names the placeholder, the channel
            // itself is played.
            TvProgram c = currentSchedules.size() > selectedSchedule ? currentSchedules.get(selectedSchedule) : AndroidTvSchedule.NULL;
			if (c != AndroidTvSchedule.NULL) {
				listener.playbackRequested(c);
                mKeyConsumed = true;
			} else {
				if (selectedChannel >= 0 && selectedChannel < channels.length) {
					listener.playbackRequested(channels[selectedChannel]);
                    mKeyConsumed = true;
				}
			}
		}
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		ItvLog.d(TAG, "onKeyLongPress() : " + event);
		// A long BACK jumps to now when that slot is off-screen; DPAD_RIGHT is passed only so
		// horizontal scrolling is allowed.
		if (keyCode == KeyEvent.KEYCODE_BACK && !isNowMomentVisible()) {
			// jump back to the current moment
			selectedTime = System.currentTimeMillis();
            selectSchedule(KeyEvent.KEYCODE_DPAD_RIGHT);
			return true;
		}

		return false;
	}

	/** @return A time stamp not outside the first and last time slot. */
	private long ensureTimeInBounds(long tentativeTime) {
		EpgBounds e = mBounds;
		TimeSlot[] slots = e != null ? e.timeslots : null;

		if (slots != null) {
			// Bounds are the first and last slot starts; without bounds the time passes through
			// unchanged.
			long min = slots[0].timestamp, max = slots[slots.length - 1].timestamp;
			if (tentativeTime < min) {
				return min;
			}
			if (tentativeTime > max) {
				return max;
			}
        }
		return tentativeTime;
    }

    /**
     * Moves the selection by key: vertical keys change channel with wrap-around, horizontal keys
     * step between programmes or slots, media keys jump twelve hours or record; any repositioning
     * key ends in selectSchedule.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mData == null) {
            return false;
        }
		mKeyConsumed = false;

        // A repeat count above zero means the key is being held.
        boolean wasAnimating = event.getRepeatCount() != 0;
        // Busy follows auto-repeat, except DOWN on the last channel.
        busy = ((selectedChannel == channels.length - 1) && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) ? false : wasAnimating);
        boolean keyRequiresReposition = false;

        ItvList<TvProgram> programsPerChannel = mData.getChannelWithIndex(selectedChannel);
        // Holds selectedSchedule inside the current row's list; an empty list gives 0.
        selectedSchedule = Math.max(0, Math.min(programsPerChannel.size() - 1, selectedSchedule));
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_BUTTON_B:
                // Gamepad aliases become the canonical code, which selectSchedule's key filter
                // checks.
                keyCode = KeyEvent.KEYCODE_BACK;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_BUTTON_Y:
                keyCode = KeyEvent.KEYCODE_DPAD_UP;
				// Vertical keys are swallowed for one second after a wrap starts.
				if (isDoingWrap()) {
                    return true;
                }
                if (selectedChannel > 0) {
                    // One row up with the normal 150 ms scroll.
                    handleMoveUpDownKeys(selectedChannel, selectedChannel - 1, 150);
                    keyRequiresReposition = true;
                } else if (selectedChannel == 0) {
                    // wrap to the last channel
                    doWrap(() -> {
                        // The wrap uses a 500 ms scroll to cross the list.
                        handleMoveUpDownKeys(selectedChannel, channels.length - 1, 500);
                        selectSchedule(KeyEvent.KEYCODE_DPAD_UP);
                    });
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_BUTTON_X:
				if (isDoingWrap()) {
                    return true;
                }
                if (selectedChannel < channels.length - 1) {
                    handleMoveUpDownKeys(selectedChannel, selectedChannel + 1, 150);
                    keyRequiresReposition = true;
                } else if (selectedChannel == channels.length - 1) {
                    // wrap to the first channel
                    doWrap(() -> {
                        handleMoveUpDownKeys(selectedChannel, 0, 500);
                        selectSchedule(KeyEvent.KEYCODE_DPAD_DOWN);
                    });
                    return true;
                }
				// DOWN is set to the canonical code after the move.
				keyCode = KeyEvent.KEYCODE_DPAD_DOWN;
				break;
            case KeyEvent.KEYCODE_CHANNEL_UP: {
                if (isDoingWrap()) {
                    return true;
                }
                // one page up
                int pageUpChannel = Math.max(0, selectedChannel - (visibleCountY - 1));
                if (selectedChannel == 0) {
                    final int pendingKey = keyCode;
                    doWrap(() -> {
                        handleMoveUpDownKeys(selectedChannel, channels.length - 1, 500);
                        selectSchedule(pendingKey);
                    });
                    return true;
                }
                handleMoveUpDownKeys(selectedChannel, pageUpChannel, 150);
                keyRequiresReposition = true;
                break;
            }
            case KeyEvent.KEYCODE_CHANNEL_DOWN: {
                if (isDoingWrap()) {
                    return true;
                }
                // one page down
                int pageDownChannel = Math.min(channels.length - 1, selectedChannel + (visibleCountY - 1));
                if (selectedChannel == channels.length - 1) {
                    final int pendingKey = keyCode;
                    doWrap(() -> {
                        handleMoveUpDownKeys(selectedChannel, 0, 500);
                        selectSchedule(pendingKey);
                    });
                    return true;
                }
                handleMoveUpDownKeys(selectedChannel, pageDownChannel, 150);
                keyRequiresReposition = true;
                break;
            }
			case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_BUTTON_L1:
            case KeyEvent.KEYCODE_BUTTON_L2:
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
                ItvLog.d(TAG, "LEFT selectedschedule: " + selectedSchedule);
                // LEFT moves to the previous programme when the current one starts less than a
                // slot before selectedTime; otherwise the selected time steps back one slot within
                // the table.
                if (!programsPerChannel.isEmpty() && selectedSchedule - 1 >= 0 && selectedSchedule < programsPerChannel.size()
                        && programsPerChannel.get(selectedSchedule).getStartDateTime() > selectedTime - MILLIS_PER_TIMESLOT) {
                    // move to the previous schedule
                    if (selectedSchedule > 0 && programsPerChannel.size() > selectedSchedule - 1) {
                        selectedSchedule--;
                        // The new time is the later of the previous programme's start and the
                        // start of its last half hour, at least slot 0; e.g. 19:00 to 21:00 gives
                        // 20:30.
                        selectedTime = Math.max(mBounds.timeslots[0].timestamp, Math.max(programsPerChannel.get(selectedSchedule).getStartDateTime(),
                                programsPerChannel.get(selectedSchedule).getEndDateTime() - MILLIS_PER_TIMESLOT));
                        keyRequiresReposition = true;
                    }
                } else if (selectedTime - MILLIS_PER_TIMESLOT >= mBounds.timeslots[0].timestamp) {
                    selectedTime -= MILLIS_PER_TIMESLOT;
                    keyRequiresReposition = true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_BUTTON_R1:
            case KeyEvent.KEYCODE_BUTTON_R2:
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
                keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
                // RIGHT moves to the next programme when the current one ends within a slot after
                // selectedTime; otherwise the time steps forward, but not past the slot that still
                // leaves four columns before the end of the table.
                if (!programsPerChannel.isEmpty() && selectedSchedule < programsPerChannel.size() - 1 && programsPerChannel.get(selectedSchedule)
                        .getEndDateTime() <= selectedTime + MILLIS_PER_TIMESLOT) {
                    if (selectedSchedule < programsPerChannel.size() - 1) {
                        // move to the next schedule
                        selectedTime = programsPerChannel.get(++selectedSchedule).getStartDateTime();
                        keyRequiresReposition = true;
                    }
                } else if (selectedTime + MILLIS_PER_TIMESLOT <= mBounds.timeslots[timeSlotsCount - VISIBLE_TIME_SLOT_COUNT - 1].timestamp) {
                    keyRequiresReposition = true;
                    selectedTime += MILLIS_PER_TIMESLOT;
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                long oldSelectedTime = selectedTime;
                if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                    // Twelve-hour jumps, held inside the table; the view repositions only when the
                    // time changed.
                    selectedTime -= MILLIS_12HRS;
                } else {
                    selectedTime += MILLIS_12HRS;
                }
                selectedTime = ensureTimeInBounds(selectedTime);
                keyRequiresReposition = oldSelectedTime != selectedTime;
                mKeyConsumed = true;
                break;
            case KeyEvent.KEYCODE_MEDIA_RECORD:
                if (!programsPerChannel.isEmpty()) {
                    // Records the selected programme after it was held inside the list.
                    listener.onRecord(programsPerChannel.get(selectedSchedule));
                }
                break;
            default:
                // Other keys do not count as held navigation.
                busy = false;
                break;
        }
        if (keyRequiresReposition) {
			selectSchedule(keyCode);
            mKeyConsumed = true;
            // Any repositioning key marks that the user navigated since the last resume.
            userNavigatedInEPGAfterResume = true;
		}

        return mKeyConsumed;
    }

	private void handleMoveUpDownKeys(int oldChannel, int newSelectedChannelIndex, int animationDuration) {
        // Set before findAndSelectSchedule, which may start a scroll that uses it.
        ANIMATION_DURATION = animationDuration;
		// The previous row becomes the collapse target, then the selection moves and the title
		// transition restarts for both rows.
		oldSelectedChannel = oldChannel;
		selectedChannel = newSelectedChannelIndex;
        findAndSelectSchedule();
		animateScheduleShrinking();
		animateTextTransition();
	}

	private boolean isDoingWrap() {
		// True for one second after doWrap; an expired time is reset to 0.
		if (wrapStartTimeMs > 0 && System.currentTimeMillis() - wrapStartTimeMs < 1000) {
			return true;
		}
		wrapStartTimeMs = 0;
		return false;
    }

	/**
	 * Marks the wrap start and runs the move now, or later if a scroll is running; any earlier
	 * pending wrap is dropped first.
	 */
	private void doWrap(Runnable action) {
        clearWrapLogic();
		wrapStartTimeMs = System.currentTimeMillis();
		wrapRunnable = action;
		// let a running scroll progress before wrapping
		if (mScrollAnimator.isRunning()) {
			// A 300 ms delay; clearWrapLogic can still cancel it.
			postDelayed(wrapRunnable, 300);
		} else {
            wrapRunnable.run();
        }
	}

    /** Clears the pending wrap around the channel list.
     */
	private void clearWrapLogic() {
        if (wrapRunnable != null) {
            removeCallbacks(wrapRunnable);
            wrapRunnable = null;
        }
        wrapStartTimeMs = 0;
	}

    /**
     * Animates the transition of the text between the center and the first line of a schedule item
     */
    private void animateTextTransition() {
        mAnimateTextTransition.cancel();
        mAnimateTextTransition.start();
    }

    /**
     * Selects the first schedule of the selected channel ending after {@link #selectedTime}.
     * @return The selected schedule, the last schedule if all ended before the selected time, or null if there is none or no {@link #mData} is set.
     */
    private TvProgram findAndSelectSchedule() {
        // Without data nothing can be selected.
        if (mData == null) {
            return null;
        }
        ItvList<TvProgram> schedules = mData.getChannelWithIndex(selectedChannel);
        // If every programme ended before selectedTime, the last one is returned without selecting
        // it or scrolling.
        if (schedules.size() > 0 && schedules.get(schedules.size() - 1).getEndDateTime() < selectedTime) {
            return schedules.get(schedules.size() - 1);
        } else {
            for (int i = 0; i < schedules.size(); i++) {
                // The first programme still running or upcoming at selectedTime becomes selected,
                // and the view scrolls to it, horizontally included.
                if (schedules.get(i).getEndDateTime() > selectedTime) {
                    selectedSchedule = i;
                    selectSchedule(KeyEvent.KEYCODE_HOME);
                    return schedules.get(i);
                }
            }
        }
        return null;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect mPreviouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, mPreviouslyFocusedRect);
        // Losing focus collapses the panel and hides the hint; in both cases auto-repeat mode ends
        // and data is requested again.
        if (!gainFocus) {
            animateScheduleShrinking();
            setEpgNavigationHintVisible(false);
        }

        busy = false;
        requestEpgData();
    }

    /**
     * Stores scroll offsets, the selection and a time for restoring the view later through
     * restoreInstance.
     */
    public Bundle saveInstance() {
        Bundle mBundle = new Bundle();
        mBundle.putFloat(currentXKey, currentX);
        mBundle.putFloat(currentYKey, currentY);

        mBundle.putInt(selectedChannelKey, selectedChannel);

        mBundle.putInt(selectedScheduleKey, selectedSchedule);
        // The fallback time is the first visible slot's start.
        long startPosition = (mBounds.timeslots[firstVisibleTimeslot + nowIndex].timestamp);

        // findAndSelectSchedule may also change the selection and start a scroll.
        TvProgram schedule = findAndSelectSchedule();
        mBundle.putLong(selectedTimeKey, schedule != null ? schedule.getStartDateTime() : startPosition);
        return mBundle;
    }

    public void restoreInstance(Bundle mBundle) {
        // Applied later, in onSizeChanged.
        savedInstance = mBundle;
    }

    /**
     * Selects the channel of the passed item and the schedule at the relevant time.
     *
     * @param schedule A {@link TvProgram}, whose channel and start time (unless running) are used, or a {@link TvChannel}.
     * @param tuned When {@code true} the current {@link #selectedTime} is kept.
     */
    public void selectCurrentSchedule(CommonInfo schedule, boolean tuned) {
		long time = System.currentTimeMillis();
		TvChannel channel = null;
		if (schedule instanceof TvProgram) {
			TvProgram s = (TvProgram) schedule;
			// A running programme keeps the current time; an upcoming or past one uses its start.
			if (!s.isCurrentlyRunning()) {
				time = s.getStartDateTime();
			}
			channel = s.getChannel();
		} else if (schedule instanceof TvChannel) {
			channel = (TvChannel) schedule;
		}
		// When tuned, the current selectedTime is kept.
		if (tuned) {
			time = selectedTime;
		}

		// A channel not found in the current list leaves the selection unchanged.
		int index = channel != null ? mEpgDataManager.findChannel(channel, channels) : -1;
		if (index != -1) {
			this.selectedChannel = index;
			this.selectedTime = time;
			findAndSelectSchedule();
            selectSchedule(KeyEvent.KEYCODE_HOME);
		}
	}

	public void selectCurrentScheduleIfNotScrolled(CommonInfo schedule, boolean b) {
		// Acts only while the first channel is selected.
		if (selectedChannel == 0) {
            selectCurrentSchedule(schedule, b);
        }
	}

    /**
     * Overwrites the scroll position that onSizeChanged just reset, then reselects at the saved
     * time.
     */
    private void doRestoreInstance(Bundle mBundle) {
        if (mBundle != null) {
            this.currentX = mBundle.getFloat(currentXKey);
            this.currentY = mBundle.getFloat(currentYKey);
            this.selectedChannel = mBundle.getInt(selectedChannelKey);
            this.selectedSchedule = mBundle.getInt(selectedScheduleKey);
            // A missing time defaults to now.
            this.selectedTime = mBundle.getLong(selectedTimeKey, System.currentTimeMillis());
            findAndSelectSchedule();
        }
    }

    private void registerReceiver() {
        // The matching receiver is unregistered on detach.
        IntentFilter filter = new IntentFilter("com.vallenex.itvfusion.tv.yourtv.PARENTAL_CHANGE");
        getContext().registerReceiver(mReceiver, filter);
    }

    private void unregisterReceiver() {
        getContext().unregisterReceiver(mReceiver);
    }

    public void onParentResumed() {
        userNavigatedInEPGAfterResume = false;
    }

    public boolean isUserNavigatedInEPGAfterResume() {
        return userNavigatedInEPGAfterResume;
    }

    private int getColorWithAlpha(int color, int alpha) {
        // Replaces the top byte with the alpha; e.g. 0xFF336699 with alpha 12 becomes 0x0C336699.
        return color & 0xffffff | alpha << 24;
    }

    /**
     * The {@link android.os.Handler} of this view, static so it does not hold the view once detached.<br/>
     * Message types:
     * 0 - align the view to the selected schedule
     * 1 - redraw, scheduled periodically with {@link #REDRAW_INTERVAL} and on parental control changes
     */
     private static class GridHandler extends Handler {

        private static final int ALIGN_VIEW = 0, REDRAW = 1;
        private GridView mView;

        /**
         * Sets the handled view and removes the pending redraw messages.
         * @param gridView New handler view, null to detach.
         */
        public void setView(GridView gridView) {
            mView = gridView;
            // Also clears the pending periodic redraw; onAttachedToWindow schedules it again.
            removeMessages(REDRAW);
        }
        @Override
        public void handleMessage(Message msg) {
            if (mView == null) return;
            // Bitmap results: a negative what is a poster for row -what - 1, found by its
            // start-time hash; a non-negative what is a channel logo for that row.
            if (msg.obj instanceof Bitmap) {
                Bitmap bmp = (Bitmap) msg.obj;
                if (msg.what < 0) {
                    // schedule poster: what holds the channel index, arg1 the start time hash
                    if (mView.mData != null) {
                        int scheduleTimeHash = msg.arg1;
                        AndroidTvSchedule schedule = (AndroidTvSchedule) mView.mData.getProgramByTimeHash(-msg.what - 1, scheduleTimeHash);
                        if (schedule != null) {
                            schedule.setPoster(ImageUsage.S_DESC, bmp);
                            mView.postInvalidate();
                        }
                    }
                } else {
                    mView.setChannelThumbnail(msg.what, (Bitmap) msg.obj);
                }
            }
            if (msg.obj instanceof EpgPage.EpgData) {
                mView.setEpgData((EpgPage.EpgData) msg.obj);
            } else if (msg.what == ALIGN_VIEW) {
                mView.selectSchedule(-1);
            } else if (msg.what == REDRAW) {
                mView.invalidate();
                // Each REDRAW schedules the next one a minute later.
                scheduleRedraw();
            }
        }

        private void scheduleRedraw() {
            removeMessages(REDRAW);
            sendEmptyMessageDelayed(REDRAW, REDRAW_INTERVAL);
        }

        private void parentalChangeRedraw() {
            removeMessages(REDRAW);
            // Immediate redraw; handling it schedules the next periodic one.
            sendEmptyMessage(REDRAW);
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.vallenex.itvfusion.tv.yourtv.PARENTAL_CHANGE".equals(intent.getAction())) {
                // Redraws only when the lock flag is set; a missing extra counts as locked.
                if(intent.getBooleanExtra("PARENTAL_LOCKED", true)) {
                    mHandler.parentalChangeRedraw();
                }
            }
        }
    };


    /**
     * Receives the app launch or parental-control routing that onKeyUp chooses for live-link
     * channels.
     */
    public interface AppNavigationFromEPGListener {
		void onMoveToDetailsInfoPage(TvProgram schedule);
		/** Invoked when a linked 3rd party application should be launched */
		void onMoveToApplication(String dipParameters);
        void onMoveToParentalControl(TvProgram schedule, String dipParameters);
    }

    public interface EpgListener {
        /**
         * @param dataContainer The rectangle of epg data to load
         * @param bitmapFetchHandler The intended handler for the result
         */
        void onScrollStopped(Rect dataContainer, TvChannel[] channelList, Handler bitmapFetchHandler);

        void playbackRequested(CommonInfo item);

	    /** Used for getting the bitmaps for the epg channels and schedules.
         * @param commonInfo The item whose image is requested
         * @param imageUsage The requested usage.
         * @param maxWidth The desired width
         * @param maxHeight The desired height
         * @param contextMessage The message to send back with the result
         */
        void needThumbnail(CommonInfo commonInfo, ImageUsage imageUsage, int maxWidth, int maxHeight, Message contextMessage);

        /** Invoked for the intent of rec or cancel rec */
        void onRecord(TvProgram schedule);

        /** Triggered when the selected schedule is drawn.
         * @param schedule
         */
        void focusSchedule(CommonInfo schedule);
    }

    /**
     * Implemented by a host that shows or hides a navigation hint.
     */
    public interface EpgNavigationListener {
		void setEpgNavigationHintVisible(boolean visible);
	}

    /**
     * The day bounds and the time slots of the epg.
     */
    private static class EpgBounds {
	    private static final long dayLength = TimeUnit.DAYS.toMillis(1);
	    private long todayEnds, tomorrowEnds, todayStarts, yesterdayStarts;
        private TimeSlot[] timeslots;


	    /** @param count The global {@link GridView#timeSlotsCount}
	     * @param time The start time of the first time slot.
	     * @param mGridView Provides the {@link GridView#mFormatter} and day names */
	    private EpgBounds(int count, long time, GridView mGridView) {
		    // Setting HOUR_OF_DAY to 24 on a lenient calendar rolls over to the next midnight, the
		    // end of today in the default time zone.
		    GregorianCalendar mGregorianCalendar = new GregorianCalendar();
		    mGregorianCalendar.set(Calendar.MILLISECOND, 0);
		    mGregorianCalendar.set(Calendar.SECOND, 0);
		    mGregorianCalendar.set(Calendar.MINUTE, 0);
		    mGregorianCalendar.set(Calendar.HOUR_OF_DAY, 24);

		    todayEnds = mGregorianCalendar.getTimeInMillis();
		    // The other day boundaries are fixed 24-hour steps from that midnight.
		    tomorrowEnds = todayEnds + dayLength;
		    todayStarts = todayEnds - dayLength;
		    yesterdayStarts = todayStarts - dayLength;

		    // Slots start at the given time and advance 30 minutes each.
		    mGregorianCalendar.setTimeInMillis(time);
		    timeslots = new TimeSlot[count];
		    for (int i = 0; i < count; i++) {
			    timeslots[i] = new TimeSlot(mGregorianCalendar, this, mGridView);
			    // advance to the next slot
			    mGregorianCalendar.add(Calendar.MINUTE, MINUTES_PER_TIMESLOT);
		    }

	    }
	}

    /**
	 * A 30 minutes time slot of the epg header with its timestamp and display texts.
	 */
	static class TimeSlot {
        final static int PAST = 0, CURRENT = 1, FUTURE = 2;
        final static private DateFormat dateF = new SimpleDateFormat(UIUtils.getCurrentYearDatePattern(), Locale.getDefault()), timeF = DateFormat
                .getTimeInstance(DateFormat.SHORT);
        final long timestamp;
        final String time;

        final String date;

        /** @param calendar Holds the start of the time slot
	     * @param timeSlotParent Never null
	     * @param mGridView Used for an internal {@link GridView#mFormatter}
         * */
		private TimeSlot(Calendar calendar, EpgBounds timeSlotParent, GridView mGridView) {
            Date d = calendar.getTime();
			timestamp = d.getTime();
			// Date label: the yesterday, today or tomorrow name inside those days, otherwise a
			// formatted date with the day of the week.
			if (timestamp < timeSlotParent.yesterdayStarts) {
				date = mGridView.mFormatter.formatStartDateTime(calendar.getTimeInMillis(), mGridView.mFormatter.dayOfWeekDatePattern);
            } else if (timestamp < timeSlotParent.todayStarts) {
                date = mGridView.yesterday;
            } else if (timestamp < timeSlotParent.todayEnds) {
                date = mGridView.today;
            } else if (timestamp < timeSlotParent.tomorrowEnds) {
                date = mGridView.tomorrow;
            } else {
                date = mGridView.mFormatter.formatStartDateTime(calendar.getTimeInMillis(), mGridView.mFormatter.dayOfWeekDatePattern);
            }
            time = timeF.format(d);
        }

        /** The state of the time slot relative to the specified time.
         * @param time In millis.
         * @return {@link #PAST}/{@link #CURRENT}/{@link #FUTURE}
         */
        @TimeSlotState
        private int getState(long time) {
			// CURRENT includes both ends; e.g. a 20:00 slot is CURRENT from 20:00 through 20:30.
			if (timestamp > time) {
				return FUTURE;
			} else if (timestamp + MILLIS_PER_TIMESLOT < time) {
				return PAST;
			} else {
				return CURRENT;
			}
		}

		/**
		 * Source-only annotation marking getState's return values.
		 */
		@Retention(RetentionPolicy.SOURCE)
		@interface TimeSlotState {}
	}
}
