/*
 * Shows the registration terms read from the registerRule.txt asset and lets the user accept or
 * decline them. Back sets activity result 0 and Agree sets 1, and each then finishes the activity,
 * so the caller learns the choice from the result code. onCreateView finds the title bar and
 * onResume fills it, hiding both of its buttons and picking a background by theme.
 */
package com.zenbetra.fragment.function;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.util.AppInfo;
import com.drateto.util.TextFitTextView;
import com.zenbetra.R;
import com.zenbetra.fragment.ISetItemEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**注册条款*/
public class RegisterRule extends Fragment{
	private Activity activity;
	ISetItemEvent callEvent;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// The host activity must implement ISetItemEvent; otherwise attachment fails with a
		// ClassCastException naming the activity.
		try {
			callEvent = (ISetItemEvent)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()+" must implement ISetItemEvent");
		}
	}
			
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_register_rule, container, false);
		title = v.findViewById(R.id.view_title).findViewWithTag("ViewTitle");

		((TextFitTextView)title.findViewById(R.id.text_title)).setTextColor(0xff3d3d3d);
		// Consumes every touch so nothing falls through to views beneath this fragment.
		v.setOnTouchListener(new OnTouchListener() {
		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		((TextView)v.findViewWithTag("TextRegisterRuleDetail")).setText(getFromAssets("registerRule.txt"));
				
		((Button)v.findViewWithTag("BtnBack")).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				activity.setResult(0);
				activity.finish();
			}
		});
		
		((Button)v.findViewWithTag("BtnAgree")).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				activity.setResult(1);
				activity.finish();			
			}
		});
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((TextView)title.findViewById(R.id.text_title)).setText(activity.getResources().getString(R.string.register_rule));
		((Button)title.findViewWithTag("btnTitleLeft")).setVisibility(View.INVISIBLE);
		((Button)title.findViewWithTag("btnTitleRight")).setVisibility(View.INVISIBLE);
		
		if (AppInfo.themeStyle == 1)
			title.setBackgroundResource(R.drawable.top_bg_blue);
		else if(AppInfo.themeStyle == 2)
			title.setBackgroundResource(R.drawable.top_bg_orange);
		else 
			title.setBackgroundResource(R.drawable.top_bg_gray);
		

	}

	private View title;
	
	private String getFromAssets(String fileName)	{
		// Each line gets a trailing newline, so lines a and b come back as a, newline, b, newline.
		// msg is set only after the whole read, so any exception, such as a missing asset, yields
		// an empty string rather than partial text.
		String msg="";
		// The reader, and with it the asset stream, is closed on every path.
		try (BufferedReader bufReader = new BufferedReader(new InputStreamReader(activity.getResources().getAssets().open(fileName)))) {
			String line="";
			String response ="";
			while((line = bufReader.readLine()) != null) response +=(line +"\n");
			msg =  response;	
		} catch (Exception e) {
		}
		return msg;
	}
}
