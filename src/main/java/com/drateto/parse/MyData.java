/*
 * Shared result holder: each parser sets methodID, status and message, and subclasses add their
 * own reply fields.
 */
package com.drateto.parse;

/**
 * 所有剖析後的資料代表物件
 */
public class MyData {

	public String status, message, josnSource, methodID;
	
	
}
