/*
 * Receives GCM callbacks: it keeps the latest registration ID in AppInfo and turns each incoming
 * message into a system notification. Tapping that notification sends the
 * com.drateto.offline.push.notification broadcast with the message's qid, and DratetoReceiver
 * handles it. The shared AppInfo.notificationID gives each message its own notification and
 * pending intent.
 */
package com.zenbetra;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.drateto.util.AppInfo;
import com.drateto.util.DratetoLog;

public class GCMIntentService extends GCMBaseIntentService{

	public GCMIntentService() {
		super(AppInfo.senderID);
	}
	
	@Override
	public void onError(Context context, String errorId) 
	{
	}

	@Override
	public void onRegistered(Context context, String registrationId) 
	{
		DratetoLog.d(DratetoLog.TELEGRAM_LOG, "registrationId=="+registrationId);
		if(registrationId!=null)
		{
			// Only a non-null ID that differs from the stored one replaces AppInfo.registrationID.
			if(AppInfo.registrationID==null || !AppInfo.registrationID.equals(registrationId))
			{
				AppInfo.registrationID=registrationId;
			}
		}
		
	}

	@Override
	public void onUnregistered(Context context, String registrationId) 
	{
		DratetoLog.d(DratetoLog.TELEGRAM_LOG, "onUnregistered registrationId=="+registrationId);
	}

	@Override
	public void onDeletedMessages(Context context, int total) 
	{
	}

	@Override
	public void onMessage(Context context, Intent intent) 
	{
		DratetoLog.d(DratetoLog.TELEGRAM_LOG, "intent.getAction()=="+intent.getAction());
		if(intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE"))
		{
			String msg=intent.getStringExtra("message");
			String qid=intent.getStringExtra("qid");
			Notification notification= new Notification(); 
			notification.icon= R.drawable.icon; 
			notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS; 
			notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL; 
			Intent it = new Intent("com.drateto.offline.push.notification");
			it.putExtra("QID", qid);
			// The request code follows the notification ID, so each message gets its own
			// PendingIntent. FLAG_UPDATE_CURRENT therefore does not overwrite the QID of an
			// earlier notification that is still showing. For ID 7 the code is 57.
			int code = AppInfo.notificationID+50;
			PendingIntent pending = PendingIntent.getBroadcast(context, code, it, PendingIntent.FLAG_UPDATE_CURRENT); 
			// setLatestEventInfo is gone from the platform, so the title, text and tap intent are set directly.
			notification.contentIntent = pending;
			notification.extras.putCharSequence(Notification.EXTRA_TITLE, context.getString(R.string.app_name));
			notification.extras.putCharSequence(Notification.EXTRA_TEXT, msg);
			NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(AppInfo.notificationID, notification); 
			if(Integer.MAX_VALUE<(AppInfo.notificationID+1) ) 
		    	{
		    		AppInfo.notificationID= 1; 
		    	}
		    // Advancing the counter after notify gives the next message a new notification slot
		    // instead of replacing this one.
		    AppInfo.notificationID++; 
		}
	}

	@Override
	public boolean onRecoverableError(Context context, String errorId) 
	{
		return true;
	}
}
