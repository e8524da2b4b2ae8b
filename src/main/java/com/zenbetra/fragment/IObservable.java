package com.zenbetra.fragment;

/**
 * Keeps observers per SubjectType and forwards reloads and status changes to them.
 */
public interface IObservable {
	/**
	 * 註冊Observer
	 * @param obs
	 * @param key
	 */
	public void registerObserver(IObserver obs, Subject.SubjectType key);
	/**
	 * 移除Observer
	 * @param old
	 * @param key
	 */
	public void removeObserver(IObserver old, Subject.SubjectType key);
	/**
	 * 管理事件
	 * @param key 
	 */
	public void notifyObserver(Subject.SubjectType key);
	/**
	 * 傳遞事件給Observer
	 * @param key
	 * @param id
	 * @param isStar
	 */
	public void statusObserver(Subject.SubjectType key, String id, boolean isStar);
}
