/*
 * Shows one website address taken from the "WebSiteUrl" argument and opens it with an ACTION_VIEW
 * intent when its row is tapped. The root view consumes every touch. onResume rebuilds the title
 * bar each time the fragment comes back to the front. Its left button sends the "backFragment"
 * event through EventCenter, and the right button is removed from the layout.
 */
package com.zenbetra.fragment.function;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.util.AppInfo;
import com.zenbetra.R;
import com.zenbetra.fragment.EventCenter;

public class WebSite  extends Fragment {
	private Activity activity;
	private View layout, title;
	/**
	 * Stays empty unless the arguments supply a URL. The click listener reads this field at tap
	 * time.
	 */
	private String url = "";
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_website, container, false);
		layout = v;
		title = layout.findViewById(R.id.view_title).findViewWithTag("ViewTitle");
		// 攔截觸控事件，避免傳到下層畫面
		v.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// Without the key, the row keeps the layout's own text and gets no click listener, so
		// tapping it does nothing.
		if (getArguments() != null && getArguments().containsKey("WebSiteUrl")) {
			url = getArguments().getString("WebSiteUrl");
			((TextView)layout.findViewWithTag("TextWebSite")).setText(url);
			layout.findViewWithTag("ViewWebSite").setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The system chooses which app views the parsed URI; if none can handle it,
					// startActivity throws ActivityNotFoundException.
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					activity.startActivity(intent);
				}
			});
		}
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((TextView)title.findViewById(R.id.text_title)).setText(activity.getResources().getString(R.string.visit_website));
		((Button)title.findViewWithTag("btnTitleLeft")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The back event passes container id 0 and no bundle.
				EventCenter.doEvent((FragmentActivity)activity, (((FragmentActivity)activity).getSupportFragmentManager()), 0, "backFragment", null, WebSite.this);
			}
		});		
		
		// Styles the left button only after its listener is set; the right button is GONE, so it
		// takes no space.
		EventCenter.setButtonStyle(activity, (LinearLayout)title.findViewById(R.id.view_title_left), (Button)title.findViewWithTag("btnTitleLeft"), "backFragment");
		((Button)title.findViewWithTag("btnTitleRight")).setVisibility(View.GONE);
		
		// Theme 1 gives a blue bar and theme 2 an orange one with white text; any other value
		// gives a gray bar with dark gray text.
		if(AppInfo.themeStyle == 1){
			title.setBackgroundResource(R.drawable.top_bg_blue);
			((TextView)title.findViewById(R.id.text_title)).setTextColor(Color.WHITE);
			
		}else if(AppInfo.themeStyle == 2){
			title.setBackgroundResource(R.drawable.top_bg_orange);
			((TextView)title.findViewById(R.id.text_title)).setTextColor(Color.WHITE);
			
		}else{
			title.setBackgroundResource(R.drawable.top_bg_gray);
			((TextView)title.findViewById(R.id.text_title)).setTextColor(0xFF3D3D3D);
		}
		
	}
}
