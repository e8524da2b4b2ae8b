/*
 * Stand-in for the GCM client library's receiver (com.google.android.gcm), not the real SDK.
 * Written from the app's manifest: it takes the REGISTRATION and RECEIVE broadcasts and hands
 * them to the app's <package>.GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent service = new Intent(intent);
		service.setClassName(context, GCMRegistrar.serviceClassName(context));
		// Starts the service without the real receiver's wake lock.
		context.startService(service);
	}
}
