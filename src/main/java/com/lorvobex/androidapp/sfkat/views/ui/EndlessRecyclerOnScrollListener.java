package com.lorvobex.androidapp.sfkat.views.ui;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page (2, 3, ...) through onLoadMore once the last visible item comes within
 * VISIBLE_THRESHOLD items of the end. The first page is loaded by the screen itself.
 * <p>
 * A page counts as asked for only when onLoadMore adds items (the callers add a null loading
 * row), so a call the caller skips is made again with the same page on the next scroll. While a
 * page is loading nothing more is asked; loading ends when the item count changes: more items
 * mean the page arrived, fewer mean the loading row was taken away with nothing added (a failed
 * or empty page), and the same page may be asked again. An emptied list (a new search) starts
 * again from page 1.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 4;

    private final GridLayoutManager mLayoutManager;
    private int mCurrentPage = 1;
    // item count right after the last page was asked for, loading row included
    private int mRequestedTotal = 0;
    private boolean mLoading = false;

    public EndlessRecyclerOnScrollListener(GridLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int total = mLayoutManager.getItemCount();
        if (total == 0) {
            mCurrentPage = 1;
            mLoading = false;
            return;
        }
        if (mLoading && total != mRequestedTotal) {
            if (total < mRequestedTotal)
                mCurrentPage--;
            mLoading = false;
        }
        if (!mLoading && mLayoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= total) {
            onLoadMore(mCurrentPage + 1);
            mRequestedTotal = mLayoutManager.getItemCount();
            if (mRequestedTotal > total) {
                mCurrentPage++;
                mLoading = true;
            }
        }
    }

    public abstract void onLoadMore(int current_page);
}
