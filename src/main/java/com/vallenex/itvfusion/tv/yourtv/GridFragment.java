package com.vallenex.itvfusion.tv.yourtv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.BrandedSupportFragment;
import androidx.leanback.widget.AnimationsVerticalGridView;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.TitleHelper;
import androidx.leanback.widget.VerticalGridPresenter;

import com.vallenex.android.utils.ItvLog;

/**
 * A fragment that shows an adapter's items in a vertical grid (R.layout.grid_fragment: the grid
 * sits in R.id.browse_grid_dock inside the R.id.grid_frame BrowseFrameLayout). The title shows
 * while the selection is in the first row of the grid and hides below it. Subclasses install the
 * title view themselves (installTitleView) and may change the title rule (showOrHideTitle).
 */
public class GridFragment extends BrandedSupportFragment {
    private static final String TAG = "GridFragment";

    private ObjectAdapter mAdapter;
    private VerticalGridPresenter mGridPresenter;
    private VerticalGridPresenter.ViewHolder mGridViewHolder;
    private OnItemViewSelectedListener mOnItemViewSelectedListener;
    private OnItemViewClickedListener mOnItemViewClickedListener;
    private int mSelectedPosition = -1;
    private TitleHelper mTitleHelper;

    private final OnItemViewSelectedListener mViewSelectedListener = new OnItemViewSelectedListener() {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
            int position = mGridViewHolder.getGridView().getSelectedPosition();
            if (position != mSelectedPosition) {
                mSelectedPosition = position;
                showOrHideTitle(isInFirstRow(position));
            }
            if (mOnItemViewSelectedListener != null) {
                mOnItemViewSelectedListener.onItemSelected(itemViewHolder, item, rowViewHolder, row);
            }
        }
    };

    /**
     * Sets the presenter of the grid (columns, zoom...). It must be set before the view is
     * created.
     */
    public void setGridPresenter(VerticalGridPresenter gridPresenter) {
        if (gridPresenter == null) {
            throw new IllegalArgumentException("Grid presenter may not be null");
        }
        mGridPresenter = gridPresenter;
        mGridPresenter.setOnItemViewSelectedListener(mViewSelectedListener);
        if (mOnItemViewClickedListener != null) {
            mGridPresenter.setOnItemViewClickedListener(mOnItemViewClickedListener);
        }
    }

    public VerticalGridPresenter getGridPresenter() {
        return mGridPresenter;
    }

    public void setAdapter(ObjectAdapter adapter) {
        mAdapter = adapter;
        updateAdapter();
    }

    public ObjectAdapter getAdapter() {
        return mAdapter;
    }

    public void setOnItemViewSelectedListener(OnItemViewSelectedListener listener) {
        mOnItemViewSelectedListener = listener;
    }

    public void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        mOnItemViewClickedListener = listener;
        if (mGridPresenter != null) {
            mGridPresenter.setOnItemViewClickedListener(mOnItemViewClickedListener);
        }
    }

    public OnItemViewClickedListener getOnItemViewClickedListener() {
        return mOnItemViewClickedListener;
    }

    /**
     * The grid view, or null while the fragment has no view. (The app's lb_vertical_grid layout
     * makes every presenter grid an AnimationsVerticalGridView.)
     */
    public AnimationsVerticalGridView getGridView() {
        return mGridViewHolder != null ? (AnimationsVerticalGridView) mGridViewHolder.getGridView() : null;
    }

    /**
     * The grid presenter's view holder (its view is the grid view), or null while the fragment
     * has no view.
     */
    public VerticalGridPresenter.ViewHolder getGridViewHolder() {
        return mGridViewHolder;
    }

    /**
     * The helper that moves the title in and out and that finds the title when focus leaves the
     * grid upward. Made for the title view installed now; null while there is none.
     */
    public TitleHelper getTitleHelper() {
        View titleView = getTitleView();
        if (titleView == null || getView() == null) {
            return null;
        }
        if (mTitleHelper == null || mTitleHelper.getTitleView() != titleView) {
            mTitleHelper = new TitleHelper((ViewGroup) getView(), titleView);
        }
        return mTitleHelper;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.grid_fragment, container, false);
        ViewGroup gridDock = root.findViewById(R.id.browse_grid_dock);
        mGridViewHolder = mGridPresenter.onCreateViewHolder(gridDock);
        gridDock.addView(mGridViewHolder.view);
        updateAdapter();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mGridViewHolder = null;
        mTitleHelper = null;
    }

    /**
     * Shows the title for a selection in the first row of the grid, hides it below.
     */
    protected void showOrHideTitle(boolean show) {
        showTitle(show);
    }

    private boolean isInFirstRow(int position) {
        return position < mGridPresenter.getNumberOfColumns();
    }

    private void updateAdapter() {
        if (mGridViewHolder == null || mAdapter == null) {
            return;
        }
        ItvLog.d(TAG, "updateAdapter() (adapter: %s)", mAdapter);
        mGridPresenter.onBindViewHolder(mGridViewHolder, mAdapter);
        if (mSelectedPosition != -1) {
            mGridViewHolder.getGridView().setSelectedPosition(mSelectedPosition);
        }
    }
}
