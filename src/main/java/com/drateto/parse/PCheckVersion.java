/*
 * Parses a version-check reply, mapping its Code to the shared status, then copies Message and six
 * version fields into Data whatever the code was.
 */
package com.drateto.parse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 檢查版本資訊
 */
public class PCheckVersion implements IParse{

	public class Data extends MyData {
		public String version, validateDate, description, URL, update, service;
	}
	

	@Override
	public MyData parse(String josnSource) {
		Data data = new Data();
		data.methodID = "CV";
		
		try 
		{
			final JSONObject jso = new JSONObject(josnSource);
			// Code "0" becomes status OK ("1") and any other code becomes FAIL ("0"), so the reply
			// and MyData use opposite strings for success.
			if(jso.getString("Code").equals("0"))
			{ 
				//驗證成功
				data.status = OK;

			}else
			{
				data.status = FAIL;
			}
						
			data.message = jso.getString("Message");
			
			// A missing field from here on throws, and the handler then replaces the status set
			// above with JSON_EXCEPTION, leaving earlier fields filled.
			data.version = jso.getString("Version");
			data.validateDate = jso.getString("ValidateDate");
			data.description = jso.getString("Description");
			data.URL = jso.getString("URL");
			data.update = jso.getString("Update");
			data.service = jso.getString("Service");
			
		} catch (JSONException e)
		{
			ParseUtil.handleJSONException(data, e);
		}
		
		return data;
	}

	
}
