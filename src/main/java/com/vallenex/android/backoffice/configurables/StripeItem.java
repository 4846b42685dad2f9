/*
 * Parses one stripe item from configuration JSON into a StripeItem whose target is built lazily
 * behind a Promise. parse reads the titles, id, target kind and one image id into a Builder, then
 * picks a target promise per kind. For application, page and stripe, the lookup waits until the
 * promise runs; for epg and campaign, the value is built at once. Items the session cannot show
 * (no EPG, no page-ad support) come back as null instead of an exception. Callers reach the target
 * through promiseTarget, which returns the same shared promise each time.
 */
package com.vallenex.android.backoffice.configurables;

import androidx.collection.ArrayMap;

import com.vallenex.android.AppLibraryItem;
import com.vallenex.android.ItvCommonObject;
import com.vallenex.android.ItvPageAd;
import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.Promise;

import java.util.Collections;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link StripeItem} contains the instructions needed to build a Stripe Target object.
 *
 * <pre>
 * id
 * titles
 * stripeItemTarget
 * posterImageStyleConfigurations
 * </pre>
 * The target itself is resolved lazily through {@link #promiseTarget()}.
 */
public class StripeItem extends ItvCommonObject {
    private static final String TAG = "StripeItem";
    public final String id;
    /**
     * Keyed by locale and read by getTitle through UIUtils.getStringForCurrentLocale.
     */
    public final ArrayMap<String, String> titles;
    /**
     * Chosen in parse from the stripe type and item style, and used only by getImageUrl.
     */
    protected final String imageId;
    /**
     * One instance per item, so every caller of promiseTarget shares its cached result.
     */
    private final Promise<Object> targetPromise;
    protected final StripeItemTarget stripeItemTarget;

    public StripeItem(String id, Promise<Object> targetPromise,
                      String imageId, ArrayMap<String, String> titles, StripeItemTarget stripeItemTarget
    ) {
        super(ItvObjectType.CATEGORY);
        // The id serves as both the stored uri and the value getUri returns.
        setUri(id);
        this.id = id;
        this.imageId = imageId;
        this.targetPromise = targetPromise;
        this.titles = titles;
        this.stripeItemTarget = stripeItemTarget;
    }

    /**
     * Get Image Url with the specified size.
     */
    public String getImageUrl(int width, int height) {
        // Only the requested size, the session's images base URL and imageId vary; every other
        // argument is zero, null or an empty list.
        return ItvEdgeManager.makeNewImageResizerUrl(width, height,
                0, 0, ItvSession.getInstance().getEdgeManager().getImagesUrl(), null,
                imageId, Collections.emptyList(), Collections.emptyList(), null);
    }

    /**
     * Forgets any failed result so that it can be retried, then returns the target promise.
     */
    public Promise<Object> promiseTarget() {
        // FAILURES_ONLY keeps a successful result cached but lets a failed lookup (for example a
        // missing app) run again on the next call. StripeItemParent.invalidateChildren uses FULL
        // to drop successes too.
        targetPromise.forgetResult(Promise.Amnesia.FAILURES_ONLY);
        return targetPromise;
    }

    @Override
    public String getTitle() {
        return UIUtils.getStringForCurrentLocale(titles);
    }

    @Override
    public String getUri() {
        return id;
    }

    /**
     * Requires "titles", "id", "stripeItemTarget" and a non-empty "posterImageStyleConfigurations"
     * array, else JSONException. An unrecognised target string makes valueOf throw
     * IllegalArgumentException. Returns null when the target is unsupported by the session.
     */
    public static StripeItem parse(ItvSession session, JSONObject itemJson, int stripeType,
                                    @StripeStyle.ItemStyle int itemStyle
    ) throws JSONException {
        StripeItem.Builder stripeItemBuilder = new StripeItem.Builder();
        ArrayMap<String, String> stripeItemTitles = ConfigurationManager.getStringsForLocales(itemJson.getJSONArray("titles"));
        stripeItemBuilder.setTitles(stripeItemTitles);
        stripeItemBuilder.setId(itemJson.getString("id"));
        // valueOf matches the lowercase enum constant names exactly, so "page" works but "Page"
        // throws.
        StripeItemTarget stripeItemTarget = StripeItemTarget.valueOf(itemJson.getString("stripeItemTarget"));
        stripeItemBuilder.setStripeItemTarget(stripeItemTarget);
        // Only the first configuration is read. Superhero wins over item style: stripeType
        // SUPERHERO with itemStyle 1 (StripeStyle.HORIZONTAL) still reads "superHeroImageId"; a
        // regular stripe with itemStyle 1 reads "horizontalImageId"; any other style reads
        // "defaultPosterImageId".
        String defaultTargetImageId = itemJson.getJSONArray("posterImageStyleConfigurations").getJSONObject(0)
                .getString(StripeStyle.isSuperhero(stripeType) ? "superHeroImageId"
                                : 1 == itemStyle ? "horizontalImageId" : "defaultPosterImageId");
        stripeItemBuilder.setImageId(defaultTargetImageId);
        // Computed once for the log messages and the final exception text.
        String title = UIUtils.getStringForCurrentLocale(stripeItemTitles);
        Promise targetPromise = null;
        switch (stripeItemTarget) {
            case application: {
                String appId = itemJson.getJSONObject("app").getString("id");
                // The app is looked up when the promise runs, not at parse time, so it reflects
                // the session data at that moment. The promise resolves with the app or fails when
                // the app is missing.
                targetPromise = session.makePromise("Stripe Item for app: " + appId, () -> {
                    // Reads the singleton session when the promise runs, not the session argument
                    // given to parse.
                    AppLibraryItem app = ItvSession.getInstance().getSessionData().getAppById(appId);
                    if (null == app) {
                        return Promise.forError(new IllegalArgumentException(String.format(Locale.ROOT,
                                "Throw away StripeItem '%s' with missing 'application' target with id: %s",
                                title, appId)));
                    } else {
                        ItvLog.d(TAG, String.format(Locale.ROOT,
                                "Do not throw away StripeItem '%s' with 'application' target with id: %s",
                                title, appId));
                    }
                    return Promise.forValue(app);
                });
                break;
            }
            case epg: {
                // EPG availability is checked at parse time, so a missing EPG drops the item
                // before any promise exists.
                if (null == session.getEpg()) {
                    ItvLog.d(TAG, "Throw away StripeItem with missing 'epg' target: %s", title);
                    return null;
                } else {
                    // Built immediately, so this promise starts out already holding its value.
                    targetPromise = Promise.forValue(Stripe.navigateTo(
                            5, null, null));
                }
                break;
            }
            case campaign: {
                if (!Stripe.isPageAdSupported(session)) {
                    // Page ads are not supported by this session.
                    return null;
                }
                // The campaign object sits under the key "campaign", the enum constant's name.
                JSONObject campaignJson = itemJson.getJSONObject(stripeItemTarget.name());
                Stripe.checkEntitlement(session, campaignJson);

                // targetUri is optional here (optString), while targetType below is required.
                ItvPageAd pageAd = new ItvPageAd(campaignJson.optString("targetUri"), defaultTargetImageId);
                int type = StripeButton.getTargetType(campaignJson.getString("targetType"));
                String targetId = StripeButton.getTargetObjectId(campaignJson, type, session);
                pageAd.setStipe(Stripe.navigateTo(type, targetId, stripeItemTitles));

                targetPromise = Promise.forValue(pageAd);
                break;
            }
            case page: {
                String pageId = itemJson.getString("pageId");
                targetPromise = session.makePromise("Page StripeItem " +
                        UIUtils.getStringForCurrentLocale(stripeItemTitles), () -> {
                    // A missing page throws inside the lambda rather than returning
                    // Promise.forError as the application case does.
                    if (null == ItvSession.getInstance().getConfigurationsManager().getPage(pageId)) {
                        throw new IllegalArgumentException("Page not found: " + pageId);
                    } else {
                        return Promise.forValue(Stripe.navigateTo(3, pageId, stripeItemTitles));
                    }
                });
                break;
            }
            case stripe: {
                String stripeId = itemJson.getString("stripeId");
                // The stripe is fetched and parsed only when the promise runs, so parse does not
                // touch the network for it.
                targetPromise = session.makePromise("Stripe StripeItem " +
                        UIUtils.getStringForCurrentLocale(stripeItemTitles), () ->
                        Promise.forValue(Stripe.parseStripeExceptional(ItvSession.getInstance().getEdgeManager().getStripe(stripeId),
                                ItvSession.getInstance())));
                break;
            }
        }
        // Guards the case where no switch branch assigned a promise.
        if (null != targetPromise) {
            stripeItemBuilder.setTargetPromise(targetPromise);
            return stripeItemBuilder.build();
        } else {
            throw new JSONException("Unable to create target promise for " + title);
        }
    }

    /**
     * Collects the values of a {@link StripeItem} step by step.
     */
    public static class Builder {
        /**
         * All fields start null; build does no checks, so a caller must set every one as parse
         * does.
         */
        private Promise<Object> targetPromise;
        private String imageId;
        private StripeItem.StripeItemTarget stripeItemTarget;
        private String id;
        private ArrayMap<String, String> titles;

        public void setTargetPromise(Promise<Object> targetPromise) {
            this.targetPromise = targetPromise;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setImageId(String defaultImageId) {
            this.imageId = defaultImageId;
        }

        public void setStripeItemTarget(StripeItem.StripeItemTarget stripeItemTarget) {
            this.stripeItemTarget = stripeItemTarget;
        }

        public void setTitles(ArrayMap<String, String> titles) {
            this.titles = titles;
        }

        public StripeItem build() {
            return new StripeItem(id, targetPromise, imageId, titles, stripeItemTarget);
        }
    }

    /**
     * This enum tells us the nature of this item's target and is read directly from the JSON data
     * under the property name "stripeItemTarget".
     */
    enum StripeItemTarget {
        /**
         * Constant names must equal the JSON strings exactly, and parse also uses name() as a JSON
         * key for campaign.
         */
        application,
        campaign,
        epg,
        page,
        stripe
    }
}
