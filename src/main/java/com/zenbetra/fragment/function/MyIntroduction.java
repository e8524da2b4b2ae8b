/*
 * Shows the signed-in user's profile: question, follow and fan counts, city, job,
 * self-description, avatar and VIP badge. The host must attach the fragment with arguments holding
 * an IRequest under "R1103". onCreateView builds the views and an optional menu from the "Group"
 * or "Child" arguments. onResume then styles and wires the shared title bar and, on the first
 * resume or the first after reload(), sends request 1103. The response callback posts messages to
 * the handler, which fills the views through setDetailData. Tapping the title opens the menu in a
 * PopupWindow, and picking an item hands its event name and a copy of the menu arguments to
 * EventCenter.doEvent.
 */
package com.zenbetra.fragment.function;

import android.app.Activity;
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
import com.drateto.util.PhoneInfo;
import com.drateto.util.Utility;
import com.zenbetra.R;
import com.zenbetra.fragment.EventCenter;
import com.zenbetra.fragment.IObserver;
import com.zenbetra.fragment.IRequest;
import com.zenbetra.fragment.IResponse;
import com.zenbetra.fragment.Subject.SubjectType;
import com.zenbetra.fragment.UserData;

import java.util.Hashtable;
import java.util.Vector;

public class MyIntroduction extends Fragment implements IObserver
{
	private final String key = "MyIntroduction";
	
	private Activity activity;
	private Handler handler;
	private View title;
	private View layout;
	private PopupWindow subMenu = null;
	private ExpandableListView expandListView;
	private RelativeLayout progressBar;
	private SubMenuAdapter subMenuAdapter;
	
	private UserData data;
	
	private TextView textMyQuestionCount;
	private TextView textIntersetInvestorCount;
	private TextView textMyFansCount;
	private TextView textMyCity;
	private TextView textMyJob;
	private TextView textUserIntroduction;
	
	/**
	 * Menu group names, indexed by group position; stays null when the arguments hold no menu.
	 */
	private String group[];
	/**
	 * child, childEvent and childKey run in parallel: entry g holds group g's item labels, event
	 * names and keys, each array indexed by child position.
	 */
	private Vector<String[]> child = new Vector<String[]>();
	private Vector<String[]> childEvent = new Vector<String[]>();
	private Vector<String[]> childKey = new Vector<String[]>();
	
	private IRequest r1103;
	/**
	 * While false, the next onResume shows the progress overlay and loads data; reload() clears it
	 * to force a reload.
	 */
	private boolean isInit = false;
	
	public MyIntroduction()
	{
		// Built with no Looper argument, so the Handler uses the constructing thread's Looper.
		// Message 0 carries the loaded data, 7 hides the progress overlay, and any other code,
		// such as the 5 sent by initData, toasts msg.obj as a String. Returning false lets
		// Handler.handleMessage run after this callback.
		handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				
				if(msg.what == 0)
				{
					data = (UserData) msg.obj;
					setDetailData();
				}
				else if(msg.what == 7)
				{	
					progressBar.setVisibility(View.INVISIBLE);
				}
				else
				{
					Toast.makeText(activity, (String)msg.obj, Toast.LENGTH_LONG).show();
				}
					
				return false;
			}
		});
	}
	
	@Override
	public void reload() {

		// Only clears the flag; the data is fetched again on the next onResume.
		isInit = false;
	}
	
	@Override
	public void statusChange(SubjectType type, String userId, boolean status) {
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		
		this.activity = activity;

		// The same four subject types are removed in onDetach, so both lists must change together.
		AppInfo.subject.registerObserver(this, SubjectType.RELOAD);
		AppInfo.subject.registerObserver(this, SubjectType.POST);
		AppInfo.subject.registerObserver(this, SubjectType.USER);
		AppInfo.subject.registerObserver(this, SubjectType.COMPANY);
		
		// getArguments() must be non-null here, and the request object is later used by initData.
		r1103 = (IRequest) getArguments().getSerializable("R1103");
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
	}
	
	@Override
	public void onResume() 
	{	
		super.onResume();
		
		// Expands every group so the popup lists all items with no collapsed headers.
		if(group != null)
			for(int i = 0;i < group.length;i++)
				expandListView.expandGroup(i);
		
		((TextView)title.findViewById(R.id.text_title)).setText(activity.getResources().getString(R.string.my_detail));
		
		// The title opens a menu only when menu arguments exist, matching the drop-down arrow
		// drawn below.
		if(group != null)
		{
			((TextView)title.findViewById(R.id.text_title)).setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) 
				{
					if (subMenu == null)
					{
						// The popup is created once and reused, with expandListView as its
						// content. Its starting size is two thirds of the screen, e.g. 720x1280 px
						// on a 1080x1920 screen.
						subMenu = new PopupWindow(expandListView, PhoneInfo.widthPixels * 2 / 3, PhoneInfo.heightPixels * 2 / 3, true);
						
						subMenuAdapter.notifyDataSetChanged();
						
						subMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.dia_frame));
						subMenu.setOutsideTouchable(true);
					}
					    
					// Shown under the title text view and shifted 20 px up.
					subMenu.showAsDropDown(title.findViewById(R.id.view_text_title), 0, -20);
					// Touches outside the popup dismiss it and are consumed.
					subMenu.setTouchInterceptor(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) 
						{
							if(event.getAction() == MotionEvent.ACTION_OUTSIDE)
							{
								subMenu.dismiss();
								return true;
							}

							return false;
						}
					});
					// Keeps the two-thirds width but lets the height wrap the list content.
					subMenu.update(PhoneInfo.widthPixels * 2 / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
				}
			});
		}
		
		((Button)title.findViewWithTag("btnTitleLeft")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The left button opens the "callQuestionRelease" event with no arguments bundle.
				EventCenter.doEvent((FragmentActivity)activity,
						((FragmentActivity)activity).getSupportFragmentManager(), R.id.realtabcontent, "callQuestionRelease",
						null, MyIntroduction.this);
			}
		});
		EventCenter.setButtonStyle(activity, (LinearLayout)title.findViewById(R.id.view_title_left), (Button)title.findViewWithTag("btnTitleLeft")
				, "callQuestionRelease");
		
		Button btnRef = (Button)title.findViewWithTag("btnTitleRight");
		// Makes the refresh button 30 dp square, which is 60 px at density 2.0.
		btnRef.setLayoutParams(new LinearLayout.LayoutParams((int) (PhoneInfo.density * 30), (int) (PhoneInfo.density * 30)));
		btnRef.setLayoutParams(new LinearLayout.LayoutParams((int) (PhoneInfo.density * 30), (int) (PhoneInfo.density * 30)));
		btnRef.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Refresh shows the overlay and sends 1103 again; message 7 from the response
				// hides the overlay.
				progressBar.setVisibility(View.VISIBLE);
				initData();
			}
		});
		
		Drawable drawable = null;
		
		// Theme 1 is blue and theme 2 orange; any other value falls back to gray with dark title
		// text.
		if(AppInfo.themeStyle == 1)
		{
			btnRef.setBackgroundResource(R.drawable.ic_bl_ref);
			title.setBackgroundResource(R.drawable.top_bg_blue);
			((TextView)title.findViewById(R.id.text_title)).setTextColor(Color.WHITE);
			
			// The drop-down arrow is shown only when a menu exists, matching the click listener
			// above. Its size is 10x5 dp, which is 20x10 px at density 2.0. With no menu, drawable stays
			// null and any old arrow is cleared.
			if(group != null)
			{
				drawable = activity.getResources().getDrawable(R.drawable.ic_blue_drop_down);
				drawable.setBounds(0, 0, (int) (10 * PhoneInfo.density), (int) (5 * PhoneInfo.density));
			}
			
			((TextView)title.findViewById(R.id.text_title)).setCompoundDrawables(null, null, drawable, null);
		}
		else if(AppInfo.themeStyle == 2)
		{
			btnRef.setBackgroundResource(R.drawable.ic_or_ref);
			title.setBackgroundResource(R.drawable.top_bg_orange);
			((TextView)title.findViewById(R.id.text_title)).setTextColor(Color.WHITE);
			
			// As in the blue branch, the arrow is added only when a menu exists.
			if(group != null)
			{
				drawable = activity.getResources().getDrawable(R.drawable.ic_orange_drop_down);
				drawable.setBounds(0, 0, (int) (10 * PhoneInfo.density), (int) (5 * PhoneInfo.density));
			}
			
			((TextView)title.findViewById(R.id.text_title)).setCompoundDrawables(null, null, drawable, null);
		}
		else
		{
			btnRef.setBackgroundResource(R.drawable.ic_gr_ref);
			title.setBackgroundResource(R.drawable.top_bg_gray);
			((TextView)title.findViewById(R.id.text_title)).setTextColor(0xFF3D3D3D);
			
			if(group != null)
			{
				drawable = activity.getResources().getDrawable(R.drawable.ic_gray_drop_down);
				drawable.setBounds(0, 0, (int) (10 * PhoneInfo.density), (int) (5 * PhoneInfo.density));
			}
			
			((TextView)title.findViewById(R.id.text_title)).setCompoundDrawables(null, null, drawable, null);
		}
		
		// Data loads once per init cycle, not on every resume.
		if(!isInit)
		{
			isInit = true;
			
			progressBar.setVisibility(View.VISIBLE);
			initData();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{	
		// Inflated without attaching; the fragment manager adds the returned view to the
		// container.
		View v = inflater.inflate(R.layout.fragment_my_introduction, container, false);
		layout = v;
		
		title = layout.findViewById(R.id.view_title).findViewWithTag("ViewTitle");
		
		// The root consumes every touch, so taps don't reach views beneath this fragment.
		v.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		progressBar = (RelativeLayout) v.findViewWithTag("ProgressBar");
		// While visible, the progress overlay swallows touches so the content under it can't be
		// used during loading.
		progressBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});
		
		((TextView)v.findViewById(R.id.my_city).findViewWithTag("Text")).setText(activity.getResources().getString(R.string.city));
		// Each row is a layout holding a "Text" label and a "Value" field; only the value fields
		// are kept for setDetailData.
		textMyCity = (TextView) v.findViewById(R.id.my_city).findViewWithTag("Value");
		
		((TextView)v.findViewById(R.id.my_job).findViewWithTag("Text")).setText(activity.getResources().getString(R.string.job));
		textMyJob = (TextView) v.findViewById(R.id.my_job).findViewWithTag("Value");
		
		((TextView)v.findViewById(R.id.user_introduction).findViewWithTag("Text")).setText(activity.getResources().getString(R.string.user_introduction));
		textUserIntroduction = (TextView) v.findViewById(R.id.user_introduction).findViewWithTag("Value");
		
		((TextView)v.findViewById(R.id.my_question_count).findViewWithTag("Text")).setText(activity.getResources().getString(R.string.question_count));
		textMyQuestionCount = (TextView) v.findViewById(R.id.my_question_count).findViewWithTag("Value");
		// Counts read "0" until a response arrives.
		textMyQuestionCount.setText("0");
		
		((TextView)v.findViewById(R.id.interset_investor_count).findViewWithTag("Text")).setText(activity.getResources().getString(R.string.follow_count));
		textIntersetInvestorCount = (TextView) v.findViewById(R.id.interset_investor_count).findViewWithTag("Value");
		textIntersetInvestorCount.setText("0");
		
		((TextView)v.findViewById(R.id.my_fans_count).findViewWithTag("Text")).setText(activity.getResources().getString(R.string.my_fans));
		textMyFansCount = (TextView) v.findViewById(R.id.my_fans_count).findViewWithTag("Value");
		textMyFansCount.setText("0");
		
		((TextView)v.findViewWithTag("UserName")).setText(Utility.getKVMapData(activity, "NickName"));
		final ImageView imageLogo = (ImageView) v.findViewWithTag("ImageUser");
		// The avatar URL comes from the stored key-value data. The loader returns a drawable it
		// can supply right away, or null, and calls imageLoaded when the image arrives later.
		Drawable cachedImage = new AsyncImageLoader().loadDrawable(Utility.getKVMapData(activity, "AvatorImageUrl")
				, AsyncImageLoader.MY, new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable, String viewTag) 
					{
						imageLogo.setImageDrawable(imageDrawable);
					}
				}, "ImageLogo");
		if(cachedImage == null)
			((ImageView)v.findViewWithTag("ImageUser")).setImageDrawable(cachedImage);
		else
			((ImageView)v.findViewWithTag("ImageUser")).setImageDrawable(cachedImage);
		
		// With "Group", each group name is also a key for its item labels, and name + "_EVENT" and
		// name + "_KEY" hold the parallel event and key arrays. Only groups whose name is present
		// as a key add entries to the three vectors.
		if(getArguments().containsKey("Group"))
		{
			group = getArguments().getStringArray("Group");
			
			for(int i = 0;i < group.length;i++)
			{
				if(getArguments().containsKey(group[i]))
				{
					child.addElement(getArguments().getStringArray(group[i]));
					childEvent.addElement(getArguments().getStringArray(group[i] + "_EVENT"));
					childKey.addElement(getArguments().getStringArray(group[i] + "_KEY"));
				}
			}
		}
		else if(getArguments().containsKey("Child"))
		{
			// A flat "Child" menu becomes one group with a null name, which getGroupView draws as
			// a 10 px spacer.
			group = new String[1];
			child.addElement(getArguments().getStringArray("Child"));
			childEvent.addElement(getArguments().getStringArray("ChildEvent"));
			childKey.addElement(getArguments().getStringArray("ChildKey"));
		}
		
		// The list is never put into the layout; it serves only as the popup's content.
		expandListView = new ExpandableListView(activity);
		expandListView.setGroupIndicator(null);
		expandListView.setDivider(null);
		expandListView.setChildDivider(null);
		expandListView.setCacheColorHint(0);
		expandListView.setPadding(0, 20, 0, 0);
		subMenuAdapter = new SubMenuAdapter();
		expandListView.setAdapter(subMenuAdapter);
		
		// Fills the views again if data is still held from an earlier load; on the first creation
		// data is null and nothing happens.
		setDetailData();
		
		return layout;
	}
	
	/**
	 * Reads the fragment's group and child vectors directly. Item clicks are handled by listeners
	 * on the row views rather than by child selection, which is why isChildSelectable returns
	 * false.
	 */
	private class SubMenuAdapter extends BaseExpandableListAdapter
	{
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			
			return 0;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) 
		{
			if(convertView == null)
				convertView = activity.getLayoutInflater().inflate(R.layout.submenu_home_child_item, parent, false);
			
			((TextView)convertView.findViewWithTag("Text")).setText(child.get(groupPosition)[childPosition]);
			
			// The row whose key is "MyIntroduction" is highlighted as the current screen.
			if(childKey.get(groupPosition)[childPosition].equals("MyIntroduction"))
				convertView.setBackgroundColor(0xFF56677B);
			else
				convertView.setBackgroundColor(Color.TRANSPARENT);
			
			// The new bundle copies this fragment's menu arguments so the next screen gets the
			// same menu.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					Bundle bundle;
					bundle = new Bundle();
					
					if(getArguments().containsKey("Group"))
					{
						group = getArguments().getStringArray("Group");
						bundle.putStringArray("Group", group);
						
						for(int i = 0;i < group.length;i++)
						{
							bundle.putStringArray(group[i], getArguments().getStringArray(group[i]));
							bundle.putStringArray(group[i] + "_EVENT", getArguments().getStringArray(group[i] + "_EVENT"));
							bundle.putStringArray(group[i] + "_KEY", getArguments().getStringArray(group[i] + "_KEY"));
						}
					}
					else if(getArguments().containsKey("Child"))
					{
						bundle.putStringArray("Child", getArguments().getStringArray("Child"));
						bundle.putStringArray("ChildEvent", getArguments().getStringArray("ChildEvent"));
						bundle.putStringArray("ChildKey", getArguments().getStringArray("ChildKey"));
					}

					// Passes the tapped item's event name from childEvent.
					EventCenter.doEvent((FragmentActivity)activity, ((FragmentActivity)activity).getSupportFragmentManager()
							, R.id.realtabcontent, childEvent.get(groupPosition)[childPosition], bundle
							, MyIntroduction.this);
					
					subMenu.dismiss();
				}
			});
			
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			
			// Item count comes from the labels array for that group.
			return child.get(groupPosition).length;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			
			// No menu arguments means zero groups, so the list is empty.
			return group == null ? 0 : group.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent)
		{
			View v = convertView;
			if(v == null)
				v = activity.getLayoutInflater().inflate(R.layout.submenu_home_group_item, parent, false);
			
			// A null group name returns a 10 px tall spacer instead of the inflated header.
			if(group[groupPosition] == null)
			{
				convertView = new LinearLayout(activity);
				
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(0, 10);
				convertView.setLayoutParams(params);
				
				return convertView;
				
			}
			
			((TextView)v.findViewWithTag("Text")).setText(group[groupPosition]);
			
			// An empty listener makes the header consume its own clicks, so tapping it doesn't
			// collapse the group.
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			
			
			return v;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return false;
		}
	}
	
	private void initData()
	{
		// Request 1103 is sent with an empty parameter table.
		Hashtable<String, String> kv = new Hashtable<String, String>();
		
		r1103.sendTelegram("1103", kv, new IResponse() {
			
			@Override
			public void callback(MyData data) 
			{			
				// Sent before the status check, so the overlay hides on success and on failure.
				handler.sendEmptyMessage(7);
				
				// The status is compared without regard to case; anything other than "OK" counts
				// as failure.
				if(data.status.equalsIgnoreCase("OK"))
				{
					Message msg = new Message();
					msg.what = 0;
					msg.obj = data;
					
					handler.sendMessage(msg);
				}
				else
				{
					// When the message equals AppInfo.josnError, the raw response source is also
					// passed to Utility.setExcptionMessage before the message is toasted through
					// code 5.
					if(AppInfo.josnError.equals(data.message))
						Utility.setExcptionMessage(activity,data.josnSource);
					
					Message msg = new Message();
					msg.what = 5;
					msg.obj = data.message;
					
					handler.sendMessage(msg);
				}
			}
		});
	}
	
	private void setDetailData()
	{
		if(data != null)
		{
			textMyQuestionCount.setText(data.questionCount);
			textIntersetInvestorCount.setText(data.followedCount);
			textMyFansCount.setText(data.beFollowedCount);
			
			// A null or empty city, job or self-description shows as "-".
			textMyCity.setText(data.city != null && data.city.length() > 0 ? data.city : "-");
			textMyJob.setText(data.occupation != null && data.occupation.length() > 0 ? data.occupation : "-");
			textUserIntroduction.setText(data.selfDescription != null && data.selfDescription.length() > 0 ? data.selfDescription : "-");
			
			// userType "1" shows the VIP badge; INVISIBLE keeps its space in the layout.
			if(data.userType.equals("1"))
				layout.findViewWithTag("ImageVip").setVisibility(View.VISIBLE);
			else
				layout.findViewWithTag("ImageVip").setVisibility(View.INVISIBLE);

			// The avatar is loaded again from the stored URL, not from the response data.
			final ImageView imageLogo = (ImageView) layout.findViewWithTag("ImageUser");
			Drawable cachedImage = new AsyncImageLoader().loadDrawable(Utility.getKVMapData(activity, "AvatorImageUrl")
					, AsyncImageLoader.MY, new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Drawable imageDrawable, String viewTag) 
						{
							imageLogo.setImageDrawable(imageDrawable);
						}
					}, "ImageLogo");
			if(cachedImage == null)
				((ImageView)layout.findViewWithTag("ImageUser")).setImageDrawable(cachedImage);
			else
				((ImageView)layout.findViewWithTag("ImageUser")).setImageDrawable(cachedImage);
		}
	}
}
