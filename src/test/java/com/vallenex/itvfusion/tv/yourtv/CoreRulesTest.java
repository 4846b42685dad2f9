/*
 * Exercises the core library under Robolectric: promise chains on a Pipeline, cancellation and
 * dropped callbacks, PagerPromise paging, and parsing back office JSON into customer and content
 * objects. UI callbacks arrive through the main looper, which Robolectric runs only when idled.
 * Each test therefore starts work and then drains the looper with await or
 * ShadowLooper.idleMainLooper before asserting. Recorder is the shared probe: it collects values
 * and errors in arrival order and tracks whether every callback ran on the main thread.
 */
package com.vallenex.itvfusion.tv.yourtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.ItvPlayableObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.PagerPromise;
import com.vallenex.android.backoffice.CustomerResult;
import com.vallenex.android.backoffice.session.ServicePackage;
import com.vallenex.android.backoffice.tv.ItvTvAssetObject;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.utils.async.Pipeline;
import com.vallenex.android.utils.async.Promise;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backoffice.BackOffice;

/** The rules of the core library the app stands on: promise chains, paging and the back office's JSON. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /** Records what a UI callback gets and on which thread. */
    static class Recorder<T> extends Promise.UICallback<T> {
        /**
         * Values and exceptions go into one list, so a test can assert the outcome and also that
         * nothing else arrived.
         */
        final List<Object> got = new ArrayList<>();
        /**
         * Starts true and is ANDed on each callback, so it stays true only if every call ran on
         * the main looper, or if there was no call at all.
         */
        boolean onMain = true;

        Recorder(Object owner) {
            super(owner);
        }

        @Override
        protected void onArrival(T value) {
            onMain &= Looper.myLooper() == Looper.getMainLooper();
            got.add(value);
        }

        @Override
        protected void onError(Exception e) {
            onMain &= Looper.myLooper() == Looper.getMainLooper();
            got.add(e);
        }
    }

    /**
     * Polls for up to ten seconds, idling the main looper between checks so posted callbacks can
     * run. On timeout it just returns and leaves the next assertion to fail. The final idle
     * delivers anything posted after the condition turned true.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void chainDeliversOnMainThreadAndFailuresPassThrough() throws Exception {
        Pipeline pipeline = new Pipeline("test", 2);
        Recorder<Integer> value = new Recorder<>(this);
        // then turns 4 into 40, and also waits for the promise it returns (40 + 2) and passes on
        // its value, so 42 is expected, and only once.
        pipeline.makePromise(() -> Promise.forValue(4)).then(x -> x * 10)
                .also(x -> pipeline.makePromise(() -> Promise.forValue(x + 2))).subscribe(value);
        await(() -> !value.got.isEmpty());
        assertEquals(Collections.singletonList(42), value.got);
        assertTrue("callbacks run on the main thread", value.onMain);

        // a step that fails with forError skips the later steps; a throwing step fails the chain
        IllegalStateException boom = new IllegalStateException("boom");
        AtomicBoolean laterStepRan = new AtomicBoolean();
        Recorder<Integer> failed = new Recorder<>(this);
        // also returning a failed promise turns the whole chain into that failure, so the later
        // then must not run.
        pipeline.makePromise(() -> Promise.forValue(1)).also(x -> Promise.<Integer>forError(boom))
                .then(x -> { laterStepRan.set(true); return x; }).subscribe(failed);
        Recorder<Integer> thrown = new Recorder<>(this);
        // The thrown exception itself, not a wrapper, must reach onError, because the assertion
        // compares with boom.
        Promise.forValue(1).<Integer>then(x -> { throw boom; }).subscribe(thrown);
        await(() -> !failed.got.isEmpty() && !thrown.got.isEmpty());
        assertEquals(Collections.singletonList(boom), failed.got);
        assertEquals(Collections.singletonList(boom), thrown.got);
        assertFalse(laterStepRan.get());

        // "this, or else that": the fallback is taken only on failure
        Recorder<Integer> fallback = new Recorder<>(this);
        // The second argument of then is taken when the source fails; here the source fails, so
        // the result is 7 and x -> x is never used.
        Promise.<Integer>forError(boom).then(x -> x, Promise.forValue(7)).subscribe(fallback);
        await(() -> !fallback.got.isEmpty());
        assertEquals(Collections.singletonList(7), fallback.got);
    }

    @Test
    public void cancelledOrAbandonedPromiseDeliversNothing() throws Exception {
        // a cancelled chain no longer follows its source
        Promise<Integer> source = Promise.forLater();
        Promise<Integer> chain = source.then(x -> x + 1);
        Recorder<Integer> cancelled = new Recorder<>(this);
        chain.subscribe(cancelled);
        // The chain is cancelled before the source resolves, so the later resolve must post
        // nothing to the recorder.
        chain.cancel();
        source.resolve(Promise.forValue(1));
        ShadowLooper.idleMainLooper();
        assertTrue(cancelled.got.isEmpty());

        // a task still queued on its pipeline does not run once cancelled
        Pipeline single = new Pipeline("single", 1);
        CountDownLatch release = new CountDownLatch(1);
        // The first task blocks on the latch, so the next task is still waiting on this pipeline
        // when it is cancelled.
        single.makePromise(() -> { release.await(); return Promise.forValue(0); }).poke();
        AtomicBoolean ran = new AtomicBoolean();
        Promise<Integer> queued = single.makePromise(() -> { ran.set(true); return Promise.forValue(1); });
        Recorder<Integer> queuedRecorder = new Recorder<>(this);
        queued.subscribe(queuedRecorder);
        queued.cancel();
        release.countDown();
        Promise<Integer> after = single.makePromise(() -> Promise.forValue(2));
        // Because this later task completes, the pipeline has moved past the cancelled task; so
        // ran still being false shows that task was skipped, not just late.
        assertEquals(2, (int) after.get(5, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
        assertFalse(ran.get());
        assertTrue(queuedRecorder.got.isEmpty());

        // a UI callback whose owner is gone, or any callback dropped with its holder, gets nothing
        Promise<Integer> later = Promise.forLater();
        // A null owner stands for a callback whose owner is gone.
        Recorder<Integer> ownerGone = new Recorder<>(null);
        Object owner = new Object();
        Recorder<Integer> dropped = new Recorder<>(owner);
        // Dropping the holder must cut every subscription made through hold, whether a UI Recorder
        // or a plain lambda.
        Promise.Holder holder = new Promise.Holder(Promise.Fragile.from(owner));
        holder.hold(later).subscribe(dropped);
        List<Object> plain = new ArrayList<>();
        holder.hold(later).subscribe(result -> plain.add(result));
        later.subscribe(ownerGone);
        holder.drop();
        // Resolving after the drop: none of the three subscribers may receive 3.
        later.resolve(Promise.forValue(3));
        ShadowLooper.idleMainLooper();
        assertTrue(ownerGone.got.isEmpty());
        assertTrue(dropped.got.isEmpty());
        assertTrue(plain.isEmpty());

        // a result already on its way to the main thread is not delivered once unsubscribed
        Promise<Integer> done = Promise.forValue(5);
        Recorder<Integer> unsubscribed = new Recorder<>(this);
        done.subscribe(unsubscribed);
        done.unsubscribe(unsubscribed);
        ShadowLooper.idleMainLooper();
        assertTrue(unsubscribed.got.isEmpty());
    }

    @Test
    public void pagerLoadsNextPageNearTheEndAndStopsAtShortPage() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        AtomicInteger state = new AtomicInteger();
        // The factory serves the numbers 0 to 24, pageSize at a time from offset; getState returns
        // the state counter, which checkRefresh compares to decide on a reload.
        PagerPromise<List<Integer>> pager = new PagerPromise<>(ItvSession.getInstance(),
                new PagerPromise.PageFactory<List<Integer>>() {
                    @Override
                    public Object getState(long pageIndex) {
                        return state.get();
                    }

                    @Override
                    public List<Integer> getPage(int offset, int pageSize, List<Integer> result) {
                        calls.incrementAndGet();
                        List<Integer> page = new ArrayList<>();
                        // The bound of 25 makes the third page short: offsets 0, 10 and 20 yield
                        // 10, 10 and 5 items.
                        for (int i = offset; i < Math.min(offset + pageSize, 25); i++) {
                            page.add(i);
                        }
                        return page;
                    }

                    @Override
                    public int size(List<Integer> page) {
                        return page.size();
                    }

                    @Override
                    public List<Integer> accumulate(List<Integer> acc, List<Integer> page) {
                        return PagerPromise.append(acc, page);
                    }
                });
        pager.setPageSize(10);
        List<List<Integer>> results = new ArrayList<>();
        // Each result is the accumulated list after a page, so the sizes grow from 10 to 20 to 25.
        pager.subscribeRecurring(result -> results.add(result.getValue()));
        await(() -> results.size() == 1);
        assertEquals(10, results.get(0).size());

        pager.itemHit(2); // far from the end: nothing more
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertEquals(1, calls.get());

        // Item 9 is the last one loaded, so hitting it requests the second page, where item 2 did
        // not.
        pager.itemHit(9);
        await(() -> results.size() == 2);
        assertEquals(20, results.get(1).size());
        // Item 19 is the last of 20, so hitting it loads the third page with 20 to 24.
        pager.itemHit(19);
        await(() -> results.size() == 3);
        assertEquals(25, results.get(2).size());
        assertEquals(Integer.valueOf(24), results.get(2).get(24));

        pager.itemHit(24); // the short page ended the list
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        // Still three calls: the five-item page showed no more pages exist, so hitting the last
        // item requests nothing.
        assertEquals(3, calls.get());
        assertEquals(3, results.size());

        // a change of what the pages depend on (lock, filters) starts over from the first page
        pager.checkRefresh();
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        // With the state unchanged, checkRefresh reloads nothing.
        assertEquals(3, calls.get());
        state.set(1);
        // Now that the state is 1, checkRefresh drops the 25 items and delivers a fresh first page
        // of 10 as a fourth result.
        pager.checkRefresh();
        await(() -> results.size() == 4);
        assertEquals(10, results.get(3).size());
    }

    @Test
    public void backOfficeJsonParsesIntoWhatCallersRead() throws Exception {
        com.google.gson.JsonObject catalogue = BackOffice.loadCatalogue();
        // Uses the first account's customer from the catalogue. It is converted from Gson to
        // org.json text, because CustomerResult takes a JSONObject.
        JSONObject customerJson = new JSONObject(catalogue.getAsJsonArray("accounts").get(0).getAsJsonObject()
                .getAsJsonObject("customer").toString());
        CustomerResult customer = new CustomerResult(customerJson);
        assertEquals("C-1001", customer.getCustomerId());
        assertEquals("A-1001", customer.getMainAccountId());
        assertTrue(customer.getSubscribedServices().hasFeature(ServicePackage.Feature.RECORDINGS));
        assertFalse(customer.getSubscribedServices().hasFeatureWithId(5));
        // 1234.5 is formatted with two decimals and no grouping separator by this customer's
        // currency formatter.
        assertEquals("1234.50", customer.getCurrencyFormatter().format(1234.5));
        assertEquals(2, customer.getSubscribedServicePackages().size());
        assertTrue(customer.getParentalControlOn());

        // The list mixes the first catalogue VOD asset with an inline TV_SCHEDULE programme.
        // totalCount is 12 while there are two items, so the total must come from totalCount, not
        // from the item count.
        JSONObject list = new JSONObject("{\"contents\":{\"content\":["
                + catalogue.getAsJsonObject("vod").getAsJsonArray("assets").get(0) + ","
                + "{\"type\":\"TV_SCHEDULE\",\"id\":\"p1\",\"title\":\"Morning Report\",\"channelId\":101,"
                + "\"startDateTime\":1000,\"endDateTime\":3601000,\"seasonNumber\":3,\"episodeNumber\":12,"
                + "\"hd\":\"Y\",\"genre\":\"News\"}]},\"totalCount\":12}");
        List<CommonInfo> items = new ItvJSONParser<CommonInfo>().parseList(list);
        assertEquals(2, items.size());
        ItvVodAssetObject vod = (ItvVodAssetObject) items.get(0);
        assertEquals("The Long Road", vod.getTitle());
        assertEquals("vod1", vod.getContentId());
        assertEquals("PG", vod.getRating());
        assertEquals("Drama", vod.getGenreUnit().getGenre());
        assertEquals(ItvObjectType.TRAILER, vod.getTrailerPlayable().getType());
        assertTrue(vod.isFree());
        // a parcel (arguments of a recreated page) keeps what changed since the JSON, and what a
        // playable built in code holds
        vod.setFavorite(true);
        ItvPlayableObject built = new ItvPlayableObject(ItvObjectType.GENERIC);
        built.getPlayableUnit().setPlayableId("p9");
        android.os.Parcel parcel = android.os.Parcel.obtain();
        parcel.writeParcelable(vod, 0);
        parcel.writeParcelable(built, 0);
        parcel.setDataPosition(0);
        // Parcelables are read back in the order they were written. The favorite flag set after
        // parsing and the id set on a playable built in code must both survive.
        assertTrue(((ItvVodAssetObject) parcel.readParcelable(getClass().getClassLoader())).isFavorite());
        assertEquals("p9", ((ItvPlayableObject) parcel.readParcelable(getClass().getClassLoader())).getPlayableId());
        ItvTvAssetObject programme = (ItvTvAssetObject) items.get(1);
        assertEquals(101, programme.getChannelId());
        // startDateTime 1000 and endDateTime 3601000 are milliseconds 3600000 apart, which
        // getDuration gives as 3600 seconds.
        assertEquals(3600, programme.getDuration());
        assertEquals(12, programme.getEpisodeNumber());
        // "hd" set to "Y" reads as true.
        assertTrue(programme.isHD());
        assertEquals("News", programme.getGenre());
        // The parsed list is an ItvList that carries the JSON's totalCount.
        assertEquals(12, ((com.vallenex.android.ItvList<?>) items).getTotalCount());
        // An unknown type gives null rather than an exception.
        assertNull(new ItvJSONParser<CommonInfo>().getType(new JSONObject("{\"type\":\"NOPE\"}")));
    }
}
