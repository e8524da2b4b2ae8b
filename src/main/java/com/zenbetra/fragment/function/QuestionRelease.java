/*
 * Lets the user pick a company, type a question of at most 140 characters, copy a four-digit
 * on-screen verification code, and then send the question as request "1606". Tapping the company
 * field or its button opens a full-screen popup. In the popup, each keystroke searches local
 * company data through Utility.searchCompanyData, and tapping a row fills queryID and the company
 * field. The release button checks company, content, length and code in that order. On success it
 * sends the request and, in the callback, posts to the shared handler to hide the spinner, toast
 * the server message and, on "OK", go back.
 */
package com.zenbetra.fragment.function;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.parse.MyData;
import com.drateto.util.AppInfo;
import com.drateto.util.PhoneInfo;
import com.drateto.util.Utility;
import com.zenbetra.R;
import com.zenbetra.fragment.EventCenter;
import com.zenbetra.fragment.IRequest;
import com.zenbetra.fragment.IResponse;
import com.zenbetra.fragment.ResponseData;
import com.zenbetra.fragment.ViewHolderCompanyList;

import java.util.ArrayList;
import java.util.Hashtable;

public class QuestionRelease extends Fragment {
	private View title;
	private View layout;
	/**
	 * Full-screen company search popup built in onCreateView. The company field and the query
	 * button open it, and choosing a row or pressing cancel closes it.
	 */
	private PopupWindow windows;
	private RelativeLayout progressBar;
	private EditText inputSearch;

	private ListView listview;
	private Activity activity;
	private IRequest request;
	private ArrayList<Hashtable<String, String>> resultList;

	/**
	 * Prefix inserted before every % and _ of the typed search text before it reaches
	 * Utility.searchCompanyData. For example, "5%" is sent as the character with code 3, then "5",
	 * then "%".
	 */
	private String escape = String.valueOf((char) 3);
	/**
	 * Stock ID of the chosen company. It stays empty until a row is picked or the "StockID"
	 * argument is given, and release refuses to send while it is empty.
	 */
	private String queryID = "";

	private EditText inputCompany;
	private EditText inputQuestionContent;
	private TextView textWordLimit;
	private Button btnQueryCompany;
	private Button btnRelease;
	private EditText inputVerificationCode;

	/**
	 * Maximum question length. Typing past it is allowed, but the counter turns red and release
	 * rejects the text.
	 */
	private int wordLimit = 140;

	/**
	 * Regenerated on every onCreateView, so a recreated view shows a new code.
	 */
	private String verificationCode = "";

	private CustomAdapter adapter = new CustomAdapter();

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Remaining characters decide the message. With 100 typed, 140-100=40 uses the normal
			// string; at 140 the result is 0, and at 145 it is -5, and both use the red string.
			if (wordLimit - s.length() > 0) {
				textWordLimit.setText(Html.fromHtml(String.format(activity
						.getResources().getString(R.string.can_input_word_length),wordLimit - s.length())));
			} else {
				textWordLimit.setText(Html.fromHtml(String.format(activity
						.getResources().getString(R.string.can_input_word_length_red),wordLimit - s.length())));
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// Reads the request sender from the arguments. This line has no null check, so arguments
		// with key "R1606" must be set before the fragment attaches.
		request = (IRequest) getArguments().getSerializable("R1606");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView, so inputCompany already exists and can be prefilled from the
		// caller's company.
		if (getArguments() != null) {
			if (getArguments().containsKey("StockID")) {
				queryID = getArguments().getString("StockID");
			}
			if (getArguments().containsKey("CompanyShortName")) {
				inputCompany
						.setText(getArguments().getString("CompanyShortName"));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View viewSearch = inflater.inflate(R.layout.search_popup_windows,
				container, false);
		// The popup reuses a layout that has its own title bar, and here that bar is hidden.
		viewSearch.findViewById(R.id.view_title).setVisibility(View.GONE);
		viewSearch.findViewWithTag("BtnCancel").setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						windows.dismiss();
					}
				});

		inputSearch = (EditText) viewSearch.findViewWithTag("InputSearch");

		listview = (ListView) viewSearch.findViewWithTag("Listview");
		listview.setAdapter(adapter);

		windows = new PopupWindow(viewSearch, PhoneInfo.widthPixels,
				PhoneInfo.heightPixels, true);

		// A background drawable is what lets a PopupWindow close on an outside touch or the back
		// key.
		windows.setBackgroundDrawable(new BitmapDrawable());

		windows.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

				// The keyboard is hidden on every dismiss, including after a row is picked.
				inputSearch.clearFocus();
				InputMethodManager inputMgr = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMgr.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
			}
		});

		View v = inflater.inflate(R.layout.fragment_question_release, container,
				false);
		this.layout = v;

		title = layout.findViewById(R.id.view_title);
		// title is narrowed to the inner tagged view, which onResume styles and wires.
		title = title.findViewWithTag("ViewTitle");

		// Consuming every touch on the root stops taps from falling through to views underneath.
		v.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		progressBar = (RelativeLayout) v.findViewWithTag("ProgressBar");
		// While visible during a request, the overlay swallows touches so nothing else can be
		// pressed.
		progressBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		inputCompany = (EditText) v.findViewWithTag("InputCompany");
		inputQuestionContent = (EditText) v
				.findViewWithTag("InputQuestionContent");
		textWordLimit = (TextView) v.findViewWithTag("TextWordLimit");
		btnQueryCompany = (Button) v.findViewWithTag("BtnQueryCompany");
		btnRelease = (Button) v.findViewWithTag("BtnRelease");
		inputVerificationCode = (EditText) v
				.findViewWithTag("InputVerificationCode");

		// Not focusable, so a tap runs the click listener to open the popup instead of the
		// keyboard.
		inputCompany.setFocusable(false);
		inputCompany.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				windows.showAtLocation(layout, Gravity.LEFT | Gravity.TOP, 0, 0);
				// Message 8 focuses the search box and shows the keyboard. The 500 ms delay gives
				// the popup time to appear first.
				handler.sendEmptyMessageDelayed(8, 500);
			}
		});

		btnQueryCompany.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				windows.showAtLocation(layout, Gravity.LEFT | Gravity.TOP, 0, 0);
				handler.sendEmptyMessageDelayed(8, 500);
			}
		});

		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position indexes the same resultList the adapter drew, so the row matches what
				// was tapped.
				Hashtable<String, String> row = resultList.get(position);
				queryID = row.get("StockID");
				inputCompany.setText(row.get("CompanyShortName"));
				windows.dismiss();
			}
		});
		inputSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Cleared first, so an empty search leaves the list null and the adapter reports
				// zero rows.
				resultList = null;
				if (s.length() > 0) {

					resultList = Utility.searchCompanyData(
							activity,
							s.toString()
									.replaceAll("%", escape + "%")
									.replaceAll("_", escape + "_"));
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		inputQuestionContent.addTextChangedListener(watcher);

		// Same counter logic as the watcher. It covers text already in the field, for which
		// onTextChanged has not fired.
		if (wordLimit - inputQuestionContent.getText().length() > 0) {
			textWordLimit.setText(Html.fromHtml(String.format(activity
					.getResources().getString(R.string.can_input_word_length),wordLimit
					- inputQuestionContent.getText().length())));
		} else {
			textWordLimit.setText(Html.fromHtml(String.format(activity
					.getResources().getString(R.string.can_input_word_length_red),wordLimit
					- inputQuestionContent.getText().length())));
		}

		verificationCode = "";
		// Four digits, each 0–9. For example, Math.random()=0.734 gives 7, and leading zeros
		// survive because the code is built as a string.
		for (int i = 0; i < 4; i++) {
			verificationCode += String.valueOf((int) (Math.random() * 10));
		}
		((TextView) v.findViewWithTag("TextVerificationCode"))
				.setText(verificationCode);

		btnRelease.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The checks run in order and only the first failure is toasted through handler
				// message 0. No request goes out until all of them pass.
				if (queryID.length() < 1) {

					Message msg = new Message();

					msg.what = 0;
					msg.obj = "请输入提问公司";

					handler.sendMessage(msg);
				} else if (inputQuestionContent.getText().length() < 1) {

					Message msg = new Message();

					msg.what = 0;
					msg.obj = "请输入提问内容";

					handler.sendMessage(msg);
				} else if (inputQuestionContent.getText().length() > wordLimit) {

					Message msg = new Message();

					msg.what = 0;
					msg.obj = "超过字数长度限制";

					handler.sendMessage(msg);
				} else if (!inputVerificationCode.getText().toString().trim().equals(verificationCode)) {

					Message msg = new Message();

					msg.what = 0;
					msg.obj = activity.getResources().getString(R.string.input_verification_error);

					handler.sendMessage(msg);
				} else {

					// The progress overlay stays visible until the callback posts message 7.
					progressBar.setVisibility(View.VISIBLE);

					Hashtable<String, String> kv = new Hashtable<String, String>();

					// The content is sent as typed, without trimming.
					kv.put("StockId", queryID);
					kv.put("DeviceType", "android");
					kv.put("Content", inputQuestionContent.getText().toString());

					request.sendTelegram("1606", kv, new IResponse() {

						@Override
						public void callback(MyData data) {
							// The callback reaches the UI only through handler messages. It hides
							// the spinner, then toasts the server message whatever the status is.
							handler.sendEmptyMessage(7);
							Message msg = new Message();
							msg.what = 0;
							msg.obj = data.message;
							handler.sendMessage(msg);

							// Only an "OK" status notifies AppInfo.subject and pops this fragment.
							// Any other status leaves the form filled in so it can be sent again.
							if (data.status.equalsIgnoreCase("OK")) {
								// 數據更新
								AppInfo.subject.doPost();

								EventCenter.doEvent(
										(FragmentActivity) activity,
										((FragmentActivity) activity)
												.getSupportFragmentManager(),
										0, "backFragment", null,
										QuestionRelease.this);
							}
						}
					});
				}
			}
		});

		inputVerificationCode
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// The Done key runs the same checks as the button. Returning false keeps
						// the IME's default Done handling.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							btnRelease.performClick();
						}
						return false;
					}
				});

		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		( (TextView) title.findViewById(R.id.text_title) ).setText(activity.getResources().getString(R.string.question_release));
		
		Button cancel = (Button) title.findViewWithTag("btnTitleLeft");
		// 50×30 dp is converted to pixels. For example, density 2.0 gives 100×60 px.
		cancel.setLayoutParams(new LinearLayout.LayoutParams((int)(50 * PhoneInfo.density), (int)(30 * PhoneInfo.density)));
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EventCenter.doEvent((FragmentActivity) activity,
						((FragmentActivity) activity).getSupportFragmentManager(),
						0, "backFragment", null,
						QuestionRelease.this);
			}
		});

		cancel.setText(activity.getResources().getString( R.string.cancel ));
		
		((Button)title.findViewWithTag("btnTitleRight")).setVisibility(View.GONE);
		
		// themeStyle 1 gives blue and 2 gives orange. Any other value falls back to gray with dark
		// text.
		if( AppInfo.themeStyle == 1 ){
			
			cancel.setBackgroundResource(R.drawable.blue_button);
			cancel.setTextColor(0xFFFFFFFF);
			
			title.setBackgroundResource(R.drawable.top_bg_blue);
			( (TextView) title.findViewById(R.id.text_title) ).setTextColor(0xFFFFFFFF);
			
		}else if( AppInfo.themeStyle == 2 ){

			cancel.setBackgroundResource(R.drawable.or_btn);
			cancel.setTextColor(0xFFFFFFFF);
			
			title.setBackgroundResource(R.drawable.top_bg_orange);
			( (TextView) title.findViewById(R.id.text_title) ).setTextColor(0xFFFFFFFF);
		}else{

			cancel.setBackgroundResource(R.drawable.gray_button);
			cancel.setTextColor(0xFF3D3D3D);
			
			title.setBackgroundResource(R.drawable.top_bg_gray);
			( (TextView) title.findViewById(R.id.text_title) ).setTextColor(0xFF3D3D3D);
		}
	}

	/**
	 * Shared handler, keyed on msg.what. 0 toasts msg.obj as a String. 1 takes StockID and
	 * CompanyShortName from the first row of a ResponseData. 7 hides the progress overlay. 8
	 * focuses the search box and shows the keyboard. Any other code is ignored, and every message
	 * is reported as handled.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				Toast.makeText(activity, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 1) {

				queryID = ((ResponseData) msg.obj).dataSet.get(0).getString(
						"StockID");
				inputCompany
						.setText(((ResponseData) msg.obj).dataSet.get(0)
								.getString("CompanyShortName"));
			} else if (msg.what == 7) {
				progressBar.setVisibility(View.INVISIBLE);
			} else if (msg.what == 8) {
				inputSearch.requestFocus();
				InputMethodManager inputMgr = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput is called before showSoftInput to force the keyboard up for the
				// popup's search field.
				inputMgr.toggleSoftInput(0, 0);
				inputMgr.showSoftInput(inputSearch, 0);
			}
			return true;
		}
	});

	// 公司搜尋結果列表
	private class CustomAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list, as after an empty search, counts as zero rows.
			return resultList == null ? 0 : resultList.size();
		}

		@Override
		public Object getItem(int position) {

			return resultList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Hashtable<String, String> row = resultList.get(position);
			ViewHolderCompanyList holder;
			if (convertView == null) {
				holder = new ViewHolderCompanyList();

				convertView = activity.getLayoutInflater().inflate(
						R.layout.company_listview_item, parent, false);

				holder.imageLogo = (ImageView) convertView
						.findViewWithTag("ImageLogo");
				holder.textCompanyIDAndName = (TextView) convertView
						.findViewWithTag("CompanyIDAndName");
				holder.textCompanyLookup = (TextView) convertView
						.findViewWithTag("CompanyLookup");

				// The position tag is set on both new and recycled rows, so each logo view carries
				// the position it currently shows.
				holder.imageLogo.setTag("ImageLogo" + String.valueOf(position));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolderCompanyList) convertView.getTag();
				holder.imageLogo.setTag("ImageLogo" + String.valueOf(position));
			}

			// The logo area is hidden, so rows show only the short name and the stock ID.
			convertView.findViewWithTag("ViewLogo").setVisibility(View.GONE);

			holder.textCompanyIDAndName.setText(row.get("CompanyShortName"));
			holder.textCompanyLookup.setText(row.get("StockID"));

			return convertView;
		}
	}
}
