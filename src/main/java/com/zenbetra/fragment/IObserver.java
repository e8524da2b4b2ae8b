package com.zenbetra.fragment;

/**
 * FragmentList treats reload as a request to refetch on its next resume.
 */
public interface IObserver {
	/**
	 * 重新整理
	 */
	public void reload();
	/**
	 * 處理狀態改變
	 * @param key
	 * @param id
	 * @param isStatus
	 */
	public void statusChange(Subject.SubjectType key, String id, boolean isStatus);
}
