/*
 * Holds device, telephony and display details in static fields that `PhoneUtility.getPhoneInfo`
 * fills in. Until that runs, they keep Java defaults of null or 0. The three getters instead read
 * the current `DisplayMetrics` on each call, so they give values at call time rather than the
 * stored snapshot.
 */
package com.drateto.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class PhoneInfo {
	/**
	 * These string fields are assigned only by PhoneUtility.getPhoneInfo, and several may be empty
	 * strings when the telephony values are absent.
	 */
	public static String Product;
	public static String Device;
	public static String Model;
	public static String SDKVersionRelease;
	public static String SimOperator;
	public static String SubscriberId;
	public static String PhoneType;
	public static String NetworkOperator;
	public static String Line1Number;
	public static String CountryIso;
	public static String Operator;
	public static String OperatorName;
	public static String NetworkType;
	public static String NetworkRoaming;
	public static String IMEI;
	public static String IMEI_SV;
	public static String IMSI;
	public static String BLUETOOTH;
	public static String AIRMODE;
	public static String DATA_ROAMING;
	public static String PhoneIP;

	/**
	 * Copied once from DisplayMetrics during getPhoneInfo; they are not refreshed afterwards.
	 */
	public static float density;
	public static int densityDpi;
	public static int heightPixels;
	public static int widthPixels;
	public static float scaledDensity;
	public static float xdpi;
	public static float ydpi;
	
	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}
	
	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	public static float getScreenDensity(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.density;
	}
}
