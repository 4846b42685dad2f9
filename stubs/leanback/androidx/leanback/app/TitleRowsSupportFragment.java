/*
 * Stand-in (not leanback source): leanback 1.0.0's RowsSupportFragment asks its browse host to
 * show the title only while the first row is selected; the app's pages ask for it on more rows
 * (setMaxFocusedRowIndexToShowTitle). This subclass overrides the package-private row selection
 * step to do so.
 */
package androidx.leanback.app;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RowsSupportFragment that keeps the browse title shown while the selected row index is at most
 * a given index (0 by default, as in leanback).
 */
public class TitleRowsSupportFragment extends RowsSupportFragment {

    private int maxFocusedRowIndexToShowTitle = 0;

    /**
     * The title shows while a row with an index up to this one is selected.
     */
    public void setMaxFocusedRowIndexToShowTitle(int index) {
        maxFocusedRowIndexToShowTitle = index;
    }

    @Override
    void onRowSelected(RecyclerView parent, RecyclerView.ViewHolder view, int position, int subposition) {
        super.onRowSelected(parent, view, position, subposition);
        BrowseSupportFragment.FragmentHost host = getMainFragmentAdapter().getFragmentHost();
        if (host != null) {
            host.showTitleView(position <= maxFocusedRowIndexToShowTitle);
        }
    }
}
