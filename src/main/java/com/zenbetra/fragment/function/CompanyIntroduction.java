/*
 * Shows one company's introduction page: logo, stock ID, short name, four statistics, a follow
 * toggle, and a title drop-down menu whose entries come from argument arrays. onAttach registers
 * the page with AppInfo.subject and takes the request object. onCreateView builds the views and
 * fills them from the arguments. The first onResume, or the first after reload, calls initData,
 * which sends telegram 1704. Its callback stores the rows in item and posts codes to handler,
 * which refreshes the views through setDetailData. isFollowed and flowedCount are shared by the
 * response path, the follow button, statusChange and the SubMenu fragment, so all of them see the
 * same follow state.
 */
package com.zenbetra.fragment.function;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.parse.MyData;
import com.drateto.util.AppInfo;
import com.drateto.util.AsyncImageLoader;
import com.drateto.util.FocusManager;
import com.drateto.util.PhoneInfo;
import com.drateto.util.Utility;
import com.zenbetra.R;
import com.zenbetra.UserLoginActivity;
import com.zenbetra.fragment.EventCenter;
import com.zenbetra.fragment.IObserver;
import com.zenbetra.fragment.IRequest;
import com.zenbetra.fragment.IResponse;
import com.zenbetra.fragment.ResponseData;
import com.zenbetra.fragment.SubMenu;
import com.zenbetra.fragment.Subject.SubjectType;
import com.zenbetra.widget.TextFitTextView;

import java.util.Hashtable;
import java.util.Vector;

public class CompanyIntroduction extends Fragment implements IObserver
{
	/**
	 * getChildView highlights the menu entry whose key equals this value, marking this page in the
	 * drop-down.
	 */
	private final String key = "CompanyIntroduction";
	private View layout;
	private ExpandableListView expandListView;
	private SubMenuAdapter subMenuAdapter;
	/**
	 * Raw follower count from the latest response, passed on to SubMenu whenever the follow state
	 * changes.
	 */
	private String flowedCount;
	private View title;
	private PopupWindow subMenu;
	private RelativeLayout progressBar;
	private Activity activity;
	/**
	 * Decides whether the follow button unfollows or follows. It is set by the response, by
	 * statusChange, by the follow callbacks and by changeFocusButton.
	 */
	private boolean isFollowed;
	private IRequest request;
	/**
	 * Rows of the latest successful 1704 response. Only index 0 is read, both for display and as
	 * the bundle for the title's right button.
	 */
	private Vector<Bundle> item = new Vector<Bundle>();
	/**
	 * Group titles for the drop-down; child, childEvent and childKey hold per-group arrays of
	 * labels, event names for EventCenter, and keys compared with key.
	 */
	private String[] group;
	private Vector<String[]> child = new Vector<String[]>();
	private Vector<String[]> childEvent = new Vector<String[]>();
	private Vector<String[]> childKey = new Vector<String[]>();
	private final static int CALLBACK = 0;
	/**
	 * True when the loader returned a drawable for the argument URL; setDetailData then skips
	 * loading the logo again from the response.
	 */
	private boolean hasCompanyLogo;
	/**
	 * Stays true after the first load so later resumes reuse the data; reload clears it.
	 */
	private boolean isInit = false;

	private FocusManager focusManager;

	@Override
	public void reload()
	{
		// Sends nothing itself: the fetch happens on the next onResume, because that is where
		// isInit is checked.
		isInit = false;
	}

	@Override
	public void statusChange(SubjectType type, String id, boolean isStatus)
	{
		// Only COMPANY events for this page's CompanyID count; code 3 makes the handler repaint
		// the follow button.
		if (type == SubjectType.COMPANY)
		{
			Bundle data = getArguments();
			if (data.getString("CompanyID").equals(id))
			{
				isFollowed = isStatus;
				handler.sendEmptyMessage(3);
			}
		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		this.activity = activity;
		// The same four types are removed in onDetach, so the page is registered only while
		// attached.
		AppInfo.subject.registerObserver(this, SubjectType.RELOAD);
		AppInfo.subject.registerObserver(this, SubjectType.POST);
		AppInfo.subject.registerObserver(this, SubjectType.USER);
		AppInfo.subject.registerObserver(this, SubjectType.COMPANY);
		Bundle data = getArguments();
		// initData sends through this object, so the arguments must carry it under "R1704" before
		// any load.
		request = (IRequest) data.getSerializable("R1704");
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		AppInfo.subject.removeObserver(this, SubjectType.RELOAD);
		AppInfo.subject.removeObserver(this, SubjectType.POST);
		AppInfo.subject.removeObserver(this, SubjectType.USER);
		AppInfo.subject.removeObserver(this, SubjectType.COMPANY);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Follow button clicks use this manager, so it must exist before the user can press the
		// button.
		focusManager = new FocusManager(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.company_introduction, container, false);
		layout = v;

		title = layout.findViewById(R.id.view_title).findViewWithTag("ViewTitle");

		// Returning true consumes every touch on the page, so views underneath it get none.
		v.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});

		progressBar = (RelativeLayout) v.findViewWithTag("ProgressBar");
		// While loading, the overlay swallows touches so the content below can't be pressed.
		progressBar.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
		View contentView = v.findViewById(R.id.companyIntroductionMain);

		Bundle dataBundle = getArguments();

		String logoImageUrl = dataBundle.getString("CompanyImageUrl");
		final ImageView imageLogo = (ImageView) contentView.findViewWithTag("ImageLogo");

		Drawable logoDrawable = null;
		if(logoImageUrl == null)
		{
			logoImageUrl = dataBundle.getString("CompanyImageUrl");
		}
		if (logoImageUrl != null)
		{
			AsyncImageLoader instance = new AsyncImageLoader();
			// Only a non-null return value sets hasCompanyLogo; the callback just sets the image.
			logoDrawable = instance.loadDrawable(logoImageUrl, AsyncImageLoader.COMPANY, new AsyncImageLoader.ImageCallback()
			{
				@Override
				public void imageLoaded(Drawable drawable, String viewTag)
				{
					imageLogo.setImageDrawable(drawable);
				}
			}, "ImageLogo");
		}
		if (logoDrawable != null)
		{
			hasCompanyLogo = true;
		}
		else
		{
			hasCompanyLogo = false;
		}

		final Button addFocusButton = (Button)v.findViewWithTag("AddFocuse");
		final LinearLayout progressBarLinearLayout = (LinearLayout)v.findViewById(R.id.add_focus_progress_bar);
		addFocusButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View sourceView)
			{
				// With no user ID the click opens the login activity instead of changing the
				// follow state.
				if(AppInfo.getInstance().userID != null)
				{
					// The button stays hidden behind a spinner until the listener answers; both
					// are restored whatever status comes back.
					progressBarLinearLayout.setVisibility(View.VISIBLE);
					addFocusButton.setVisibility(View.GONE);
					if(isFollowed)
					{
						focusManager.unregisterFocus(true, getArguments().getString("CompanyID"), getArguments().getString("CompanyShortName"), new FocusManager.FocusActionListener()
						{
							@Override
							public void notifyFocusStatus(int status, String targetID)
							{
								progressBarLinearLayout.setVisibility(View.GONE);
								addFocusButton.setVisibility(View.VISIBLE);
								// Only status 2 is handled as a successful unfollow: the change is
								// broadcast, the button and SubMenu are flipped, and initData
								// reloads so the counts refresh.
								if(status == 2)
								{
									AppInfo.subject.doStatus(SubjectType.COMPANY, targetID, false);
									addFocusButton.setText(R.string.add_focuse);
									addFocusButton.setBackgroundResource(R.drawable.yellow_button);
									changeSubMenuFocusStatus(false, flowedCount);
									initData();
								}
							}
						});
					}
					else
					{
						focusManager.registerFocus(true, getArguments().getString("CompanyID"), getArguments().getString("CompanyShortName"), new FocusManager.FocusActionListener()
						{
							@Override
							public void notifyFocusStatus(int status, String targetID)
							{
								progressBarLinearLayout.setVisibility(View.GONE);
								addFocusButton.setVisibility(View.VISIBLE);
								// Only status 0 is handled as a successful follow, with the same
								// broadcast, repaint and reload as the unfollow path.
								if(status == 0)
								{
									AppInfo.subject.doStatus(SubjectType.COMPANY, targetID, true);
									addFocusButton.setText(R.string.cancel_focuse);
									addFocusButton.setBackgroundResource(R.drawable.gray_button);
									changeSubMenuFocusStatus(true, flowedCount);
									initData();
								}
							}
						});
					}
				}
				else
				{
					Intent intentLogin = new Intent();
					intentLogin.setClass(activity, UserLoginActivity.class);
					activity.startActivity(intentLogin);
				}
			}
		});

		// With "Group", each name is a key: for group {"A"} the arrays "A", "A_EVENT" and "A_KEY"
		// are read. A name with no array of its own adds nothing to child.
		if (getArguments() != null && getArguments().containsKey("Group"))
		{
			group = getArguments().getStringArray("Group");
			for (int i = 0; i < group.length; i++)
			{
				if (getArguments().containsKey(group[i]))
				{
					child.addElement(getArguments().getStringArray(group[i]));
					childEvent.addElement(getArguments().getStringArray(group[i] + "_EVENT"));
					childKey.addElement(getArguments().getStringArray(group[i] + "_KEY"));
				}
			}
		}
		else if (getArguments() != null && getArguments().containsKey("Child"))
		{
			// With a single "Child" list, the group holds one null title; getGroupView draws that
			// as an empty 10-pixel row, so the children show without a header.
			group = new String[1];
			child.addElement(getArguments().getStringArray("Child"));
			childEvent.addElement(getArguments().getStringArray("ChildEvent"));
			childKey.addElement(getArguments().getStringArray("ChildKey"));
		}

		// The list is built in code and is not part of the page; onResume uses it as the content
		// of the popup menu.
		expandListView = new ExpandableListView(activity);
		expandListView.setGroupIndicator(null);
		expandListView.setDivider(null);
		expandListView.setChildDivider(null);
		expandListView.setCacheColorHint(0);
		expandListView.setPadding(0, 20, 0, 0);

		subMenuAdapter = new SubMenuAdapter();
		expandListView.setAdapter(subMenuAdapter);

		((TextView) layout.findViewById(R.id.question_count).findViewWithTag("Text")).setText("提问数");
		((TextView) layout.findViewById(R.id.focus_count).findViewWithTag("Text")).setText("被关注数");
		((TextView) layout.findViewById(R.id.reply_count).findViewWithTag("Text")).setText("回复数");
		((TextView) layout.findViewById(R.id.reply_rate).findViewWithTag("Text")).setText("回复率 ");

		TextView companyIdView = (TextView) contentView.findViewWithTag("CompanyID");
		// ID and name come from the arguments at first; setDetailData overwrites them with the
		// response values.
		companyIdView.setText(getArguments().getString("StockID"));
		TextFitTextView companyNameView = (TextFitTextView) contentView.findViewWithTag("CompanyName");
		companyNameView.setText(getArguments().getString("CompanyShortName"));

		// This does nothing while item is empty; a view rebuilt after an earlier load is refilled
		// at once.
		setDetailData();

		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (group != null)
		{
			// Every group is expanded so the popup shows all entries; header taps are swallowed in
			// getGroupView, so the groups stay open.
			for (int i = 0; i < group.length; i++)
			{
				expandListView.expandGroup(i);
			}
		}
		((TextView) title.findViewById(R.id.text_title)).setText(activity.getResources().getString(R.string.company_introduction));
		if (group != null)
		{
			((TextView) title.findViewById(R.id.text_title)).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (subMenu == null)
					{
						// The popup is created on first click only and reused later. Width and
						// height are two-thirds of the screen, for example 720 by 1280 on a 1080
						// by 1920 display.
						subMenu = new PopupWindow(expandListView, 2 * PhoneInfo.widthPixels / 3, 2 * PhoneInfo.heightPixels / 3, true);
						subMenuAdapter.notifyDataSetChanged();
						subMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.dia_frame));
						subMenu.setOutsideTouchable(true);
					}
					// The popup drops below the title text, shifted up 20 pixels; update then
					// keeps the width and sets the height to wrap its content.
					subMenu.showAsDropDown(title.findViewById(R.id.view_text_title), 0, -20);
					subMenu.setTouchInterceptor(new View.OnTouchListener()
					{
						@Override
						public boolean onTouch(View v, MotionEvent event)
						{
							// A touch outside the popup closes it and is consumed; any other touch
							// goes on to the popup.
							if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
							{
								subMenu.dismiss();
								return true;
							}
							return false;
						}
					});
					subMenu.update(2 * PhoneInfo.widthPixels / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
				}
			});
		}

		((Button) title.findViewWithTag("btnTitleLeft")).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EventCenter.doEvent((FragmentActivity) activity, ((FragmentActivity) activity).getSupportFragmentManager(), 0, "backFragment", null, CompanyIntroduction.this);
			}
		});
		EventCenter.setButtonStyle(activity, (LinearLayout) title.findViewById(R.id.view_title_left), (Button) title.findViewWithTag("btnTitleLeft"), "backFragment");

		((Button) title.findViewWithTag("btnTitleRight")).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Bundle bundle;
				// The button sends the first response row, or an empty bundle before any data has
				// arrived.
				if (item.size() > 0)
				{
					bundle = item.get(0);
				}
				else
				{
					bundle = new Bundle();
				}
				EventCenter.doEvent((FragmentActivity) activity, ((FragmentActivity) activity).getSupportFragmentManager(), R.id.realtabcontent, "callQuestionRelease", bundle, CompanyIntroduction.this);
			}
		});
		EventCenter.setButtonStyle(activity, (LinearLayout) title.findViewById(R.id.view_title_right), (Button) title.findViewWithTag("btnTitleRight"), "callQuestionRelease");

		Drawable img = null;
		// themeStyle 1 gives blue, 2 gives orange, and any other value gives gray. The arrow is 10
		// by 5 dp, scaled by density, and is shown only when a group exists; otherwise img stays
		// null and the title has no arrow.
		if (AppInfo.themeStyle == 1)
		{
			title.setBackgroundResource(R.drawable.top_bg_blue);
			((TextView) title.findViewById(R.id.text_title)).setTextColor(0xffffffff);
			if (group != null)
			{
				img = activity.getResources().getDrawable(R.drawable.ic_blue_drop_down);
				img.setBounds(0, 0, (int) (10 * PhoneInfo.density), (int) (5 * PhoneInfo.density));
			}
			((TextView) title.findViewById(R.id.text_title)).setCompoundDrawables(null, null, img, null);
		}
		else if (AppInfo.themeStyle == 2)
		{
			title.setBackgroundResource(R.drawable.top_bg_orange);
			((TextView) title.findViewById(R.id.text_title)).setTextColor(0xffffffff);
			if (group != null)
			{
				img = activity.getResources().getDrawable(R.drawable.ic_orange_drop_down);
				img.setBounds(0, 0, (int) (10 * PhoneInfo.density), (int) (5 * PhoneInfo.density));
			}
			((TextView) title.findViewById(R.id.text_title)).setCompoundDrawables(null, null, img, null);
		}
		else
		{
			title.setBackgroundResource(R.drawable.top_bg_gray);
			((TextView) title.findViewById(R.id.text_title)).setTextColor(0xff3d3d3d);
			if (group != null)
			{
				img = activity.getResources().getDrawable(R.drawable.ic_gray_drop_down);
				img.setBounds(0, 0, (int) (10 * PhoneInfo.density), (int) (5 * PhoneInfo.density));
			}
			((TextView) title.findViewById(R.id.text_title)).setCompoundDrawables(null, null, img, null);
		}
		// The overlay appears before the request, and the callback's code 2 hides it.
		if(!isInit)
		{
			progressBar.setVisibility(View.VISIBLE);
			isInit = true;
			initData();
		}
	}

	/**
	 * Message codes: CALLBACK (0) refills the details, 2 hides the loading overlay, 3 repaints the
	 * follow button, and any other code hides the follow spinner and shows msg.obj as a toast.
	 * initData sends 1 for that last case.
	 */
	private Handler handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if (msg.what == CALLBACK)
			{
				setDetailData();
			}
			else if (msg.what == 2)
			{
				progressBar.setVisibility(View.INVISIBLE);
			}
			else if(msg.what == 3)
			{
				// A page restored on the back stack has no view yet; the one it makes fetches the follow state.
				Button addFocusButton = layout == null ? null : (Button)layout.findViewWithTag("AddFocuse");
				if(addFocusButton != null)
				{
					if(isFollowed)
					{
						addFocusButton.setText(R.string.cancel_focuse);
						addFocusButton.setBackgroundResource(R.drawable.gray_button);	
					}
					else
					{
						addFocusButton.setText(R.string.add_focuse);
						addFocusButton.setBackgroundResource(R.drawable.yellow_button);
					}
				}
			}
			else
			{
				// This path is reached on a failed 1704 response; it clears a follow spinner left
				// showing and reports the server's message.
				LinearLayout addFocusProgress = (LinearLayout)layout.findViewById(R.id.add_focus_progress_bar);
				addFocusProgress.setVisibility(View.GONE);
				
				String message = (String) msg.obj;
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
			return false;
		}
	});

	/**
	 * Asks for the first page of up to 10 rows for the StockID in the arguments. The callback only
	 * posts to handler, so the views change in handleMessage.
	 */
	private void initData()
	{
		Bundle requestData = getArguments();

		Hashtable<String, String> kv = new Hashtable<String, String>();
		kv.put("QueryString", requestData.getString("StockID"));
		kv.put("Page", "1");
		kv.put("Count", "10");
		request.sendTelegram("1704", kv, new IResponse()
		{
			@Override
			public void callback(MyData response)
			{
				// The overlay is hidden first, so it goes away on success and on failure alike.
				handler.sendEmptyMessage(2);
				ResponseData data = (ResponseData) response;
				if (data.status.equalsIgnoreCase("OK"))
				{
					// On "OK", the old rows are replaced wholesale, so item always holds one
					// response.
					item.clear();
					for (int i = 0; i < data.dataSet.size(); i++)
					{
						item.addElement((Bundle) data.dataSet.get(i));
					}
					handler.sendEmptyMessage(CALLBACK);
				}
				else
				{
					// When the message equals AppInfo.josnError, the raw source goes to Utility
					// before the toast is shown.
					if (AppInfo.josnError.equals(response.message))
					{
						Utility.setExcptionMessage(activity, response.josnSource);
					}
					Message message = Message.obtain();
					message.what = 1;
					message.obj = data.message;
					handler.sendMessage(message);
				}
			}
		});
	}

	/**
	 * Fills the page from the first row only, and also resets the follow button and its spinner to
	 * the row's IsFollowed value.
	 */
	private void setDetailData()
	{
		if (!item.isEmpty())
		{
			Bundle bundle = item.get(0);

			View contentView = layout.findViewById(R.id.companyIntroductionMain);

			// The logo is loaded from the response URL only when the argument URL gave no
			// drawable.
			if (!hasCompanyLogo)
			{
			
				final ImageView imageLogo = (ImageView) contentView.findViewWithTag("ImageLogo");
				AsyncImageLoader instance = new AsyncImageLoader();
				instance.loadDrawable(bundle.getString("CompanyImageUrl"), AsyncImageLoader.COMPANY, new AsyncImageLoader.ImageCallback()
				{
					@Override
					public void imageLoaded(Drawable drawable, String viewTag)
					{
						imageLogo.setImageDrawable(drawable);
					}
				}, "ImageLogo");
			}

			TextView companyIdView = (TextView) contentView.findViewWithTag("CompanyID");
			companyIdView.setText(bundle.getString("StockID"));
			TextFitTextView companyNameView = (TextFitTextView) contentView.findViewWithTag("CompanyName");
			companyNameView.setText(bundle.getString("CompanyShortName"));

			String beQuestionedCount = bundle.getString("BeQuestionedCount");
			// A missing or empty count shows as "-"; the next two counts follow the same rule.
			if (beQuestionedCount == null || beQuestionedCount.length() < 1)
			{
				beQuestionedCount = "-";
			}
			((TextView) layout.findViewById(R.id.question_count).findViewWithTag("Value")).setText(beQuestionedCount);

			String beFollowedCount = bundle.getString("BeFollowedCount");
			if (beFollowedCount == null || beFollowedCount.length() < 1)
			{
				beFollowedCount = "-";
			}
			((TextView) layout.findViewById(R.id.focus_count).findViewWithTag("Value")).setText(beFollowedCount);

			String replyCount = bundle.getString("ReplyCount");
			if (replyCount == null || replyCount.length() < 1)
			{
				replyCount = "-";
			}
			((TextView) layout.findViewById(R.id.reply_count).findViewWithTag("Value")).setText(replyCount);

			String replyRate = bundle.getString("ReplyRate");
			// A non-empty rate gets a percent sign, so "85" becomes "85%"; a missing or empty rate
			// shows "-".
			if (replyRate != null && replyRate.length() >= 1)
			{
				replyRate = replyRate + "%";
			}
			else
			{
				replyRate = "-";
			}
			((TextView) layout.findViewById(R.id.reply_rate).findViewWithTag("Value")).setText(replyRate);

			// The field is compared with "true" ignoring case; any other value means not followed.
			isFollowed = bundle.getString("IsFollowed").equalsIgnoreCase("true");
			flowedCount = bundle.getString("BeFollowedCount");

			// SubMenu receives the raw count, not the "-" shown on the page.
			changeSubMenuFocusStatus(isFollowed, flowedCount);
			
			Button addFocusButton = (Button)contentView.findViewWithTag("AddFocuse");
			// This local is the follow button's spinner, not the page's loading overlay field of
			// the same name.
			LinearLayout progressBar = (LinearLayout)contentView.findViewById(R.id.add_focus_progress_bar);
			progressBar.setVisibility(View.GONE);
			addFocusButton.setVisibility(View.VISIBLE);
			if(isFollowed)
			{
				addFocusButton.setText(R.string.cancel_focuse);
				addFocusButton.setBackgroundResource(R.drawable.gray_button);
			}
			else
			{
				addFocusButton.setText(R.string.add_focuse);
				addFocusButton.setBackgroundResource(R.drawable.yellow_button);				
			}
		}
	}

	/**
	 * Records the state, then forwards it to the fragment tagged "SubMenu". Any exception, such as
	 * when no such fragment exists, is ignored, so this page's state still changes.
	 */
	private void changeSubMenuFocusStatus(boolean isFollowed, String count)
	{
		this.isFollowed = isFollowed;
		try
		{
			SubMenu subMenu = (SubMenu) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("SubMenu");
			subMenu.changeFocusButton(isFollowed, count);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Sets the state and repaints the button at once, reading it from layout without going through
	 * handler.
	 */
	public void changeFocusButton(boolean isFollowed)
	{
		this.isFollowed = isFollowed;
		Button addFocusButton = (Button) layout.findViewWithTag("AddFocuse");
		if (isFollowed)
		{
			addFocusButton.setText(R.string.cancel_focuse);
			addFocusButton.setBackgroundResource(R.drawable.gray_button);
		}
		else
		{
			addFocusButton.setText(R.string.add_focuse);
			addFocusButton.setBackgroundResource(R.drawable.yellow_button);
		}
	}

	/**
	 * Serves group, child, childEvent and childKey to the drop-down. Ids are all 0 and getChild
	 * and getGroup return null, so only the built views matter.
	 */
	private class SubMenuAdapter extends BaseExpandableListAdapter
	{
		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return 0;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				LayoutInflater inflater = activity.getLayoutInflater();
				convertView = inflater.inflate(R.layout.submenu_home_child_item, parent, false);
			}
			((TextView) convertView.findViewWithTag("Text")).setText(child.get(groupPosition)[childPosition]);

			// The entry whose key matches this page's key gets the dark background; all other
			// entries are transparent.
			if (childKey.get(groupPosition)[childPosition].equals(key))
			{
				convertView.setBackgroundColor(0xff56677b);
			}
			else
			{
				convertView.setBackgroundColor(0x00000000);
			}

			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The click copies the menu arrays plus CompanyID and StockID into a new
					// bundle, so the target page can build the same menu. It then fires that
					// entry's event and closes the popup.
					Bundle bundle = new Bundle();
					if (getArguments().containsKey("Group"))
					{
						group = getArguments().getStringArray("Group");
						bundle.putStringArray("Group", group);
						for (int i = 0; i < group.length; i++)
						{
							bundle.putStringArray(group[i], getArguments().getStringArray(group[i]));
							bundle.putStringArray(group[i] + "_EVENT", getArguments().getStringArray(group[i] + "_EVENT"));
							bundle.putStringArray(group[i] + "_KEY", getArguments().getStringArray(group[i] + "_KEY"));
						}
					}
					else if (getArguments().containsKey("Child"))
					{
						bundle.putStringArray("Child", getArguments().getStringArray("Child"));
						bundle.putStringArray("ChildEvent", getArguments().getStringArray("ChildEvent"));
						bundle.putStringArray("ChildKey", getArguments().getStringArray("ChildKey"));
					}
					bundle.putString("CompanyID", getArguments().getString("CompanyID"));
					bundle.putString("StockID", getArguments().getString("StockID"));
					EventCenter.doEvent((FragmentActivity) activity, ((FragmentActivity) activity).getSupportFragmentManager(), R.id.realtabcontent, childEvent.get(groupPosition)[childPosition], bundle, CompanyIntroduction.this);
					subMenu.dismiss();
				}
			});

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			// Assumes child has an array at each group index that group provides.
			return child.get(groupPosition).length;
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return null;
		}

		@Override
		public int getGroupCount()
		{
			// With neither "Group" nor "Child" in the arguments, the list has no rows.
			return group == null ? 0 : group.length;
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return 0;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			// Child clicks are handled by each row's own listener, not by the list.
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				LayoutInflater inflater = activity.getLayoutInflater();
				convertView = inflater.inflate(R.layout.submenu_home_group_item, parent, false);
			}
			// A null title, from the single "Child" form, becomes a 10-pixel-high empty row
			// instead of the inflated header.
			if (group[groupPosition] == null)
			{
				LinearLayout myView = new LinearLayout(activity);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(0, 10);
				myView.setLayoutParams(lp);

				convertView = myView;
			}
			else
			{
				((TextView) convertView.findViewWithTag("Text")).setText(group[groupPosition]);

				// The empty listener consumes header taps, so a tap doesn't collapse its group.
				convertView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
					}
				});
			}
			return convertView;
		}
	}
}
