/*
 * Item decoration that adds a fixed right margin to RecyclerView items, and can skip it at the end
 * of each grid row.
 */
package com.zenneren.recycle;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mHorizontalSpace;
    private final int spanCount;

    public HorizontalSpaceItemDecoration(int mHorizontalSpace) {
        this.mHorizontalSpace = mHorizontalSpace;
        spanCount=-1;
    }

    public HorizontalSpaceItemDecoration(int mHorizontalSpace, int spanCount) {
        this.mHorizontalSpace = mHorizontalSpace;
        this.spanCount=spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With spanCount 3, positions 0, 1, 3 and 4 get the space, while 2 and 5 end a row and get
        // none. Without a span count every item gets it, the last one included.
        if(spanCount>0){
            // No right spacing after the last item of each row
            if((parent.getChildAdapterPosition(view)+1) % spanCount != 0){
                outRect.right = mHorizontalSpace;
            }
        }else{
            outRect.right = mHorizontalSpace;
        }
    }
}
