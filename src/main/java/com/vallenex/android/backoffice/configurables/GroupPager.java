package com.vallenex.android.backoffice.configurables;

import com.vallenex.android.ItvSession;
import com.vallenex.android.PagerPromise;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages over the stripes of a storefront page, so that only the stripes near what the user sees
 * load their content. The list given is read live: a page shows the stripes it holds when the page
 * is loaded.
 */
public class GroupPager implements PagerPromise.PageFactory<List<Stripe>> {
    private static final String TAG = "GroupPager";

    /**
     * How many stripes a page holds.
     */
    static final int STRIPES_PER_PAGE = 6;

    private final List<Stripe> stripes;

    private GroupPager(List<Stripe> stripes) {
        this.stripes = stripes;
    }

    /**
     * A pager of the given stripes, STRIPES_PER_PAGE at a time.
     */
    public static PagerPromise<List<Stripe>> makePromise(List<Stripe> stripes) {
        PagerPromise<List<Stripe>> promise = new PagerPromise<>(ItvSession.getInstance(), new GroupPager(stripes));
        promise.setPageSize(STRIPES_PER_PAGE);
        return promise;
    }

    @Override
    public Object getState(long pageIndex) {
        synchronized (stripes) {
            return new ArrayList<>(stripes);
        }
    }

    @Override
    public List<Stripe> getPage(int offset, int pageSize, List<Stripe> result) {
        synchronized (stripes) {
            int from = Math.min(offset, stripes.size());
            int to = Math.min(offset + pageSize, stripes.size());
            return new ArrayList<>(stripes.subList(from, to));
        }
    }

    @Override
    public int size(List<Stripe> page) {
        return page.size();
    }

    @Override
    public List<Stripe> accumulate(List<Stripe> accResult, List<Stripe> newResult) {
        return PagerPromise.append(accResult, newResult);
    }
}
