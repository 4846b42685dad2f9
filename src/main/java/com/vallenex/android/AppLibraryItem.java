package com.vallenex.android;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.Pair;

import com.vallenex.android.backoffice.CustomerResult;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.interfaces.VodAsset;
import com.vallenex.android.utils.ItvLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * A third-party app of the operator's app library (an entry of the external apps list,
 * /api/config/extapps/): its localized names, image, deep link, where it is offered (regions,
 * device types, services) and its events, each telling from where (app stripe, navigation panel,
 * guide, full-screen player) and for which channels, programmes or VOD assets the app is started,
 * with the prompt the player shows before starting it.
 *
 * <pre>
 * { "id": str, "name": { "eng": str, "fra": str, ... }, "image": str (url),
 *   "trickplayImage": str (url), "link": str (deep link; may hold {channelId}, {channelNumber},
 *   {programId}, {vodAssetId}), "regions": [str], "deviceTypes": ["androidtv", ...],
 *   "services": [int],
 *   "events": [ { "source": "AppStripe|NavPanelItem|EPG|FullScreen", "autoLaunch": bool,
 *                 "params": str (query added to the link), "channelIds": [str],
 *                 "programIds": [str], "vodAssetIds": [str] } ],
 *   "prompt": { "noWrap": bool, "logoUrl": str, "title": str, "description": str,
 *               "offerDelay": int s, "retryTimeout": int s, "notificationTimeout": int s,
 *               "offeredTime": int s, "maxRetries": int, "timeToRegister": int s,
 *               "errorRetryCount": int, "unlockTimeout": int s } }
 * </pre>
 * Empty "regions", "deviceTypes" or "services" mean the app is offered everywhere.
 */
public class AppLibraryItem extends ItvCommonObject {
    private static final String TAG = "AppLibraryItem";

    private static final String DEFAULT_LANGUAGE = "eng";

    private JSONObject mNames;
    private Image mImage;
    private String mTrickplayImage;
    private String mLink;
    private List<String> mRegions;
    private List<String> mDeviceTypes;
    private List<Integer> mServices;
    private List<AppEvents> mEvents;
    private PromptData mPrompt;

    public static final Parcelable.Creator<AppLibraryItem> CREATOR = new Parcelable.Creator<AppLibraryItem>() {
        @Override
        public AppLibraryItem createFromParcel(Parcel in) {
            return new AppLibraryItem(in);
        }

        @Override
        public AppLibraryItem[] newArray(int size) {
            return new AppLibraryItem[size];
        }
    };

    public AppLibraryItem(JSONObject json) {
        this(new ItvJSONParser<>(), json);
    }

    private AppLibraryItem(ItvJSONParser<?> parser, JSONObject json) {
        super(parser, json, ItvObjectType.GENERIC);
        read(parser, json);
    }

    protected AppLibraryItem(Parcel in) {
        super(in);
        read(new ItvJSONParser<>(), getSourceJSON());
    }

    private void read(ItvJSONParser<?> parser, JSONObject json) {
        mNames = parser.getJSONObject(json, "name");
        String imageUrl = parser.getString(json, "image", null);
        if (imageUrl != null) {
            mImage = new Image(ImageUsage.BROWSE, null, imageUrl);
        } else {
            List<Image> images = getImages();
            mImage = getImage(ImageUsage.BROWSE) != null ? getImage(ImageUsage.BROWSE)
                    : !images.isEmpty() ? images.get(0) : new Image(ImageUsage.BROWSE, null, "");
        }
        mTrickplayImage = parser.getString(json, "trickplayImage", null);
        mLink = parser.getString(json, "link");
        mRegions = strings(parser.getItvArray(json, "regions", null));
        mDeviceTypes = strings(parser.getItvArray(json, "deviceTypes", null));
        mServices = new ArrayList<>();
        ItvArray services = parser.getItvArray(json, "services", null);
        for (int i = 0; i < services.length(); i++) {
            mServices.add(services.toJSONArray().optInt(i));
        }
        mEvents = new ArrayList<>();
        ItvArray events = parser.getItvArray(json, "events", null);
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            if (event != null) {
                AppEvents parsed = AppEvents.parse(parser, event);
                if (parsed != null) {
                    mEvents.add(parsed);
                }
            }
        }
        mPrompt = new PromptData(parser, parser.getJSONObject(json, "prompt"));
    }

    private static List<String> strings(ItvArray array) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            values.add(array.optString(i));
        }
        return values;
    }

    public String getId() {
        return getContentId();
    }

    /**
     * The name in that language (ISO 639-2, e.g. "eng"), else the English one, else the title.
     */
    public String getName(String language) {
        if (mNames != null) {
            String name = mNames.optString(language, mNames.optString(DEFAULT_LANGUAGE, ""));
            if (!name.isEmpty()) {
                return name;
            }
        }
        return getTitle();
    }

    /**
     * The card image of the app; never null (its url is empty when the app has none).
     */
    public Image getImage() {
        return mImage;
    }

    /**
     * The icon of the app's button on the player's trick-play bar, or null.
     */
    public String getTrickplayImage() {
        return mTrickplayImage;
    }

    public String getLink() {
        return mLink;
    }

    public List<AppEvents> getEvents() {
        return Collections.unmodifiableList(mEvents);
    }

    public PromptData getPrompt() {
        return mPrompt;
    }

    // ---- matching ----

    /**
     * True when the app is offered in the region of this session.
     */
    public static boolean hasRegionMatch(AppLibraryItem app) {
        if (app.mRegions.isEmpty()) {
            return true;
        }
        String region = ItvSession.getInstance().getSessionData().getRegionId();
        return region != null && app.mRegions.contains(region);
    }

    /**
     * True when the app is offered on this kind of device.
     */
    public static boolean hasDeviceTypeMatch(AppLibraryItem app) {
        if (app.mDeviceTypes.isEmpty()) {
            return true;
        }
        String deviceType = ItvSession.getInstance().getDeviceType().value;
        for (String type : app.mDeviceTypes) {
            if (type.equalsIgnoreCase(deviceType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the customer subscribes to one of the services the app is offered with.
     */
    public static boolean hasServiceMatch(AppLibraryItem app) {
        if (app.mServices.isEmpty()) {
            return true;
        }
        CustomerResult customer = ItvSession.getInstance().getSessionData().getCustomerResult();
        if (customer == null || customer.getSubscribedServices() == null) {
            return false;
        }
        for (int service : app.mServices) {
            if (customer.getSubscribedServices().hasFeatureWithId(service)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first event of the app for that source, or null.
     */
    public static AppEvents findEventByAppItem(AppEvents.Source source, AppLibraryItem app) {
        if (app == null) {
            return null;
        }
        for (AppEvents event : app.mEvents) {
            if (event.source == source) {
                return event;
            }
        }
        return null;
    }

    /**
     * The first app of the list offered here with an event of that source for the channel, the
     * programme or the VOD asset (any of them may be null), with that event; null when none.
     */
    public static Pair<AppLibraryItem, AppEvents> needLaunch(AppEvents.Source source, List<CommonInfo> apps,
                                                             String channelId, String programId, String vodAssetId) {
        if (apps == null) {
            return null;
        }
        for (CommonInfo info : apps) {
            if (!(info instanceof AppLibraryItem)) {
                continue;
            }
            AppLibraryItem app = (AppLibraryItem) info;
            if (!hasRegionMatch(app) || !hasDeviceTypeMatch(app) || !hasServiceMatch(app)) {
                continue;
            }
            for (AppEvents event : app.mEvents) {
                if (event.source == source && event.matches(channelId, programId, vodAssetId)) {
                    ItvLog.d(TAG, "App %s handles %s channel=%s program=%s vod=%s", app.getId(), source, channelId, programId, vodAssetId);
                    return new Pair<>(app, event);
                }
            }
        }
        return null;
    }

    // ---- links ----

    /**
     * The deep link of the app for the event, with no content: placeholders are left empty.
     */
    public static String constructLinkWithParams(AppLibraryItem app, AppEvents event) {
        return constructLinkWithParams(null, app, event);
    }

    /**
     * The deep link of the app for the event and the content: the event's params are added to
     * the app's link, and the placeholders get the channel, programme or asset of the content.
     */
    public static String constructLinkWithParams(CommonInfo content, AppLibraryItem app, AppEvents event) {
        String link = app.mLink != null ? app.mLink : "";
        if (event != null && event.params != null && !event.params.isEmpty()) {
            link += (link.contains("?") ? "&" : "?") + event.params;
        }
        String channelId = "";
        String channelNumber = "";
        String programId = "";
        String vodAssetId = "";
        TvChannel channel = null;
        if (content instanceof TvChannel) {
            channel = (TvChannel) content;
        } else if (content instanceof TvProgram) {
            programId = content.getContentId();
            channel = ((TvProgram) content).getChannel();
            if (channel == null) {
                channelId = String.valueOf(((TvProgram) content).getChannelId());
            }
        } else if (content instanceof VodAsset) {
            vodAssetId = content.getContentId();
        }
        if (channel != null) {
            channelId = String.valueOf(channel.getChannelId());
            channelNumber = channel.getChannelNumber();
        }
        return link.replace("{channelId}", Uri.encode(channelId))
                .replace("{channelNumber}", Uri.encode(channelNumber != null ? channelNumber : ""))
                .replace("{programId}", Uri.encode(programId != null ? programId : ""))
                .replace("{vodAssetId}", Uri.encode(vodAssetId != null ? vodAssetId : ""));
    }

    /**
     * One event of an app: from where it is started and for what content.
     */
    public static class AppEvents {

        /**
         * Where the app is started from.
         */
        public enum Source {
            AppStripe,
            NavPanelItem,
            EPG,
            FullScreen
        }

        public final Source source;
        private final boolean autoLaunch;
        private final String params;
        private final List<String> channelIds;
        private final List<String> programIds;
        private final List<String> vodAssetIds;

        AppEvents(Source source, boolean autoLaunch, String params, List<String> channelIds,
                  List<String> programIds, List<String> vodAssetIds) {
            this.source = source;
            this.autoLaunch = autoLaunch;
            this.params = params;
            this.channelIds = channelIds;
            this.programIds = programIds;
            this.vodAssetIds = vodAssetIds;
        }

        static AppEvents parse(ItvJSONParser<?> parser, JSONObject json) {
            String name = parser.getString(json, "source");
            for (Source source : Source.values()) {
                if (source.name().equalsIgnoreCase(name)) {
                    return new AppEvents(source, parser.getBoolean(json, "autoLaunch", false),
                            parser.getString(json, "params"),
                            strings(parser.getItvArray(json, "channelIds", null)),
                            strings(parser.getItvArray(json, "programIds", null)),
                            strings(parser.getItvArray(json, "vodAssetIds", null)));
                }
            }
            ItvLog.w(TAG, "Skip app event with unknown source: " + name);
            return null;
        }

        /**
         * True when the app starts by itself, without the user choosing it from a prompt.
         */
        public boolean isAutoLaunch() {
            return autoLaunch;
        }

        public String getParams() {
            return params;
        }

        /**
         * True when the event names the channel, the programme or the VOD asset.
         */
        boolean matches(String channelId, String programId, String vodAssetId) {
            return (channelId != null && channelIds.contains(channelId))
                    || (programId != null && programIds.contains(programId))
                    || (vodAssetId != null && vodAssetIds.contains(vodAssetId));
        }
    }

    /**
     * How the player offers the app: the prompt's look and texts, when and how often it shows,
     * and how launch failures are retried.
     */
    public static class PromptData {
        private final boolean noWrap;
        private final String logoUrl;
        private final String title;
        private final String description;
        private final int offerDelay;
        private final int retryTimeout;
        private final int notificationTimeout;
        private final int offeredTime;
        private final int maxRetries;
        private final int timeToRegister;
        private final int errorRetryCount;
        private final int unlockTimeout;

        PromptData(ItvJSONParser<?> parser, JSONObject json) {
            noWrap = parser.getBoolean(json, "noWrap", false);
            logoUrl = parser.getString(json, "logoUrl");
            title = parser.getString(json, "title");
            description = parser.getString(json, "description");
            offerDelay = parser.getInt(json, "offerDelay", 0);
            retryTimeout = parser.getInt(json, "retryTimeout", 0);
            notificationTimeout = parser.getInt(json, "notificationTimeout", 0);
            offeredTime = parser.getInt(json, "offeredTime", 0);
            maxRetries = parser.getInt(json, "maxRetries", 0);
            timeToRegister = parser.getInt(json, "timeToRegister", 0);
            errorRetryCount = parser.getInt(json, "errorRetryCount", 0);
            unlockTimeout = parser.getInt(json, "unlockTimeout", 0);
        }

        public boolean hasNoWrap() {
            return noWrap;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Seconds from the start of playback to the first prompt.
         */
        public int getOfferDelay() {
            return offerDelay;
        }

        /**
         * Seconds between a prompt hiding and the next one.
         */
        public int getRetryTimeout() {
            return retryTimeout;
        }

        /**
         * Seconds a prompt stays on screen.
         */
        public int getNotificationTimeout() {
            return notificationTimeout;
        }

        /**
         * The programme time in seconds a prompt needs: it is not offered when less is left.
         */
        public int getOfferedTime() {
            return offeredTime;
        }

        /**
         * How many times the prompt is shown at most during one playback.
         */
        public int getMaxRetries() {
            return maxRetries;
        }

        /**
         * Seconds launch attempts are retried in after a first failure.
         */
        public int getTimeToRegister() {
            return timeToRegister;
        }

        public int getErrorRetryCount() {
            return errorRetryCount;
        }

        /**
         * Seconds the prompt stays locked after launching failed for good.
         */
        public int getUnlockTimeout() {
            return unlockTimeout;
        }
    }

    /**
     * The category of the app library: its children are the apps, shown as a grid.
     */
    public static class AppLibraryRoot extends ItvParentObject {

        public AppLibraryRoot(String childrenUri) {
            super();
            setChildren(childrenUri);
        }
    }
}
