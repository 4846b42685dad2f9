/*
 * Represents an ad banner as a storefront stripe whose pager yields a single page holding only the
 * ad itself, once the ad's target has been resolved. promiseTarget wraps resolveTarget in a
 * session promise. The button's target type decides whether the stripe is returned as it is,
 * checked against the configured pages, replaced by a stripe fetched from the edge, or replaced by
 * the first item of a one-item page fetch. getImageUrl builds an image resizer URL from the image
 * id.
 */
package com.vallenex.android;

import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.backoffice.vod.VodStorefrontManager;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.android.utils.async.SyncAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Ad banner stripe whose single page contains the ad itself.
 */
public class ItvPageAd extends VodStorefrontManager.VodStorefrontCategoryStripe {

    private static final String TAG = ItvPageAd.class.getSimpleName();
    private final String imageId;
    private Stripe stripe;

    public ItvPageAd(String name, String imageId) {
        super(name, -1, VodStorefrontManager.StripeType.AD_BANNER);
        this.imageId = imageId;
        // Starts with a stripe built from this ad and an empty string; setStipe can replace it
        // before the target is resolved.
        setStipe(new Stripe.Builder(this, "").build());
    }

    public void setStipe(Stripe stripe) {
        this.stripe = stripe;
    }

    @Override
    protected PagerPromise.PageFactory<List<CommonInfo>> makePagerFactory() {
        return new PagerPromise.PageFactory<List<CommonInfo>>() {
            @Override
            public Object getState(final long pageIndex) {
                // Every page index reports the same state.
                return Boolean.TRUE;
            }

            @Override
            public List<CommonInfo> getPage(int offset, int pageSize, List<CommonInfo> result) throws Exception {
                // Only offset 0 yields content and later offsets return an empty list, so paging
                // ends after the one ad.
                if (offset == 0) {
                    ArrayList<CommonInfo> page = new ArrayList<>();
                    // The target is resolved through SyncAdapter before the ad is added; the
                    // resolved value itself is discarded.
                    SyncAdapter.valueForPromise(ItvPageAd.this.promiseTarget());
                    page.add(ItvPageAd.this);
                    return page;
                }
                return Collections.emptyList();
            }

            @Override
            public int size(List<CommonInfo> result) {
                return result.size();
            }

            @Override
            public List<CommonInfo> accumulate(List<CommonInfo> accResult, List<CommonInfo> newResult) {
                // Each new page replaces the accumulated result instead of being appended to it.
                return newResult;
            }
        };
    }

    public String getImageUrl(int width, int height) {
        final ItvEdgeManager edgeManager = ItvSession.getInstance().getEdgeManager();
        return ItvEdgeManager.makeNewImageResizerUrl(width, height, 0, 0,
                edgeManager.getImagesUrl(), null, imageId, Collections.emptyList(),
                Collections.emptyList(), "png");
    }

    public Promise<Object> promiseTarget() {

        final ItvSession session = ItvSession.getInstance();

        return session.makePromise("PageAd '" + getTitle() + "'", () -> Promise.forValue(resolveTarget(session))
        );
    }

    private Object resolveTarget(final ItvSession session) throws Exception {
        // Types -1, 1, 2, 5 and 6 return the stripe; 3 returns it only if the configured page
        // exists and throws otherwise; 4 fetches and parses another stripe; any other value
        // returns the first item of a one-item page of this stripe.
        switch (stripe.button.targetType) {
            case -1:
                return stripe;
            case 1:
            case 2:
            case 5:
            case 6:
                return stripe;
            case 3:
                if (session.getConfigurationsManager().getPage(stripe.button.targetObjectId) == null) throw new Exception("Throw away Page Ad with missing target page: " + stripe.getTitle());
                return stripe;
            case 4:
                return Stripe.parseStripeExceptional(
                        session.getEdgeManager().getStripe(stripe.button.targetObjectId),
                        session);
            default:
                // Fetches offset 0 with a page size of 1, honouring the parental lock state, and
                // takes index 0.
                return PagerPromise.getPage(session, this, session.getParental().isLocked(), 0, 1).get(0);
        }
    }

    @Override
    public String getUri() {
        // The URI is whatever getChildren returns.
        return getChildren();
    }

    @Override
    public boolean hasOwnImage() {
        return true;
    }

    @Override
    public boolean showContentInRecommendations() {
        return false;
    }
}
