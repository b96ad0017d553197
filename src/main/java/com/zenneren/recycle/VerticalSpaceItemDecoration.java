/*
 * Leaves the same gap under every item of the list, the last one included, and none above it.
 */
package com.zenneren.recycle;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds space only below each item.
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mVerticalSpace;

    public VerticalSpaceItemDecoration(int mVerticalSpace) {
        this.mVerticalSpace = mVerticalSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The value is in pixels; the other sides keep the zero RecyclerView sets before this
        // call.
        outRect.bottom = mVerticalSpace;
    }
}
