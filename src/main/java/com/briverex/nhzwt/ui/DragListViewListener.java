/*
 * Callbacks a list uses to ask its owner to refresh or load more items.
 */
package com.briverex.nhzwt.ui;

public interface DragListViewListener {
	void onRefresh();

    void onLoadMore();
}
