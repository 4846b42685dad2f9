/*
 * Stand-in (not the androidx.tvprovider source; the artifact androidx.tvprovider:tvprovider:1.0.0
 * can't be had): a channel row of the TV provider, with the members RecommendationService calls.
 */
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.tv.TvContract;

/**
 * A channel of the TV provider: built to be inserted or updated (only the values set are
 * written), or read back from a cursor (only the columns of its projection are known).
 */
public final class Channel {

    private static final long INVALID_ID = -1;

    private final ContentValues mValues;

    private Channel(ContentValues values) {
        mValues = values;
    }

    /**
     * The channel of the cursor's current row.
     */
    public static Channel fromCursor(Cursor cursor) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String column = cursor.getColumnName(i);
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    values.put(column, cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    values.put(column, cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    values.put(column, cursor.getBlob(i));
                    break;
                case Cursor.FIELD_TYPE_NULL:
                    values.putNull(column);
                    break;
                default:
                    values.put(column, cursor.getString(i));
                    break;
            }
        }
        return new Channel(values);
    }

    /**
     * The row id; -1 for a channel not read from the provider.
     */
    public long getId() {
        Long id = mValues.getAsLong(TvContract.Channels._ID);
        return id == null ? INVALID_ID : id;
    }

    /**
     * True when the user (or the system) made the channel browsable; false when unknown.
     */
    public boolean isBrowsable() {
        Integer browsable = mValues.getAsInteger(TvContract.Channels.COLUMN_BROWSABLE);
        return browsable != null && browsable == 1;
    }

    /**
     * The values to insert into or update the provider with.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues(mValues);
        // The id and the browsable flag are the provider's to set.
        values.remove(TvContract.Channels._ID);
        values.remove(TvContract.Channels.COLUMN_BROWSABLE);
        return values;
    }

    /**
     * Builds a channel.
     */
    public static final class Builder {
        private final ContentValues mValues = new ContentValues();

        public Builder setType(String type) {
            mValues.put(TvContract.Channels.COLUMN_TYPE, type);
            return this;
        }

        public Builder setDisplayName(String displayName) {
            mValues.put(TvContract.Channels.COLUMN_DISPLAY_NAME, displayName);
            return this;
        }

        /**
         * The intent the home screen starts from the channel, stored as its intent URI.
         */
        public Builder setAppLinkIntent(Intent intent) {
            mValues.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI,
                    intent == null ? null : intent.toUri(Intent.URI_INTENT_SCHEME));
            return this;
        }

        public Channel build() {
            return new Channel(new ContentValues(mValues));
        }
    }
}
