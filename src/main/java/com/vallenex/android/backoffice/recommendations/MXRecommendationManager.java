package com.vallenex.android.backoffice.recommendations;

import com.vallenex.android.ItvParentObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.configurables.ConfigurationManager;
import com.vallenex.android.backoffice.configurables.NavItem;
import com.vallenex.android.backoffice.configurables.NavigationPage;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.android.utils.async.SyncAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The launcher recommendations: the lists of the home page (continue watching, recommended,
 * featured...), each with the items of its first page. {@link #getAllSubCategories()} and the
 * result of {@link #promiseRecommendations(boolean)} are index-aligned.
 */
public class MXRecommendationManager {
    private static final String TAG = "MXRecommendationManager";

    private final ItvSession session;

    public MXRecommendationManager(ItvSession session) {
        this.session = session;
    }

    /**
     * The list objects of the home page's stripes, in page order; empty when there is no home
     * page.
     */
    public List<ItvParentObject> getAllSubCategories() {
        ConfigurationManager configuration = session.getConfigurationsManager();
        if (configuration == null) {
            return Collections.emptyList();
        }
        for (NavItem item : configuration.getNavigation()) {
            if (item.isHome) {
                NavigationPage page = item.getPage();
                if (page == null) {
                    break;
                }
                List<ItvParentObject> categories = new ArrayList<>();
                for (Stripe stripe : page.getStripes()) {
                    categories.add(stripe.category);
                }
                return categories;
            }
        }
        return Collections.emptyList();
    }

    /**
     * The first page of every category of {@link #getAllSubCategories()}, in the same order; a
     * category that fails gives an empty list. With reload, the categories load their items
     * again.
     */
    public Promise<List<List<CommonInfo>>> promiseRecommendations(final boolean reload) {
        return session.makePromise("Recommendations", () -> {
            List<List<CommonInfo>> lists = new ArrayList<>();
            for (ItvParentObject category : getAllSubCategories()) {
                if (reload) {
                    category.invalidateChildren();
                }
                try {
                    lists.add(new ArrayList<>(SyncAdapter.valueForPromise(category.getPagingPromise())));
                } catch (Exception e) {
                    ItvLog.d(TAG, "No recommendations from " + category.getTitle(), e);
                    lists.add(Collections.<CommonInfo>emptyList());
                }
            }
            return Promise.forValue(lists);
        });
    }
}
