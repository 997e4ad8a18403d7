package eu.dalbetix.sdk.internal.ui.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Use this ItemDecoration to add some spacing between items at the beginning/end and also
 * between items of your RecyclerView.
 */
public class ITPSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int mHorizontalOffset;
    private int mVerticalOffset;

    /**
     * Creates a ItemDecoration to add some spacing to items of a RecyclerView.
     *
     * @param offset The spacing in px.
     */
    public ITPSpacingItemDecoration(float offset) {
        this(offset, offset);
    }

    /**
     * Creates a ItemDecoration to add some spacing to items of a grid RecyclerView.
     *
     * @param horizontalOffset The horizontal spacing in px.
     * @param verticalOffset   The vertical spacing in px.
     */
    public ITPSpacingItemDecoration(float horizontalOffset, float verticalOffset) {
        // Each item gets half the spacing on every side, so two neighbours together give the full
        // gap, e.g. 16 px becomes 8 px per side; the list edges get only half.
        mHorizontalOffset = (int) (horizontalOffset / 2f);
        mVerticalOffset = (int) (verticalOffset / 2f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        outRect.set(
                mHorizontalOffset,
                mVerticalOffset,
                mHorizontalOffset,
                mVerticalOffset);
    }
}
