/*
 * A LinearLayout that inflates an on/off switch layout into itself once XML inflation finishes.
 * lockStatus decides how it behaves. LOCK_ON and LOCK_OFF show one fixed side and attach no click
 * listeners. Any other status makes the text and ball views call switchON or switchOFF. Those swap
 * the on/off view visibility unless the status is LOCK_VIEW, and always report the new state to
 * the listener.
 */
package com.zenbetra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbetra.R;

public class SwitchButton extends LinearLayout{
	public final static int UNLOCK	= 0x00;
	public final static int LOCK_ON	= 0x01;
	public final static int LOCK_OFF = 0x02;
	public final static int LOCK_VIEW = 0x03;
	
	private View mLayout;
	private OnSwitchChangeListener mOnSwitchChangeListener;
	/**
	 * UNLOCK by default. Because createLayout runs in onFinishInflate, a status set after XML
	 * inflation only affects switchON/switchOFF.
	 */
	private int lockStatus = UNLOCK;
	
	public SwitchButton(Context context) {
		super(context);
	}
	
	
	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLockStatus(int lockStatus){
		this.lockStatus = lockStatus;
	}

	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();
		createLayout();
	}

	public void createLayout() {
		// Attaching to this makes mLayout this view itself. A second call would add another copy,
		// and findViewById would still find the first one.
		mLayout = View.inflate(getContext(), R.layout.switch_button, this);
		if(LOCK_ON==lockStatus){
			mLayout.findViewById(R.id.on_bg).setVisibility(View.VISIBLE);
			mLayout.findViewById(R.id.on_layout).setVisibility(View.VISIBLE);
			mLayout.findViewById(R.id.off_bg).setVisibility(View.GONE);
			mLayout.findViewById(R.id.off_layout).setVisibility(View.GONE);
		}
		else if(LOCK_OFF==lockStatus){
			mLayout.findViewById(R.id.on_bg).setVisibility(View.GONE);
			mLayout.findViewById(R.id.on_layout).setVisibility(View.GONE);
			mLayout.findViewById(R.id.off_bg).setVisibility(View.VISIBLE);
			mLayout.findViewById(R.id.off_layout).setVisibility(View.VISIBLE);
		}
		else{
			((TextView)mLayout.findViewById(R.id.on_text)).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v){
					switchOFF();
				}
			});
			((TextView)mLayout.findViewById(R.id.on_ball)).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v){
					switchOFF();
				}
			});
			
			((TextView)mLayout.findViewById(R.id.off_text)).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v){
					switchON();
				}
			});
			((TextView)mLayout.findViewById(R.id.off_ball)).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v){
					switchON();
				}
			});
		}
	}
	
	public void switchON() {
		// Under LOCK_VIEW the visuals stay as they are, yet the listener below is still told true,
		// so the owner can decide what happens.
		if(LOCK_VIEW!=lockStatus){
			mLayout.findViewById(R.id.on_bg).setVisibility(View.VISIBLE);
			mLayout.findViewById(R.id.on_layout).setVisibility(View.VISIBLE);
			mLayout.findViewById(R.id.off_bg).setVisibility(View.GONE);
			mLayout.findViewById(R.id.off_layout).setVisibility(View.GONE);
		}
		if(null != mOnSwitchChangeListener) {
			mOnSwitchChangeListener.onSwitchChanged(true);
		}
	}
	
	public void switchOFF() {
		if(LOCK_VIEW!=lockStatus){
			mLayout.findViewById(R.id.on_bg).setVisibility(View.GONE);
			mLayout.findViewById(R.id.on_layout).setVisibility(View.GONE);
			mLayout.findViewById(R.id.off_bg).setVisibility(View.VISIBLE);
			mLayout.findViewById(R.id.off_layout).setVisibility(View.VISIBLE);
		}
		if(null != mOnSwitchChangeListener) {
			mOnSwitchChangeListener.onSwitchChanged(false);
		}
	}
	
	public void setOnCheckedChangeListener(OnSwitchChangeListener listener) {
		mOnSwitchChangeListener = listener;
	}
	/**
	 * Receives true after switchON and false after switchOFF.
	 */
	public interface OnSwitchChangeListener {
		public void onSwitchChanged(boolean status);
	}
}
