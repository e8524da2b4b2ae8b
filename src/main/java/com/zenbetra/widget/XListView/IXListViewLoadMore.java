/*
 * Callback called by its list when more items should load.
 */
package com.zenbetra.widget.XListView;

public interface IXListViewLoadMore {
	public void onLoadMore();
}
