/*
 * Reads only the shared Status/Message header of a 9001 reply; a JSON error sets status to
 * JSON_EXCEPTION instead.
 */
package com.drateto.parse;

import org.json.JSONException;
import org.json.JSONObject;

public class P9001 implements IParse{

	@Override
	public MyData parse(String josnSource) {
		MyData data = new MyData();
		data.methodID = "9001";
		try
		{
			final JSONObject jso = new JSONObject(josnSource);
			ParseUtil.parseHeader(data, jso);
		} catch (JSONException e)
		{
			ParseUtil.handleJSONException(data, e);
		}
		return data;
	}

	
	
}
