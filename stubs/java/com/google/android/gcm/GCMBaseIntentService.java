/*
 * Stand-in for the GCM client library's base service (com.google.android.gcm), not the real SDK.
 * Written from the app's GCMIntentService: it turns REGISTRATION and RECEIVE intents into
 * onRegistered and onMessage, the only two the stand-in delivers; the other callbacks are
 * declared for that class to override and are not called here.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.app.IntentService;

public abstract class GCMBaseIntentService extends IntentService
{
	protected GCMBaseIntentService(String... senderIds)
	{
		super("GCMIntentService");
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	/** The server dropped this many messages that were never delivered. */
	protected void onDeletedMessages(Context context, int total)
	{
	}

	/** A passing error; returning true registers again. */
	protected boolean onRecoverableError(Context context, String errorId)
	{
		return true;
	}

	/** Public so that a run can hand an intent over on its own thread. */
	@Override
	public void onHandleIntent(Intent intent)
	{
		if (intent == null)
		{
			return;
		}
		Context context = this;
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action))
		{
			String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			// A REGISTRATION intent with no id is dropped here; the real library reads its error
			// or unregistered extra and calls onError or onUnregistered.
			if (registrationId != null)
			{
				GCMRegistrar.setRegistrationId(context, registrationId);
				onRegistered(context, registrationId);
			}
		}
		else if (GCMRegistrar.ACTION_RECEIVE.equals(action))
		{
			onMessage(context, intent);
		}
	}
}
