/*
 * Holds the playable values of a content entry in a PlayableUnit and answers the Playable getters
 * from it, on top of the common members of its superclass. An object is built from back-office
 * JSON through readPlayable, as a snapshot of another Playable, or from a Parcel. writeToParcel
 * and the Parcel constructor must read and write the same fields in the same order: position and
 * watched first, then a flag and, only for snapshots without source JSON, the id, durations and
 * resources. The watched duration is kept apart from the unit and is never parcelled.
 */
package com.vallenex.android;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableCopy;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.impl.PlayableResourceImpl;
import com.vallenex.android.utils.ItvLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.vallenex.android.interfaces.PlayableUnit;
import com.vallenex.android.interfaces.impl.PlayableImpl;

import org.json.JSONObject;

/**
 * A content entry that can be played: besides the common members it has a playable id,
 * duration, bookmark position, pads and watched state. Also used as a snapshot copy of any
 * {@link Playable} (e.g. for analytics), whose position and watched time can then be changed
 * without touching the original.
 *
 * <pre>
 * { ..., "playableId": str, "duration": int s, "position": int s, "watched": bool,
 *   "endCreditsDuration": int s, "analyticsObjectId": str (default: the id),
 *   "resources": { "resource": [ ... ] } }
 * </pre>
 */
public class ItvPlayableObject extends ItvCommonObject implements Playable, PlayableCopy {
    private static final String TAG = "ItvPlayableObject";

    /**
     * Every Playable getter and setter below delegates here, so replacing it with setPlayableUnit
     * swaps all playable values at once.
     */
    private PlayableUnit mPlayable;
    /**
     * Null when the JSON had no "analyticsObjectId"; getAnalyticsObjectId then falls back to the
     * content id.
     */
    private String mAnalyticsObjectId;
    /**
     * Milliseconds watched in the playback session this copy reports; 0 when not set.
     */
    private transient int mWatchedDuration;

    public static final Parcelable.Creator<ItvPlayableObject> CREATOR = new Parcelable.Creator<ItvPlayableObject>() {
        @Override
        public ItvPlayableObject createFromParcel(Parcel in) {
            return new ItvPlayableObject(in);
        }

        @Override
        public ItvPlayableObject[] newArray(int size) {
            return new ItvPlayableObject[size];
        }
    };

    /**
     * Starts with an empty unit; nothing is read from JSON.
     */
    public ItvPlayableObject(ItvObjectType type) {
        super(type);
        mPlayable = new PlayableImpl();
    }

    /**
     * With null JSON the unit keeps the defaults of a fresh PlayableImpl.
     */
    public ItvPlayableObject(ItvJSONParser<?> parser, JSONObject json, ItvObjectType type) {
        super(parser, json, type);
        mPlayable = new PlayableImpl();
        if (json != null) {
            readPlayable(parser, json);
        }
    }

    /**
     * Snapshot of a playable: the common members when it is a content entry, and its playable
     * values.
     */
    public ItvPlayableObject(Playable playable) {
        // A non-content playable, or null, gets a common object from copyOf, so the superclass
        // constructor always receives an ItvCommonObject.
        super(playable instanceof ItvCommonObject ? (ItvCommonObject) playable : copyOf(playable));
        // Another ItvPlayableObject passes its whole unit to the PlayableImpl constructor,
        // together with its analytics id.
        if (playable instanceof ItvPlayableObject && ((ItvPlayableObject) playable).mPlayable != null) {
            mPlayable = new PlayableImpl(((ItvPlayableObject) playable).mPlayable);
            mAnalyticsObjectId = ((ItvPlayableObject) playable).mAnalyticsObjectId;
        } else if (playable == null) {
            // e.g. the channel of a live programme once the session and its guide are gone
            mPlayable = new PlayableImpl();
        } else {
            // Any other Playable is copied value by value; only its default resource is kept, as a
            // one-entry list.
            mPlayable = new PlayableImpl();
            mPlayable.setPlayableId(playable.getPlayableId());
            mPlayable.setDuration(playable.getDuration());
            mPlayable.setPosition(playable.getPosition());
            PlayableResource resource = playable.getDefaultPlayableResource();
            if (resource != null) {
                mPlayable.setPlayableResources(new ArrayList<>(Collections.singletonList(resource)));
            }
            mPlayable.setEndCreditsDuration(playable.getEndCreditsDuration());
            mPlayable.setIsWatched(playable.isWatched());
        }
    }

    protected ItvPlayableObject(Parcel in) {
        super(in);
        mPlayable = new PlayableImpl();
        // Values from the source JSON come first so that the position and watched state read next
        // from the parcel replace the parsed ones.
        JSONObject json = getSourceJSON();
        if (json != null) {
            readPlayable(new ItvJSONParser<>(), json);
        }
        mPlayable.setPosition(in.readInt());
        mPlayable.setIsWatched(in.readInt() != 0);
        // Set only by writeToParcel for a snapshot that has no source JSON; the reads below follow
        // its write order exactly.
        if (in.readInt() != 0) {
            mPlayable.setPlayableId(in.readString());
            mPlayable.setDuration(in.readInt());
            mPlayable.setEndCreditsDuration(in.readInt());
            List<PlayableResource> resources = new ArrayList<>();
            for (int i = in.readInt(); i > 0; i--) {
                // Constructor arguments: encrypted, protocol (written with name(), so valueOf
                // finds it), url, analytics id, encryption type, padin, padout, start offset, end
                // offset, pca.
                resources.add(new PlayableResourceImpl(in.readInt() != 0, PlayableResource.Protocol.valueOf(in.readString()),
                        in.readString(), in.readString(), in.readString(), in.readInt(), in.readInt(), in.readInt(),
                        in.readInt(), in.readInt() != 0));
            }
            mPlayable.setPlayableResources(resources);
        }
    }

    private static ItvCommonObject copyOf(Playable playable) {
        // A CommonInfo keeps its type, id, uri, title and description; anything else becomes
        // GENERIC with the defaults of a new object.
        ItvCommonObject common = new ItvCommonObject(playable instanceof CommonInfo ? ((CommonInfo) playable).getType() : ItvObjectType.GENERIC);
        if (playable instanceof CommonInfo) {
            CommonInfo info = (CommonInfo) playable;
            common.getCommonInfoUnit().setContentId(info.getContentId());
            common.getCommonInfoUnit().setUri(info.getUri());
            common.getCommonInfoUnit().setTitle(info.getTitle());
            common.getCommonInfoUnit().setDescription(info.getDescription());
        }
        return common;
    }

    private void readPlayable(ItvJSONParser<?> parser, JSONObject json) {
        // Without "playableId" the content's "id" is used; when both are missing the id is the
        // empty string.
        mPlayable.setPlayableId(parser.getString(json, "playableId", parser.getString(json, ID_TAG)));
        mPlayable.setDuration(parser.getInt(json, "duration", 0));
        mPlayable.setPosition(parser.getInt(json, "position", 0));
        mPlayable.setIsWatched(parser.getBoolean(json, "watched", false));
        mPlayable.setPlayableResources(readResources(parser, json));
        mPlayable.setEndCreditsDuration(parser.getInt(json, "endCreditsDuration", 0));
        // The fallback is null rather than "", so getAnalyticsObjectId can tell a missing value
        // from a sent one.
        mAnalyticsObjectId = parser.getString(json, "analyticsObjectId", null);
    }

    /**
     * Reads "resources"/"resource": { "url": str, "protocol": "HLS|DASH|IGMP|IGMPV3|APP",
     * "encrypted": bool, "encryptionType": str, "analyticsId": str, "padin": int s,
     * "padout": int s, "startOffset": int s, "endOffset": int s, "pca": bool }. Entries with an
     * unknown protocol are left out.
     */
    static List<PlayableResource> readResources(ItvJSONParser<?> parser, JSONObject json) {
        List<PlayableResource> resources = new ArrayList<>();
        // getItvArray accepts a plain array, an array wrapped under "resource", or a single object
        // without an array.
        ItvArray array = parser.getItvArray(json, "resources", "resource");
        for (int i = 0; i < array.length(); i++) {
            // Entries that are not JSON objects are skipped rather than failing the whole list.
            JSONObject entry = array.optJSONObject(i);
            if (entry == null) {
                continue;
            }
            PlayableResource.Protocol protocol = null;
            for (PlayableResource.Protocol p : PlayableResource.Protocol.values()) {
                // The match ignores case, so "hls" selects HLS; a missing "protocol" reads as ""
                // and matches nothing.
                if (p.name().equalsIgnoreCase(entry.optString("protocol"))) {
                    protocol = p;
                }
            }
            if (protocol == null) {
                ItvLog.d(TAG, "Skip resource with unknown protocol: " + entry);
                continue;
            }
            resources.add(new PlayableResourceImpl(parser.getBoolean(entry, "encrypted", false), protocol,
                    parser.getString(entry, "url"), parser.getString(entry, "analyticsId"),
                    parser.getString(entry, "encryptionType"), parser.getInt(entry, "padin", 0),
                    parser.getInt(entry, "padout", 0), parser.getInt(entry, "startOffset", 0),
                    parser.getInt(entry, "endOffset", 0), parser.getBoolean(entry, "pca", false)));
        }
        // Never null: with no usable entries the list is empty.
        return resources;
    }

    public PlayableUnit getPlayableUnit() {
        return mPlayable;
    }

    public void setPlayableUnit(PlayableUnit playable) {
        mPlayable = playable;
    }

    @Override
    public boolean isTechnicallyPlayable() {
        // False only after setPlayableUnit(null).
        return mPlayable != null;
    }

    @Override
    public String getPlayableId() {
        return mPlayable.getPlayableId();
    }

    @Override
    public int getDuration() {
        return mPlayable.getDuration();
    }

    /**
     * Duration including the pads before and after the content.
     */
    @Override
    public int getDurationWithPads() {
        return mPlayable.getDurationWithPads();
    }

    @Override
    public PlayableResource getDefaultPlayableResource() {
        return mPlayable.getDefaultPlayableResource();
    }

    @Override
    public int getPosition() {
        return mPlayable.getPosition();
    }

    @Override
    public void setPosition(int position) {
        mPlayable.setPosition(position);
    }

    @Override
    public int getPadin() {
        return mPlayable.getPadin();
    }

    @Override
    public int getPadout() {
        return mPlayable.getPadout();
    }

    @Override
    public int getEndCreditsDuration() {
        return mPlayable.getEndCreditsDuration();
    }

    @Override
    public boolean isWatched() {
        return mPlayable.isWatched();
    }

    @Override
    public void setIsWatched(boolean watched) {
        mPlayable.setIsWatched(watched);
    }

    /**
     * The id analytics, the watch list and shared sessions know the content by; the content id
     * unless the back office gives another.
     */
    public String getAnalyticsObjectId() {
        // For example, JSON with "id" "a1" and no "analyticsObjectId" reports "a1".
        return mAnalyticsObjectId != null ? mAnalyticsObjectId : getContentId();
    }

    /**
     * The field is transient and is not written by writeToParcel, so an object rebuilt from a
     * parcel reports 0.
     */
    public int getWatchedDuration() {
        return mWatchedDuration;
    }

    public void setWatchedDuration(int watchedDuration) {
        mWatchedDuration = watchedDuration;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written even when source JSON exists, so a position or watched state changed after
        // parsing survives the trip through a parcel.
        dest.writeInt(getPosition());
        dest.writeInt(isWatched() ? 1 : 0);
        // A snapshot built in code has no JSON to read again, so its playable values travel here.
        boolean snapshot = getSourceJSON() == null && mPlayable != null;
        dest.writeInt(snapshot ? 1 : 0);
        if (snapshot) {
            dest.writeString(mPlayable.getPlayableId());
            dest.writeInt(mPlayable.getDuration());
            dest.writeInt(mPlayable.getEndCreditsDuration());
            // A null resource list is written as count 0 and comes back from the parcel as an
            // empty list.
            List<PlayableResource> resources = mPlayable.getPlayableResources() != null ? mPlayable.getPlayableResources() : Collections.emptyList();
            dest.writeInt(resources.size());
            for (PlayableResource resource : resources) {
                dest.writeInt(resource.getEncrypted() ? 1 : 0);
                dest.writeString(resource.getPlayableProtocol().name());
                dest.writeString(resource.getPlaybackUrl());
                // The analytics sub-object id goes before the encryption type, matching the
                // argument order the Parcel constructor passes to PlayableResourceImpl.
                dest.writeString(resource.getAnalyticsSubObjectId());
                dest.writeString(resource.getEncryptionType());
                dest.writeInt(resource.getPadin());
                dest.writeInt(resource.getPadout());
                dest.writeInt(resource.getStartOffset());
                dest.writeInt(resource.getEndOffset());
                dest.writeInt(resource.isPCA() ? 1 : 0);
            }
        }
    }
}
