/*
 * Supplies page factories that each build one short row of content: random VOD filter results,
 * current programmes on randomly chosen or lineup-ordered channels, past catchup programmes, and
 * current programmes on recently watched channels. Each factory keeps its last row in static
 * fields that all its instances share. A repeated getPage returns that stored row until the
 * parental lock state differs from the one recorded with it, a time check fails where one exists,
 * or the static reset clears it. The channel-based factories drop restricted and repeated
 * programmes, and they log and skip channels whose lookup throws.
 */
package com.vallenex.itvfusion.tv.yourtv.topten;

import com.vallenex.android.ItvParentObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.PagerPromise;
import com.vallenex.android.backoffice.Cacheable;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.tv.EpgDataManager;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.utils.ItvLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class TopTenPromiseUtils {
    public static final String TAG = "TopTenPromiseUtils";

    /**
     * Builds the whole row in one call and returns it whatever offset and limit are passed.
     */
    public static class RandomVodPageFactory extends PagerPromise.CategoryPageFactory {

        /**
         * Static, so every instance shares this row. It stays valid only while the lock state
         * still equals isParentalEnabled.
         */
        private static List<CommonInfo> vodList;
        private static boolean isParentalEnabled;

        public RandomVodPageFactory(ItvSession session, ItvParentObject parentObject) {
            super(session, parentObject);
        }

        @Override
        public List<CommonInfo> getPage(int offset, int limit, List<CommonInfo> result) {

            // On a hit the stored list itself is returned, not a copy, and the caller's result
            // argument is not filled.
            if(vodList != null && isParentalEnabled == session.getParental().isLocked()) {
                return vodList;
            }

            ItvEdgeManager edge = session.getEdgeManager();

            result = new ArrayList<>();
            Random random = new Random();
            try {
                // Each rebuild passes a new random value from 0 to 49 together with the current
                // lock state, so successive rebuilds can differ. Any exception is swallowed and
                // leaves the row empty.
                result.addAll(edge.getVodFilterResult(new ArrayList<>(), random.nextInt(50), session.getParental().isLocked(), 10, parentObject, false).getFilteredVodList());
            } catch (Exception e) {
                // ignore
            }

            // Even an empty row is stored, so after a failed fetch the empty row is served until
            // reset or a lock change.
            vodList = new ArrayList<>(result);
            isParentalEnabled = session.getParental().isLocked();
            return result;
        }

        /**
         * Clearing the list is enough to force the next getPage to rebuild.
         */
        public static void reset() {
            vodList = null;
            isParentalEnabled = false;
        }
    }

    public static class RandomChannelPageFactory extends PagerPromise.CategoryPageFactory {

        private static List<CommonInfo> channelList;
        private static boolean isParentalEnabled;

        public RandomChannelPageFactory(ItvSession session, ItvParentObject parentObject) {
            super(session, parentObject);
        }

        @Override
        public List<CommonInfo> getPage(int offset, int limit, List<CommonInfo> result) {
            if(channelList != null && isParentalEnabled == session.getParental().isLocked()) {
                return channelList;
            }

            EpgDataManager epg = session.getEpg();
            TvChannel[] lineup = epg.getChannelLineup();
            List<TvChannel> tvChannels = Arrays.asList(lineup);

            result = new ArrayList<>();
            Random random = new Random();

            if (tvChannels.size() > 0) {
                // Visits channels in random order until ten distinct, unrestricted current programs
                // are collected or the lineup is exhausted; restricted, unscheduled or repeated
                // picks are skipped.
                List<TvChannel> shuffled = new ArrayList<>(tvChannels);
                // Shuffling the copy leaves the lineup array's order alone. Shuffling the
                // Arrays.asList view directly would reorder that array.
                Collections.shuffle(shuffled, random);
                for (TvChannel tvChannel : shuffled) {
                    CommonInfo tvProgram = null;
                    try {
                        tvProgram = epg.getCurrentProgram(tvChannel);
                    } catch (Exception e) {
                        ItvLog.d(TAG, "Can't find schedule for channel  " + tvChannel, e);
                    }
                    // contains uses equals, so a programme that compares equal to one already
                    // taken is added only once.
                    if(tvProgram != null && !tvProgram.isRestricted() && !result.contains(tvProgram)) {
                        result.add(tvProgram);
                    }

                    if(result.size() == 10) {
                        break;
                    }
                }

                // The row is stored only when the lineup is non-empty, so an empty lineup is
                // retried on the next call instead of being cached.
                channelList = new ArrayList<>(result);
                isParentalEnabled = session.getParental().isLocked();
            }
            return result;
        }

        public static void reset() {
            channelList = null;
            isParentalEnabled = false;
        }
    }

    public static class ChannelPageFactory extends PagerPromise.CategoryPageFactory {

        private static List<CommonInfo> channelList;
        private static boolean isParentalEnabled;
        /**
         * Time of the last rebuild, passed to Cacheable.DEFAULT.isExpired; a row it reports
         * expired is rebuilt.
         */
        private static long responseTime;

        public ChannelPageFactory(ItvSession session, ItvParentObject parentObject) {
            super(session, parentObject);
        }

        @Override
        public List<CommonInfo> getPage(int offset, int limit, List<CommonInfo> result) {
            if(channelList != null && isParentalEnabled == session.getParental().isLocked() && !Cacheable.DEFAULT.isExpired(responseTime)) {
                return channelList;
            }

            EpgDataManager epg = session.getEpg();
            TvChannel[] lineup = epg.getChannelLineup();
            List<TvChannel> tvChannels = Arrays.asList(lineup);

            result = new ArrayList<>();

            if (tvChannels.size() > 0) {
                // Walks the lineup in its own order, so the row holds the current programmes of
                // the first eligible channels rather than a random sample.
                for (TvChannel channel : tvChannels) {
                    CommonInfo tvProgram = null;
                    try {
                        tvProgram = epg.getCurrentProgram(channel);
                    } catch (Exception e) {
                        ItvLog.d(TAG, "Can't find schedule for channel  " + channel, e);
                    }
                    if(tvProgram != null && !tvProgram.isRestricted() && !result.contains(tvProgram)) {
                        result.add(tvProgram);
                    }

                    if(result.size() == 10) {
                        break;
                    }
                }

                channelList = new ArrayList<>(result);
                isParentalEnabled = session.getParental().isLocked();
                responseTime = System.currentTimeMillis();
            }

            return result;
        }

        /**
         * responseTime is left unchanged, but the null list alone forces a rebuild.
         */
        public static void reset() {
            channelList = null;
            isParentalEnabled = false;
        }
    }

    public static class CatchupChannelPageFactory extends PagerPromise.CategoryPageFactory {

        private static List<CommonInfo> channelList;
        private static boolean isParentalEnabled;
        private static long responseTime;
        /**
         * Step between probe times, three hours in milliseconds.
         */
        private static long TIME_CONSTANT = TimeUnit.HOURS.toMillis(3);

        public CatchupChannelPageFactory(ItvSession session, ItvParentObject parentObject) {
            super(session, parentObject);
        }

        @Override
        public List<CommonInfo> getPage(int offset, int limit, List<CommonInfo> result) {
            if(channelList != null && isParentalEnabled == session.getParental().isLocked() && !isExpired(responseTime)) {
                return channelList;
            }

            EpgDataManager epg = session.getEpg();
            // Size of the catchup window; for example, 2 reverse EPG days gives 172,800,000 ms.
            long reverseEpgDays = TimeUnit.DAYS.toMillis(session.getSessionData().getReverseEpgDays());
            TvChannel[] lineup = epg.getChannelLineupForFilter(EpgDataManager.ChannelFilter.CATCHUP_ENABLED);
            List<TvChannel> tvChannels = Arrays.asList(lineup);

            result = new ArrayList<>();

            if (tvChannels.size() > 0) {

                long currentTime =System.currentTimeMillis();
                // The first probe looks three hours into the past, and every later pass steps
                // further back.
                long iteratorTime = currentTime - TIME_CONSTANT;

                // step back in time until ten programs are found or the catchup window is exhausted
                while (result.size() < 10) {

                    for (TvChannel channel : tvChannels) {
                        TvProgram tvProgram = null;
                        try {
                            tvProgram = epg.getProgram(channel, iteratorTime);
                        } catch (Exception e) {
                            ItvLog.d(TAG, "Can't find schedule for channel  " + channel, e);
                        }
                        // Catchup availability is judged against the fixed currentTime taken
                        // before the loop. A programme found again by a later probe is skipped.
                        if (tvProgram != null && !tvProgram.isRestricted() && tvProgram.isCatchupEnabled(currentTime) && !result.contains(tvProgram)) {
                            result.add(tvProgram);
                        }

                        if (result.size() == 10) {
                            break;
                        }
                    }

                    // Trace with 2 reverse EPG days (a 48-hour window): passes run at 3, 6, … 48
                    // hours ago, 16 in all. Stepping to 51 hours then breaks the loop. With 0 days
                    // only the 3-hour pass runs. The while condition also stops the loop once ten
                    // programmes are found.
                    iteratorTime -= TIME_CONSTANT;

                    if (iteratorTime < currentTime - reverseEpgDays) {
                        break;
                    }
                }

                channelList = new ArrayList<>(result);
                isParentalEnabled = session.getParental().isLocked();
                responseTime = System.currentTimeMillis();
            }

            return result;
        }

        /**
         * The stored row counts as stale when its time is older than the edge manager's cuTV
         * bookmark time, or when Cacheable.DEFAULT reports that time expired. The parameter
         * receives responseTime.
         */
        public boolean isExpired (long cuTVBookmarkTime) {
            return cuTVBookmarkTime < session.getEdgeManager().getCuTVBookmarkTime() || Cacheable.DEFAULT.isExpired(cuTVBookmarkTime);
        }

        public static void reset() {
            channelList = null;
            isParentalEnabled = false;
        }
    }

    public static class RecentlyWatchedChannelPageFactory extends PagerPromise.CategoryPageFactory {

        private static List<CommonInfo> channelList;
        private static boolean isParentalEnabled;

        public RecentlyWatchedChannelPageFactory(ItvSession session, ItvParentObject parentObject) {
            super(session, parentObject);
        }

        @Override
        public List<CommonInfo> getPage(int offset, int limit, List<CommonInfo> result) {
            if(channelList != null && isParentalEnabled == session.getParental().isLocked()) {
                return channelList;
            }

            EpgDataManager epg = session.getEpg();
            List<TvChannel> recentlyWatched = session.getEpg().getRecentlyWatchedChannelManager().getLast10Channels();

            result = new ArrayList<>();

            // Unlike the lineup-based factories, this one has no empty check and no cap of ten.
            // The row is stored even when there are no recent channels, and it holds every
            // eligible current programme among those channels.
            for (TvChannel channel : recentlyWatched) {
                CommonInfo tvProgram = null;
                try {
                    tvProgram = epg.getCurrentProgram(channel);
                } catch (Exception e) {
                    ItvLog.d(TAG, "Can't find schedule for channel  " + channel, e);
                }
                if(tvProgram != null && !tvProgram.isRestricted() && !result.contains(tvProgram)) {
                    result.add(tvProgram);
                }
            }

            channelList = new ArrayList<>(result);
            isParentalEnabled = session.getParental().isLocked();
            return result;
        }

        /**
         * Clears only the shared list and flag; the next getPage queries the recently watched
         * channels again.
         */
        public static void reset() {
            channelList = null;
            isParentalEnabled = false;
        }
    }
}
