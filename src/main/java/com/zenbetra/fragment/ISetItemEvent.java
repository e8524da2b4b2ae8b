package com.zenbetra.fragment;

import android.os.Bundle;
import android.view.View;

/**
 * Fills one item layout from the values in its bundle.
 */
public interface ISetItemEvent {
	/**
	 * 設定項目內容
	 * @param layout : 整個layout
	 * @param bundle : 內容
	 */
	public void setItem(View layout, Bundle bundle);
}
