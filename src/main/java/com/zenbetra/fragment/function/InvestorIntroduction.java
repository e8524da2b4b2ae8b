/*
 * Shows an investor's profile page: nickname, avatar, VIP mark, follow, follower and question
 * counts, city, job, self-description and a follow toggle. The view is first drawn from the
 * fragment arguments. onResume then sends request 1703 with the investor's ID through the IRequest
 * taken from those arguments. The reply is stored in item and passed to the handler, which calls
 * setDetailData to fill the views. As an observer of the shared subject, a USER status change for
 * this investor updates isFollowed and the button, and reload makes the next resume fetch again.
 */
package com.zenbetra.fragment.function;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.parse.MyData;
import com.drateto.util.AppInfo;
import com.drateto.util.AsyncImageLoader;
import com.drateto.util.AsyncImageLoader.ImageCallback;
import com.drateto.util.FocusManager;
import com.drateto.util.FocusManager.FocusActionListener;
import com.drateto.util.Utility;
import com.zenbetra.R;
import com.zenbetra.UserLoginActivity;
import com.zenbetra.fragment.EventCenter;
import com.zenbetra.fragment.IObserver;
import com.zenbetra.fragment.IRequest;
import com.zenbetra.fragment.IResponse;
import com.zenbetra.fragment.ResponseData;
import com.zenbetra.fragment.Subject.SubjectType;
import com.zenbetra.widget.TextFitTextView;

import java.util.Hashtable;

public class InvestorIntroduction extends Fragment implements IObserver {
	private Activity activity;
	private View layout;
	private View title;
	private RelativeLayout progressBar;
	private TextView textMyCity;
	private TextView textMyJob;
	private TextView textUserIntroduction;
	private IRequest request;
	/**
	 * Holds the last successful 1703 reply and stays empty until then, which makes setDetailData
	 * do nothing. Because it is a field, it survives a view rebuild, and the rebuilt view is
	 * refilled from the old reply at once.
	 */
	private Bundle item = new Bundle();
	/**
	 * Cleared by reload() and by a failed fetch. onResume sends a fetch only while this is false.
	 */
	private boolean isInit = false;
	/**
	 * Whether the signed-in user follows this investor. It is set from the reply's IsFollowed,
	 * from statusChange and from a successful follow or unfollow. It picks the button's label and
	 * color and decides which FocusManager call a tap makes.
	 */
	private boolean isFollowed;
	/**
	 * Created in onActivityCreated, so the follow button's click handler relies on that having run
	 * before any tap.
	 */
	private FocusManager focusManager;
	/**
	 * Set only by setDetailData from the reply and passed along with each follow or unfollow call,
	 * so it stays null until a reply has been shown.
	 */
	private String investorNickName;

	/**
	 * Bound to the looper of the thread that constructs the fragment, so request callbacks post
	 * here to change views on that thread. what 0 redraws from item, 1 hides the follow spinner
	 * and toasts the error text carried in obj, 2 hides the page's loading overlay, and 3 redraws
	 * the follow button from isFollowed.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				setDetailData();
			} else if (msg.what == 1) {
				((LinearLayout) layout.findViewById(R.id.add_focus_progress_bar)).setVisibility(View.GONE);
				Toast.makeText(activity, (String) msg.obj,
						Toast.LENGTH_LONG).show();
			} else if (msg.what == 2) {
				progressBar.setVisibility(View.INVISIBLE);
			}  else if (msg.what == 3) {
				// The button is looked up by tag each time; if it is not found, the message
				// changes nothing.
				Button addFocusButton=(Button) layout.findViewWithTag("AddFocuse");
				if (addFocusButton!=null) {
					if (isFollowed) {
						addFocusButton.setText(R.string.cancel_focuse);
						addFocusButton.setBackgroundResource(R.drawable.gray_button);
					}else {
						addFocusButton.setText(R.string.add_focuse);
						addFocusButton.setBackgroundResource(R.drawable.yellow_button);
					}
				}
			}
			// Returning true marks the message as handled, so the Handler's own handleMessage is
			// not called.
			return true;
		}
	});

	/**
	 * Only clears the flag, so the refetch waits for the next onResume instead of running now.
	 */
	@Override
	public void reload() {
		isInit = false;
	}

	/**
	 * Only USER changes whose id matches this page's InvestorID are acted on; changes of the other
	 * registered types are ignored. The redraw goes through the handler as what 3, so it runs on
	 * the handler's thread whichever thread delivers the change.
	 */
	@Override
	public void statusChange(SubjectType type, String id, boolean isStatus) {
		if (type == SubjectType.USER
				&& getArguments().getString("InvestorID").equals(id)) {
			isFollowed = isStatus;
			handler.sendEmptyMessage(3);
		}
	}

	/**
	 * Registers for RELOAD, POST, USER and COMPANY on the shared subject, and onDetach removes the
	 * same four. The request object is read from the arguments under R1703 and must be there
	 * before onResume calls initData.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		AppInfo.subject.registerObserver(this, SubjectType.RELOAD);
		AppInfo.subject.registerObserver(this, SubjectType.POST);
		AppInfo.subject.registerObserver(this, SubjectType.USER);
		AppInfo.subject.registerObserver(this, SubjectType.COMPANY);
		request = (IRequest) getArguments().getSerializable("R1703");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		AppInfo.subject.removeObserver(this, SubjectType.RELOAD);
		AppInfo.subject.removeObserver(this, SubjectType.POST);
		AppInfo.subject.removeObserver(this, SubjectType.USER);
		AppInfo.subject.removeObserver(this, SubjectType.COMPANY);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		focusManager = new FocusManager(activity);
	}

	@Override
	public void onResume() {
		super.onResume();

		((TextView) title.findViewById(R.id.text_title)).setText(activity
				.getResources().getString(R.string.investor_detail));

		((Button) title.findViewWithTag("btnTitleLeft"))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						EventCenter.doEvent((FragmentActivity) activity,
								((FragmentActivity) activity)
										.getSupportFragmentManager(),
								0, "backFragment", null,
								InvestorIntroduction.this);
					}
				});

		EventCenter
				.setButtonStyle(
						activity,
						(LinearLayout) title
								.findViewById(R.id.view_title_left),
						(Button) title.findViewWithTag("btnTitleLeft"),
						"backFragment");

		((Button) title.findViewWithTag("btnTitleRight"))
				.setVisibility(View.GONE);

		// themeStyle 1 gives a blue bar and 2 an orange one, both with white title text; any other
		// value falls back to gray with dark gray text.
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
					.setTextColor(0xFF3D3D3D);
		}

		// Fetches only on the first resume, or after reload or a failed fetch. isInit is set
		// before sending, so a resume during the request does not send a second one.
		if (isInit == false) {
			progressBar.setVisibility(View.VISIBLE);
			isInit = true;
			initData();
		}
	}

	/**
	 * Draws what the arguments alone allow and wires the follow button. The final setDetailData
	 * call refills the page when a reply is already held.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.user_introduction, container, false);
		layout = v;

		title = layout.findViewById(R.id.view_title).findViewWithTag(
				"ViewTitle");

		// Consume touches so they do not reach the views underneath
		v.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		progressBar = (RelativeLayout) v.findViewWithTag("ProgressBar");
		progressBar.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		final Button addFocusButton = (Button) v.findViewWithTag("AddFocuse");
		final LinearLayout progressBarLinearLayout=(LinearLayout) v.findViewById(R.id.add_focus_progress_bar);
		// With a session, the button is hidden behind its spinner until setDetailData shows it
		// after a reply arrives, so taps wait until isFollowed is known.
		if (AppInfo.getInstance().sessionID!=null) {
			progressBarLinearLayout.setVisibility(View.VISIBLE);
			addFocusButton.setVisibility(View.GONE);
		}
		addFocusButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Without a user ID, a tap opens the login screen instead. With one, the button
				// hides behind the spinner until FocusManager reports back through the listener.
				if (AppInfo.getInstance().userID != null) {
					progressBarLinearLayout.setVisibility(View.VISIBLE);
					addFocusButton.setVisibility(View.GONE);
					if (isFollowed) {
						focusManager.unregisterFocus(false, getArguments()
										.getString("InvestorID"), investorNickName,
								new FocusActionListener() {
									public void notifyFocusStatus(int status,
											String userId) {
										progressBarLinearLayout.setVisibility(View.GONE);
										addFocusButton.setVisibility(View.VISIBLE);
										// Only status 2 counts here as a successful unfollow; on
										// any other status the button is just restored. On success
										// the change is broadcast as a USER status for this
										// investor, and initData refetches so the counts update.
										if (status == 2) {
											AppInfo.subject.doStatus(SubjectType.USER, userId,
													false);
											addFocusButton.setText(R.string.add_focuse);
											addFocusButton.setBackgroundResource(R.drawable.yellow_button);
											isFollowed = false;
											initData();
										}
									}
								});
					} else {
						focusManager.registerFocus(false, getArguments()
										.getString("InvestorID"), investorNickName,
								new FocusActionListener() {
									public void notifyFocusStatus(int status,
											String userId) {
										progressBarLinearLayout.setVisibility(View.GONE);
										addFocusButton.setVisibility(View.VISIBLE);
										// Here only status 0 counts as a successful follow,
										// handled like the unfollow branch with the opposite
										// state.
										if (status == 0) {
											AppInfo.subject.doStatus(SubjectType.USER, userId,
													true);
											addFocusButton.setText(R.string.cancel_focuse);
											addFocusButton.setBackgroundResource(R.drawable.gray_button);
											isFollowed = true;
											initData();
										}
									}
								});
					}

				} else {
					Intent intentLogin = new Intent();
					intentLogin.setClass(activity, UserLoginActivity.class);
					activity.startActivity(intentLogin);
				}
			}
		});

		((TextView) layout.findViewById(R.id.focus_count).findViewWithTag(
				"Text")).setText("关注数");
		((TextView) layout.findViewById(R.id.reply_count).findViewWithTag(
				"Text")).setText("被关注数");
		((TextView) layout.findViewById(R.id.reply_rate).findViewWithTag(
				"Text")).setText("提问数");

		// Shows the nickname from the arguments right away; setDetailData later replaces it with
		// the reply's nickname.
		TextFitTextView tv = (TextFitTextView) layout.findViewWithTag("CompanyIDAndName");
		tv.setText(getArguments().getString("InvestorNickName"));

		final ImageView imageLogo = (ImageView) layout.findViewWithTag("ImageLogo");
		if (getArguments().containsKey("InvestorImageUrl")) {
			// The image loader gets MY for the signed-in user's own profile and USER for anyone else.
			int imageType;
			// The same rule appears in setDetailData, keyed on the reply's InvestorID instead of
			// the argument's.
			if (getArguments().getString("InvestorID").equals(
					Utility.getKVMapData(activity, "Id"))) {
				imageType = AsyncImageLoader.MY;
			} else {
				imageType = AsyncImageLoader.USER;
			}
			AsyncImageLoader asyncLoadImage = new AsyncImageLoader();
			asyncLoadImage.loadDrawable(getArguments()
					.getString("InvestorImageUrl"), imageType,
					new ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String viewTag) {
							imageLogo.setImageDrawable(imageDrawable);
						}
					}, "");
		}

		// The follow row is shown only for someone other than the signed-in user, matched against
		// the stored Id, and only when the ID is not "0". INVISIBLE keeps the row's space in the
		// layout.
		if (!getArguments().getString("InvestorID").equals(
				Utility.getKVMapData(activity, "Id"))
				&& !getArguments().getString("InvestorID").equals("0")) {
			layout.findViewWithTag("ViewAddFocuse")
					.setVisibility(View.VISIBLE);
		} else {
			layout.findViewWithTag("ViewAddFocuse").setVisibility(
					View.INVISIBLE);
		}

		((TextView) v.findViewById(R.id.my_city).findViewWithTag("Text"))
				.setText(activity.getResources().getString(R.string.city));
		textMyCity = (TextView) v.findViewById(R.id.my_city).findViewWithTag(
				"Value");
		((TextView) v.findViewById(R.id.my_job).findViewWithTag("Text"))
				.setText(activity.getResources().getString(R.string.job));
		textMyJob = (TextView) v.findViewById(R.id.my_job).findViewWithTag(
				"Value");
		((TextView) v.findViewById(R.id.user_introduction).findViewWithTag(
				"Text")).setText(activity.getResources().getString(
				R.string.user_introduction));
		textUserIntroduction = (TextView) v.findViewById(
				R.id.user_introduction).findViewWithTag("Value");

		// On a first creation item is still empty, so this does nothing; after a view rebuild it
		// restores the last reply.
		setDetailData();

		return v;
	}

	/**
	 * Sends request 1703 with QueryUserId set to this investor's ID. Every reply first hides the
	 * loading overlay (what 2). An OK reply, compared case-insensitively, replaces item and
	 * triggers a redraw (what 0). Any other reply passes its message to the handler as what 1.
	 */
	private void initData() {
		Bundle bundle = getArguments();
		Hashtable<String, String> kv = new Hashtable<String, String>();
		kv.put("QueryUserId", bundle.getString("InvestorID"));

		request.sendTelegram("1703", kv, new IResponse() {

			@Override
			public void callback(MyData response) {
				handler.sendEmptyMessage(2);
				ResponseData data = (ResponseData) response;
				if (data.status.equalsIgnoreCase("OK")) {
					item = data.data;
					handler.sendEmptyMessage(0);
				} else {
					// The next resume fetches again, and that brings back the follow button.
					isInit = false;
					// When the message equals AppInfo.josnError, the raw reply in josnSource is
					// also handed to Utility.setExcptionMessage before the toast.
					if (AppInfo.josnError.equals(response.message))
						Utility.setExcptionMessage(activity,
								response.josnSource);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = response.message;
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Fills the page from item and does nothing while item is empty. Every field is read by key
	 * from the reply bundle, including the InvestorID used to choose the avatar type.
	 */
	private void setDetailData() {
		if (!item.isEmpty()) {
			View userIntroductionMain = layout
					.findViewById(R.id.userIntroductionMain);

			final ImageView imageLogo = (ImageView) userIntroductionMain.findViewWithTag("ImageLogo");
			int imageType;
			if (item.getString("InvestorID").equals(
					Utility.getKVMapData(activity, "Id"))) {
				imageType = AsyncImageLoader.MY;
			} else {
				imageType = AsyncImageLoader.USER;
			}
			AsyncImageLoader asyncLoadImage = new AsyncImageLoader();
			asyncLoadImage.loadDrawable(
					item.getString("InvestorImageUrl"), imageType, new ImageCallback() {

						@Override
						public void imageLoaded(Drawable imageDrawable,
								String viewTag) {
							imageLogo.setImageDrawable(imageDrawable);
						}
					}, "");
			// Any InvestorType other than "0" shows the VIP icon.
			if (!item.getString("InvestorType").equals("0")) {
				((ImageView) layout.findViewWithTag("ImageVip"))
						.setVisibility(View.VISIBLE);
			} else {
				((ImageView) layout.findViewWithTag("ImageVip"))
						.setVisibility(View.INVISIBLE);
			}

			investorNickName = item.getString("InvestorNickName");
			TextFitTextView tv = (TextFitTextView) userIntroductionMain.findViewWithTag("CompanyIDAndName");
			tv.setText(investorNickName);

			TextView focusText = (TextView) layout.findViewById(R.id.focus_count).findViewWithTag("Value");
			focusText.setText(item.getString("FollowedCount"));
			
			TextView beFollowedText = (TextView) layout.findViewById(R.id.reply_count).findViewWithTag("Value");
			beFollowedText.setText(item.getString("BeFollowedCount"));
			
			TextView questionText = (TextView) layout.findViewById(R.id.reply_rate).findViewWithTag("Value");
			questionText.setText(item.getString("QuestionCount"));

			String city = item.getString("City");
			// A missing or empty city, occupation or self-description is shown as "-"; for
			// example, a City of "" becomes "-".
			textMyCity.setText(city!=null && city.length()>0?city:"-");
			String job = item.getString("Occupation");
			textMyJob.setText(job!=null && job.length()>0?job:"-");
			String introduction = item.getString("SelfDescription");
			textUserIntroduction.setText(introduction!=null && introduction.length()>0?introduction:"-");

			// The comparison is case-insensitive, so "True" and "TRUE" also count as followed; any
			// other string counts as not followed.
			isFollowed = item.getString("IsFollowed").equalsIgnoreCase("true");

			final Button addFocusButton = (Button) userIntroductionMain.findViewWithTag("AddFocuse");
			// Every redraw ends with the spinner hidden and the button shown, which undoes the
			// session-based hiding done in onCreateView.
			userIntroductionMain.findViewById(R.id.add_focus_progress_bar).setVisibility(View.GONE);
			addFocusButton.setVisibility(View.VISIBLE);
			if (isFollowed) {
				addFocusButton.setText(R.string.cancel_focuse);
				addFocusButton.setBackgroundResource(R.drawable.gray_button);
			}else {
				addFocusButton.setText(R.string.add_focuse);
				addFocusButton.setBackgroundResource(R.drawable.yellow_button);
			}

		}
	}

}
