package com.vallenex.android.multiscreen;

/**
 * The screen's side of an emergency alert (EAS): EasController tells it when an alert starts,
 * signals, tunes to the alert channel and ends; the alert screen tells it about blocked keys and
 * the menu key.
 */
public interface EASListener {

    /** An alert has started. */
    void onEasStart();

    /** The alert asks to tune to its channel (command.getEasChannel()). */
    void onEasSwitchToChannel(StbManager.EASCommand command);

    /** The alert text (crawler) is to be shown. */
    void onEasSignal(StbManager.EASCommand command);

    /**
     * The alert, or the screen's part in it, has ended.
     *
     * @param keycode the key that ended it, or KeyEvent.KEYCODE_UNKNOWN when the alert itself ended
     */
    void onEasStop(int keycode);

    /** Keys are blocked while the alert text runs (true), and free again after it (false). */
    void onEasKeyBlock(boolean blocked);

    /** The menu key was pressed during the alert. */
    void onEasMenuKey();
}
