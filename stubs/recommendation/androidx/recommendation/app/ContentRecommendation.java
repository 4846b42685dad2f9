/*
 * Stand-in (not the androidx.recommendation source; the artifact
 * androidx.recommendation:recommendation:1.0.0 can't be had): a content recommendation for the
 * pre-Oreo home screen row, with the members RecommendationService calls.
 */
package androidx.recommendation.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;

/**
 * A recommendation shown by the home screen of older Android TV devices: it travels as a
 * notification of the recommendation category, carrying the card image, texts, badge, colour,
 * background image and the intent started when it is chosen.
 */
public final class ContentRecommendation {

    /** The content intent starts an activity. */
    public static final int INTENT_TYPE_ACTIVITY = 1;
    /** The content intent is a broadcast. */
    public static final int INTENT_TYPE_BROADCAST = 2;
    /** The content intent starts a service. */
    public static final int INTENT_TYPE_SERVICE = 3;

    /** The extra of the notification that names the background image. */
    static final String EXTRA_BACKGROUND_IMAGE_URI = "android.backgroundImageUri";

    private final String mIdTag;
    private final String mTitle;
    private final String mText;
    private final String mSourceName;
    private final Bitmap mContentImage;
    private final int mBadgeIconId;
    private final String mBackgroundImageUri;
    private final int mColor;
    private final int mIntentType;
    private final Intent mIntent;
    private final int mRequestCode;
    private final Bundle mIntentOptions;

    private ContentRecommendation(Builder builder) {
        mIdTag = builder.mIdTag;
        mTitle = builder.mTitle;
        mText = builder.mText;
        mSourceName = builder.mSourceName;
        mContentImage = builder.mContentImage;
        mBadgeIconId = builder.mBadgeIconId;
        mBackgroundImageUri = builder.mBackgroundImageUri;
        mColor = builder.mColor;
        mIntentType = builder.mIntentType;
        mIntent = builder.mIntent;
        mRequestCode = builder.mRequestCode;
        mIntentOptions = builder.mIntentOptions;
    }

    /**
     * The notification that carries this recommendation to the home screen.
     */
    public Notification getNotificationObject(Context context) {
        Notification.Builder builder = new Notification.Builder(context)
                .setCategory(Notification.CATEGORY_RECOMMENDATION)
                .setContentTitle(mTitle)
                .setContentText(mText)
                .setContentInfo(mSourceName)
                .setLargeIcon(mContentImage)
                .setSmallIcon(mBadgeIconId)
                .setColor(mColor)
                .setGroup(mIdTag)
                .setLocalOnly(true)
                .setOngoing(true);
        if (mIntent != null) {
            builder.setContentIntent(makePendingIntent(context));
        }
        Bundle extras = new Bundle();
        if (mBackgroundImageUri != null) {
            extras.putString(EXTRA_BACKGROUND_IMAGE_URI, mBackgroundImageUri);
        }
        builder.setExtras(extras);
        return builder.build();
    }

    private PendingIntent makePendingIntent(Context context) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        switch (mIntentType) {
            case INTENT_TYPE_BROADCAST:
                return PendingIntent.getBroadcast(context, mRequestCode, mIntent, flags);
            case INTENT_TYPE_SERVICE:
                return PendingIntent.getService(context, mRequestCode, mIntent, flags);
            default:
                return PendingIntent.getActivity(context, mRequestCode, mIntent, flags, mIntentOptions);
        }
    }

    /**
     * Builds a recommendation.
     */
    public static final class Builder {
        private String mIdTag;
        private String mTitle;
        private String mText;
        private String mSourceName;
        private Bitmap mContentImage;
        private int mBadgeIconId;
        private String mBackgroundImageUri;
        private int mColor;
        private int mIntentType;
        private Intent mIntent;
        private int mRequestCode;
        private Bundle mIntentOptions;

        public Builder setIdTag(String idTag) {
            mIdTag = idTag;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setText(String text) {
            mText = text;
            return this;
        }

        public Builder setSourceName(String sourceName) {
            mSourceName = sourceName;
            return this;
        }

        public Builder setContentImage(Bitmap image) {
            mContentImage = image;
            return this;
        }

        public Builder setBadgeIcon(int iconResourceId) {
            mBadgeIconId = iconResourceId;
            return this;
        }

        public Builder setBackgroundImageUri(String imageUri) {
            mBackgroundImageUri = imageUri;
            return this;
        }

        public Builder setColor(int color) {
            mColor = color;
            return this;
        }

        /**
         * The intent started when the recommendation is chosen.
         *
         * @param intentType  INTENT_TYPE_ACTIVITY, INTENT_TYPE_BROADCAST or INTENT_TYPE_SERVICE
         * @param requestCode the request code of the pending intent
         * @param options     activity options, or null
         */
        public Builder setContentIntentData(int intentType, Intent intent, int requestCode, Bundle options) {
            mIntentType = intentType;
            mIntent = intent;
            mRequestCode = requestCode;
            mIntentOptions = options;
            return this;
        }

        public ContentRecommendation build() {
            return new ContentRecommendation(this);
        }
    }
}
