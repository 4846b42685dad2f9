package com.vallenex.android.multiscreen;

import android.view.KeyEvent;

import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.tv.EpgDataManager;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.utils.ItvLog;

/**
 * Keeps the state of an emergency alert (EAS) of the session: the multiscreen server's EAS
 * commands start it, show its text, tune to its channel and end it; the screen (EASListener) is
 * told of each step. One controller serves the whole session, whatever screen listens at the time.
 * Its methods run on the main thread (StbManager delivers commands there).
 */
public class EasController implements StbManager.OnEASCommandReceivedListener {
    private static final String TAG = EasController.class.getSimpleName();

    private final ItvSession mSession;
    private EASListener mEasListener;
    private StbManager.EASCommand mEasCommand;
    private boolean mEasActive;
    private boolean mSwitchedToEasChannel;
    private boolean mCrawlerRunning;

    public EasController(ItvSession session) {
        mSession = session;
    }

    /**
     * The screen told of the alert's steps; null while no screen shows them.
     */
    public void setEasListener(EASListener listener) {
        mEasListener = listener;
    }

    @Override
    public void onEASCommandReceived(StbManager.EASCommand command) {
        ItvLog.d(TAG, "EAS command " + command);
        if (command.getAction() != StbManager.EASCommand.Action.STOP && !resolveChannel(command)) {
            return;
        }
        switch (command.getAction()) {
            case START:
                start(command);
                break;
            case SIGNAL:
                start(command);
                if (mEasListener != null) {
                    mEasListener.onEasSignal(command);
                }
                break;
            case SWITCH:
                start(command);
                mSwitchedToEasChannel = true;
                if (mEasListener != null) {
                    mEasListener.onEasSwitchToChannel(command);
                }
                break;
            case STOP:
                stopEas();
                break;
        }
    }

    /**
     * Looks the alert's channel up in the session's guide (every command of an alert names it); a
     * command whose channel is unknown is dropped.
     */
    private boolean resolveChannel(StbManager.EASCommand command) {
        if (command.getEasChannel() == null) {
            EpgDataManager epg = mSession != null ? mSession.getEpg() : null;
            TvChannel channel = epg != null ? epg.getChannelWithId(command.getChannelId()) : null;
            if (channel == null) {
                ItvLog.w(TAG, "EAS channel %d is not in the lineup, command dropped", command.getChannelId());
                return false;
            }
            command.setEasChannel(channel);
        }
        return true;
    }

    private void start(StbManager.EASCommand command) {
        mEasCommand = command;
        if (!mEasActive) {
            mEasActive = true;
            if (mEasListener != null) {
                mEasListener.onEasStart();
            }
        }
    }

    /**
     * Ends the alert (a STOP command, or the user left the alert channel); the screen is told
     * with KeyEvent.KEYCODE_UNKNOWN.
     */
    public void stopEas() {
        if (!mEasActive) {
            return;
        }
        ItvLog.d(TAG, "EAS stopped");
        mEasActive = false;
        mSwitchedToEasChannel = false;
        mCrawlerRunning = false;
        mEasCommand = null;
        if (mEasListener != null) {
            mEasListener.onEasStop(KeyEvent.KEYCODE_UNKNOWN);
        }
    }

    /**
     * Set by the alert screen while the alert text runs: keys are blocked meanwhile, and the
     * listener is told of each change.
     */
    public void setCrawlerRunning(boolean running) {
        if (mCrawlerRunning == running) {
            return;
        }
        mCrawlerRunning = running;
        if (mEasListener != null) {
            mEasListener.onEasKeyBlock(running);
        }
    }

    public boolean isEasActive() {
        return mEasActive;
    }

    public boolean isSwitchedToEasChannel() {
        return mSwitchedToEasChannel;
    }

    public boolean isCrawlerRunning() {
        return mCrawlerRunning;
    }

    /**
     * The command of the running alert that names its channel; null when no alert runs.
     */
    public StbManager.EASCommand getEasCommand() {
        return mEasCommand;
    }
}
