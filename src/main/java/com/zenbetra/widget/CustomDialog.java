package com.zenbetra.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbetra.R;

/**
 * Dialog with no system title, a transparent frame and its own title, message, custom view and
 * button row.
 */
public class CustomDialog extends Dialog implements android.view.View.OnClickListener{
	Context						mContext;
	TextView					mTitle = null;
	TextView					mMessage = null;
	Button						btnOK;
	Button						btnCancel;
	View						layoutButton;
	View						decorView = null;
	LinearLayout				layout;
	View						customView = null;
	public CustomDialog(Context context) {
		super(context);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);	// must be called before setContentView
		setContentView(R.layout.alertdialog_no_title);
		decorView = getWindow().getDecorView();
        // The transparent decor view lets the layout's own background show instead of the default
        // dialog frame.
        decorView.setBackgroundResource(android.R.color.transparent);
		
		mTitle = (TextView) findViewById(R.id.dialogTitle);
		mMessage = (TextView) findViewById(R.id.dialogMessage);
		
		btnOK = (Button) findViewById(R.id.Btn_Ok);
		// By default OK only dismisses; setOKButton replaces this listener, so a custom listener
		// must dismiss the dialog itself. Cancel has no listener until setCancelButton is called.
		btnOK.setOnClickListener(this);
		
		btnCancel = (Button) findViewById(R.id.Btn_Cancel);	
		layout = (LinearLayout) findViewById(R.id.customView);
		layoutButton = findViewById(R.id.dialogButton);
	}
	
	public void onClick(View v) {
		if(v == btnOK) {
			dismiss();
		}
	}
	
	/**
     * @param title   text shown as the dialog title
     */
    @Override
	public void setTitle(CharSequence title) {
    	super.setTitle(title);
    	// A null title hides the title view instead of showing empty text.
    	if (title == null) {
    		mTitle.setVisibility(View.GONE);
    	} else {
    		mTitle.setVisibility(View.VISIBLE);
    		mTitle.setText(title);
    	}
    }
    
	/**
     * @param titleId   resource ID of the dialog title text
     */
    @Override
	public void setTitle(int titleId) {
    	super.setTitle(titleId);
    	setTitle(mContext.getResources().getString(titleId));
    }
    
    /**
     * @param message   dialog message text
     */
    public void setMessage(CharSequence message) {
    	if (message == null) {
    		mMessage.setVisibility(View.GONE);
    	} else {
    		mMessage.setVisibility(View.VISIBLE);
    		mMessage.setText(message);
    		mMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
    	}
    }
    
    /**
     * @param messageId   resource ID of the dialog message text
     */
    public void setMessage(int messageId) {
    	// Unlike setMessage(CharSequence), this leaves visibility unchanged, so a message hidden
    	// earlier stays hidden.
    	mMessage.setText(mContext.getResources().getString(messageId));
    	mMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
    }
    
    /**
     * Sets a custom content view for the dialog.
     * @param resID layout resource ID of the view
     */
    public void setCustomView(int resID) {
    	setCustomView(getLayoutInflater().inflate(resID, null));
    }
    
    /**
     * Sets a custom content view; null shows the message instead.
     * @param view the view to show
     */
    public void setCustomView(View view) {
    	// The message and the custom view are never shown together.
    	if(null == view) {
    		mMessage.setVisibility(View.VISIBLE);
    		layout.setVisibility(View.GONE);
    	}
    	else {
    		layout.setVisibility(View.VISIBLE);
        	mMessage.setVisibility(View.GONE);
        	// Only one custom view is kept; a new one replaces the previous one.
        	layout.removeAllViews();
    		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        	layout.addView(view, params);
    	}
    }
    
    public void setOKButton(boolean isShow, String content, View.OnClickListener onClickListener) {
    	if(isShow) {
    		btnOK.setVisibility(View.VISIBLE);
    		btnOK.setText(content);
    	}
    	else {
    		btnOK.setText("");
        	btnOK.setVisibility(View.GONE);
    	}
    	// A null listener leaves OK with no click action at all, not even dismiss.
    	btnOK.setOnClickListener(onClickListener);
    }
    
    /**
     * Sets up the cancel button.
     * @param isShow           whether the cancel button is shown
     * @param content          text of the cancel button
     * @param onClickListener  listener called when the button is clicked
     */
    public void setCancelButton(boolean isShow, String content, View.OnClickListener onClickListener){
    	if(isShow){
    		btnCancel.setVisibility(View.VISIBLE);
    		btnCancel.setText(content);
    	}
    	else{
    		btnCancel.setText("");
    		btnCancel.setVisibility(View.GONE);
    	}
    	btnCancel.setOnClickListener(onClickListener);
    }
    
    public void hideButtonLayout() {
    	layoutButton.setVisibility(View.GONE);
    }
    
    public void showButtonLayout() {
    	layoutButton.setVisibility(View.VISIBLE);
    }
    
}
