/*
 * Stand-in (not leanback source): opens leanback 1.0.0's package-private
 * BrowseSupportFragment.startHeadersTransitionInternal to a subclass in another package, and adds
 * the main-fragment members the app's browse screen calls (a custom main fragment, the current
 * main fragment, a custom alignment of the main fragment, focus kept in the main area once).
 */
package androidx.leanback.app;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.PageRow;
import androidx.leanback.widget.Row;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * A BrowseSupportFragment whose headers transition step (run on every show / hide of the
 * headers, by the user or by code) can be overridden, that can show a fragment of its own in the
 * main area, and whose main fragment alignment can be changed by the page shown.
 * <p>
 * Rows that are not page rows (clickable rows, dividers) do not replace the main fragment; a page
 * row with the same header id as the one shown keeps the fragment shown.
 */
public class HeadersTransitionBrowseSupportFragment extends BrowseSupportFragment {

    private boolean keepBrowseContainerFocussedOnce;

    private final FragmentManager.FragmentLifecycleCallbacks mainFragmentViewCallbacks =
            new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                    // The main fragment that replaced the old one takes focus, so focus stays in
                    // the main area instead of going back to the headers.
                    if (keepBrowseContainerFocussedOnce && f == mMainFragment && !isShowingHeaders()) {
                        keepBrowseContainerFocussedOnce = false;
                        v.requestFocus();
                    }
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getChildFragmentManager().registerFragmentLifecycleCallbacks(mainFragmentViewCallbacks, false);
    }

    @Override
    public void onDestroy() {
        getChildFragmentManager().unregisterFragmentLifecycleCallbacks(mainFragmentViewCallbacks);
        super.onDestroy();
    }

    @Override
    public void startHeadersTransitionInternal(boolean withHeaders) {
        super.startHeadersTransitionInternal(withHeaders);
    }

    @Override
    void setSelection(int position, boolean smooth) {
        ObjectAdapter adapter = getAdapter();
        Object item = adapter != null && position >= 0 && position < adapter.size() ? adapter.get(position) : null;
        if (mMainFragment != null && item instanceof Row && !(item instanceof PageRow)) {
            // A row without a page of its own: only the header moves, the main fragment stays.
            setPrivateInt("mSelectedPosition", position);
            if (mHeadersSupportFragment != null) {
                mHeadersSupportFragment.setSelectedPosition(position, smooth);
            }
            keepBrowseContainerFocussedOnce = false;
            return;
        }
        if (mIsPageRow && item instanceof PageRow && mPageRow instanceof PageRow && item != mPageRow
                && sameHeaderId((Row) item, (Row) mPageRow)) {
            // The same page row again (e.g. rebuilt by a navigation update): keep its fragment.
            mPageRow = item;
        }
        Fragment before = mMainFragment;
        super.setSelection(position, smooth);
        if (mMainFragment == before) {
            // No fragment was swapped in, so focus is where it was.
            keepBrowseContainerFocussedOnce = false;
        }
    }

    private static boolean sameHeaderId(Row a, Row b) {
        HeaderItem headerA = a.getHeaderItem();
        HeaderItem headerB = b.getHeaderItem();
        return headerA != null && headerB != null && headerA.getId() == headerB.getId();
    }

    /**
     * The fragment shown in the main area now: the fragment of the selected row, or the one given
     * to {@link #setCustomMainFragment}.
     */
    public Fragment getCurrentMainFragment() {
        return mMainFragment;
    }

    /**
     * Shows the given fragment (which provides a MainFragmentAdapter) in the main area in place of
     * the selected row's fragment, with the given title. Selecting a row again brings back that
     * row's fragment.
     */
    public void setCustomMainFragment(Fragment mainFragment, CharSequence title) {
        mMainFragment = mainFragment;
        mIsPageRow = true;
        // No page row is shown now, so the next selection of any page row swaps its fragment in.
        mPageRow = null;
        setMainFragmentAdapter();
        commitMainFragment();
        mMainFragmentAdapter.setExpand(!(mCanShowHeaders && mShowingHeaders));
        applyMainFragmentAlignment();
        setTitle(title);
    }

    /**
     * The view in the headers area that takes focus when the headers show; none by default.
     */
    public View getCustomViewToFocusOnShowHeader() {
        return null;
    }

    /**
     * With true, the next main fragment swapped in by a selection takes focus (once), so a
     * selection made while the headers hide leaves focus in the main area.
     */
    public void setKeepBrowseContainerFocussedOnce(boolean keep) {
        keepBrowseContainerFocussedOnce = keep;
    }

    /**
     * Aligns the main fragment's selected row at the given distance from the top (in pixels)
     * instead of the theme's browseRowsMarginTop, for this and every later main fragment.
     */
    public void setMainFragmentCustomAlignment(int alignment) {
        setPrivateInt("mContainerListAlignTop", alignment);
        applyMainFragmentAlignment();
    }

    private void setPrivateInt(String name, int value) {
        try {
            Field field = BrowseSupportFragment.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setInt(this, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void applyMainFragmentAlignment() {
        if (mMainFragmentAdapter == null) {
            return;
        }
        try {
            Method method = BrowseSupportFragment.class.getDeclaredMethod("setMainFragmentAlignment");
            method.setAccessible(true);
            method.invoke(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
