package com.vallenex.itvfusion.tv.yourtv.purchase;

import com.vallenex.android.remotescheduler.ChoiceDefinition;

/**
 * Told how a step of a chained navigation (a choice list, a PIN entry) ended: with the choice
 * the user confirmed, or with an error or cancel, carried as a choice too.
 */
public interface OnChoiceConfirmationListener {

    void onSuccess(ChoiceDefinition choice);

    void onError(ChoiceDefinition error);
}
