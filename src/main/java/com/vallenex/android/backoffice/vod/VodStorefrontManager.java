package com.vallenex.android.backoffice.vod;

import com.vallenex.android.ItvParentObject;
import com.vallenex.android.ItvPresetObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.PagerPromise;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.backoffice.configurables.StripeStyle;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.TvChannelUnit;
import com.vallenex.android.utils.ItvLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The VOD storefront: the VOD filters the back office offers (api/content/vod/filter) and the
 * list objects behind the storefront stripes (category lists, filter queries, favourites,
 * continue watching...).
 */
public class VodStorefrontManager {
    private static final String TAG = "VodStorefrontManager";

    private static final String FILTER_GROUPS_TAG = "filterGroups";

    private final ItvSession session;
    private final ItvEdgeManager edge;
    private volatile List<VodFilterGroup> filterGroups = Collections.emptyList();

    public VodStorefrontManager(ItvSession session, ItvEdgeManager edge) {
        this.session = session;
        this.edge = edge;
    }

    /**
     * Fetches the filter groups; blocks, so it runs off the main thread. Groups that fail to
     * parse are left out.
     */
    public void load() throws Exception {
        JSONObject json = edge.getVodFilters();
        List<VodFilterGroup> groups = new ArrayList<>();
        JSONArray array = json.optJSONArray(FILTER_GROUPS_TAG);
        for (int i = 0; array != null && i < array.length(); i++) {
            try {
                groups.add(VodFilterGroup.parse(array.getJSONObject(i)));
            } catch (JSONException e) {
                ItvLog.w(TAG, "Ignore filter group " + array.opt(i), e);
            }
        }
        filterGroups = Collections.unmodifiableList(groups);
        ItvLog.d(TAG, "Loaded %d filter groups", groups.size());
    }

    public List<VodFilterGroup> getFilterGroups() {
        return filterGroups;
    }

    /**
     * @return the filter with that id, or null.
     */
    public VodFilterItem findFilter(String id) {
        for (VodFilterGroup group : filterGroups) {
            for (VodFilterItem item : group.getFilters()) {
                if (item.getId().equals(id)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * @return the first filter with that name (case-insensitive), or null.
     */
    public VodFilterItem findFilterByName(String name) {
        for (VodFilterGroup group : filterGroups) {
            for (VodFilterItem item : group.getFilters()) {
                if (item.getName().equalsIgnoreCase(name)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Lists that show viewing progress (continue watching) get the progress bar.
     */
    public static int getProgressBarState(ItvParentObject parent) {
        return VodStorefrontParentCategory.isContinueWatching(parent)
                ? StripeStyle.PROGRESS_BAR_SHOWN : StripeStyle.PROGRESS_BAR_HIDDEN;
    }

    public static boolean isFavoriteStripe(ItvParentObject parent) {
        return parent instanceof VodStorefrontParentCategory
                && ((VodStorefrontParentCategory) parent).getStripeType() == StripeType.FAVORITES;
    }

    public static boolean isSmartHighlightLiveStripe(Stripe stripe) {
        return stripe != null && stripe.category instanceof VodStorefrontParentCategory
                && ((VodStorefrontParentCategory) stripe.category).getStripeType() == StripeType.FIXED_LIVE_TV_SMARTHIGHLIGHTS;
    }

    /**
     * The kind of list behind a storefront stripe.
     */
    public enum StripeType {
        AD_BANNER,
        ALL_FILTERS,
        BOOKMARK,
        CATCHUP_TV,
        CHANNELS,
        FAVORITES,
        FILTER,
        FIXED_LIVE_TV,
        FIXED_LIVE_TV_SMARTHIGHLIGHTS,
        FIXED_VOD,
        MINERVA_POPULAR_CATCHUP,
        PPV,
        RECOMMENDATIONS,
        TRAILER
    }

    /**
     * A storefront list object: an {@link ItvPresetObject} (its card opens the whole list) that knows its {@link StripeType}.
     * With no title of its own it takes the string resource it was given (-1 for none).
     */
    public static class VodStorefrontParentCategory extends ItvPresetObject {
        private final StripeType stripeType;

        VodStorefrontParentCategory(String title, int titleResId, StripeType stripeType) {
            this.stripeType = stripeType;
            if ((title == null || title.isEmpty()) && titleResId != -1 && ItvSession.getInstance() != null) {
                title = ItvSession.getInstance().getContext().getString(titleResId);
            }
            setTitle(title == null ? "" : title);
        }

        public StripeType getStripeType() {
            return stripeType;
        }

        public static boolean isContinueWatching(ItvParentObject parent) {
            return parent instanceof VodStorefrontParentCategory
                    && ((VodStorefrontParentCategory) parent).stripeType == StripeType.BOOKMARK;
        }
    }

    /**
     * A list read page by page from a content list uri of the edge (e.g.
     * "api/content/list/new_movies").
     */
    public static class VodStorefrontCategoryStripe extends VodStorefrontParentCategory {

        public VodStorefrontCategoryStripe(String uri, int titleResId, StripeType stripeType) {
            super(null, titleResId, stripeType);
            setUri(uri);
            setChildren(uri);
        }

        @Override
        protected PagerPromise.PageFactory<List<CommonInfo>> makePagerFactory() {
            return new PagerPromise.CategoryPageFactory(ItvSession.getInstance(), this) {
                @Override
                public Object getState(long pageIndex) {
                    // the watch list is read again after a change of it
                    return getStripeType() != StripeType.FAVORITES ? super.getState(pageIndex)
                            : super.getState(pageIndex) + "/" + session.getEdgeManager().getFavoritesVersion();
                }

                @Override
                public List<CommonInfo> getPage(int offset, int limit, List<CommonInfo> result) throws Exception {
                    List<CommonInfo> page = super.getPage(offset, limit, result);
                    int serverSize = page.size();
                    // emergency alert channels stay out of the lists, as out of the default lineup
                    page.removeIf(TvChannelUnit.ChannelType::isEasChannel);
                    return shortened(page, serverSize);
                }

                @Override
                public int size(List<CommonInfo> page) {
                    return serverSize(page, super.size(page));
                }
            };
        }
    }

    /**
     * A list of the VOD assets matching filters, given as comma-separated filter ids. An empty id
     * stands for "all filters" (every asset).
     */
    public static class VodStorefrontFilterStripe extends VodStorefrontParentCategory {
        private final String filterIds;
        private final int showAllTextId;

        public VodStorefrontFilterStripe(String filterIds, int showAllTextId, String filterName, StripeType stripeType) {
            super(filterName, showAllTextId, stripeType);
            this.filterIds = filterIds;
            this.showAllTextId = showAllTextId;
            setUri(filterIds);
            setChildren(filterIds);
        }

        /**
         * "a,b" gives [a, b]; "" gives [""] (the all-filters marker).
         */
        public static List<String> getFilterIds(String filterIds) {
            return Arrays.asList((filterIds == null ? "" : filterIds).split(",", -1));
        }

        /**
         * The known filters among this stripe's ids; unknown and empty ids are left out.
         */
        public List<VodFilterItem> getFilters() {
            List<VodFilterItem> filters = new ArrayList<>();
            VodStorefrontManager manager = ItvSession.getInstance().getVodStorefrontManager();
            if (manager == null) {
                return filters;
            }
            for (String id : getFilterIds(filterIds)) {
                if (!id.isEmpty()) {
                    VodFilterItem item = manager.findFilter(id);
                    if (item != null) {
                        filters.add(item);
                    }
                }
            }
            return filters;
        }

        @Override
        protected PagerPromise.PageFactory<List<CommonInfo>> makePagerFactory() {
            return new PagerPromise.BasePageFactory<List<CommonInfo>>(ItvSession.getInstance(), this) {
                @Override
                public List<CommonInfo> getPage(int offset, int limit, List<CommonInfo> result) throws Exception {
                    return session.getEdgeManager().getVodFilterResult(getFilters(), offset,
                            getFilterRestricted(), limit, parentObject, false).getFilteredVodList();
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
    }
}
