/*
 * Ties a list row to the Stripe whose content it shows, so callers can get the stripe back from
 * the row.
 */
package com.vallenex.itvfusion.tv.yourtv.ondemand;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ObjectAdapter;

import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.itvfusion.tv.yourtv.SourcedListRow;

public class StripeSourcedListRow extends SourcedListRow
{
    private Stripe stripe;

    StripeSourcedListRow(ObjectAdapter adapter, Stripe stripe)
    {
        super(adapter);
        this.stripe = stripe;
        // The row id is the hash of the stripe id, so rows built for stripes with equal ids get
        // equal ids.
        setId(stripe.id.hashCode());
    }

    StripeSourcedListRow(HeaderItem headerItem, ObjectAdapter adapter, Stripe stripe)
    {
        super(headerItem, adapter);
        this.stripe = stripe;
        setId(stripe.id.hashCode());
    }

    public Stripe getStripe()
    {
        return stripe;
    }
}
