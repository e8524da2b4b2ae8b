/*
 * Stand-in for the GCM client library's base service (com.google.android.gcm), not the real SDK.
 * Written from the app's GCMIntentService: it turns REGISTRATION and RECEIVE intents into the
 * callbacks that class overrides.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.app.IntentService;

public abstract class GCMBaseIntentService extends IntentService
{
	private final String[] senderIds;

	protected GCMBaseIntentService(String... senderIds)
	{
		super("GCMIntentService");
		this.senderIds = senderIds;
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
			String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
			String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
			if (registrationId != null)
			{
				GCMRegistrar.setRegistrationId(context, registrationId);
				onRegistered(context, registrationId);
			}
			else if (unregistered != null)
			{
				GCMRegistrar.clearRegistrationId(context);
				onUnregistered(context, unregistered);
			}
			else if (error != null)
			{
				GCMRegistrar.clearRegistrationId(context);
				if ("SERVICE_NOT_AVAILABLE".equals(error))
				{
					if (onRecoverableError(context, error))
					{
						GCMRegistrar.register(context, senderIds);
					}
				}
				else
				{
					onError(context, error);
				}
			}
		}
		else if (GCMRegistrar.ACTION_RECEIVE.equals(action))
		{
			if ("deleted_messages".equals(intent.getStringExtra("message_type")))
			{
				int total = 0;
				try
				{
					total = Integer.parseInt(intent.getStringExtra("total_deleted"));
				}
				catch (NumberFormatException e)
				{
					// no count given
				}
				onDeletedMessages(context, total);
			}
			else
			{
				onMessage(context, intent);
			}
		}
	}
}
