package com.zenbetra.fragment;

import android.widget.Button;

/**
 * Sets title text and the left and right title buttons, each chosen by tag.
 */
public interface ISetTitleEvent {
	/**
	 * 設定標題名稱
	 * @param tag
	 * @param title
	 */
	public void setTitleName(String tag, String title);
	/**
	 * 設定標題右邊按鈕
	 * @param tag
	 * @param button
	 * @param event
	 */
	public void setTitleRightButon(String tag, Button button, String event);
	/**
	 * 設定標題左按鈕
	 * @param tag
	 * @param button
	 * @param event
	 */
	public void setTitleLeftButon(String tag, Button button, String event);
}
