package com.zenbetra.fragment;

import com.drateto.parse.MyData;

public interface IResponse {
	/**
	 * FragmentList compares status with OK without regard to case. Any other value counts as
	 * failure.
	 */
	public final static String OK = "OK";
	public final static String FAIL = "FAIL";
	/**
	 * 查詢結果
	 * @param response : response data
	 */
	public void callback(MyData response);
}
