package com.drateto.parse;

/**
 * 父類別
 */
public interface IParse {
	
	final String JSON_EXCEPTION = "JSON_EXCEPTION";
	
	/**
	 * Compared against MyData.status; JSON_EXCEPTION marks a response that could not be parsed.
	 */
	final String OK = "1";
	final String FAIL = "0";
	
	
	/**
	 * 剖析器共通接口
	 * @param josnSource 
	 * @return 剖析後物件
	 */
	public MyData parse(String josnSource);
	
}
