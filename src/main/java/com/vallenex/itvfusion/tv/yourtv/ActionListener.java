package com.vallenex.itvfusion.tv.yourtv;

import android.view.View;

import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.interfaces.CommonInfo;

/**
 * Receives the clicks on cards that open a details screen: a content item or a whole stripe.
 * The view is the clicked card's shared element, or null.
 */
public interface ActionListener {

    void presentDetails(CommonInfo info, View view);

    void presentDetails(Stripe stripe, View view);
}
