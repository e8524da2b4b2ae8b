/*
 * Lets the user edit a text taken from the "Message" argument and post it to Tencent Weibo through
 * TAPI with a stored OAuth v2 token. onCreateView inflates the layout, onActivityCreated calls
 * init to fill the editor, counter and send button, and each onResume redraws the title bar and
 * registers this fragment with the parent TestTabActivity for activity results. With a valid
 * session the post runs on a worker thread and reports through handler; otherwise WebView cookies
 * are cleared and the authorization web view is started from the parent, and its result is saved
 * in onActivityResult. handler runs every UI step: login toast, success and back navigation,
 * failure toast, or re-init.
 */
package com.zenbetra.fragment.function;

import android.app.Activity;
import android.content.Intent;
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
import com.drateto.util.QQAccessTokenKeeper;
import com.drateto.util.Utility;
import com.zenbetra.R;
import com.zenbetra.TestTabActivity;
import com.zenbetra.fragment.EventCenter;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.oauthv2.OAuthV2Client;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class QQWeibo extends Fragment {
    private Activity activity;

    private View layout;
    private View title;

    /**
     * Initial text from the arguments; after init the editor, not this field, holds the current
     * text.
     */
    private String inputMessage;
    /**
     * Written on the worker thread by sendMessageToQQWeiBo before it posts message 2, and read by
     * handler for the failure toast.
     */
    private String sendErrorMessage;

    /**
     * init
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Once per view, so a return to this screen keeps the user's edits.
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_qq_weibo, container, false);
        layout = v;

        // The title bar nested in the view_title layout; onResume finds its text by ID and its
        // left and right buttons by tag.
        title = layout.findViewById(R.id.view_title).findViewWithTag("ViewTitle");

        // Consuming every touch keeps taps from being passed on to views behind this fragment.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        return v;
    }

    /**
     * show view
     */
    @Override
    public void onResume() {
        super.onResume();

        ((TextView) title.findViewById(R.id.text_title)).setText(activity.getResources().getString(R.string.share_to));
        ((Button) title.findViewWithTag("btnTitleLeft")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves this screen through the shared "backFragment" event, the same route a
                // successful send takes.
                EventCenter.doEvent((FragmentActivity) activity, ((FragmentActivity) activity).getSupportFragmentManager(), 0, "backFragment", null, QQWeibo.this);
            }
        });
        EventCenter.setButtonStyle(activity, (LinearLayout) title.findViewById(R.id.view_title_left), ((Button) title.findViewWithTag("btnTitleLeft")), "backFragment");
        ((Button) title.findViewWithTag("btnTitleRight")).setVisibility(View.GONE);

        // Themes 1 and 2 use white title text on blue or orange; any other value uses a gray bar
        // with dark text.
        if (AppInfo.themeStyle == 1) {
            title.setBackgroundResource(R.drawable.top_bg_blue);
            ((TextView) title.findViewById(R.id.text_title)).setTextColor(Color.WHITE);
        } else if (AppInfo.themeStyle == 2) {
            title.setBackgroundResource(R.drawable.top_bg_orange);
            ((TextView) title.findViewById(R.id.text_title)).setTextColor(Color.WHITE);
        } else {
            title.setBackgroundResource(R.drawable.top_bg_gray);
            ((TextView) title.findViewById(R.id.text_title)).setTextColor(0xFF3D3D3D);
        }

        // The parent activity must be a TestTabActivity.
        ((TestTabActivity) activity.getParent()).setResultFragment(this);
    }

    /**
     * Requires arguments holding a non-null "Message" string; its length sets the counter before
     * the text goes into the editor, with the cursor placed at the end.
     */
    private void init() {
        Bundle bundle = getArguments();

        inputMessage = bundle.getString("Message");

        showTextCount(inputMessage.length());

        final EditText editArea = (EditText) layout.findViewById(R.id.editArea);
        editArea.setText(inputMessage);
        editArea.setSelection(inputMessage.length());
        editArea.addTextChangedListener(new TextWatcher() {
            // Recounts on every edit, so the counter follows the editor's current length, not the
            // initial text.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showTextCount(s.length());

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        final Button sendMessage = (Button) layout.findViewById(R.id.sendMessage);
        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String message = editArea.getText().toString();
                // Uses the same 140 limit that showTextCount counts down from: exactly 140
                // characters is sent, while 141 shows the too-long dialog and sends nothing.
                if (message.length() > 140) {
                    DialogUtillity.createDialog(activity, getResources().getString(R.string.send_weibo_message_too_long)).show();
                } else {
                    final OAuthV2 oAuthV2 = QQAccessTokenKeeper.readOAuth(activity);
                    // A valid stored token sends at once; otherwise the user signs in first, and
                    // after login only a toast appears, so send must be pressed again.
                    if (QQAccessTokenKeeper.isSessionValid(activity, oAuthV2)) {
                        layout.findViewById(R.id.my_progress_bar).setVisibility(View.VISIBLE);
                        // The post is network I/O, so it runs off the main thread and returns its
                        // outcome as message 1 or 2.
                        final Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (sendMessageToQQWeiBo(oAuthV2, message)) {
                                    handler.sendEmptyMessage(1);
                                } else {
                                    handler.sendEmptyMessage(2);
                                }
                            }

                        });
                        thread.start();
                    } else {
                        // Clearing all WebView cookies makes the authorization page start without
                        // any earlier web session.
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.removeAllCookie();
                        cookieManager.setAcceptCookie(true);

                        // A fresh OAuthV2 carrying the redirect URI, app key and secret;
                        // onActivityResult reads it back under the same "oauth" extra.
                        OAuthV2 oAuth = new OAuthV2(AppInfo.WeiBoRedirectUri);
                        oAuth.setClientId(AppInfo.QQWeiBoAppKey);
                        oAuth.setClientSecret(AppInfo.QQWeiBoAppSecret);

                        OAuthV2Client.getQHttpClient().shutdownConnection();
                        Intent it = new Intent(activity, OAuthV2AuthorizeWebView.class);
                        it.putExtra("oauth", oAuth);
                        // Started from the parent activity with request code 95; the parent hands
                        // the result to this fragment (setResultFragment in onResume).
                        activity.getParent().startActivityForResult(it, 95);
                    }
                }
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The sign-in started above returns here (request 95, result OAuthV2AuthorizeWebView.RESULT_CODE); the token is kept
        // only when the returned OAuthV2 status is 0, then the next send posts with it.
        if (requestCode == 95 && resultCode == OAuthV2AuthorizeWebView.RESULT_CODE) {
            // When the request and result codes match, data must carry the "oauth" extra; a
            // nonzero status leaves the stored token unchanged and shows nothing.
            OAuthV2 oAuthV2 = (OAuthV2) data.getExtras().getSerializable("oauth");

            if (oAuthV2.getStatus() == 0) {
                QQAccessTokenKeeper.saveOAuth(activity, oAuthV2);
                handler.sendEmptyMessage(0);
            }
        }
    }

    private void showTextCount(int inputLength) {
        // Remaining characters are 140 minus the length: 130 typed shows 10 in white, 140 shows 0
        // still in white, and 145 shows -5 in red.
        int inputcount = 140 - inputLength;
        TextView inputCountText = (TextView) layout.findViewById(R.id.inputCount);
        inputCountText.setText(String.format(getResources().getString(R.string.also_input_count), inputcount));
        if (inputcount > -1) {
            inputCountText.setTextColor(0xffffffff);
        } else {
            inputCountText.setTextColor(0xffff0000);
        }
    }

    // Posts the message; succeeds when the response's "ret" is "0"
    private boolean sendMessageToQQWeiBo(OAuthV2 oAuth, String message) {
        // Stays false unless "ret" is "0". Any exception leaves it false, with the generic text.
        boolean result = false;
        // Reset before each post, so a failure never shows the msg text left over from an earlier
        // response.
        sendErrorMessage = activity.getString(R.string.sina_weibo_send_fail);
        TAPI api = new TAPI("2.a");
        try {
            // Posts the text with JSON as the response format and the device IP; a thrown
            // Exception is caught below and leaves result false.
            String response = api.add(oAuth, "json", message, Utility.getDeviceIP());
            try {
                // Reads ret, errcode, msg, seqid and then data.id and data.time; any missing key
                // throws JSONException before result is set, even when ret is "0".
                JSONObject root = new JSONObject(response);
                String returnCode = root.getString("ret");
                DratetoLog.d(DratetoLog.QQ_WEIBO_LOG, "errcode==" + root.getString("errcode"));
                // Once msg is captured, a later failure toasts the server's text instead of the
                // generic one.
                sendErrorMessage = root.getString("msg");
                DratetoLog.d(DratetoLog.QQ_WEIBO_LOG, "ret==" + returnCode);
                DratetoLog.d(DratetoLog.QQ_WEIBO_LOG, "seqid==" + root.getString("seqid"));
                JSONObject sub = root.getJSONObject("data");
                DratetoLog.d(DratetoLog.QQ_WEIBO_LOG, "id==" + sub.getString("id"));
                DratetoLog.d(DratetoLog.QQ_WEIBO_LOG, "time==" + sub.getString("time"));
                if (returnCode.equalsIgnoreCase("0")) {
                    result = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after any caught Exception, since both catch blocks only print the stack trace.
        api.shutdownConnection();
        return result;
    }

    /**
     * Created on the thread that constructs the fragment, so the worker's messages 1 and 2 and the
     * login's 0 all run there; code 3 rebuilds the editor from the arguments.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {// login ok
                Toast.makeText(activity, activity.getString(R.string.qq_weibo_login_success), Toast.LENGTH_SHORT).show();
            } else if (1 == msg.what) {
                // Hides the spinner shown when the send started, before leaving the screen.
                layout.findViewById(R.id.my_progress_bar).setVisibility(View.GONE);
                Toast.makeText(activity, activity.getString(R.string.qq_weibo_send_success), Toast.LENGTH_SHORT).show();
                // Not when the user has already left this screen while the post ran.
                if (isAdded())
                    EventCenter.doEvent((FragmentActivity) activity, ((FragmentActivity) activity).getSupportFragmentManager(), 0, "backFragment", null, QQWeibo.this);
            } else if (2 == msg.what) {
                layout.findViewById(R.id.my_progress_bar).setVisibility(View.GONE);
                // The generic failure text when this response failed before "msg" was read.
                Toast.makeText(activity, sendErrorMessage, Toast.LENGTH_SHORT).show();
            } else if (3 == msg.what)
                init();
        }
    };

}
