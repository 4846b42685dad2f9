package com.vallenex.android.interfaces;

import com.vallenex.android.constants.Task;
import com.vallenex.android.remotescheduler.RecordingsDataManager_v3;
import com.vallenex.android.utils.async.Promise;

/**
 * A scheduled TV program with its catch-up, restart and recording options.
 */
public interface TvProgram extends CommonInfo, EpgProgram {

    String getYear();

    boolean isHD();

    boolean isRepeat();

    /**
     * True while now lies between the start and the end of the program.
     */
    boolean isCurrentlyRunning();

    /**
     * True when catch-up of this program is allowed at the given epoch millisecond time.
     */
    boolean isCatchupEnabled(long time);

    boolean isRestartEnabled();

    boolean isCatchupTrickplayEnabled();

    boolean isRestartTrickplayEnabled();

    boolean isNetworkPauseLtvTrickplayEnabled();

    /**
     * The recording task this program is part of; UNSCHEDULED (or null) when none.
     */
    Task getRecordingTask();

    /**
     * Promises the future recording task of this program.
     */
    Promise<RecordingsDataManager_v3.RecordChunk> getFutureTaskPromise();
}
