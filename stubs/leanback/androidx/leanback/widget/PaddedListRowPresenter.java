/*
 * Stand-in (not leanback source): leanback 1.0.0 keeps ListRowPresenter's vertical padding step
 * private and the row paddings package-private; this class gives subclasses in other packages a
 * setVerticalPadding they can override and the holder's left / right paddings. It also gives them
 * onBindParentViewHolder, a bind step that sees the holder placed in the rows list (leanback
 * 1.0.0's RowPresenter.onBindViewHolder is final).
 */
package androidx.leanback.widget;

/**
 * A ListRowPresenter whose rows' vertical padding a subclass sets: setVerticalPadding runs each
 * time a row is set up, selected or expanded, after the library's own padding.
 */
public class PaddedListRowPresenter extends ListRowPresenter {

    public PaddedListRowPresenter(int focusZoomFactor, boolean useFocusDimmer) {
        super(focusZoomFactor, useFocusDimmer);
    }

    /**
     * Sets the padding of the row's grid. By default the row keeps its left and right paddings
     * and the vertical padding the library gave it.
     */
    protected void setVerticalPadding(ListRowPresenter.ViewHolder holder) {
        holder.getGridView().setPadding(holder.mPaddingLeft, holder.getGridView().getPaddingTop(),
                holder.mPaddingRight, holder.getGridView().getPaddingBottom());
    }

    protected int getPaddingLeft(ListRowPresenter.ViewHolder holder) {
        return holder.mPaddingLeft;
    }

    protected int getPaddingRight(ListRowPresenter.ViewHolder holder) {
        return holder.mPaddingRight;
    }

    /**
     * Runs each time a row is bound, after the row's own binding, with the holder whose view is
     * the child of the rows list: the header container when the row has a header, else the row
     * holder itself. Subclasses change that view's layout (e.g. its margins) here.
     */
    public void onBindParentViewHolder(Presenter.ViewHolder vh, Object item) {
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        super.onBindRowViewHolder(holder, item);
        Presenter.ViewHolder parent = holder.mContainerViewHolder != null ? holder.mContainerViewHolder : holder;
        onBindParentViewHolder(parent, item);
    }

    @Override
    protected void initializeRowViewHolder(RowPresenter.ViewHolder holder) {
        super.initializeRowViewHolder(holder);
        setVerticalPadding((ListRowPresenter.ViewHolder) holder);
    }

    @Override
    protected void onRowViewSelected(RowPresenter.ViewHolder holder, boolean selected) {
        super.onRowViewSelected(holder, selected);
        setVerticalPadding((ListRowPresenter.ViewHolder) holder);
    }

    @Override
    protected void onRowViewExpanded(RowPresenter.ViewHolder holder, boolean expanded) {
        super.onRowViewExpanded(holder, expanded);
        setVerticalPadding((ListRowPresenter.ViewHolder) holder);
    }
}
