/*
 * Handles the broadcast sent when a notification is tapped. When none of this app's activities is
 * on top of the running task, it opens DisclaimerActivity with PushNotify set and the QID passed
 * on. When the app is already in front, the tap does nothing more.
 */
package com.zenbetra;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

public class DratetoReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if(intent.getAction().equals("com.drateto.offline.push.notification"))
		{
			ActivityManager am =(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); 
			List<ActivityManager.RunningTaskInfo> appList = am.getRunningTasks(1); 
			ActivityManager.RunningTaskInfo info = appList.isEmpty() ? null : appList.get(0); 
			ComponentName component = info == null ? null : info.topActivity; 
			if(component == null || !component.getPackageName().equals("com.zenbetra"))
			{
				Intent startIntent = new Intent(context, DisclaimerActivity.class);
				startIntent.putExtra("PushNotify", "Y");
				startIntent.putExtra("QID", intent.getStringExtra("QID"));
				// NEW_TASK is needed because a receiver's context is not an activity.
				startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(startIntent);
			}
		}
	}
	
	@Override
	public IBinder peekService(Context myContext, Intent service) 
	{
		return super.peekService(myContext, service);
	}

}
