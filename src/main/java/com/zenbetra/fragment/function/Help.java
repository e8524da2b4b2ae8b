/*
 * Shows a help index: a fixed list of topics, each of which opens a help text file or starts the
 * tutorial. An optional drop-down menu is built from the fragment's arguments. onCreateView fills
 * the parallel structures group, child, childEvent and childKey from the arguments and builds an
 * ExpandableListView over them. onResume wires the title bar and, only when group is set, expands
 * every group and makes the title open that list in a PopupWindow. Choosing a menu entry raises
 * its event in the TabHost fragment's child manager and passes the same menu arguments on.
 */
package com.zenbetra.fragment.function;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.util.AppInfo;
import com.drateto.util.PhoneInfo;
import com.zenbetra.R;
import com.zenbetra.fragment.EventCenter;

import java.util.Vector;

public class Help extends Fragment {
	/**
	 * Menu entries whose key equals this value are drawn highlighted, marking the screen the user
	 * is on.
	 */
	private final String			key	= "Help";
	
	private Activity				activity;
	private View					layout;
	private View					title;
	
	private ExpandableListView		expandListView;
	private PopupWindow				subMenu;
	
	private CustomAdapter						adapter			= new CustomAdapter();
	
	private SubMenuAdapter						subMenuAdapter;
	
	
	private String[]							group;
	/**
	 * Parallel to fileName: the row at position i shows itemName[i] and opens fileName[i], so both
	 * arrays must keep the same length and order.
	 */
	private String[]							itemName		= new String[]{"注册", "登录", "问答", "排行", "公司", "我的", "更多", "图示" };
	/**
	 * The last entry, ShowTutorial, is not a file but a marker that makes a tap start the tutorial
	 * instead.
	 */
	private String[]                            fileName 		= new String[] { "help1.txt", "help2.txt", "help4.txt", "help5.txt", "help6.txt", "help3.txt", "help7.txt", "ShowTutorial" };
	
	/**
	 * Indexed by group position, like childEvent and childKey; for each group they hold the entry
	 * labels, event names and keys at matching indexes.
	 */
	private Vector<String[]>					child			= new Vector<String[]>();
	private Vector<String[]>					childEvent		= new Vector<String[]>();
	private Vector<String[]>					childKey		= new Vector<String[]>();
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_help, container, false);
		layout = v;
		title = layout.findViewById(R.id.view_title).findViewWithTag("ViewTitle");
		
		// Consumes all touches on the root so they don't fall through to views below.
		v.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return true;
			}
		});
		
		ListView listview = (ListView) v.findViewWithTag("ListView");
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// id equals position because getItemId returns it; tapping the eighth row (id 7)
				// finds ShowTutorial and raises addTutorial with no bundle.
				if (fileName[(int) id].equals("ShowTutorial")) {
					EventCenter.doEvent((FragmentActivity) activity, ((FragmentActivity) activity).getSupportFragmentManager(), R.id.realtabcontent, "addTutorial", null, Help.this);
				}
				else {
					// TitleName and FileName are the keys HelpContent reads from its arguments.
					Bundle bundle = new Bundle();
					bundle.putString("TitleName", itemName[(int) id]);
					bundle.putString("FileName", fileName[(int) id]);
					EventCenter.doEvent((FragmentActivity) activity, ((FragmentActivity) activity).getSupportFragmentManager(), R.id.realtabcontent, "doHelpContent", bundle, Help.this);
				}
			}
		});
		
		// Two argument forms are accepted. The "Group" form lists group names, with each group's
		// arrays under name, name_EVENT and name_KEY. A name without its own key is left out, so
		// group stays as long as the child vectors.
		if (getArguments() != null && getArguments().containsKey("Group"))
		{
			group = getArguments().getStringArray("Group");
			Vector<String> named = new Vector<String>();
			for (int i = 0; i < group.length; i++)
			{
				if (getArguments().containsKey(group[i]))
				{
					named.addElement(group[i]);
					child.addElement(getArguments().getStringArray(group[i]));
					childEvent.addElement(getArguments().getStringArray(group[i] + "_EVENT"));
					childKey.addElement(getArguments().getStringArray(group[i] + "_KEY"));
				}
			}
			// For example, names A and B where only A is present as a key leave group as {A}.
			group = named.toArray(new String[named.size()]);
		}
		else if (getArguments() != null && getArguments().containsKey("Child"))
		{
			// The single-entry array holds null, which getGroupView turns into a spacer, so the
			// menu shows one unlabeled group of entries.
			group = new String[1];
			child.addElement(getArguments().getStringArray("Child"));
			childEvent.addElement(getArguments().getStringArray("ChildEvent"));
			childKey.addElement(getArguments().getStringArray("ChildKey"));
		}
		
		
		// Built here but shown later only as the content of the popup.
		expandListView = new ExpandableListView(activity);
		expandListView.setGroupIndicator(null);
		expandListView.setDivider(null);
		expandListView.setChildDivider(null);
		expandListView.setCacheColorHint(Color.TRANSPARENT);
		// Top padding is in raw pixels.
		expandListView.setPadding(0, 20, 0, 0);
		subMenuAdapter = new SubMenuAdapter();
		expandListView.setAdapter(subMenuAdapter);
		
		return v;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Every group is expanded so all entries show at once; group stays null when neither
		// argument form was given, and then no menu is offered.
		if(group != null)
		{
			for (int i = 0; i < group.length; i++)
			{
				expandListView.expandGroup(i);
			}
		}
		
		((TextView) title.findViewById(R.id.text_title)).setText(activity.getResources().getString(R.string.help));
		if(group != null)
		{
			((TextView) title.findViewById(R.id.text_title)).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// A new popup is made on each tap, sized to two thirds of the screen width and
					// height taken from PhoneInfo; focusable is true so it takes input.
					subMenu = new PopupWindow(expandListView, PhoneInfo.widthPixels * 2 / 3, PhoneInfo.heightPixels * 2 / 3, true);
					subMenuAdapter.notifyDataSetChanged();
					subMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.dia_frame));
					subMenu.setOutsideTouchable(true);
					// Anchored under the title text and shifted up 20 pixels so it overlaps the
					// bar slightly.
					subMenu.showAsDropDown(title.findViewById(R.id.view_text_title), 0, -20);
					
					subMenu.setTouchInterceptor(new View.OnTouchListener()
					{
						@Override
						public boolean onTouch(View v, MotionEvent event)
						{
							// Touches outside the popup close it and are consumed; other touches
							// return false and go on to the list.
							if(event.getAction() == MotionEvent.ACTION_OUTSIDE)
							{
								subMenu.dismiss();
								return true;
							}
							else
							{
								return false;
							}
						}
					});
				}
			});
		}
		
		((Button) title.findViewWithTag("btnTitleLeft")).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EventCenter.doEvent((FragmentActivity) activity, ((FragmentActivity) activity).getSupportFragmentManager(), 0, "backFragment", null, Help.this);
			}
		});
		EventCenter.setButtonStyle(activity, (LinearLayout) title.findViewById(R.id.view_title_left), (Button) title.findViewWithTag("btnTitleLeft"), "backFragment");
		((Button) title.findViewWithTag("btnTitleRight")).setVisibility(View.GONE);
		
		// Same theme rule as the bar styling elsewhere: 1 blue, 2 orange, anything else gray with
		// dark text.
		if (AppInfo.themeStyle == 1)
		{
			title.setBackgroundResource(R.drawable.top_bg_blue);
			((TextView) title.findViewById(R.id.text_title)).setTextColor(Color.WHITE);
		}
		else if (AppInfo.themeStyle == 2)
		{
			title.setBackgroundResource(R.drawable.top_bg_orange);
			((TextView) title.findViewById(R.id.text_title)).setTextColor(Color.WHITE);
		}
		else
		{
			title.setBackgroundResource(R.drawable.top_bg_gray);
			((TextView) title.findViewById(R.id.text_title)).setTextColor(0xFF3D3D3D);
		}
		
		// Stays null without a menu, which clears any drop-down arrow from the title.
		Drawable drawable = null;
		if(group != null)
		{
			if (AppInfo.themeStyle == 1)
			{
				drawable = activity.getResources().getDrawable(R.drawable.ic_blue_drop_down);
				// The arrow is 10 by 5 density units, so density 2.0 gives 20 by 10 pixels.
				drawable.setBounds(0, 0, (int) (PhoneInfo.density * 10), (int) (PhoneInfo.density * 5));
			}
			else if (AppInfo.themeStyle == 2)
			{
				drawable = activity.getResources().getDrawable(R.drawable.ic_orange_drop_down);
				drawable.setBounds(0, 0, (int) (PhoneInfo.density * 10), (int) (PhoneInfo.density * 5));
			}
			else
			{
				drawable = activity.getResources().getDrawable(R.drawable.ic_gray_drop_down);
				drawable.setBounds(0, 0, (int) (PhoneInfo.density * 10), (int) (PhoneInfo.density * 5));
			}
		}
		((TextView) title.findViewById(R.id.text_title)).setCompoundDrawables(null, null, drawable, null);
	}
	
	private class CustomAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// The row count follows itemName, so fileName must be at least as long for the lookup
			// in onItemClick.
			return itemName.length;
		}
		
		@Override
		public Object getItem(int position)
		{
			return null;
		}
		
		@Override
		public long getItemId(int position)
		{
			// The position doubles as the id that onItemClick uses to index both arrays.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = activity.getLayoutInflater().inflate(R.layout.help_listview_item, parent, false);
			TextView tv = (TextView) view.findViewWithTag("TitleName");
			tv.setText(itemName[position]);
			return view;
		}
	}
	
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
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			if(convertView == null)
			{
				convertView = activity.getLayoutInflater().inflate(R.layout.submenu_home_child_item, parent, false);
			}
			
			TextView text = (TextView) convertView.findViewWithTag("Text");
			// Both indexes come straight from the list, so child and childKey must have an entry
			// at every position shown.
			text.setText(child.get(groupPosition)[childPosition]);
			// The current screen's entry is highlighted; every other row is reset to transparent
			// because convertView may be a reused row that was highlighted.
			if(childKey.get(groupPosition)[childPosition].equals(key))
			{
				convertView.setBackgroundColor(0xFF56677B);
			}
			else
			{
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
			
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The new screen goes into the TabHost fragment's child manager, so a fragment
					// tagged TabHost must exist when an entry is tapped.
					Fragment tabHost = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("TabHost");
					final Bundle bundle = new Bundle();
					// The menu arguments are copied into a fresh bundle in the same form they
					// arrived in, so the next screen can build the same menu.
					if(getArguments().containsKey("Group"))
					{
						String[] names = getArguments().getStringArray("Group");
						bundle.putStringArray("Group", names);
						for (int i = 0; i < names.length; i++)
						{
							bundle.putStringArray(names[i], getArguments().getStringArray(names[i]));
							bundle.putStringArray(names[i] + "_EVENT", getArguments().getStringArray(names[i] + "_EVENT"));
							bundle.putStringArray(names[i] + "_KEY", getArguments().getStringArray(names[i] + "_KEY"));
						}
					}
					else if(getArguments().containsKey("Child"))
					{
						bundle.putStringArray("Child", getArguments().getStringArray("Child"));
						bundle.putStringArray("ChildEvent", getArguments().getStringArray("ChildEvent"));
						bundle.putStringArray("ChildKey", getArguments().getStringArray("ChildKey"));
					}
					
					EventCenter.doEvent((FragmentActivity) activity, tabHost.getChildFragmentManager(), R.id.realtabcontent, childEvent.get(groupPosition)[childPosition], bundle, Help.this);
					// The popup closes after the event is raised.
					subMenu.dismiss();
				}
			});
			
			return convertView;
		}
		
		@Override
		public int getChildrenCount(int groupPosition)
		{
			// The entry count of that group; a group must exist at that index.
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
			// No argument form matched means zero groups, so the list is simply empty.
			return group == null ? 0 : group.length;
		}
		
		@Override
		public long getGroupId(int groupPosition)
		{
			return 0;
		}
		
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			if(convertView == null)
			{
				convertView = activity.getLayoutInflater().inflate(R.layout.submenu_home_group_item, parent, false);
			}
			
			// A null name, which the Child form produces, becomes a 10-pixel-high spacer instead
			// of a header, and the inflated convertView goes unused for that call.
			if(group[groupPosition] == null)
			{
				View view = new LinearLayout(activity);
				view.setLayoutParams(new AbsListView.LayoutParams(0, 10));
				return view;
			}
			else
			{
				TextView text = (TextView) convertView.findViewWithTag("Text");
				text.setText(group[groupPosition]);
				// The empty listener makes the header take its own taps, so the list does not
				// collapse the group when it is tapped.
				convertView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						
					}
				});
				return convertView;
			}
		}
		
		@Override
		public boolean hasStableIds()
		{
			return false;
		}
		
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			// Entries report as not selectable; taps are handled instead by the click listener
			// that getChildView sets on each row.
			return false;
		}
	}
}
