/*
 * Builds CustomDialog instances. The shorter overloads pass null for the title and then the view,
 * and all end in the four-argument version. The int overload sets a custom view by id instead.
 */
package com.drateto.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.zenbetra.widget.CustomDialog;

public class DialogUtillity {
	public static Dialog createDialog(Activity context, String message) {
		return createDialog(context, message, null);
	}
	
	public static Dialog createDialog(Activity context, String message, String title) {
		return createDialog(context, message, title, null);
	}
	
	public static Dialog createDialog(Activity context, String message, String title, View view) {
		CustomDialog dialog = new CustomDialog(context);
		// When a view is given, the message argument is dropped and null is set in its place.
		if(view==null){
			dialog.setMessage(message);
			dialog.setCustomView(null);
		}else{
			dialog.setMessage(null);
			dialog.setCustomView(view);
		}
		dialog.setTitle(title);
		
		return dialog;
	}
	
	/**
	 * Here message is ignored, and the int id goes to setCustomView.
	 */
	public static Dialog createDialog(Activity context, String message, String title ,int id) {
		CustomDialog dialog = new CustomDialog(context);

		dialog.setMessage(null);
		dialog.setTitle(title);
		dialog.setCustomView(id);
		return dialog;
	}
}
