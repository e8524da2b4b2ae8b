/*
 * A screen that lets the user edit a text and post it as a Sina Weibo status. The initial text
 * comes from the fragment arguments. The send button checks the 140-character limit and reads the
 * stored access token. With a valid token it posts straight away; without one it starts an OAuth
 * login, and SinaAuthDialogListener stores the new token and then posts the text saved in
 * inputMessage. Request and login callbacks never touch views themselves: they post integer codes
 * to handler, which shows toasts, toggles the progress bar and navigates back through EventCenter.
 */
package com.zenbetra.fragment.function;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.util.AppInfo;
import com.drateto.util.DialogUtillity;
import com.drateto.util.DratetoLog;
import com.drateto.util.SinaAccessTokenKeeper;
import com.zenbetra.R;
import com.zenbetra.fragment.EventCenter;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaWeibo extends Fragment {

	private View layout;
	private View title;
	private Activity activity;
	private String inputMessage;

	/**
	 * Code meanings: 0 to 2 report the login outcome, 3 and 4 end a post with success or a generic
	 * failure, 5 shows the progress bar, and 6 ends a post with the server's error text carried in
	 * msg.obj.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				Toast.makeText(activity, activity.getString(R.string.sina_weibo_login_success), Toast.LENGTH_SHORT).show();
			} else if (1 == msg.what) {
				Toast.makeText(activity, activity.getString(R.string.cancel_sina_weibo_login), Toast.LENGTH_SHORT).show();
			} else if (2 == msg.what) {
				Toast.makeText(activity, activity.getString(R.string.sina_weibo_login_error), Toast.LENGTH_SHORT).show();
			} else if (3 == msg.what) {
				// Hides the spinner that code 5 showed when the request began.
				layout.findViewById(R.id.my_progress_bar).setVisibility(View.GONE);
				Toast.makeText(activity, activity.getString(R.string.sina_weibo_send_ok), Toast.LENGTH_SHORT).show();
				// A successful post closes this screen, unless the user has already left it. On
				// code 4 it stays open so the text can be sent again.
				if (isAdded())
					EventCenter.doEvent((FragmentActivity) activity, ((FragmentActivity) activity)
							.getSupportFragmentManager(), 0, "backFragment", null, SinaWeibo.this);
			} else if (4 == msg.what) {
				layout.findViewById(R.id.my_progress_bar).setVisibility(View.GONE);
				Toast.makeText(activity, activity.getString(R.string.sina_weibo_send_fail), Toast.LENGTH_SHORT).show();
			} else if (5 == msg.what) {
				layout.findViewById(R.id.my_progress_bar).setVisibility(View.VISIBLE);
			}else if (6 == msg.what) {
				layout.findViewById(R.id.my_progress_bar).setVisibility(View.GONE);
				// The text is the "error" field parsed in onError. Unlike code 4, this code also
				// leaves the screen.
				Toast.makeText(activity,(String)msg.obj, Toast.LENGTH_SHORT).show();
				if (isAdded())
					EventCenter.doEvent((FragmentActivity) activity, ((FragmentActivity) activity)
							.getSupportFragmentManager(), 0, "backFragment", null, SinaWeibo.this);
			}
			// Returning false passes the message on to Handler.handleMessage, which is not
			// overridden here and so does nothing more.
			return false;
		};
	});

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for toasts and string lookups. The casts to FragmentActivity elsewhere require the
		// host to be one.
		this.activity = activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Once per view, so a return to this screen keeps the user's edits.
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_sina_weibo, container, false);
		// init, showTextCount and handler find their views through this field, so it must be set
		// here before onActivityCreated runs init.
		layout = v;
		title = layout.findViewById(R.id.view_title).findViewWithTag("ViewTitle");
		// Returning true consumes every touch that reaches the root, so touches do not pass on to
		// views under this screen.
		v.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		// The title bar is restyled on each resume. Its left button goes back and its right button
		// is hidden.
		super.onResume();
		((TextView) title.findViewById(R.id.text_title))
				.setText(activity.getResources().getString(R.string.share_to));
		((Button) title.findViewWithTag("btnTitleLeft"))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						EventCenter
								.doEvent((FragmentActivity) activity,
										((FragmentActivity) activity)
												.getSupportFragmentManager(),
										0, "backFragment", null, SinaWeibo.this);
					}
				});
		EventCenter.setButtonStyle(activity,
				(LinearLayout) title.findViewById(R.id.view_title_left),
				(Button) title.findViewWithTag("btnTitleLeft"), "backFragment");
		((Button) title.findViewWithTag("btnTitleRight"))
				.setVisibility(View.GONE);

		// themeStyle 1 gives blue and 2 gives orange, both with white text; any other value gives
		// gray with dark text.
		if (AppInfo.themeStyle == 1) {
			title.setBackgroundResource(R.drawable.top_bg_blue);
			((TextView) title.findViewById(R.id.text_title))
					.setTextColor(Color.WHITE);
		} else if (AppInfo.themeStyle == 2) {
			title.setBackgroundResource(R.drawable.top_bg_orange);
			((TextView) title.findViewById(R.id.text_title))
					.setTextColor(Color.WHITE);
		} else {
			title.setBackgroundResource(R.drawable.top_bg_gray);
			((TextView) title.findViewById(R.id.text_title))
					.setTextColor(Color.rgb(61, 61, 61));
		}
	}

	private void init() {
		inputMessage = "";
		// The arguments must carry a "Message" string, because its length is read on the next
		// line.
		inputMessage = getArguments().getString("Message");
		// Called directly because setText below runs before the watcher is added, so the watcher
		// does not see the initial text.
		showTextCount(inputMessage.length());

		final EditText editArea = (EditText) layout.findViewById(R.id.editArea);
		editArea.setText(inputMessage);
		// Puts the cursor after the prefilled text.
		editArea.setSelection(inputMessage.length());
		editArea.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Recounts the whole text after every edit, not just the changed range.
				showTextCount(s.length());
			}
		});

		Button sendMessage = (Button) layout.findViewById(R.id.sendMessage);
		sendMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				inputMessage = editArea.getText().toString();
				// This uses the same limit as the counter: 140 characters are accepted and 141
				// show the dialog without sending.
				if (inputMessage.length() > 140) {
					DialogUtillity.createDialog(
							activity,
							activity.getString(R.string.send_weibo_message_too_long)).show();

					return;
				}
				// The token is read fresh on each click, so a token saved by an earlier login in
				// SinaAuthDialogListener is picked up.
				Oauth2AccessToken accessToken = SinaAccessTokenKeeper
						.readAccessToken(activity);
				if (accessToken.isSessionValid()) {
					sendMessageToSinaWeiBo(activity,inputMessage);
				} else {
					// No valid token: clear stale login cookies and start OAuth
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.removeAllCookie();
					cookieManager.setAcceptCookie(true);

					// The login result arrives in SinaAuthDialogListener, which posts the
					// inputMessage captured above.
					Weibo weibo = Weibo.getInstance(AppInfo.SinaWeiBoAppKey,
							AppInfo.WeiBoRedirectUri);
					weibo.authorize(activity, new SinaAuthDialogListener(
							activity));
				}
			}
		});
	}

	private void showTextCount(int inputLength) {
		// Gives the remaining characters. For example, 150 typed gives -10 shown in red, and
		// exactly 140 gives 0 shown in white.
		int len = 140 - inputLength;
		TextView inputCountText = (TextView) layout
				.findViewById(R.id.inputCount);
		inputCountText.setText(Integer.toString(len));
		if (len > -1) {
			inputCountText.setTextColor(Color.WHITE);
		} else {
			inputCountText.setTextColor(Color.RED);
		}
	}

	public void sendMessageToSinaWeiBo(Context context,String message) {
		// Code 5 shows the spinner. Every listener callback below then ends with code 3, 4 or 6,
		// each of which hides it again.
		handler.sendEmptyMessage(5);
		Oauth2AccessToken accessToken = SinaAccessTokenKeeper
				.readAccessToken(context);
		StatusesAPI api = new StatusesAPI(accessToken);
		api.update(message, "0", "0", new RequestListener() {

			@Override
			public void onIOException(IOException ex) {
				DratetoLog.d(DratetoLog.SINA_WEIBO_LOG, "Sina WeiBo Send Message onIOException",ex);
				handler.sendEmptyMessage(4);
			}

			@Override
			public void onError(WeiboException ex) {
				DratetoLog.d(DratetoLog.SINA_WEIBO_LOG, "Sina WeiBo Send Message onError",ex);
				try
				{
		             // The exception message is expected to be JSON with an "error" field. If
		             // parsing fails or the field is absent, a JSONException falls back to the
		             // generic failure code 4.
		             String json = ex.getMessage();
		             String errormsg = new JSONObject(json).getString("error");
		             Message message = Message.obtain();
		             message.what = 6;
		             message.obj = errormsg;
		             handler.sendMessage(message);
				}
				catch (JSONException e) {
					handler.sendEmptyMessage(4);
				}			
			}

			@Override
			public void onComplete(String response) {
				// The response body is only logged; success is reported as code 3 without looking
				// at it.
				DratetoLog.d(DratetoLog.SINA_WEIBO_LOG, "arg0=="+response);
								
				handler.sendEmptyMessage(3);
			}
		});
	}

	/**
	 * This is an inner class because it uses the fragment's inputMessage, handler and
	 * sendMessageToSinaWeiBo.
	 */
	public class SinaAuthDialogListener implements WeiboAuthListener {

		private Context context;

		public SinaAuthDialogListener(Context context) {
			this.context = context;
		}

		@Override
		public void onComplete(Bundle values) {
			// The expiry string from the login result is passed to Oauth2AccessToken, which
			// derives the expiry time that is checked and logged below.
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			Oauth2AccessToken accessToken = new Oauth2AccessToken(token,
					expires_in);
			// If the new session is not valid, nothing is stored, posted or shown.
			if (accessToken.isSessionValid()) {
				String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
						.format(new Date(accessToken.getExpiresTime()));
				DratetoLog.d(DratetoLog.SINA_WEIBO_LOG,
						"认证成功: \r\n" + "expires_in: "
								+ expires_in + "\r\n有效期："+date);
				SinaAccessTokenKeeper.keepAccessToken(context, accessToken);
				// Posts the text that was current when login started. Code 0 is sent right after
				// the request starts, so the post result (3, 4 or 6) arrives separately and later.
				sendMessageToSinaWeiBo(context, inputMessage);
				handler.sendEmptyMessage(0);
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			// Dialog errors and Weibo exceptions both report the same login-error code 2.
			handler.sendEmptyMessage(2);
		}

		@Override
		public void onCancel() {
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			handler.sendEmptyMessage(2);
		}
	}

}
