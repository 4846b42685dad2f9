package com.vallenex.itvfusion.tv.yourtv.login.user;

import com.vallenex.android.backoffice.UserAccountObject;

/**
 * Drives the add-user wizard: the steps ask it whether the rating steps follow the avatar step,
 * and hand it the new user once the last step is done.
 */
public interface OnWizardFinishListener {

    /**
     * Called with the user built by the wizard (name, avatar and, when shown, ratings).
     */
    void onFinish(UserAccountObject addedUser);

    /**
     * True when the movie and TV rating steps come after the avatar step.
     */
    boolean shouldShowRatingsScreens();
}
