/*
 * Turns back-office stripe JSON into Stripe objects, each wrapping an ItvParentObject that
 * supplies the stripe's content, together with its style, show-all button, title and header
 * settings. parseStripe calls parseStripeExceptional, which asks getParentObject to choose a
 * content source from the sourceType and the session's features; a null parent, or an unsupported
 * style, drops the stripe. The remaining settings are collected in a Builder, and build() creates
 * the StripeStyle, StripeButton, StripeTitle and optional StripeHeader. buildStripes and
 * navigateTo make stripes without JSON. The Cacheable.Parent methods all delegate to the wrapped
 * category.
 */
package com.vallenex.android.backoffice.configurables;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.vallenex.android.ItvPageAd;
import com.vallenex.android.ItvParentObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.PagerPromise;
import com.vallenex.android.R;
import com.vallenex.android.backoffice.Cacheable;
import com.vallenex.android.backoffice.ChannelPackage;
import com.vallenex.android.backoffice.vod.VodFilterItem;
import com.vallenex.android.backoffice.vod.VodStorefrontManager;
import com.vallenex.android.cachers.ImageRequest;
import com.vallenex.android.utils.IdTitle;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.SyncAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link Stripe} is a wrapper around an {@link ItvParentObject} that encapsulate show title, style and other configurations.
 */

public class Stripe implements Cacheable.Parent<List<?>> {

    /**
     * Log tag for every message written by the parsing code below.
     */
    private static final String TAG = "Stripe";

    /**
     * Compared exactly with the sourceInfo "dynamic" field; getParentObject drops stripes that
     * carry this value.
     */
    private static final String IS_DYNAMIC_STRIPE = "Y";

    //stripe title that will navigate to EPG
    public static final String NAVIGATE_TO_LIVETV = "content/livetv";
    public static final String NAVIGATE_TO_VOD = "content/vod";
    public static final String NAVIGATE_TO_HOME = "content/home";
    public static final String NAVIGATE_TO_SETTINGS = "content/settings";
    public static final String NAVIGATE_TO_RECORDINGS = "content/recordings";

    /**
     * Default maxItems in the Builder, and in parseStripeExceptional when the configuration has no
     * "maxItems"; Integer.MAX_VALUE means the item count is not capped.
     */
    public static final int SHOW_ALL = Integer.MAX_VALUE;
    public static final int MAX_DEFAULT_STRIPE_ITEMS = 20;

    /**
     * build() forces maxItems to this value for superhero stripe types, so the configured
     * "maxItems" is ignored for them.
     */
    public static final int SUPERHERO_STRIPE_MAX_ITEMS = 9;

    // the maximum number of items for every stripe
    public final int maxItems;

    // the id of stripe
    public final String id;

    // the associated list object for that stripe
    public final ItvParentObject category;

    // the content type of that stripe
    public final ContentType contentType;

    // the configuration of that stripe, delivered by BO
    public final StripeStyle style;

    // the last stripe button in every stripe
    public final StripeButton button;

    // the stripe title
    private final StripeTitle title;

    // the stripe header
    public final StripeHeader header;

    /**
     * Private, so Builder.build() is the only way to create a Stripe; every field is final after
     * this.
     */
    private Stripe(String id, ItvParentObject category, ContentType contentType, int maxItems, StripeStyle style, StripeButton button, StripeTitle title, StripeHeader header) {
        this.id = id;
        this.maxItems = maxItems;
        this.contentType = contentType;
        this.category = category;
        this.style = style;
        this.button = button;
        this.title = title;
        this.header = header;

        // Must run after all fields are assigned, because getTitle() reads title and category; run
        // earlier it would throw a NullPointerException. The tag becomes the stripe title, or the
        // category title when the stripe title is empty.
        category.getPagingPromise().setTag(getTitle());
    }

    /**
     * Build a stripe from a {@link JSONObject}. If the stripe cannot be created, it will be ignored.
     */
    static Stripe parseStripe(JSONObject itemObject, ItvSession session) {
        // Stays null when parsing throws, and is also null when parseStripeExceptional rejects the
        // stripe, so callers must skip null results.
        Stripe stripe = null;
        try {
            stripe = parseStripeExceptional(itemObject, session);
        } catch (JSONException ex) {
            // The whole stripe JSON is logged, so a rejected entry can be found in the log.
            ItvLog.w(TAG, "Ignore Stripe " + itemObject.toString(), ex);
        }

        return stripe;
    }

    /**
     * Required keys are style, style.styleType, style.configuration with at least one entry,
     * contentType, stripeTarget and id; getParentObject also needs sourceInfo. A missing key
     * throws JSONException, while a stripe the session can't show returns null.
     */
    public static Stripe parseStripeExceptional(JSONObject itemObject, ItvSession session) throws JSONException {
        JSONObject styleObject = itemObject.getJSONObject("style");
        int stripeType = StripeStyle.getStripeType(styleObject.getString("styleType"));

        // Only the first configuration entry is read; an empty array throws JSONException.
        JSONObject configurationObject = styleObject.getJSONArray("configuration")
                .getJSONObject(0);

        // An unrecognized contentType becomes UNKNOWN, which isSupported rejects, so
        // getParentObject then returns null.
        ContentType contentType = ContentType.getContentType(itemObject.getString("contentType"));
        int stripeItemStyle = StripeStyle.getItemStyle(configurationObject.optString("orientation", ""));

        ArrayMap<String, String> titles = ConfigurationManager.getStringsForLocales(itemObject.optJSONArray("titles"));

        // Receives the stripe type as configured, before the superhero downgrade below, so page-ad
        // detection and mixed item parsing see the raw style.
        ItvParentObject associatedObject = getParentObject(itemObject, titles, contentType, stripeType, stripeItemStyle, session);
        if (associatedObject == null) {
            return null;
        }
        // Checked with the configured type as well, so a superhero stripe the session can't show
        // is dropped even for CHANNELS or APPLICATION content.
        if (!StripeStyle.isStripeStyleSupported(stripeType, session)) {
            return null;
        }

        // Superhero content of type CHANNELS or APPLICATION is shown as a regular stripe. These
        // stripes therefore get a header, no 9-item cap and no wrap or auto-advance settings.
        if (StripeStyle.isSuperhero(stripeType)) {
            switch (contentType) {
                case CHANNELS:
                case APPLICATION:
                    stripeType = StripeStyle.REGULAR;
                    break;
                default:
                    break;
            }
        }

        // With no localized titles, the parent's own title is stored under the current language so
        // later title lookups have an entry. Otherwise the parent's title is overwritten with the
        // title for the current locale.
        if (titles.isEmpty()) {
            titles.put(UIUtils.getCurrentLanguageCode(), associatedObject.getTitle());
        } else {
            associatedObject.setTitle(UIUtils.getStringForCurrentLocale(titles));
        }

        // The target type chosen here decides how getTargetObjectId reads the object id from the
        // item JSON.
        int targetType = StripeButton.getTargetType(itemObject.getString("stripeTarget"));
        String targetObjectId = StripeButton.getTargetObjectId(itemObject, targetType, session);

        // Unset optional keys fall back to defaults: maxItems to SHOW_ALL and showExpandedMetadata
        // to false. The title is shown when either "stripeTitle" or "showTitle" is on.
        Stripe.Builder builder = new Stripe.Builder(associatedObject, itemObject.getString("id"))
                .contentType(contentType)
                .stripeType(stripeType)
                .posterScaling(StripeStyle.getPosterScaling(configurationObject.optString("posterScaling", "")))
                .navigationTarget(targetType)
                .targetObjectId(targetObjectId)
                .addStripeTitles(titles)
                .addButtonTitles(ConfigurationManager.getStringsForLocales(itemObject.optJSONArray("showAllText")))
                .metadataVisibility(StripeStyle.getMetadataVisibility(configurationObject.optString("contentInfo")))
                .maxItems(configurationObject.optInt("maxItems", Stripe.SHOW_ALL))
                .itemStyle(stripeItemStyle)
                .progressBarVisibility(StripeStyle.getProgressBarVisibility(configurationObject.optString("progressBar", "")))
                .buttonVisibility(StripeButton.Visibility.getVisibility(configurationObject.optString("showAll")))
                .showStripeTitle(StripeStyle.isOn(configurationObject.optString("stripeTitle")) || StripeStyle.isOn(configurationObject.optString("showTitle")))
                .contentTitleVisibility(StripeStyle.getContentTitleVisibility(configurationObject.optString("contentTitle")))
                .onClick(StripeStyle.OnClick.getAction(configurationObject.optString("onClick")))
                .setShowExpandedMetadataFlag(StripeStyle.getShowExpandedMetadataFlag(configurationObject.optBoolean("showExpandedMetadata", false)));

        // imageTags is optional; "mtags" and "otags" are comma-separated lists that are merged
        // into the mandatory and optional tag sets.
        JSONObject imageTags = styleObject.optJSONObject("imageTags");
        if (imageTags != null) {
            builder.imageTagsMandatory(imageTags.optString("mtags"));
            builder.imageTagsOptional(imageTags.optString("otags"));
        }
        // Reads builder.stripeType, the type after the downgrade above. Header titles are copied
        // from builder.titles, so addStripeTitles must run before addStripeHeaderTitles or the
        // header gets no titles.
        if (StripeStyle.isSuperhero(builder.stripeType)) {
            builder.wrap(StripeStyle.isOn(configurationObject.optString("wrap")))
                    .autoAdvance(StripeStyle.isOn(configurationObject.optString("autoAdvance")))
                    .rotationFrequency(configurationObject.optInt("rotationFrequency", DEFAULT_ROTATION_FREQUENCY));
        } else {
            builder.showStripeHeader(StripeStyle.isOn(configurationObject.optString("rowHeader")))
                    .stripeHeaderIcon(itemObject.optString("svgId"))
                    .addStripeHeaderTitles(builder.titles);
        }

        //add to otags orientation
        ImageRequest.DeviceOrientation deviceOrientation = ImageRequest.getDefaultOrientation();
        // The orientation's enum name is added as one more optional tag after any configured
        // "otags"; an Unknown orientation adds nothing.
        if (deviceOrientation != ImageRequest.DeviceOrientation.Unknown) {
            builder.imageTagsOptional(deviceOrientation.name());
        }

        Stripe stripe = builder.build();
        // The page ad gets a back-reference to its stripe, which only exists after build(), so
        // this step must follow it.
        if (associatedObject instanceof ItvPageAd) {
            ((ItvPageAd) associatedObject).setStipe(stripe);
        }
        return stripe;
    }

    /**
     * Rotation frequency for superhero stripes whose configuration has no "rotationFrequency".
     */
    private static final int DEFAULT_ROTATION_FREQUENCY = 5;

    /**
     * Returns null to reject the stripe: unsupported content type, dynamic source, a page ad on a
     * mobile device or without the needed entitlement, an unhandled sourceType, or a source whose
     * feature is off. Missing required keys throw JSONException to the caller.
     */
    private static ItvParentObject getParentObject(JSONObject itemObject, ArrayMap<String, String> titles, ContentType contentType, int stripeStyle, int stripeItemStyle, ItvSession session) throws JSONException {
        ItvParentObject parent = null;
        JSONObject itemSourceInfo = itemObject.getJSONObject("sourceInfo");
        JSONObject itemStyle = itemObject.getJSONObject("style");
        // These session capabilities decide below whether the storefront-based and channel-based
        // sources are used.
        boolean isVodStorefront = session.getVodStorefrontManager() != null;
        boolean isEpgSupported = session.getEpg() != null;


        if (!contentType.isSupported(session)) {
            ItvLog.d(TAG, "Throw away Stripe with unsupported content type: " + itemObject.optString("contentType"));
            return null;
        }

        if (isDynamic(itemSourceInfo)) {
            ItvLog.d(TAG, "Throw away Stripe dynamic - unsupported");
            return null;
        }

        // Page-ad styles skip the sourceType switch and build an ItvPageAd from "targetUri" and
        // the first configuration's "imageId".
        if (StripeStyle.isPageAd(stripeStyle)) {
            if (isPageAdSupported(session)) {
                if (!checkEntitlement(session, itemObject)) {
                    return null;
                }
                // "imageId" is required for page ads; without it JSONException reaches parseStripe
                // and the stripe is ignored.
                String imageId = itemStyle.getJSONArray("configuration")
                        .getJSONObject(0).getString("imageId");
                parent = new ItvPageAd(itemObject.optString("targetUri"), imageId);
            } else {
                ItvLog.d(TAG, "Throw away Stripe banner - unsupported");
                return null;
            }
        } else {
            // not every  configuration has a source type for TOP 10 in which case we infer it
            final String sourceType = (contentType.equals(ContentType.TOP10)) ? "Top 10" : itemSourceInfo.getString("sourceType");
            // A case that ends with parent still null rejects the stripe just like the default
            // case, only without the warning.
            switch (sourceType) {
                case ("filters"):
                    // Without a VOD storefront, filter stripes are rejected.
                    if (!isVodStorefront) {
                        break;
                    }
                    String filterIds = itemSourceInfo.optString("filters");
                    VodStorefrontManager.StripeType stripeTypeFilter = VodStorefrontManager.StripeType.FILTER;
                    int showAllTextId = -1;
                    String filterName = "";
                    // An empty filter id switches the stripe to ALL_FILTERS with the all-titles
                    // text. Any other id must resolve through findFilter, or the whole stripe is
                    // rejected. filterName keeps the name of the last resolved filter; for ids ""
                    // and "A" with A found, the result is ALL_FILTERS, filters_all_titles and A's
                    // name.
                    for (String filterId : VodStorefrontManager.VodStorefrontFilterStripe.getFilterIds(filterIds)) {
                        if ("".equals(filterId)) {
                            stripeTypeFilter = VodStorefrontManager.StripeType.ALL_FILTERS;
                            showAllTextId = R.string.filters_all_titles;
                        } else {
                            VodFilterItem filterItem = session.getVodStorefrontManager().findFilter(filterId);
                            if (filterItem != null) {
                                filterName = filterItem.getName();
                            } else {
                                ItvLog.d(TAG, "Throw away Stripe with unavailable filter: " + filterId);
                                return null;
                            }
                        }
                    }
                    // The raw filter string is passed on, not the split ids.
                    parent = new VodStorefrontManager.VodStorefrontFilterStripe(filterIds, showAllTextId, filterName, stripeTypeFilter);
                    break;
                // Both recommendation sources map to the same RECOMMENDATIONS stripe and need
                // recommendations enabled in the session data.
                case ("recom_partner"):
                case ("minerva_trending"):
                    if (session.getSessionData().hasRecommendations()) {
                        String uri = itemSourceInfo.getString("uri");
                        parent = new VodStorefrontManager.VodStorefrontCategoryStripe(uri, -1, VodStorefrontManager.StripeType.RECOMMENDATIONS);
                    }
                    break;
                // The watch-list address comes from the edge manager, not from the JSON, so no
                // "uri" is read here.
                case ("favorites"):
                    if (session.isWatchListEnabled()) {
                        String uri = session.getEdgeManager().getWatchListStripeAddress();
                        parent = new VodStorefrontManager.VodStorefrontCategoryStripe(uri, -1, VodStorefrontManager.StripeType.FAVORITES);
                    }
                    break;
                case ("continue_watching"):
                    if (isVodStorefront) {
                        String uri = itemSourceInfo.getString("uri");
                        parent = new VodStorefrontManager.VodStorefrontCategoryStripe(uri, R.string.stripe_vod_continue_watch, VodStorefrontManager.StripeType.BOOKMARK);
                    }
                    break;
                //"sourceType": "ppv"
                case ("ppv"):
                    // Unlike the other sources, the PPV address is read from the item's
                    // "stripeUri" instead of sourceInfo "uri".
                    if (session.getSessionData().isPpvEnabled()) {
                        String uri = itemObject.getString("stripeUri");
                        parent = new VodStorefrontManager.VodStorefrontCategoryStripe(uri, -1, VodStorefrontManager.StripeType.PPV);
                    }
                    break;
                case ("fixed_vod"):
                    if (isVodStorefront) {
                        String uri = itemSourceInfo.getString("uri");
                        parent = new VodStorefrontManager.VodStorefrontCategoryStripe(uri, -1, VodStorefrontManager.StripeType.FIXED_VOD);
                    }
                    break;
                case ("operator_defined_channels"):
                    if (isEpgSupported) {
                        String uri = itemSourceInfo.getString("uri");
                        parent = new VodStorefrontManager.VodStorefrontCategoryStripe(uri, -1, VodStorefrontManager.StripeType.CHANNELS);
                        // Channel stripes ask for pages of 2000 items, so a single page can hold
                        // the operator's channel list.
                        parent.getPagingPromise().setPageSize(2000);
                    }
                    break;
                case ("application"):
                    // the stripe is only used when the list of external apps can be loaded and is not empty
                    ItvParentObject internalParent = session.getSessionData().getAppsStripeRoot();
                    boolean appsStripeEnabled;
                    try {
                        appsStripeEnabled = SyncAdapter.valueForPromise(internalParent.getPagingPromise()).size() != 0;
                        if (appsStripeEnabled) {
                            parent = internalParent;
                        } else {
                            ItvLog.i(TAG, "Disable 'application' Stripe because the list of external apps is empty!");
                        }

                    } catch (Exception err) {
                        ItvLog.i(TAG, "Disable 'application' Stripe because loading the list of external apps fails!", err);
                    }
                    break;
                // A missing imageTags or otags raises JSONException, which is caught and yields a
                // plain FIXED_LIVE_TV stripe. If "uri" is missing, the catch block's own lookup
                // throws again, and that exception reaches the caller.
                case ("fixed_live_tv"):
                    VodStorefrontManager.StripeType stripeType = VodStorefrontManager.StripeType.FIXED_LIVE_TV;
                    try {
                        JSONObject otags = itemStyle.getJSONObject("imageTags");
                        String otagsValues = otags.getString("otags");
                        if (Stripe.isSmartHighlight(otagsValues)) {
                            stripeType = VodStorefrontManager.StripeType.FIXED_LIVE_TV_SMARTHIGHLIGHTS;
                            ItvLog.d(TAG, "SmartHighlight Live: FIXED_LIVE_TV identified with otags SMARTHIGHLIGHTS");
                            // Smart highlights need both the app resource flag and the session's
                            // smart-highlights data; otherwise parent stays null and the stripe is
                            // dropped.
                            int show = session.getContext().getResources().getBoolean(R.bool.enable_smart_highlights_feature) && (session.getSessionData().hasSmartHighlights()) ? 1 : 0;
                            if (show != 0) {
                                String uri = itemSourceInfo.getString("uri");
                                parent = new VodStorefrontManager.VodStorefrontCategoryStripe(uri, -1, stripeType);
                            }
                        } else {
                            String uri = itemSourceInfo.getString("uri");
                            parent = new VodStorefrontManager.VodStorefrontCategoryStripe(uri, -1, stripeType);
                        }
                    } catch (JSONException ex) {
                        String uri = itemSourceInfo.getString("uri");
                        parent = new VodStorefrontManager.VodStorefrontCategoryStripe(uri, -1, stripeType);
                    }
                    break;
                // This case and the next two have no feature check: any entry with a "uri" yields
                // a stripe.
                case ("minerva_popular_catchup"): {
                    String uri = itemSourceInfo.getString("uri");
                    parent = new VodStorefrontManager.VodStorefrontCategoryStripe(uri, -1, VodStorefrontManager.StripeType.MINERVA_POPULAR_CATCHUP);
                    break;
                }
                case ("catchup_tv"): {
                    String uri = itemSourceInfo.getString("uri");
                    parent = new VodStorefrontManager.VodStorefrontCategoryStripe(uri, -1, VodStorefrontManager.StripeType.CATCHUP_TV);
                    break;
                }
                case ("trailers"): {
                    String uri = itemSourceInfo.getString("uri");
                    parent = new VodStorefrontManager.VodStorefrontCategoryStripe(uri, -1, VodStorefrontManager.StripeType.TRAILER);
                    break;
                }
                case ("Top 10"):
                    // Top 10 stripes start with an empty ItvParentObject; its title is set later
                    // from the configured titles.
                    parent = new ItvParentObject();
                    break;
                case ("mixed"):
                    // "stripeItems" is required. Entries that fail to parse or parse to null are
                    // skipped one by one, and if none remain, parent stays null and the stripe is
                    // dropped.
                    JSONArray items = itemSourceInfo.getJSONArray("stripeItems");
                    List<StripeItem> stripeItems = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        try {
                            final StripeItem item = StripeItem.parse(session, items.getJSONObject(i), stripeStyle, stripeItemStyle);
                            if (item != null) {
                                stripeItems.add(item);
                            }
                        } catch (JSONException ignored) {
                        }
                    }
                    if (!stripeItems.isEmpty()) {
                        parent = new StripeItemParent(titles, stripeItems, session);
                    }
                    break;
                default:
                    // Unknown source types only log a warning and return null.
                    ItvLog.w(TAG, "Ignore sourceType: " + sourceType);
            }
        }
        return parent;
    }

    /**
     * Checks service_package first, then service, then channel_package, and uses the first one
     * present; with none of them it returns true. The result is showAdvertisement == entitled:
     * when the flag is false, the banner is kept only for users without the package. For example,
     * showAdvertisement false and a user not subscribed gives true.
     */
    public static boolean checkEntitlement(ItvSession session, JSONObject itemObject) throws JSONException {
        // "showAdvertisement" is required whenever this check runs, even if no package is defined.
        boolean showAd = itemObject.getBoolean("showAdvertisement");
        boolean userEntitled = false;
        JSONObject servicePackage = itemObject.optJSONObject("service_package");
        if (servicePackage != null) {
            String id = servicePackage.getString("id");
            userEntitled = false;
            for (IdTitle pkg : session.getSessionData().getCustomerResult().getSubscribedServicePackages()) {
                if (pkg.getId().equals(id)) {
                    userEntitled = true;
                    break;
                }
            }
        } else {
            JSONObject service = itemObject.optJSONObject("service");
            if (service != null) {
                int id = service.getInt("id");
                // Services are matched by integer id through the feature list; both package kinds
                // are matched by string id equality.
                userEntitled = session.getSessionData().getCustomerResult().getSubscribedServices().hasFeatureWithId(id);
            } else {
                JSONObject channelPackage = itemObject.optJSONObject("channel_package");
                if (channelPackage != null) {
                    String id = channelPackage.getString("id");
                    userEntitled = false;
                    for (ChannelPackage pkg : session.getSessionData().getCustomerResult().getChannelPackageList()) {
                        if (pkg.getId().equals(id)) {
                            userEntitled = true;
                            break;
                        }
                    }
                }
                // the entitlement is only checked if a package was defined; without one the banner is always shown
                else {
                    return true;
                }
            }
        }
        boolean adIsDesired = showAd == userEntitled;
        if (!adIsDesired) {
            ItvLog.d(TAG, "Throw away Stripe banner - no entitlement");
        }
        return adIsDesired;
    }

    /**
     * Page ads are only supported on devices that aren't mobile.
     */
    public static boolean isPageAdSupported(ItvSession session) {
        return !session.isMobileDevice();
    }

    /**
     * Each comma-separated token is compared whole, ignoring case, so "logo,smartHighlights"
     * matches but "SMARTHIGHLIGHTS_X" does not.
     */
    public static boolean isSmartHighlight(String otags) {
        String[] otagsTokenizer = otags.split(",");
        for (String tag : otagsTokenizer) {
            if (tag.compareToIgnoreCase("SMARTHIGHLIGHTS") == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Changes only the title texts; the paging-promise tag set in the constructor keeps its old
     * value.
     */
    public void setTitles(ArrayMap<String, String> titles) {
        title.setTitles(titles);
    }

    /**
     * @return the name of the stripe if it has one, or the name of the associated list.
     */
    public String getTitle() {
        String titleText = title.getTitle();
        // An empty or null stripe title falls back to the category title.
        return TextUtils.isEmpty(titleText) ? category.getTitle() : titleText;
    }

    public String getTitleForLanguageCode(String languageCode) {
        // Uses the same fallback as getTitle, but looks up the given language instead of the
        // current one.
        String titleText = title.getTitleForLanguageCode(languageCode);
        return TextUtils.isEmpty(titleText) ? category.getTitle() : titleText;
    }

    /**
     * @return true if the stripe title will be displayed.
     */
    public boolean isTitleShown() {
        // Set by the Builder's showStripeTitle, which defaults to true.
        return title.isShown;
    }

    /**
     * @return true if the content provider is adulted rated.
     */
    public boolean isAdult() {
        // at this moment only vod storefront is rated.
        return category instanceof VodStorefrontManager.VodStorefrontFilterStripe
                && VodFilterItem.containsAdultFilter(((VodStorefrontManager.VodStorefrontFilterStripe) category).getFilters());
    }

    private static boolean isDynamic(JSONObject sourceInfo) {
        // optString returns an empty string for a missing key, so stripes without "dynamic" are
        // not dynamic; only an exact "Y" matches.
        return IS_DYNAMIC_STRIPE.equals(sourceInfo.optString("dynamic"));
    }

    @Override
    public boolean isExpired(long ttlMillis) {
        // Expiry, invalidation and paging all delegate to the wrapped category, so the stripe
        // caches nothing of its own.
        return category.isExpired(ttlMillis);
    }

    @Override
    public void invalidateChildren() {
        category.invalidateChildren();
    }

    @Override
    public PagerPromise<List<?>> getPagingPromise() {
        // The category's promise is cast through a raw type to fit the List<?> type of
        // Cacheable.Parent; this is an unchecked cast.
        return (PagerPromise<List<?>>) (PagerPromise) category.getPagingPromise();
    }

    @Override
    public String toString() {
        // Overrides nothing in practice: the result is Object's class-and-hash string.
        return super.toString();
    }

    public static List<Stripe> buildStripes(Context context, List<ItvParentObject> itvParentObjectList, boolean appendAll, int maxItems) {
        // Builds stripes with content metadata always hidden.
        return buildStripes(context, itvParentObjectList, appendAll, false, maxItems);
    }

    /**
     * Each list entry becomes one regular stripe whose id is its list index ("0", "1", ...).
     * Titles are stored only under the current language. The show-all button is CONDITIONAL when
     * appendAll is set, otherwise HIDDEN. Metadata is never shown unless showContentInfo is set;
     * then it is always shown on mobile and shown on focus elsewhere.
     */
    public static List<Stripe> buildStripes(Context context, List<ItvParentObject> itvParentObjectList, boolean appendAll, boolean showContentInfo, int maxItems) {
        List<Stripe> stripes = new ArrayList<>(itvParentObjectList.size());
        String titleShowAll = context.getResources().getString(R.string.show_all);

        for (int i = 0; i < itvParentObjectList.size(); i++) {
            ItvParentObject itvParentObject = itvParentObjectList.get(i);

            // Read once per entry; every title in a stripe uses this language code.
            String language = UIUtils.getCurrentLanguageCode();

            // The stripe type stays REGULAR by default, so each stripe built here gets a
            // StripeHeader with the header hidden.
            Stripe.Builder stripeBuilder = new Stripe.Builder(itvParentObject, String.valueOf(i))
                    .progressBarVisibility(VodStorefrontManager.getProgressBarState(itvParentObject))
                    .buttonVisibility(appendAll ? StripeButton.Visibility.CONDITIONAL : StripeButton.Visibility.HIDDEN)
                    .addButtonTitle(language, titleShowAll)
                    .navigationTarget(StripeButton.TARGET_SHOW_ALL)
                    .addStripeTitle(language, itvParentObject.getTitle())
                    .metadataVisibility(showContentInfo ? LayoutUtils.isMobile() ? StripeStyle.METADATA_VISIBLE_ALWAYS : StripeStyle.METADATA_VISIBLE_ON_FOCUS : StripeStyle.METADATA_VISIBLE_NEVER)
                    .maxItems(maxItems);
            stripes.add(stripeBuilder.build());
        }
        return stripes;
    }

    /**
     * Creates a stripe that only carries a navigation target, on ItvParentObject.DUMMY with an
     * empty id. titles may be null; the constructor still sets the tag on DUMMY's paging promise
     * from the resulting title.
     */
    public static Stripe navigateTo(int navigationTarget, String targetObjectId, Map<String, String> titles) {
        Builder builder = new Builder(ItvParentObject.DUMMY, "");
        builder.navigationTarget(navigationTarget);
        builder.targetObjectId(targetObjectId);
        if (titles != null) {
            builder.addStripeTitles(titles);
        }
        return builder.build();
    }

    /**
     * Holds defaults for every stripe setting so callers set only what they need. The JSON-only
     * setters are package-private, and the ones buildStripes and navigateTo use are public.
     */
    public static class Builder {
        private final ItvParentObject category;
        private final String id;
        private int maxItems = SHOW_ALL;
        private int posterScaling = StripeStyle.MEDIUM;
        private int stripeType = StripeStyle.REGULAR;
        private int metadataVisibility = StripeStyle.METADATA_VISIBLE_NEVER;
        private int progressBarVisibility = StripeStyle.PROGRESS_BAR_HIDDEN;
        private int stripeItemStyle = StripeStyle.VERTICAL;
        private StripeButton.Visibility buttonVisibility = StripeButton.Visibility.HIDDEN;
        private ArrayMap<String, String> buttonTitles = new ArrayMap<>();
        private int navigationTarget = StripeButton.TARGET_NONE;
        private int contentTitleVisibility = StripeStyle.CONTENT_TITLE_VISIBLE_NEVER;
        private ArrayMap<String, String> titles = new ArrayMap<>();
        private boolean showStripeTitle = true;

        private boolean showHeader = false;
        private ContentType contentType = ContentType.UNKNOWN;
        private String targetObjectId;

        /**
         * wrap, rotationFrequency and autoAdvance keep false and 0 unless the superhero branch of
         * parseStripeExceptional sets them.
         */
        private boolean wrap;
        private int rotationFrequency;

        private boolean autoAdvance;
        /**
         * Starts as an immutable empty set; the setters below replace it with a HashSet before
         * adding, so later calls add tags instead of failing.
         */
        private Set<String> imageTagsMandatory = Collections.emptySet();
        private Set<String> imageTagsOptional = Collections.emptySet();
        private ArrayMap<String, String> headerTitles = new ArrayMap<>();
        /**
         * 0 means no header icon; stripeHeaderIcon also falls back to 0 for empty or invalid
         * input.
         */
        private char headerSvgId;
        /**
         * Stays 0 unless setShowExpandedMetadataFlag is called; only parseStripeExceptional calls
         * it.
         */
        private int showExpandedMetaDataFlag;
        /**
         * Stays null unless onClick is called, as it is in parseStripeExceptional.
         */
        private StripeStyle.OnClick onClick;

        public Builder(ItvParentObject category, String id) {
            this.category = category;
            this.id = id;
        }

        public Builder contentType(ContentType contentType) {
            this.contentType = contentType;
            return this;
        }

        Builder stripeType(int stripeStyle) {
            this.stripeType = stripeStyle;
            return this;
        }

        Builder posterScaling(int posterScaling) {
            this.posterScaling = posterScaling;
            return this;
        }

        Builder metadataVisibility(int metadataVisibility) {
            this.metadataVisibility = metadataVisibility;
            return this;
        }

        public Builder progressBarVisibility(int progressBarVisibility) {
            this.progressBarVisibility = progressBarVisibility;
            return this;
        }

        Builder itemStyle(int stripeItemStyle) {
            this.stripeItemStyle = stripeItemStyle;
            return this;
        }

        public Builder buttonVisibility(StripeButton.Visibility buttonVisibility) {
            this.buttonVisibility = buttonVisibility;
            return this;
        }

        public Builder addButtonTitle(String language, String value) {
            buttonTitles.put(language, value);
            return this;
        }

        public Builder addButtonTitles(Map<String, String> titles) {
            buttonTitles.putAll(titles);
            return this;
        }

        public Builder navigationTarget(int navigationTarget) {
            this.navigationTarget = navigationTarget;
            return this;
        }

        Builder targetObjectId(String targetObjectId) {
            this.targetObjectId = targetObjectId;
            return this;
        }

        Builder showStripeTitle(boolean showTitle) {
            this.showStripeTitle = showTitle;
            return this;
        }

        Builder contentTitleVisibility(int contentTitleVisibility) {
            this.contentTitleVisibility = contentTitleVisibility;
            return this;
        }

        Builder showStripeHeader(boolean showHeader) {
            this.showHeader = showHeader;
            return this;
        }

        public Builder addStripeTitle(String language, String value) {
            titles.put(language, value);
            return this;
        }

        Builder addStripeTitles(Map<String, String> titles) {
            this.titles.putAll(titles);
            return this;
        }

        Builder maxItems(int maxItems) {
            this.maxItems = maxItems;
            return this;
        }

        public Builder wrap(boolean wrap) {
            this.wrap = wrap;
            return this;
        }

        Builder autoAdvance(boolean autoAdvance) {
            this.autoAdvance = autoAdvance;
            return this;
        }

        Builder rotationFrequency(int rotationFrequency) {
            this.rotationFrequency = rotationFrequency;
            return this;
        }

        Builder imageTagsMandatory(String imageTagsMandatory) {
            // Null or empty input is ignored. Tokens are not trimmed, and duplicates collapse in
            // the set.
            if (!TextUtils.isEmpty(imageTagsMandatory)) {
                List<String> values = Arrays.asList(imageTagsMandatory.split(","));
                if (this.imageTagsMandatory.isEmpty()) {
                    this.imageTagsMandatory = new HashSet<>(values);
                } else {
                    this.imageTagsMandatory.addAll(values);
                }
            }
            return this;
        }

        Builder imageTagsOptional(String imageTagsOptional) {
            if (!TextUtils.isEmpty(imageTagsOptional)) {
                // Same merging as the mandatory tags; for example, otags "a,b" followed by an
                // orientation name gives {a, b, name}.
                List<String> values = Arrays.asList(imageTagsOptional.split(","));
                if (this.imageTagsOptional.isEmpty()) {
                    this.imageTagsOptional = new HashSet<>(values);
                } else {
                    this.imageTagsOptional.addAll(values);
                }
            }
            return this;
        }

        Builder stripeHeaderIcon(String svgId) {
            try {
                // Converts the hex id to a single character; empty input or a
                // NumberFormatException leaves 0, meaning no icon.
                this.headerSvgId = TextUtils.isEmpty(svgId) ? 0 : UIUtils.getCharFromHex(svgId);
            } catch (NumberFormatException e) {
                this.headerSvgId = 0;
            }
            return this;
        }

        Builder addStripeHeaderTitles(Map<String, String> titles) {
            headerTitles.putAll(titles);
            return this;
        }

        Builder setShowExpandedMetadataFlag(int showExpandedMetaDataFlag) {
            this.showExpandedMetaDataFlag = showExpandedMetaDataFlag;
            return this;
        }

        Builder onClick(StripeStyle.OnClick onClick) {
            this.onClick = onClick;
            return this;
        }

        /**
         * Superhero types get no header and are capped at SUPERHERO_STRIPE_MAX_ITEMS; all other
         * types get a StripeHeader even when showHeader is false. Each call creates new style,
         * button, title and header objects from the builder's current state.
         */
        public Stripe build() {
            StripeHeader stripeHeader = null;
            if (StripeStyle.isSuperhero(stripeType)) {
                // Overwrites the builder's own maxItems, so a later build() from the same builder
                // is also capped at 9.
                maxItems = SUPERHERO_STRIPE_MAX_ITEMS;
            } else {
                stripeHeader = new StripeHeader(showHeader, headerTitles, headerSvgId);
            }
            return new Stripe(id, category, contentType, maxItems,
                    new StripeStyle(stripeType, metadataVisibility, progressBarVisibility, stripeItemStyle,
                            posterScaling, contentTitleVisibility, wrap, autoAdvance, rotationFrequency,
                            imageTagsMandatory, imageTagsOptional, showExpandedMetaDataFlag, onClick),
                    new StripeButton(buttonVisibility, buttonTitles, navigationTarget, targetObjectId),
                    new StripeTitle(showStripeTitle, titles),
                    stripeHeader);
        }
    }

    /**
     * The content type of a stripe, as given in the configuration.
     */
    public enum ContentType {
        /**
         * Constants with an argument are matched by that text. Constants without one are matched
         * by their enum name, such as "PPV" or "VOD".
         */
        APPLICATION("Application"),
        ADVERTISEMENT("advertisement"),
        APPS_MENU,
        CHANNELS("Channels"),
        CONTINUE_WATCHING("Continue Watching"),
        CUSTOM_APP,
        DIVIDER("Divider"),
        DOWNLOADS,
        EPG,
        FAVORITES("Favorites"),
        FULLSCREEN("Fullscreen"),
        LIVE_TV("LiveTV"),
        MIXED("Mixed"),
        PARENTAL("Parental"),
        PPV,
        PURCHASE_PAGE("Purchase"),
        RECORDINGS("Recordings"),
        SEARCH("Search"),
        SETTINGS("Settings"),
        TOP10("Top 10"),
        UNKNOWN,
        VOD;

        /**
         * The raw configuration text that getContentType compares against.
         */
        String type;

        ContentType() {
            this.type = name();
        }

        ContentType(String type) {
            this.type = type;
        }

        /**
         * Linear, case-sensitive match: "top 10" or a null value yields UNKNOWN, never an
         * exception.
         */
        static ContentType getContentType(String rawContentType) {
            for(ContentType contentType: values()) {
                if (contentType.type.equals(rawContentType)) {
                    return contentType;
                }
            }
            return UNKNOWN;
        }

        /**
         * All five session values are read up front, so the session and its session data must be
         * available even for types that don't need them. Types not listed here, such as
         * APPLICATION, ADVERTISEMENT, DIVIDER or SETTINGS, are always supported, while UNKNOWN
         * never is.
         */
        boolean isSupported(ItvSession session) {
            boolean isEpgSupported = session.getEpg() != null;
            boolean isVodStorefront = session.getVodStorefrontManager() != null;
            boolean isMobileDevice = session.isMobileDevice();
            boolean isPPVSupported = session.getSessionData().isPpvEnabled();
            boolean isTop10Supported = session.getSessionData().hasTop10();
            switch (this) {
                case VOD:
                case CONTINUE_WATCHING:
                    return isVodStorefront;
                case FAVORITES:
                case MIXED:
                case SEARCH:
                    return !isMobileDevice;
                case EPG:
                case LIVE_TV:
                case CHANNELS:
                    return isEpgSupported;
                case RECORDINGS:
                    // Recording stripes depend only on the recordings service being present.
                    return session.getRecordings_v3() != null;
                case TOP10:
                    return isTop10Supported;
                case PPV:
                    return isPPVSupported;
                case PURCHASE_PAGE:
                    return !isMobileDevice;
                case DOWNLOADS:
                    return session.isOfflineModeSupported();
                case UNKNOWN:
                    return false;
                default:
                    return true;
            }
        }
    }
}
