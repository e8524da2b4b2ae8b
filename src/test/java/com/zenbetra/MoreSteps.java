package com.zenbetra;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.TabHost;

import com.drateto.request.R1101;
import com.drateto.util.AppInfo;
import com.drateto.util.Utility;
import com.zenbetra.fragment.UserData;

import java.util.Hashtable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/** Test helper for the More tab, push and sharing tests: app state, logging in, the More tab. */
final class MoreSteps {
	private MoreSteps() {
	}

	/** App statics survive between tests in one JVM: back to a fresh start. */
	static void reset() {
		AppInfo a = AppInfo.getInstance();
		a.userID = a.passwd = a.sessionID = a.jsessionID = a.myID = null;
		AppInfo.themeStyle = 0;
		AppInfo.openGCMService = false;
		AppInfo.GCMErrorMessage = null;
		AppInfo.SinaWeiBoAppKey = AppInfo.SinaWeiBoAppSecret = AppInfo.QQWeiBoAppKey = AppInfo.QQWeiBoAppSecret = "";
	}

	/** Logs the seed account in with R1101 and keeps it the way UserLogin does after its reply. */
	static UserData login(Context ctx) throws Exception {
		Hashtable<String, String> kv = new Hashtable<String, String>();
		kv.put("UserId", "13800000001");
		kv.put("Password", "123456");
		kv.put("DeviceType", "android");
		kv.put("PlatformVersion", Build.VERSION.RELEASE);
		kv.put("TokenId", "");
		kv.put("ProductVersion", "1.0");
		final UserData[] reply = new UserData[1];
		new R1101().sendTelegram("1101", kv, data -> reply[0] = (UserData) data);
		StandIn.waitFor(() -> reply[0] != null);
		AppInfo a = AppInfo.getInstance();
		a.userID = "13800000001";
		a.passwd = Utility.encryptPW("123456");
		Utility.saveUserInfo(ctx, reply[0].sessionID, a.userID, a.passwd, a.jsessionID);
		Utility.saveKVMapData(ctx, "AvatorImageUrl", reply[0].avatorImageUrl);
		Utility.saveKVMapData(ctx, "NickName", reply[0].nickName);
		Utility.saveKVMapData(ctx, "Id", reply[0].id);
		Utility.getUserInfo(ctx, a); // as the tab screen then does
		return reply[0];
	}

	static TestFragmentActivity openMore() throws Exception {
		return openTab("More");
	}

	/** The tab screen, then one of its tabs started from the tab's own intent, parented as on a device. */
	static TestFragmentActivity openTab(String tag) throws Exception {
		TestTabActivity tabs = Robolectric.buildActivity(TestTabActivity.class).setup().get();
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(host).getSpecByTag(tag));
		Intent intent = spec.getContentAsIntent();
		ActivityController<TestFragmentActivity> more = Robolectric.buildActivity(TestFragmentActivity.class, intent);
		shadowOf(more.get()).setParent(tabs); // what getParent() answers under Robolectric
		more.setup();
		StandIn.waitFor(() -> !AppInfo.SinaWeiBoAppKey.isEmpty()); // 9003 from the tab screen
		return more.get();
	}
}
