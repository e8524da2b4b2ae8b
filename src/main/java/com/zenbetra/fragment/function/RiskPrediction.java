/*
 * Shows text loaded from the risk.txt asset under a title bar. onCreateView inflates the layout
 * and fills the content. onResume sets the title, wires the left button to EventCenter's
 * backFragment event for this fragment, hides the right button and colors the bar by theme.
 */
package com.zenbetra.fragment.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.util.AppInfo;
import com.zenbetra.R;
import com.zenbetra.fragment.EventCenter;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class RiskPrediction extends Fragment{
	
	private Activity activity;
	private View layout, title;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment_risk_prediction, container, false);	
		title = layout.findViewById(R.id.view_title).findViewWithTag("ViewTitle");
		
		// Swallows all touches so they do not reach views under this fragment.
		layout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		((TextView) layout.findViewById(R.id.content)).setText(getFromAssets("risk.txt"));
		
		return layout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((TextView) title.findViewById(R.id.text_title)).setText(activity.getResources().getString(R.string.risk_prediction));

		((Button) title.findViewWithTag("btnTitleLeft")).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Going back is delegated to EventCenter with the support fragment manager and
				// this fragment; the host must be a FragmentActivity for both casts to hold.
				EventCenter.doEvent((FragmentActivity) activity, ((FragmentActivity) activity).getSupportFragmentManager(), 0, "backFragment", null, RiskPrediction.this);
			}
		});
		EventCenter.setButtonStyle(activity,(LinearLayout) title.findViewById(R.id.view_title_left),(Button) title.findViewWithTag("btnTitleLeft"),"backFragment");
		((Button) title.findViewWithTag("btnTitleRight")).setVisibility(View.GONE);
		
		// Themes 1 and 2 give blue or orange with white text; any other value gives gray with dark
		// gray text, rgb 61, 61, 61.
		if (AppInfo.themeStyle == 1)
		{
			title.setBackgroundResource(R.drawable.top_bg_blue);
			((TextView) title.findViewById(R.id.text_title)).setTextColor(Color.WHITE);
		}
		else if(AppInfo.themeStyle == 2)
		{
			title.setBackgroundResource(R.drawable.top_bg_orange);
			((TextView) title.findViewById(R.id.text_title)).setTextColor(Color.WHITE);
		}
		else 
		{
			title.setBackgroundResource(R.drawable.top_bg_gray);
			((TextView) title.findViewById(R.id.text_title)).setTextColor(Color.rgb(61, 61, 61));
		}
	}
	
	private String getFromAssets(String fileName)	{
		// Returns the asset text with a newline after every line, or an empty string if opening or
		// reading fails at any point, since msg is assigned only after the loop ends.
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
