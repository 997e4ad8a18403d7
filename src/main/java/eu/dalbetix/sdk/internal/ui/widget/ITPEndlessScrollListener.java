package eu.dalbetix.sdk.internal.ui.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Basic endless scrolling RecyclerView.OnScrollListener implementation.
 * You need to implement onLoadMore() to add something to the list.
 */
public abstract class ITPEndlessScrollListener extends RecyclerView.OnScrollListener {
    private int mVisibleThreshold = 5;
    private int mFirstPageIndex = 0;
    private int mCurrentPage = 0;
    private int mTotalItemCount = 0;
    /**
     * Starts true so the first growth of the item count is counted as the first page having
     * loaded.
     */
    private boolean mLoading = true;

    public ITPEndlessScrollListener() {
    }

    public ITPEndlessScrollListener(int visibleThreshold) {
        this();
        mVisibleThreshold = visibleThreshold;
    }

    public ITPEndlessScrollListener(int visibleThreshold, int firstPageIndex) {
        this(visibleThreshold);
        mFirstPageIndex = firstPageIndex;
        mCurrentPage = firstPageIndex;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Only linear layouts expose the first visible position needed below, so other layout
        // managers never trigger loading.
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            mLoading = false;

        } else {
            int visibleItemCount = recyclerView.getChildCount();
            int totalItemCount = recyclerView.getLayoutManager().getItemCount();
            int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findFirstVisibleItemPosition();

            // A shrinking item count means the list was reset, so paging restarts from the first
            // page; an empty list waits for fresh data.
            if (totalItemCount < mTotalItemCount) {
                mCurrentPage = mFirstPageIndex;
                mTotalItemCount = totalItemCount;
                if (totalItemCount == 0) {
                    mLoading = true;
                }
            }

            // The item count grew while loading, so the requested page has arrived; growth from an
            // empty list is the first page.
            if (mLoading && (totalItemCount > mTotalItemCount)) {
                mLoading = false;
                if (mTotalItemCount > 0) {
                    mCurrentPage++;
                }
                mTotalItemCount = totalItemCount;
            }

            // Loads more once fewer than the threshold items remain below the visible ones, e.g.
            // 40 total, 10 visible, first visible 26 with threshold 5 gives 30 <= 31.
            if (!mLoading
                    && (totalItemCount - visibleItemCount) <= (mVisibleThreshold + firstVisibleItem)) {
                mLoading = onLoadMore(mCurrentPage + 1, totalItemCount);
            }
        }
    }

    /**
     * Called when a new page should be displayed.
     *
     * @param page           The page to be loaded.
     * @param totalItemCount The total nb of items currently displayed in the list.
     * @return Whether this page is currently loading or not. Return <code>false</code>
     * when the page has completely loaded.
     */
    public abstract boolean onLoadMore(int page, int totalItemCount);
}
