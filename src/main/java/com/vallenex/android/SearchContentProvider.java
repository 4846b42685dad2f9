package com.vallenex.android;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import androidx.core.util.Pair;

import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.tv.EpgDataManager;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.EpgProgram;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.android.utils.async.SyncAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The global-search provider of the app (search suggestions for the system search), and the
 * search the app itself uses: the edge's text search over VOD and, for live types, the channels of
 * the guide, with live results the user can't tune to left out. Search type "live" of the edge is
 * not asked: live items come from the guide.
 */
public class SearchContentProvider extends ContentProvider {
    private static final String TAG = "SearchContentProvider";

    /**
     * How many suggestions a system search gets.
     */
    private static final int SUGGESTION_LIMIT = 10;
    private static final int CARD_WIDTH = 320;
    private static final int CARD_HEIGHT = 180;

    private static final String[] COLUMNS = {
            BaseColumns._ID,
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE,
            SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
    };

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Answers a suggestion query (the text is the last path segment or the first selection
     * argument); empty while nobody is logged in or the search fails.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        String text = selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0] : uri.getLastPathSegment();
        if (TextUtils.isEmpty(text) || SearchManager.SUGGEST_URI_PATH_QUERY.equals(text)
                || ItvSession.getInstance() == null) {
            return cursor;
        }
        try {
            Pair<ManagerHolder, List<CommonInfo>> result = SyncAdapter.valueForPromise(search(text, SUGGESTION_LIMIT, true, null));
            ManagerHolder managers = result.first;
            int id = 0;
            for (CommonInfo item : result.second) {
                String image = null;
                ItvCommonObject.Image cardImage = item.getImage(ImageUsage.BROWSE);
                if (cardImage != null) {
                    image = !TextUtils.isEmpty(cardImage.getUrl()) ? cardImage.getUrl()
                            : ItvEdgeManager.makeNewImageResizerUrl(CARD_WIDTH, CARD_HEIGHT, 0, 0,
                            managers.edge.getImagesUrl(), null, cardImage.getId(),
                            Collections.<String>emptyList(), Collections.<String>emptyList(), null);
                }
                cursor.addRow(new Object[]{
                        id++,
                        item.getTitle(),
                        item.getDescription(),
                        image,
                        "android.intent.action.VIEW",
                        item.getUri(),
                        item.getContentId(),
                });
            }
        } catch (Exception e) {
            ItvLog.d(TAG, "Search failed for " + text, e);
        }
        return cursor;
    }

    /**
     * Searches the content once the session is logged in: VOD through the edge search, and for
     * live types (or no type) the guide's channels too. With filterRestricted, restricted items
     * are left out. The answer keeps the managers of the session with the results.
     */
    public static Promise<Pair<ManagerHolder, List<CommonInfo>>> search(final String text, final int limit,
                                                                       final boolean filterRestricted, final ItvObjectType type) {
        return ItvSession.getInstance().home().also(managers -> managers.itvSession.makePromise("Search " + text, () -> {
            List<CommonInfo> results = new ArrayList<>();
            if (type == null || type == ItvObjectType.GENERIC || type == ItvObjectType.VOD) {
                results.addAll(managers.edge.search(text, ItvObjectType.VOD, 0, limit, filterRestricted));
            }
            if (type != ItvObjectType.VOD && managers.epg != null) {
                results.addAll(managers.epg.searchChannels(text, false));
            }
            List<CommonInfo> filtered = filterTVSources(managers, results, filterRestricted);
            return Promise.forValue(Pair.create(managers, filtered.size() > limit ? filtered.subList(0, limit) : filtered));
        }));
    }

    /**
     * Leaves out the channels, and the programmes of channels, that are not in the user's lineup,
     * and with filterRestricted the restricted items. Other items pass.
     */
    public static List<CommonInfo> filterTVSources(ManagerHolder managers, List<CommonInfo> items, boolean filterRestricted) {
        List<CommonInfo> filtered = new ArrayList<>();
        EpgDataManager epg = managers.epg;
        for (CommonInfo item : items) {
            if (filterRestricted && item.isRestricted()) {
                continue;
            }
            TvChannel channel = null;
            if (item instanceof TvChannel) {
                channel = (TvChannel) item;
            } else if (item instanceof EpgProgram) {
                channel = ((EpgProgram) item).getChannel();
            }
            if ((item instanceof TvChannel || item instanceof EpgProgram)
                    && (epg == null || epg.findChannel(channel) < 0)) {
                continue;
            }
            filtered.add(item);
        }
        return filtered;
    }

    @Override
    public String getType(Uri uri) {
        return SearchManager.SUGGEST_MIME_TYPE;
    }

    /**
     * Search is read-only.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Search is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Search is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Search is read-only");
    }
}
