/*
 * Parses a 1707 reply: after the shared header, and only when Status is "1", reads IsNeedUpdate
 * and, if that is "true" in any case, Version and a company list; otherwise version and companies
 * stay null.
 */
package com.drateto.parse;

import org.json.JSONException;
import org.json.JSONObject;

public class P1707 implements IParse{

	public class Data extends MyData {
		public String[][] companies;
		public String isNeedUpdate, version;
	}
	
	
	@Override
	public MyData parse(String josnSource) {
		Data data = new Data();
		data.methodID = "1707";

		try 
		{
			
			final JSONObject jso = new JSONObject(josnSource);

			ParseUtil.parseHeader(data, jso);
			if(data.status.equals(OK))
			{
				data.isNeedUpdate = jso.getString("IsNeedUpdate");
				if(data.isNeedUpdate.equalsIgnoreCase("true"))
				{
					data.version = jso.getString("Version");
					String[] s = jso.getString("CompanyList").split(";");
					data.companies = new String[s.length][];
					for(int i=0; i<s.length; i++)
					{
						// "[|]" matches a literal pipe, and limit 5 keeps extra pipes in the last
						// field, e.g. "a|b|c|d|e|f" gives a, b, c, d, "e|f".
						data.companies[i] = s[i].split("[|]", 5);
					}
				}
			}
			
		} catch (JSONException e) {
			ParseUtil.handleJSONException(data, e);
		}

		return data;
		
		
	}

}
