/*
 * A Leanback row that carries one quota pair for QuotaRowPresenter. Its id is taken from its own
 * hash code.
 */
package com.vallenex.itvfusion.tv.yourtv.recordings;

import androidx.core.util.Pair;
import androidx.leanback.widget.Row;

public class QuotaRow extends Row {
    final private Pair<Long, Long> quotaPair;

    public QuotaRow(Pair<Long, Long> quotaPair) {
        this.quotaPair = quotaPair;
        setId(hashCode());
    }

    public Pair<Long, Long> getQuotaPair() {
        return quotaPair;
    }
}
