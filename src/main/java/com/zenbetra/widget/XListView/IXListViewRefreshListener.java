/*
 * Callback called by its list when content should refresh.
 */
package com.zenbetra.widget.XListView;

public interface IXListViewRefreshListener {
	public void onRefresh();
}
