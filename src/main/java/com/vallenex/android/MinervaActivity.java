package com.vallenex.android;

/**
 * An activity that wants to know, when it resumes, whether it comes back from another activity of
 * the app (as opposed to the app coming back from the background).
 */
public interface MinervaActivity {

    /**
     * Called by the application on every resume of the activity.
     *
     * @param resumingFromInAppActivity true if the activity stopped before was one of the app's
     *                                  own screens.
     */
    void setResumingFromInAppActivity(boolean resumingFromInAppActivity);
}
