/*
 * Replaces the default uncaught exception handler through DratetoLog as soon as the process
 * starts.
 */
package com.zenbetra;

import android.app.Application;

import com.drateto.util.DratetoLog;

public class DratetoApplication extends Application 
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		DratetoLog.changeDefaultUncaughtExceptionHandler(this);
	}
	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
	}
}
