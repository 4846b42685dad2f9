package com.vallenex.android.backoffice.vod;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvArray;
import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.ItvParentObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.PagerPromise;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Seasoned;
import com.vallenex.android.interfaces.VideoDetailsUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * A season of a VOD series (type VOD_SEASON). Its episodes come with it, in episode order; its
 * pages are served from that list, so the episodes on screen are the very objects of
 * {@link #getEpisodeList()}.
 *
 * <pre>
 * { "type": "VOD_SEASON", "id": str, "uri": str, "title": str, "images": {...},
 *   "seasonNumber": int, "year": str, "cc": bool, "hd": bool, "favorite": bool,
 *   "episodes": { "content": [ { "type": "VOD", ... } ] } }
 * </pre>
 */
public class ItvVodSeasonObject extends ItvParentObject implements Seasoned, VideoDetailsOfUnit {
    private static final String TAG = "ItvVodSeasonObject";

    private int mSeasonNumber;
    private VideoDetailsUnit mDetails;
    private transient List<ItvVodAssetObject> mEpisodes;

    public static final Parcelable.Creator<ItvVodSeasonObject> CREATOR = new Parcelable.Creator<ItvVodSeasonObject>() {
        @Override
        public ItvVodSeasonObject createFromParcel(Parcel in) {
            return new ItvVodSeasonObject(in);
        }

        @Override
        public ItvVodSeasonObject[] newArray(int size) {
            return new ItvVodSeasonObject[size];
        }
    };

    public ItvVodSeasonObject(ItvJSONParser<?> parser, JSONObject json) {
        super(parser, json);
        setType(ItvObjectType.VOD_SEASON);
        read(parser, json);
    }

    protected ItvVodSeasonObject(Parcel in) {
        super(in);
        read(new ItvJSONParser<>(), getSourceJSON());
    }

    private void read(ItvJSONParser<?> parser, JSONObject json) {
        mDetails = ItvVodAssetObject.readVideoDetails(parser, json);
        mSeasonNumber = parser.getInt(json, "seasonNumber", 0);
        List<ItvVodAssetObject> episodes = new ArrayList<>();
        ItvArray array = parser.getItvArray(json, "episodes", ItvJSONParser.CONTENT_TAG);
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.optJSONObject(i);
            if (entry != null) {
                ItvVodAssetObject episode = new ItvVodAssetObject(parser, entry);
                episode.setSeason(this);
                episodes.add(episode);
            }
        }
        mEpisodes = Collections.unmodifiableList(episodes);
    }

    /**
     * The episodes of the season in episode order.
     */
    public List<ItvVodAssetObject> getEpisodeList() {
        return mEpisodes;
    }

    /**
     * The episode to focus first: the first one not watched to the end, else the first.
     */
    public int getSuggestedEpisodeIdx() {
        for (int i = 0; i < mEpisodes.size(); i++) {
            if (!mEpisodes.get(i).isWatched()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Pages of the episode list: offset and limit cut the list, so page positions are the
     * indices of {@link #getEpisodeList()}.
     */
    @Override
    protected PagerPromise.PageFactory<List<CommonInfo>> makePagerFactory() {
        return new PagerPromise.BasePageFactory<List<CommonInfo>>(ItvSession.getInstance(), this) {
            @Override
            public List<CommonInfo> getPage(int offset, int limit, List<CommonInfo> result) throws Exception {
                List<CommonInfo> page = new ArrayList<>();
                for (int i = offset; i < mEpisodes.size() && (limit <= 0 || i < offset + limit); i++) {
                    page.add(mEpisodes.get(i));
                }
                return page;
            }

            @Override
            public int size(List<CommonInfo> page) {
                return page.size();
            }

            @Override
            public List<CommonInfo> accumulate(List<CommonInfo> acc, List<CommonInfo> page) {
                return PagerPromise.append(acc, page);
            }
        };
    }

    @Override
    public int getSeasonNumber() {
        return mSeasonNumber;
    }

    @Override
    public VideoDetailsUnit getVideoDetailsUnit() {
        return mDetails;
    }
}
