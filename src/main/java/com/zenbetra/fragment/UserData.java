/*
 * Holds public fields, all strings except the int avatorImageIndex, on top of whatever MyData
 * provides; the count fields are stored as strings.
 */
package com.zenbetra.fragment;

import com.drateto.parse.MyData;

public class UserData extends MyData {
	public String nickName;
	public String avatorImageUrl;
	public int avatorImageIndex;
	public String userType;
	public String selfDescription;
	public String id;
	public String city;
	public String occupation;
	public String followedCompanyCount;
	public String followedCount;
	public String followedInvestorCount;
	public String questionCount;
	public String gradedCount;
	public String favorCount;
	public String beFollowedCount;
	public String sessionID;
}
