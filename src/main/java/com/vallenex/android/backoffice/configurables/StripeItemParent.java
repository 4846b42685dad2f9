package com.vallenex.android.backoffice.configurables;

import androidx.collection.ArrayMap;

import com.vallenex.android.ItvPageAd;
import com.vallenex.android.ItvParentObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.PagerPromise;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.utils.Functions;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.android.utils.async.SyncAdapter;

import java.util.Collections;
import java.util.List;

/**
 * StripeItemParent is an {@link ItvParentObject} whose children are the {@link StripeItem}s
 * with a resolvable target.
 */
public class StripeItemParent extends ItvParentObject {
    private static final String TAG = "StripeItemParent";
    private final ArrayMap<String, String> titles;
    private final List<StripeItem> items;
    /**
     * Captured once at construction. A later change to the session setting applies only to a newly
     * built parent.
     */
    private final boolean showAdultContent;

    StripeItemParent(ArrayMap<String, String> titles, List<StripeItem> items, ItvSession session) {
        this.titles = titles;
        this.items = items;
        this.showAdultContent = session.isAdultChannelsAllowed();
    }

    @Override
    protected PagerPromise.PageFactory<List<CommonInfo>> makePagerFactory() {
        return new PagerPromise.BasePageFactory<List<CommonInfo>>(ItvSession.getInstance(), this) {
            @Override
            public List<CommonInfo> getPage(int page, int ignored, List<CommonInfo> ignore) throws Exception {
                // All items are returned as a single page. Any page number above 1 yields an empty
                // list, which ends paging.
                if (page > 1) {
                    return Collections.emptyList(); // no endless loops.
                }
                // Filter out any stripe items whose target can't be resolved.
                return Functions.filter(stripeItem -> {
                    try {
                        // Targets are resolved one item at a time, in list order.
                        Object target = SyncAdapter.valueForPromise(stripeItem.promiseTarget());
                        if (target instanceof ItvPageAd) {
                            // A page ad is replaced by its own resolved target, so it is kept only
                            // when that inner target is non-null, and a stripe behind it is checked
                            // as one the item points at.
                            target = SyncAdapter.valueForPromise(((ItvPageAd) target).promiseTarget());
                        }
                        if (target instanceof Stripe) {
                            // Adult stripes are kept only when adult content is allowed and not restricted.
                            return (!getFilterRestricted() && showAdultContent) || !((Stripe) target).isAdult();
                        }
                        // Any failure from calling SyncAdapter.valueForPromise(stripeItem.promiseTarget())
                        // or from the resolved "target" value being null should mean the item is
                        // removed from this StripeItemParent;
                        return null != target;
                    } catch (Exception e) {
                        // Any failure for the item! Throw away item!
                        ItvLog.d(TAG, "Throw away StripeItem with failed target: " + stripeItem.getTitle(), e);
                        return false;
                    }
                }, items);
            }

            @Override
            public int size(List<CommonInfo> page) {
                return page.size();
            }

            @Override
            public List<CommonInfo> accumulate(List<CommonInfo> prev, List<CommonInfo> next) {
                // Ignore prev as there is only one page.
                return next;
            }
        };
    }

    @Override
    public String getTitle() {
        return UIUtils.getStringForCurrentLocale(titles);
    }

    @Override
    public void invalidateChildren() {
        super.invalidateChildren();
        // Drop the target promises for child stripeItems.
        for (StripeItem stripeItem : items) {
            // FULL also clears successful values, so the next page load resolves every target
            // again. promiseTarget() alone clears only failures.
            stripeItem.promiseTarget().forgetResult(Promise.Amnesia.FULL);
        }
    }

    /**
     * StripeItemParents are never shown in recommendations.
     */
    @Override
    public boolean showContentInRecommendations() {
        return false;
    }
}
