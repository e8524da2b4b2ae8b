/*
 * Stand-in for the GCM client library (com.google.android.gcm), not the real SDK. Written from
 * the app's callers (Utility.registerGCMService, GCMIntentService, the manifest). There is no
 * push server here: register() gives the device an id itself and delivers it to the app's
 * <package>.GCMIntentService the way the push service would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class GCMRegistrar
{
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String PERMISSION_SEND = "com.google.android.c2dm.permission.SEND";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String KEY_REG_ID = "regId";

	private GCMRegistrar()
	{
	}

	/** Push needs API level 8 or later; throws UnsupportedOperationException below it. */
	public static void checkDevice(Context context)
	{
		// Only the API level is checked; the real library also requires the Google Services
		// Framework package and throws the same exception without it.
		if (Build.VERSION.SDK_INT < 8)
		{
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of "
					+ Build.VERSION.SDK_INT + ")");
		}
	}

	/**
	 * The manifest must define and use <package>.permission.C2D_MESSAGE and have a receiver
	 * guarded by the SEND permission that takes the REGISTRATION and RECEIVE actions in the
	 * package's category. Throws IllegalStateException otherwise.
	 */
	public static void checkManifest(Context context)
	{
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		String permission = packageName + ".permission.C2D_MESSAGE";
		PackageInfo info;
		try
		{
			info = pm.getPackageInfo(packageName, PackageManager.GET_RECEIVERS | PackageManager.GET_PERMISSIONS);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new IllegalStateException("Could not read the manifest of " + packageName);
		}
		boolean defined = false;
		if (info.permissions != null)
		{
			for (PermissionInfo p : info.permissions)
			{
				defined |= permission.equals(p.name);
			}
		}
		if (!defined || info.requestedPermissions == null
				|| !Arrays.asList(info.requestedPermissions).contains(permission))
		{
			throw new IllegalStateException("Application does not define and use permission " + permission);
		}
		Set<String> allowed = new HashSet<String>();
		if (info.receivers != null)
		{
			for (ActivityInfo receiver : info.receivers)
			{
				if (PERMISSION_SEND.equals(receiver.permission))
				{
					allowed.add(receiver.name);
				}
			}
		}
		if (allowed.isEmpty())
		{
			throw new IllegalStateException("No receiver allowed to receive " + PERMISSION_SEND);
		}
		checkReceiver(pm, packageName, allowed, ACTION_REGISTRATION);
		checkReceiver(pm, packageName, allowed, ACTION_RECEIVE);
	}

	private static void checkReceiver(PackageManager pm, String packageName, Set<String> allowed, String action)
	{
		Intent intent = new Intent(action).setPackage(packageName).addCategory(packageName);
		List<ResolveInfo> found = pm.queryBroadcastReceivers(intent, 0);
		if (found != null)
		{
			for (ResolveInfo resolved : found)
			{
				if (resolved.activityInfo != null && allowed.contains(resolved.activityInfo.name))
				{
					return;
				}
			}
		}
		throw new IllegalStateException("No receiver for action " + action + " in category " + packageName);
	}

	/** The id kept from the last registration, or "" when there is none. */
	public static String getRegistrationId(Context context)
	{
		// Any kept id is returned; the real library gives "" once the app's version code differs
		// from the one stored with the id.
		return prefs(context).getString(KEY_REG_ID, "");
	}

	/**
	 * Gives the device a new id for these senders, keeps it, and starts the app's
	 * GCMIntentService with a REGISTRATION intent that carries it.
	 */
	public static void register(Context context, String... senderIds)
	{
		if (senderIds == null || senderIds.length == 0)
		{
			throw new IllegalArgumentException("No sender ids");
		}
		// The id is made here and handed straight to the service; the real library asks the Google
		// Services Framework, and the id comes back later as a broadcast.
		String seed = context.getPackageName() + "|" + Arrays.toString(senderIds);
		String registrationId = Integer.toHexString(seed.hashCode()) + "-" + UUID.randomUUID().toString();
		setRegistrationId(context, registrationId);
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setClassName(context, serviceClassName(context));
		intent.addCategory(context.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
		context.startService(intent);
	}

	static void setRegistrationId(Context context, String registrationId)
	{
		prefs(context).edit().putString(KEY_REG_ID, registrationId).commit();
	}

	/** The service the push service delivers to: <package>.GCMIntentService. */
	static String serviceClassName(Context context)
	{
		return context.getPackageName() + ".GCMIntentService";
	}

	private static SharedPreferences prefs(Context context)
	{
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
