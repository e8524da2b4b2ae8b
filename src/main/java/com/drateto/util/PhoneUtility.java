/*
 * Fills the `PhoneInfo` static fields and the `AppInfo` singleton in one pass, reading from
 * `Build`, `TelephonyManager`, system settings, a temporary `WebView` and `PackageManager`.
 * `getPhoneInfo` must run before code that reads those fields, including the crash reporter's
 * user-agent entry. Fields that describe on/off or roaming state hold localized resource strings
 * rather than booleans.
 */
package com.drateto.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.zenbetra.R;

public class PhoneUtility {
	/**
	 * 初始化對於手機、APP的相關資訊！
	 */
	public void getPhoneInfo(Context context){
		PhoneInfo.Device =  Build.DEVICE;
		PhoneInfo.Model  = Build.MODEL;
		PhoneInfo.Product = Build.PRODUCT;

		PhoneInfo.SDKVersionRelease = Build.VERSION.RELEASE;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// A null from TelephonyManager is stored as "", but Line1Number and IMEI below keep
		// whatever value is returned.
		PhoneInfo.SimOperator = tm.getSimOperator() == null ? "" : tm.getSimOperator() ;
		PhoneInfo.SubscriberId = tm.getSubscriberId() == null ? "" :  tm.getSubscriberId();
		PhoneInfo.NetworkOperator = tm.getNetworkOperator() == null ? "" : tm.getNetworkOperator();
		PhoneInfo.Line1Number = tm.getLine1Number();
		// Both branches of each ternary give the same value, so an empty result simply stays "".
		PhoneInfo.CountryIso = tm.getNetworkCountryIso().equals("") ? "" : tm.getNetworkCountryIso();
		PhoneInfo.Operator = tm.getNetworkOperator().equals("") ? "" : tm.getNetworkOperator();
		PhoneInfo.OperatorName = tm.getNetworkOperatorName().equals("") ? "" : tm.getNetworkOperatorName();

		// This preset remains for any network type not matched in the chain below.
		PhoneInfo.NetworkType = "UNKNOWN";
		// Any phone type other than CDMA or GSM is recorded as "NONE".
		if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
			PhoneInfo.PhoneType = "CDMA";
		} else if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
			PhoneInfo.PhoneType = "GSM";
		} else {
			PhoneInfo.PhoneType = "NONE";
		}

		//getNetworktype
		if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE) {
			PhoneInfo.NetworkType = "EDGE";
		} else if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_GPRS) {
			PhoneInfo.NetworkType = "GPRS";
		} else if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS) {
			PhoneInfo.NetworkType = "UMTS";    
		} else if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_1xRTT) {
			PhoneInfo.NetworkType = "1xRTT";    
		} else if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_CDMA) {
			PhoneInfo.NetworkType = "CDMA";    
		} else if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_0) {
			PhoneInfo.NetworkType = "EVDO_0";    
		} else if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_A) {
			PhoneInfo.NetworkType = "EVDO_A";
		} else if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA) {
			PhoneInfo.NetworkType = "HSDPA";    
		} else if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPA) {
			PhoneInfo.NetworkType = "HSPA";    
		} else if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSUPA) {
			PhoneInfo.NetworkType = "HSUPA";    
		} else if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_IDEN) {
			PhoneInfo.NetworkType = "IDEN";    
		}

		// The roaming state is stored as localized text from resources.
		if (tm.isNetworkRoaming()) {
			PhoneInfo.NetworkRoaming = context.getResources().getString(R.string.network_roaming);	
		} else {
			PhoneInfo.NetworkRoaming = context.getResources().getString(R.string.not_network_roaming);	
		}

		PhoneInfo.IMEI = tm.getDeviceId();
		PhoneInfo.IMEI_SV = tm.getDeviceSoftwareVersion()==null? "" : tm.getDeviceSoftwareVersion();
		// IMSI repeats the subscriber ID already stored in SubscriberId.
		PhoneInfo.IMSI = tm.getSubscriberId() == null ? "" : tm.getSubscriberId();

		ContentResolver cv = context.getContentResolver();
		// A setting counts as on only when it reads "1"; any other value, including a missing
		// setting that returns null, gives the closed text.
		PhoneInfo.BLUETOOTH = "1".equals(Settings.System.getString(cv, Settings.System.BLUETOOTH_ON)) ? context.getResources().getString(R.string.opened)  : context.getResources().getString(R.string.closed);
		PhoneInfo.AIRMODE = "1".equals(Settings.System.getString(cv, Settings.System.AIRPLANE_MODE_ON)) ? context.getResources().getString(R.string.opened) : context.getResources().getString(R.string.closed);
		PhoneInfo.DATA_ROAMING = "1".equals(Settings.System.getString(cv, Settings.System.DATA_ROAMING)) ? context.getResources().getString(R.string.opened) : context.getResources().getString(R.string.closed);

		AppInfo appInfo = AppInfo.getInstance();
		// This WebView is created only to read the default user agent and is destroyed right away;
		// Android requires creating it on the main thread.
		WebView wv = new WebView(context);
		appInfo.userAgent = wv.getSettings().getUserAgentString();
		wv.destroy();

		PackageManager manager = context.getPackageManager();
		PackageInfo info;
		try {
			// If the package lookup fails, all three fields become "unknow", matching the crash
			// reporter's fallback.
			info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			appInfo.packageName = info.packageName;
			appInfo.versionCode = Integer.toString(info.versionCode);
			appInfo.versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			appInfo.packageName = "unknow";
			appInfo.versionCode = "unknow";
			appInfo.versionName = "unknow";
		}

		// These values are a snapshot taken at call time, unlike the PhoneInfo getters.
		PhoneInfo.density = context.getResources().getDisplayMetrics().density;
		PhoneInfo.densityDpi = context.getResources().getDisplayMetrics().densityDpi;
		PhoneInfo.heightPixels = context.getResources().getDisplayMetrics().heightPixels;
		PhoneInfo.scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		PhoneInfo.widthPixels = context.getResources().getDisplayMetrics().widthPixels;
		PhoneInfo.xdpi = context.getResources().getDisplayMetrics().xdpi;
		PhoneInfo.ydpi = context.getResources().getDisplayMetrics().ydpi;
	}
}
