package com.vallenex.android;

import com.vallenex.android.backoffice.Cacheable;
import com.vallenex.android.backoffice.vod.VodFilterItem;
import com.vallenex.android.backoffice.vod.VodFilterResult;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Pipeline;
import com.vallenex.android.utils.async.Promise;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * A {@link Promise} of a list that is loaded page by page. The first request loads the first
 * page; each later page is loaded when the user comes near the end of what is loaded ({@link
 * #itemHit}), and the promise is resolved again with all pages so far (recurring subscribers get
 * every step). Where the pages come from, how big a page is and how pages add up is the business
 * of a {@link PageFactory}.
 * <p>
 * Pages are loaded on the session's network pipeline. A page shorter than the page size ends the
 * list. {@link #refresh} starts over from the first page; {@link #checkRefresh()} does so only when
 * the factory's state (e.g. the parental lock or the applied filters) changed or the result is
 * older than {@link Cacheable#DEFAULT} allows.
 *
 * @param <T> the accumulated result (usually a list)
 */
public class PagerPromise<T> extends Promise<T> {
    private static final String TAG = "PagerPromise";

    public static final int DEFAULT_PAGE_SIZE = 20;

    /**
     * A new page is asked for when an item this close to the end of the loaded ones is hit.
     */
    private static final int PREFETCH_DISTANCE = 5;

    private final ItvSession session;
    private final PageFactory<T> factory;

    private int pageSize = DEFAULT_PAGE_SIZE;
    /** The accumulated pages; null before the first page. */
    private T accumulated;
    /** How many items the loaded pages hold at the server (the next page's offset). */
    private int loadedItems;
    /** How many pages are loaded. */
    private int loadedPages;
    /** The page asked for last (0 for the first). */
    private int requestedPageNumber;
    private boolean loading;
    private boolean exhausted;
    /** Bumped by every restart and cancel, so a page of an earlier round is dropped. */
    private int generation;
    private Object state;
    private long loadedAt;

    public PagerPromise(ItvSession session, PageFactory<T> factory) {
        super(null);
        this.session = session;
        this.factory = factory;
    }

    public synchronized void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public synchronized int getPageSize() {
        return pageSize;
    }

    /**
     * The number of the page asked for last; 0 means the result is (or will be) a first page.
     */
    public synchronized int getRequestedPageNumber() {
        return requestedPageNumber;
    }

    /**
     * The first request loads the first page (and a request after {@link #forgetResult} starts
     * over the same way).
     */
    @Override
    protected void doRequest(Pipeline.Priority priority) {
        restart(priority);
    }

    /**
     * Reports that the item at that index is shown or focused: when it is near the end of the
     * loaded items and the list has more, the next page is loaded.
     */
    public void itemHit(int index) {
        synchronized (this) {
            if (index < 0 || loading || exhausted || accumulated == null
                    || index < factory.size(accumulated) - Math.min(PREFETCH_DISTANCE, Math.max(1, pageSize / 2))) {
                return;
            }
        }
        loadNext(Pipeline.Priority.MEDIUM);
    }

    /**
     * Same as {@link #itemHit(int)} with the index of that item in the loaded list.
     */
    public void itemHit(Object item) {
        int index;
        synchronized (this) {
            index = accumulated instanceof List ? ((List<?>) accumulated).indexOf(item) : -1;
        }
        itemHit(index);
    }

    /**
     * Loads the list again from its first page; the current result stays until the new one
     * arrives.
     */
    public void refresh(Pipeline.Priority priority) {
        restart(priority);
    }

    /**
     * Refreshes when the factory's state differs from the one the pages were loaded with, or the
     * pages are older than {@link Cacheable#DEFAULT} allows. Does nothing before the first load.
     */
    public void checkRefresh() {
        boolean refresh;
        synchronized (this) {
            if (accumulated == null && !loading) {
                return;
            }
            Object current = factory.getState(0);
            refresh = !equal(current, state) || Cacheable.DEFAULT.isExpired(loadedAt);
        }
        if (refresh) {
            ItvLog.d(TAG, "State changed, refresh %s", this);
            refresh(Pipeline.Priority.CRITICAL);
        }
    }

    @Override
    public void cancel() {
        synchronized (this) {
            generation++;
            loading = false;
        }
        super.cancel();
    }

    @Override
    public void forgetResult(Amnesia amnesia) {
        super.forgetResult(amnesia);
        if (amnesia == Amnesia.FULL) {
            synchronized (this) {
                generation++;
                loading = false;
                accumulated = null;
                loadedItems = 0;
                loadedPages = 0;
                requestedPageNumber = 0;
                exhausted = false;
            }
        }
    }

    private void restart(Pipeline.Priority priority) {
        int round;
        synchronized (this) {
            round = ++generation;
            loading = true;
            exhausted = false;
            requestedPageNumber = 0;
            state = factory.getState(0);
        }
        submit(round, 0, null, priority);
    }

    private void loadNext(Pipeline.Priority priority) {
        int round;
        int offset;
        T acc;
        synchronized (this) {
            if (loading || exhausted) {
                return;
            }
            loading = true;
            round = generation;
            offset = loadedItems;
            acc = accumulated;
            requestedPageNumber = loadedPages;
        }
        submit(round, offset, acc, priority);
    }

    private void submit(final int round, final int offset, final T acc, Pipeline.Priority priority) {
        session.getBus().network.submit(new Pipeline.Task(new Callable<Void>() {
            @Override
            public Void call() {
                load(round, offset, acc);
                return null;
            }
        }, priority));
    }

    private void load(int round, int offset, T acc) {
        int size;
        synchronized (this) {
            if (round != generation) {
                return;
            }
            size = pageSize;
        }
        T page;
        try {
            page = factory.getPage(offset, size, acc);
        } catch (Exception e) {
            synchronized (this) {
                if (round != generation) {
                    return;
                }
                loading = false;
                if (offset == 0) {
                    accumulated = null;
                }
            }
            ItvLog.d(TAG, "Can't load page at " + offset + " of " + this, e);
            if (offset == 0) {
                resolve(Promise.<T>forError(e));
            }
            return;
        }
        T result;
        synchronized (this) {
            if (round != generation) {
                return;
            }
            int pageItems = page == null ? 0 : factory.size(page);
            result = offset == 0 ? page : factory.accumulate(acc, page);
            accumulated = result;
            if (offset == 0) {
                loadedItems = pageItems;
                loadedPages = 1;
                loadedAt = System.currentTimeMillis();
            } else {
                loadedItems += pageItems;
                loadedPages++;
            }
            exhausted = pageItems < size;
            loading = false;
        }
        resolve(Promise.forValue(result));
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The list page of a category read from its children uri, whatever pager the category uses
     * itself.
     */
    public static List<CommonInfo> getPage(ItvSession session, ItvParentObject parent, boolean filterRestricted, int offset, int limit) throws Exception {
        return session.getEdgeManager().getCategoryPage(parent.getChildren(), offset, limit, filterRestricted);
    }

    /**
     * A new list of the items of acc (none when null) followed by those of page.
     */
    public static <E> List<E> append(List<E> acc, List<E> page) {
        List<E> all = new ArrayList<>(acc == null ? Collections.<E>emptyList() : acc);
        if (page != null) {
            all.addAll(page);
        }
        return all;
    }

    @Override
    public String toString() {
        return "PagerPromise[" + factory.getClass().getSimpleName() + "]";
    }

    /**
     * Where the pages of a {@link PagerPromise} come from.
     */
    public interface PageFactory<T> {
        /**
         * What the content of that page depends on; the pager refreshes when it changes.
         */
        Object getState(long pageIndex);

        /**
         * Loads the page of at most pageSize items starting at item offset; result is what the
         * pages before it added up to (null for the first page). Runs off the main thread.
         */
        T getPage(int offset, int pageSize, T result) throws Exception;

        /**
         * The number of items in a page.
         */
        int size(T result);

        /**
         * Adds a new page to the earlier ones.
         */
        T accumulate(T accResult, T newResult);
    }

    /**
     * A factory for the children of a category; its state is the parental lock (restricted items
     * are left out while it is on).
     */
    public abstract static class BasePageFactory<T> implements PageFactory<T> {
        protected final ItvSession session;
        protected final ItvParentObject parentObject;
        /** The number of server items behind each page handed out shortened and not yet counted. */
        private final Map<T, Integer> serverSizes = Collections.synchronizedMap(new IdentityHashMap<T, Integer>());

        public BasePageFactory(ItvSession session, ItvParentObject parentObject) {
            this.session = session;
            this.parentObject = parentObject;
        }

        @Override
        public Object getState(long pageIndex) {
            return getFilterRestricted();
        }

        /**
         * True while restricted content is to be left out (parental lock on).
         */
        public boolean getFilterRestricted() {
            return session.getParental().isLocked();
        }

        /**
         * Hands out a page that shows fewer items than the server gave: {@link #serverSize} counts
         * the server's items for it, once, so the list goes on at the right offset.
         */
        protected T shortened(T page, int serverSize) {
            serverSizes.put(page, serverSize);
            return page;
        }

        /** The server items behind a page handed out {@link #shortened}, else the items it shows. */
        protected int serverSize(T page, int shown) {
            Integer serverSize = serverSizes.remove(page);
            return serverSize != null ? serverSize : shown;
        }
    }

    /**
     * The children of a category read from the list at its children uri, page after page.
     */
    public static class CategoryPageFactory extends BasePageFactory<List<CommonInfo>> {

        public CategoryPageFactory(ItvSession session, ItvParentObject parentObject) {
            super(session, parentObject);
        }

        @Override
        public List<CommonInfo> getPage(int offset, int limit, List<CommonInfo> result) throws Exception {
            return PagerPromise.getPage(session, parentObject, getFilterRestricted(), offset, limit);
        }

        @Override
        public int size(List<CommonInfo> page) {
            return page.size();
        }

        @Override
        public List<CommonInfo> accumulate(List<CommonInfo> acc, List<CommonInfo> page) {
            return append(acc, page);
        }
    }

    /**
     * The children of a category, for a grid of posters: the category's own pages wrapped in a
     * {@link VodFilterResult} without filters.
     */
    public static class CategoryGOPPageFactory extends BasePageFactory<VodFilterResult> {
        private final PageFactory<List<CommonInfo>> categoryFactory;

        public CategoryGOPPageFactory(ItvSession session, ItvParentObject parentObject) {
            super(session, parentObject);
            this.categoryFactory = parentObject.makePagerFactory();
        }

        @Override
        public Object getState(long pageIndex) {
            return categoryFactory.getState(pageIndex);
        }

        @Override
        public VodFilterResult getPage(int offset, int limit, VodFilterResult result) throws Exception {
            List<CommonInfo> page = categoryFactory.getPage(offset, limit, result == null ? null : result.getFilteredVodList());
            return shortened(new VodFilterResult(filter(page), Collections.<VodFilterItem>emptyList(), -1), categoryFactory.size(page));
        }

        /**
         * The items of a page the grid shows; all of them here.
         */
        protected List<CommonInfo> filter(List<CommonInfo> page) {
            return page;
        }

        @Override
        public int size(VodFilterResult page) {
            return serverSize(page, page.getFilteredVodList().size());
        }

        @Override
        public VodFilterResult accumulate(VodFilterResult acc, VodFilterResult page) {
            return new VodFilterResult(categoryFactory.accumulate(acc == null ? null : acc.getFilteredVodList(),
                    page.getFilteredVodList()), page.getActiveVodFilters(), page.getTotalCount());
        }
    }

    /**
     * The external apps of the apps root, for a grid: only the apps that match the region, the
     * device type and the subscribed services.
     */
    public static class AppItemGOPPageFactory extends CategoryGOPPageFactory {

        public AppItemGOPPageFactory(ItvSession session, ItvParentObject parentObject) {
            super(session, parentObject);
        }

        @Override
        protected List<CommonInfo> filter(List<CommonInfo> page) {
            List<CommonInfo> apps = new ArrayList<>();
            for (CommonInfo info : page) {
                if (info instanceof AppLibraryItem) {
                    AppLibraryItem app = (AppLibraryItem) info;
                    if (AppLibraryItem.hasRegionMatch(app) && AppLibraryItem.hasDeviceTypeMatch(app)
                            && AppLibraryItem.hasServiceMatch(app)) {
                        apps.add(app);
                    }
                }
            }
            return apps;
        }
    }

    /**
     * The VOD assets matching a live list of filters (the list the user edits); its state is the
     * parental lock and the filters, so {@link #checkRefresh()} reloads after a change.
     */
    public static class VodFilterPageFactory extends BasePageFactory<VodFilterResult> {
        private final List<VodFilterItem> filters;

        public VodFilterPageFactory(ItvSession session, ItvParentObject parentObject, List<VodFilterItem> filters) {
            super(session, parentObject);
            this.filters = filters;
        }

        @Override
        public Object getState(long pageIndex) {
            return Arrays.asList(getFilterRestricted(), new ArrayList<>(filters));
        }

        @Override
        public VodFilterResult getPage(int offset, int limit, VodFilterResult result) throws Exception {
            VodFilterResult page = session.getEdgeManager().getVodFilterResult(new ArrayList<>(filters), offset,
                    getFilterRestricted(), limit, parentObject, false);
            return new VodFilterResult(page.getFilteredVodList(), filters, page.getTotalCount());
        }

        @Override
        public int size(VodFilterResult page) {
            return page.getFilteredVodList().size();
        }

        @Override
        public VodFilterResult accumulate(VodFilterResult acc, VodFilterResult page) {
            return new VodFilterResult(append(acc == null ? null : acc.getFilteredVodList(), page.getFilteredVodList()),
                    page.getActiveVodFilters(), page.getTotalCount());
        }
    }
}
