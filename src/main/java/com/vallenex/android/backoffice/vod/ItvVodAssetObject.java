package com.vallenex.android.backoffice.vod;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.AppLibraryItem;
import com.vallenex.android.ItvArray;
import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.ItvPlayableObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.ItvPersonObject;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Episodic;
import com.vallenex.android.interfaces.EpisodicUnit;
import com.vallenex.android.interfaces.Genre;
import com.vallenex.android.interfaces.GenreUnit;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.Purchasable;
import com.vallenex.android.interfaces.PurchasableUnit;
import com.vallenex.android.interfaces.VideoDetailsUnit;
import com.vallenex.android.interfaces.VodAsset;
import com.vallenex.android.interfaces.VodAssetUnit;
import com.vallenex.android.interfaces.impl.EpisodicImpl;
import com.vallenex.android.interfaces.impl.GenreImpl;
import com.vallenex.android.interfaces.impl.PurchasableImpl;
import com.vallenex.android.interfaces.impl.VideoDetailsImpl;
import com.vallenex.android.interfaces.impl.VodAssetImpl;
import com.vallenex.android.utils.async.Promise;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A video-on-demand asset (type VOD): a movie, or an episode of a VOD series. Besides the playable
 * members it has its details (year, trailer, format flags, watch-list state), its rent terms, its
 * genres, season/episode numbers, cast and crew, and the link to its series. An asset may be
 * played in a third-party app: its resource then has the APP protocol, or it names the app.
 *
 * <pre>
 * { "type": "VOD", "id": str, "uri": str, "title": str, "description": str, "rating": str,
 *   "adult": bool, "images": {...}, "playableId": str, "duration": int s, "position": int s,
 *   "watched": bool, "endCreditsDuration": int s, "resources": {...},
 *   "year": str, "cc": bool, "hd": bool, "favorite": bool,
 *   "trailer": { "type": "TRAILER", ... }?,
 *   "free": bool (default: price is 0), "purchased": bool, "price": double,
 *   "rentDuration": long s, "rentExpirationTs": long ms,
 *   "genre": "Drama, Comedy", "seasonNumber": int, "episodeNumber": int, "seriesUri": str,
 *   "series": { "type": "VOD_SERIES", ... }?, "season": { "type": "VOD_SEASON", ... }?,
 *   "credits": { "person": [ { "type": "PERSON", ... } ] }, "provider": str,
 *   "trickplayAllowed": bool (default true), "appId": str (app that plays it)? }
 * </pre>
 */
public class ItvVodAssetObject extends ItvPlayableObject implements VodAsset, Purchasable, Genre, Episodic, VideoDetailsUnit {
    private static final String TAG = "ItvVodAssetObject";

    private VideoDetailsUnit mVideoDetails;
    private PurchasableUnit mPurchasable;
    private VodAssetUnit mVodAsset;
    private GenreUnit mGenre;
    private EpisodicUnit mEpisodic;
    private List<ItvPersonObject> mCredits;
    private String mProvider;
    private ItvTrailerObject mTrailer;
    private String mAppId;
    private boolean mTrickplayAllowed = true;
    /**
     * Links to the season and series of an episode; not stored with offline assets.
     */
    private ItvVodSeasonObject mSeason;
    private ItvVodSeriesObject mSeries;

    public static final Parcelable.Creator<ItvVodAssetObject> CREATOR = new Parcelable.Creator<ItvVodAssetObject>() {
        @Override
        public ItvVodAssetObject createFromParcel(Parcel in) {
            return new ItvVodAssetObject(in);
        }

        @Override
        public ItvVodAssetObject[] newArray(int size) {
            return new ItvVodAssetObject[size];
        }
    };

    /**
     * Reads an asset; (null, null) gives an empty asset whose units the caller sets.
     */
    public ItvVodAssetObject(ItvJSONParser<?> parser, JSONObject json) {
        super(parser, json, ItvObjectType.VOD);
        read(parser, json);
    }

    /**
     * Copy of an asset: its units are copied, the season, series, trailer and credits are shared.
     */
    public ItvVodAssetObject(ItvVodAssetObject other) {
        super(other);
        mVideoDetails = other.mVideoDetails != null ? new VideoDetailsImpl(other.mVideoDetails) : null;
        mPurchasable = other.mPurchasable != null ? new PurchasableImpl(other.mPurchasable) : null;
        mVodAsset = other.mVodAsset != null ? new VodAssetImpl(other.mVodAsset) : null;
        mGenre = other.mGenre != null ? new GenreImpl(other.mGenre) : null;
        mEpisodic = other.mEpisodic != null ? new EpisodicImpl(other.mEpisodic) : null;
        mCredits = other.mCredits != null ? new ArrayList<>(other.mCredits) : null;
        mProvider = other.mProvider;
        mTrailer = other.mTrailer;
        mAppId = other.mAppId;
        mTrickplayAllowed = other.mTrickplayAllowed;
        mSeason = other.mSeason;
        mSeries = other.mSeries;
    }

    protected ItvVodAssetObject(Parcel in) {
        super(in);
        read(new ItvJSONParser<>(), getSourceJSON());
        mVideoDetails.setFavorite(in.readInt() != 0);
        mSeason = in.readParcelable(ItvVodSeasonObject.class.getClassLoader());
        mSeries = in.readParcelable(ItvVodSeriesObject.class.getClassLoader());
    }

    /**
     * The source JSON is read again on the other side; the favourite state, which the watch list
     * changes, and the links to the season and series travel with it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(isFavorite() ? 1 : 0);
        dest.writeParcelable(mSeason, flags);
        dest.writeParcelable(mSeries, flags);
    }

    private void read(ItvJSONParser<?> parser, JSONObject json) {
        mVideoDetails = readVideoDetails(parser, json);
        mPurchasable = new PurchasableImpl();
        mVodAsset = new VodAssetImpl();
        mGenre = new GenreImpl();
        mEpisodic = new EpisodicImpl();
        mCredits = new ArrayList<>();
        if (json == null) {
            return;
        }
        JSONObject trailer = parser.getJSONObject(json, "trailer");
        if (trailer != null) {
            mTrailer = new ItvTrailerObject(parser, trailer);
        }
        double price = parser.getDouble(json, "price", 0);
        mPurchasable.setPrice(price);
        mPurchasable.setFree(parser.getBoolean(json, "free", price <= 0));
        mPurchasable.setPurchased(parser.getBoolean(json, "purchased", false));
        mPurchasable.setRentDuration(parser.getLong(json, "rentDuration", 0));
        mPurchasable.setRentExpirationTs(parser.getLong(json, "rentExpirationTs", 0));
        mVodAsset.setSeriesUri(parser.getString(json, "seriesUri"));
        mGenre.setGenre(parser.getString(json, "genre"));
        mEpisodic.setSeasonNumber(parser.getInt(json, "seasonNumber", 0));
        mEpisodic.setEpisodeNumber(parser.getInt(json, "episodeNumber", 0));
        JSONObject series = parser.getJSONObject(json, "series");
        if (series != null) {
            mSeries = new ItvVodSeriesObject(parser, series);
        }
        JSONObject season = parser.getJSONObject(json, "season");
        if (season != null) {
            mSeason = new ItvVodSeasonObject(parser, season);
        }
        ItvArray credits = parser.getItvArray(json, "credits", "person");
        for (int i = 0; i < credits.length(); i++) {
            JSONObject person = credits.optJSONObject(i);
            if (person != null) {
                mCredits.add(new ItvPersonObject(parser, person));
            }
        }
        mProvider = parser.getString(json, "provider", null);
        mTrickplayAllowed = parser.getBoolean(json, "trickplayAllowed", true);
        mAppId = parser.getString(json, "appId", null);
    }

    /**
     * Reads the details members ("year", "trailer" (an entry with its uri, or a uri), "cc",
     * "hd", "favorite") of any entry; an empty unit for a null json.
     */
    public static VideoDetailsUnit readVideoDetails(ItvJSONParser<?> parser, JSONObject json) {
        VideoDetailsUnit details = new VideoDetailsImpl();
        if (json == null) {
            return details;
        }
        details.setYear(parser.getString(json, "year"));
        JSONObject trailer = parser.getJSONObject(json, "trailer");
        details.setTrailer(trailer != null ? parser.getString(trailer, URI_TAG, null) : parser.getString(json, "trailer", null));
        details.setCC(parser.getBoolean(json, "cc", false));
        details.setHD(parser.getBoolean(json, "hd", false));
        details.setFavorite(parser.getBoolean(json, "favorite", false));
        return details;
    }

    // ---- units ----

    public VideoDetailsUnit getVideoDetailsUnit() {
        return mVideoDetails;
    }

    public void setVideoDetailsUnit(VideoDetailsUnit videoDetails) {
        mVideoDetails = videoDetails;
    }

    public PurchasableUnit getPurchasableUnit() {
        return mPurchasable;
    }

    public void setPurchasableUnit(PurchasableUnit purchasable) {
        mPurchasable = purchasable;
    }

    public VodAssetUnit getVodAssetUnit() {
        return mVodAsset;
    }

    public void setVodAssetUnit(VodAssetUnit vodAsset) {
        mVodAsset = vodAsset;
    }

    public GenreUnit getGenreUnit() {
        return mGenre;
    }

    public void setGenreUnit(GenreUnit genre) {
        mGenre = genre;
    }

    public EpisodicUnit getEpisodicUnit() {
        return mEpisodic;
    }

    public void setEpisodicUnit(EpisodicUnit episodic) {
        mEpisodic = episodic;
    }

    /**
     * The provider (content owner) name, or null.
     */
    public void setTvnProviderUnit(String provider) {
        mProvider = provider;
    }

    /**
     * Cast and crew, or null.
     */
    public void setCreditsUnit(List<ItvPersonObject> credits) {
        mCredits = credits;
    }

    // ---- series ----

    public ItvVodSeasonObject getSeason() {
        return mSeason;
    }

    public void setSeason(ItvVodSeasonObject season) {
        mSeason = season;
    }

    public ItvVodSeriesObject getSeries() {
        return mSeries;
    }

    public void setSeries(ItvVodSeriesObject series) {
        mSeries = series;
    }

    @Override
    public String getSeriesUri() {
        return mVodAsset.getSeriesUri();
    }

    private int indexInSeason() {
        if (mSeason == null) {
            return -1;
        }
        List<ItvVodAssetObject> episodes = mSeason.getEpisodeList();
        for (int i = 0; i < episodes.size(); i++) {
            if (episodes.get(i).getContentId() != null && episodes.get(i).getContentId().equals(getContentId())) {
                return i;
            }
        }
        return -1;
    }

    private ItvVodAssetObject episodeAt(int delta) {
        int index = indexInSeason();
        if (index < 0) {
            return null;
        }
        List<ItvVodAssetObject> episodes = mSeason.getEpisodeList();
        int adjacent = index + delta;
        return adjacent >= 0 && adjacent < episodes.size() ? episodes.get(adjacent) : null;
    }

    public boolean hasNextEpisode() {
        return episodeAt(1) != null;
    }

    public boolean hasPrevEpisode() {
        return episodeAt(-1) != null;
    }

    /**
     * The episode delta places after this one in its season (-1: the previous one); fails when
     * the season is unknown or has no such episode.
     */
    public Promise<CommonInfo> getAdjacentEpisode(int delta) {
        ItvVodAssetObject episode = episodeAt(delta);
        if (episode == null) {
            return Promise.forError(new IllegalStateException("No episode " + delta + " away from " + getTitle()));
        }
        episode.setSeries(mSeries);
        return Promise.forValue(episode);
    }

    // ---- playback ----

    public boolean isTrickplayAllowed() {
        return mTrickplayAllowed;
    }

    /**
     * True when a stream of the asset is an app link rather than a video.
     */
    public boolean hasAppProtocolResource() {
        List<PlayableResource> resources = getPlayableUnit() != null ? getPlayableUnit().getPlayableResources() : null;
        if (resources != null) {
            for (PlayableResource resource : resources) {
                if (resource != null && resource.getPlayableProtocol() == PlayableResource.Protocol.APP) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The app the asset is played in: the app it names when that app is in the account's app
     * list and is offered in this region, on this device type and to the customer's services.
     */
    public AppLibraryItem getAppForRedirection() {
        if (mAppId == null || mAppId.isEmpty()) {
            return null;
        }
        AppLibraryItem app = ItvSession.getInstance().getSessionData().getAppById(mAppId);
        if (app == null || !AppLibraryItem.hasRegionMatch(app) || !AppLibraryItem.hasDeviceTypeMatch(app)
                || !AppLibraryItem.hasServiceMatch(app)) {
            return null;
        }
        return app;
    }

    public boolean hasThirdPartyAppMatch() {
        return getAppForRedirection() != null;
    }

    // ---- details ----

    @Override
    public String getYear() {
        return mVideoDetails.getYear();
    }

    @Override
    public boolean hasTrailer() {
        return mVideoDetails.hasTrailer();
    }

    @Override
    public String getTrailer() {
        return mVideoDetails.getTrailer();
    }

    @Override
    public CommonInfo getTrailerPlayable() {
        return mTrailer;
    }

    @Override
    public boolean isCC() {
        return mVideoDetails.isCC();
    }

    @Override
    public boolean isHD() {
        return mVideoDetails.isHD();
    }

    @Override
    public boolean isFavorite() {
        return mVideoDetails.isFavorite();
    }

    // The details page changes these on the asset it shows (e.g. the watch-list state).

    @Override
    public void setYear(String year) {
        mVideoDetails.setYear(year);
    }

    @Override
    public void setTrailer(String trailer) {
        mVideoDetails.setTrailer(trailer);
    }

    @Override
    public void setCC(boolean cc) {
        mVideoDetails.setCC(cc);
    }

    @Override
    public void setHD(boolean hd) {
        mVideoDetails.setHD(hd);
    }

    @Override
    public void setFavorite(boolean favorite) {
        mVideoDetails.setFavorite(favorite);
    }

    // ---- rent ----

    @Override
    public boolean isFree() {
        return mPurchasable.isFree();
    }

    @Override
    public boolean isPurchased() {
        return mPurchasable.isPurchased();
    }

    @Override
    public double getPrice() {
        return mPurchasable.getPrice();
    }

    @Override
    public long getRentDuration() {
        return mPurchasable.getRentDuration();
    }

    @Override
    public long getRentExpirationTs() {
        return mPurchasable.getRentExpirationTs();
    }

    @Override
    public boolean isExpiredRent() {
        return mPurchasable.isExpiredRent();
    }

    // ---- genre, episode ----

    @Override
    public String getGenre() {
        return mGenre.getGenre();
    }

    @Override
    public int getSeasonNumber() {
        return mEpisodic.getSeasonNumber();
    }

    @Override
    public int getEpisodeNumber() {
        return mEpisodic.getEpisodeNumber();
    }

    @Override
    public String getSeasonEpisodeString(Context context) {
        return mEpisodic.getSeasonEpisodeString(context);
    }
}
