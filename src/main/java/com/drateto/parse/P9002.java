/*
 * Parses a 9002 reply: Status and Message are read directly rather than through parseHeader, then
 * IsEnable only when Status equals "1"; JSON errors go to handleJSONException.
 */
package com.drateto.parse;

import org.json.JSONException;
import org.json.JSONObject;

public class P9002 implements IParse{

	public class Data extends MyData {
		public String isEnable;
	}
	
	@Override
	public MyData parse(String josnSource) {
		Data data = new Data();
		data.methodID = "9002";
		
		try
		{
			final JSONObject jso = new JSONObject(josnSource);
			data.status = jso.getString("Status");
			data.message = jso.getString("Message");
			
			if(data.status.equals(OK))
			{
				data.isEnable = jso.getString("IsEnable");
			}
			
		} catch (JSONException e)
		{
			ParseUtil.handleJSONException(data, e);
		}
		return data;
	}
}
