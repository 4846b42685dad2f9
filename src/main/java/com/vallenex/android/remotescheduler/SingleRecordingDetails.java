/*
 * Extends a single recording with the TV program it belongs to. The constructor lets the parent
 * parse the JSON, then reads a programs array found under contents/content. From that array it
 * adopts as schedule the program whose program ID equals the primary asset ID, or the first entry
 * when none matches. Description, image lookup, analytics ID and start time are all read from that
 * schedule. setSchedule keeps the recording's own URI across the parent's schedule change, and
 * instances round-trip through Parcel via CREATOR.
 */
package com.vallenex.android.remotescheduler;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvCommonObject;
import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.backoffice.tv.ItvTvAssetObject;
import com.vallenex.android.constants.ExternalSourceType;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.ResponseDataMapper;
import com.vallenex.android.interfaces.TvProgram;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleRecordingDetails extends SingleRecording {

    // Must be initialized before RESP_MAPPER, whose response map uses it
    private static String TV_PROGRAM = "SingleRecordingDetails.tvprogram";
    /**
     * Shared by every instance. The four-argument constructor always uses it to find the programs
     * array, even when a different mapper is passed to the parent.
     */
    private static final ResponseDataMapper RESP_MAPPER = new SingleRecordingDetailsResponseMapper();

    public static final Parcelable.Creator<SingleRecordingDetails> CREATOR = new Parcelable.Creator<SingleRecordingDetails>() {

        @Override
        public SingleRecordingDetails createFromParcel(Parcel in) {
            return new SingleRecordingDetails(in);
        }

        @Override
        public SingleRecordingDetails[] newArray(int size) {
            return new SingleRecordingDetails[size];
        }
    };

    @Override
    public ExternalSourceType getExternalSourceType() {
        return ExternalSourceType.NETWORK_RECORDING;
    }

    @Override
    public String getDescription() {
        // Taken from the attached program, not from the recording's own parsed fields.
        return getSchedule().getDescription();
    }

    @Override
    public ItvCommonObject.Image getImage(ImageUsage usage) {
        // Returns the first image whose usage matches, or null when no image matches.
        for (ItvCommonObject.Image image : getSchedule().getImages()) {
            if (image.usage == usage) {
                return image;
            }
        }
        return null;
    }

    @Override
    public void setSchedule(TvProgram mSchedule) {
        // The URI is read before the parent call and written back after it, so the recording keeps
        // the URI it had before the schedule changed.
        String uri = getUri();
        super.setSchedule(mSchedule);
        getCommonInfoUnit().setUri(uri);
    }

    @Override
    public String getAnalyticsObjectId() {
        // The schedule's channel ID, converted to text, serves as the analytics object ID.
        return String.valueOf(getSchedule().getChannelId());
    }

    @Override
    public long getScheduleStartDateTime() {
        return getSchedule().getStartDateTime();
    }

    SingleRecordingDetails(Parcel in) {
        super(in);
    }

    public SingleRecordingDetails(ItvJSONParser<?> parser, JSONObject jObj) throws InstantiationException {
        this(parser, jObj, ItvObjectType.SINGLE_RECORDING, RESP_MAPPER);
    }

    public SingleRecordingDetails(final ItvJSONParser<?> parser, final JSONObject jObj, final ItvObjectType type, final ResponseDataMapper mapper) throws InstantiationException {
        super(parser, jObj, type, mapper);
        // Looked up with RESP_MAPPER, not the mapper argument, so callers passing their own mapper
        // still get the contents/content path.
        if (RESP_MAPPER.has(parser, jObj, TV_PROGRAM)) {
            JSONArray programsJsonArray = RESP_MAPPER.valueFor(parser, jObj, TV_PROGRAM, ResponseDataMapper.DEFAULT_JSON_ARRAY);
            // The default array marks that no usable array was found. The comparison is by
            // reference, not by content.
            if (programsJsonArray != ResponseDataMapper.DEFAULT_JSON_ARRAY) {
                boolean match = false;
                for (int i = 0; i < programsJsonArray.length();  i++) {
                    ItvTvAssetObject tvAssetObject = new ItvTvAssetObject(parser, programsJsonArray.optJSONObject(i));
                    // The primary asset ID is set by the parent constructor. The loop stops at the
                    // first program whose program ID equals it.
                    if (getPrimaryAssetId().equals(tvAssetObject.getProgramId())) {
                        setSchedule(tvAssetObject);
                        match = true;
                        break;
                    }
                }
                // No asset with the matching ID was found. Go for the first.
                if (!match) {
                    // With an empty array, optJSONObject(0) returns null, and that null is what
                    // the asset constructor receives.
                    setSchedule(new ItvTvAssetObject(parser, programsJsonArray.optJSONObject(0)));
                }
            }
        }
    }

    /**
     * Adds the contents/content path for TV_PROGRAM on top of the parent's map. The parent's
     * entries are put first, so a key reused here would replace the parent's value.
     */
    protected static class SingleRecordingDetailsResponseMapper extends SingleRecordingResponseMapper {

        @Override
        public void initResponseMap(HashMap<String, String[]> responseMap) {
            super.initResponseMap(responseMap);
            responseMap.put(TV_PROGRAM, new String[]{"contents", "content"});
        }
    }
}
