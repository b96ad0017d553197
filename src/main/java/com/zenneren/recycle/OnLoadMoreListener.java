/*
 * Callback the load-more adapter calls when scrolling nears the list's end.
 */
package com.zenneren.recycle;

public interface OnLoadMoreListener {
    void onLoadMore();
}
