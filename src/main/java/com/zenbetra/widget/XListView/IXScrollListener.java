/*
 * Callback that receives the View passed during an X scroll.
 */
package com.zenbetra.widget.XListView;

import android.view.View;

public interface IXScrollListener {
	public void onXScrolling(View view);
}
