/*
 * A clickable text span that draws its range in blue without underline and, when tapped, briefly
 * highlights that range in grey before acting on it. After 100 ms the handler clears the
 * highlight. It then either passes the bundle's "EventType" to EventCenter or, with no user ID
 * set, shows a bottom popup whose confirm button dispatches "backFragment". The TextView and the
 * builder are captured by onClick (or setBG) and then reused by the handler and clearBG.
 */
package com.zenbetra.widget;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.util.AppInfo;
import com.drateto.util.PhoneInfo;
import com.zenbetra.R;
import com.zenbetra.fragment.EventCenter;

public class CustomClickSpan extends ClickableSpan {
	private FragmentActivity activity;
	private Fragment fragment;
	/**
	 * Character range of this span inside the TextView's text, reused for every background span
	 * added here.
	 */
	private int start;
	private int end;
	private Bundle bundle;

	private PopupWindow popupWindow;
	private View popupWindowView;
	private Button confirmButton;
	private Button cancleButton;
	
	private TextView text;
	/**
	 * Holds a copy of the TextView's text with the highlight spans added. The handler and clearBG
	 * reuse this same builder, so onClick or setBG must run first.
	 */
	private SpannableStringBuilder style;

	// Clears the click highlight, then opens the event or asks the user to log in
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			style.setSpan(new BackgroundColorSpan(0x00000000), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			text.setText(style);

			if(AppInfo.getInstance().userID != null) {
				// Container 0 and a null bundle here contrast with the event path above, which
				// uses R.id.realtabcontent and the span's bundle. The bundle must be non-null on
				// that path.
				EventCenter.doEvent(activity, activity.getSupportFragmentManager(), R.id.realtabcontent, 
						bundle.getString("EventType"), bundle, fragment);
			}
			else {
				showView();
			}
			return true;
		}
	});

	public CustomClickSpan(final FragmentActivity activity, Fragment fragment, String url, int start, int end, Bundle bundle) {
		this.activity = activity;
		this.fragment = fragment;
		this.start = start;
		this.end = end;
		this.bundle = bundle;
	}	

	@Override
	public void onClick(View widget) {
		text = (TextView)widget;
		style = new SpannableStringBuilder(text.getText());
		style.setSpan(new BackgroundColorSpan(0xFFE1E3E6), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		text.setText(style);
		// The 100 ms delay lets the grey highlight be drawn before the event runs.
		handler.sendEmptyMessageDelayed(0, 100);
	}	

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(0xFF0064B8);
		ds.setUnderlineText(false); 
	}

	public void setBG(TextView text) {
		style = new SpannableStringBuilder(text.getText());
		style.setSpan(new BackgroundColorSpan(0xFFE1E3E6), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE); 
		text.setText(style);
	}

	/**
	 * Throws NullPointerException if neither onClick nor setBG has set the builder yet.
	 */
	public void clearBG(TextView text) {
		style.setSpan(new BackgroundColorSpan(0x00000000), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		text.setText(style);
	}

	private void showView() {
		popupWindowView = activity.getLayoutInflater().inflate(R.layout.popupwindow, null);
		// The width fills the parent; the height is a quarter of the screen, e.g. 1920 px
		// gives 480 px.
		popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, PhoneInfo.heightPixels / 4, true);
		// An empty background drawable is the usual way to let a PopupWindow close on an outside
		// touch or the back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.popupAnimation);
		
		confirmButton = (Button)popupWindowView.findViewById(R.id.confirmButton);		
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventCenter.doEvent(activity, activity.getSupportFragmentManager(), 0, 
						"backFragment", null, fragment);
				popupWindow.dismiss();
			}				
		});

		cancleButton = (Button)popupWindowView.findViewById(R.id.cancleButton);		
		cancleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}				
		});
		// Any view in the activity's window serves as the anchor here, since only its window token
		// is used. Gravity.BOTTOM places the popup at the screen's bottom edge.
		popupWindow.showAtLocation(confirmButton, Gravity.BOTTOM, 0, 0);
	}
}
