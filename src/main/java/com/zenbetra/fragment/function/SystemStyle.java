/*
 * Shows a settings screen where the user picks one of three theme styles, toggles offline push,
 * and can open a pop-up menu of other screens. onCreateView reads the current theme into select,
 * wires the three style rows and the push switch, and builds the menu data from the arguments into
 * group and the parallel child, childEvent and childKey vectors. onStart must follow it, because
 * it expands those groups and styles the title bar from select. Tapping a style only previews it
 * in select through changeStyle. The title's right button then commits it to AppInfo.themeStyle
 * and to saved key-value data, and goes back.
 */
package com.zenbetra.fragment.function;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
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
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.util.AppInfo;
import com.drateto.util.PhoneInfo;
import com.drateto.util.Utility;
import com.zenbetra.R;
import com.zenbetra.UserLoginActivity;
import com.zenbetra.fragment.EventCenter;
import com.zenbetra.widget.SwitchButton;

import java.util.Vector;

public class SystemStyle extends Fragment {

	/**
	 * Host activity captured in onAttach. Every view, resource and event call below goes through
	 * it, so it must be set before onCreateView runs.
	 */
	private Activity activity;
	/**
	 * Storage key for the chosen style, and also the child key that marks this screen's own entry
	 * in the pop-up menu.
	 */
	private final String key = "SystemStyle";
	
	private LinearLayout layout;
	private View title;
	/**
	 * Index of the previewed style: 0 is gray, 1 blue and 2 orange, going by the title backgrounds
	 * chosen in onStart and changeStyle. It is saved only when the right title button is pressed.
	 */
	private int select = 0;
	
	/**
	 * Group titles for the pop-up menu. It is null when no menu arguments came in, which leaves
	 * the menu empty and the title without a drop-down arrow. In the Child case it holds one null
	 * entry, which is drawn as a spacer.
	 */
	private String [] group;
	/**
	 * This and the next two vectors run in parallel, indexed by group position. Each element is a
	 * per-item array: display text here, event names passed to EventCenter in childEvent, and item
	 * keys in childKey.
	 */
	private Vector<String []> child = new Vector<String []>();
	private Vector<String []> childEvent = new Vector<String []>();
	private Vector<String []> childKey = new Vector<String []>();
	private ExpandableListView expandListView;
	private PopupWindow subMenu;
	private SubMenuAdapter subMenuAdapter;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		select = AppInfo.themeStyle;
		
		int [] imgArray;
		
		// Background image for each style row, read by resource id; an entry that is not a
		// resource gives -1.
		TypedArray img = activity.getResources().obtainTypedArray(R.array.system_style_img);
		imgArray = new int[img.length()];
		for(int i=0;i<img.length();i++)
			imgArray[i] = img.getResourceId(i, -1);
		img.recycle();
		
		String [] textArray = activity.getResources().getStringArray(R.array.system_style);
		
		View v = inflater.inflate(R.layout.fragment_system_style, container, false);
		title = v.findViewById(R.id.view_title).findViewWithTag("ViewTitle");
		
		// Consuming every touch keeps taps from falling through to whatever lies beneath this
		// fragment's view.
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) { return true; }
		});
		
		((TextView)v.findViewById(R.id.themeStyleText)).setText(R.string.system_style);
		((TextView)v.findViewById(R.id.offlinePushText)).setText(R.string.system_offline_push);
		
		layout = (LinearLayout)v;
		changeSubTitleStyle();
		
		// Three style rows are expected as children of the ViewSystemStyleItem container, matching
		// the three branches of changeStyle. imgArray and textArray need at least three entries.
		for(int i=0;i<3;i++) {
			
			final int index = i;
			
			View styleItem = ((LinearLayout)layout.findViewWithTag("ViewSystemStyleItem")).getChildAt(i);
			// select_n marks the chosen row and select_p the others.
			if(select == index)
				((ImageView)styleItem.findViewWithTag("ImageSelect")).setImageResource(R.drawable.select_n);
			else
				((ImageView)styleItem.findViewWithTag("ImageSelect")).setImageResource(R.drawable.select_p);
			
			styleItem.findViewWithTag("ViewDetail").setBackgroundResource(imgArray[index]);
			((TextView)styleItem.findViewWithTag("TextStyle")).setText(textArray[index]);
			// A tap previews the style without saving it. For example, tapping the third row sets
			// select to 2 and turns the title orange.
			styleItem.findViewWithTag("ViewStyle").setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					select = index;
					changeStyle();
					changeSubTitleStyle();
				}
			});
		}
		
		// When push registration reported an error, the switch is hidden and the error text is
		// shown instead. Otherwise the switch mirrors AppInfo.openGCMService.
		if(AppInfo.GCMErrorMessage == null) {
			
			SwitchButton switchButton = (SwitchButton)layout.findViewById(R.id.switchButton);
			
			if(AppInfo.openGCMService) switchButton.switchON();
			else switchButton.switchOFF();
		
			// Without a logged-in user the switch is locked with state 3, and any change opens the
			// login screen instead of saving.
			if(AppInfo.getInstance().userID == null)
				switchButton.setLockStatus(3);
			
			switchButton.setOnCheckedChangeListener(new SwitchButton.OnSwitchChangeListener() {
				@Override
				public void onSwitchChanged(boolean isChecked) {
					
					if(AppInfo.getInstance().userID == null) {
						
						Intent intentLogin = new Intent();
						intentLogin.setClass(activity, UserLoginActivity.class);
						activity.startActivity(intentLogin);
						
					} else {
						
						// Turning push on stores Y under offlinePushStatus, and turning it off
						// removes the entry, so a missing entry means off. Either way the new
						// state is then sent through Utility.sendOfflinePush.
						if(isChecked) {
							Utility.saveKVMapData(activity, "offlinePushStatus", "Y");
							AppInfo.openGCMService = true;
						}
						else {
							Utility.removeKVMapData(activity, "offlinePushStatus");
							AppInfo.openGCMService = false;
						}
						
						Utility.sendOfflinePush();
					}
				}
			});
			
		} else {
			
			layout.findViewById(R.id.switchButton).setVisibility(View.GONE);
			TextView tv = (TextView)layout.findViewById(R.id.gcmError);
			tv.setText(AppInfo.GCMErrorMessage);
			tv.setVisibility(View.VISIBLE);
		}
		
		// Two argument shapes build the menu. With Group, each group name is itself the key of its
		// item texts, and the same name with the _EVENT and _KEY suffixes keys its events and item
		// keys; a group name absent from the arguments adds nothing to the vectors. With Child,
		// one unnamed group holds the Child, ChildEvent and ChildKey arrays.
		if(getArguments() != null) {
			if(getArguments().containsKey("Group")) {
				
				group = getArguments().getStringArray("Group");
				for(int i=0;i<group.length;i++) {
					if(getArguments().containsKey(group[i])) {
						child.addElement(getArguments().getStringArray(group[i]));
						childEvent.addElement(getArguments().getStringArray(group[i]+"_EVENT"));
						childKey.addElement(getArguments().getStringArray(group[i]+"_KEY"));
					}
				}		
			} else if (getArguments().containsKey("Child")){
				
				group = new String [1];
				child.addElement(getArguments().getStringArray("Child"));
				childEvent.addElement(getArguments().getStringArray("ChildEvent"));
				childKey.addElement(getArguments().getStringArray("ChildKey"));
			}
		}
		
		// The menu list is built here but shown only when the title is tapped, as the content of
		// the pop-up made in onStart.
		expandListView = new ExpandableListView(activity);
		expandListView.setGroupIndicator(null);
		expandListView.setDivider(null);
		expandListView.setChildDivider(null);
		expandListView.setCacheColorHint(Color.TRANSPARENT);
		expandListView.setPadding(0, 20, 0, 0);
		
		subMenuAdapter = new SubMenuAdapter();
		expandListView.setAdapter(subMenuAdapter);
		
		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// All groups start expanded, so the menu shows every item without a group having to be
		// opened first.
		if(group != null)
		for(int i=0;i<group.length;i++)
			expandListView.expandGroup(i);
			
		((TextView)title.findViewById(R.id.text_title)).setText(activity.getResources().getString(R.string.system_setting));
		
		if(group != null)
			((TextView)title.findViewById(R.id.text_title)).setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					
				    // A new focusable pop-up, two thirds of the screen wide and tall, is made on
				    // each tap. It is anchored below the title text and raised by 20 pixels, and
				    // notifyDataSetChanged refreshes the list before it shows.
				    subMenu = new PopupWindow(expandListView, PhoneInfo.widthPixels*2/3,PhoneInfo.heightPixels*2/3, true);
				    subMenuAdapter.notifyDataSetChanged();
				    subMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.dia_frame) ); 
				    subMenu.setOutsideTouchable(true);
				    
				    subMenu.showAsDropDown(title.findViewById(R.id.view_text_title), 0, -20);
				    
					// Touches outside the pop-up close it and are consumed; all other touches pass
					// on to the list.
					subMenu.setTouchInterceptor( new View.OnTouchListener() {
				        @Override
					    public boolean onTouch(View v, MotionEvent event) {
  				           
				            if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				            	
				            	subMenu.dismiss();
				            	return true;
				            }
				            
				            return false;
				        }
				    });
				}
			});
		
		((Button)title.findViewWithTag("btnTitleLeft")).setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventCenter.doEvent((FragmentActivity)activity, ((FragmentActivity)activity).getSupportFragmentManager(), 0, "backFragment", null, SystemStyle.this);
			}
		});
		EventCenter.setButtonStyle(activity, (LinearLayout)title.findViewById(R.id.view_title_left), ((Button)title.findViewWithTag("btnTitleLeft")), "backFragment");
		
		Button btn = ((Button)title.findViewWithTag("btnTitleRight"));
		// The right button is sized 50 by 30 density-independent units; for example, at density 2
		// it becomes 100 by 60 pixels.
		btn.setLayoutParams(new LinearLayout.LayoutParams((int)(50*PhoneInfo.density), (int)(30*PhoneInfo.density)));
		btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only here does the preview become the theme: select is saved under key and
				// copied to AppInfo.themeStyle before returning to the previous screen.
				Utility.saveKVMapData(activity, key, String.valueOf(select));
				AppInfo.themeStyle = select;
				EventCenter.doEvent((FragmentActivity)activity, ((FragmentActivity)activity).getSupportFragmentManager(), 0, "backFragment", null, SystemStyle.this);
			}
		});
		
		// The drawable stays null when there is no menu, so setCompoundDrawables clears any arrow.
		// setBounds is needed because setCompoundDrawables draws with the drawable's own bounds;
		// the arrow is 10 by 5 density-independent units.
		Drawable drawable = null;
		if(select == 0) {
			btn.setBackgroundResource(R.drawable.gray_button);
			btn.setTextColor(0xFF3D3D3D);
			title.setBackgroundResource(R.drawable.top_bg_gray);
			((TextView)title.findViewById(R.id.text_title)).setTextColor(0xFF3D3D3D);
			
			if(group != null) { 
				drawable = activity.getResources().getDrawable(R.drawable.ic_gray_drop_down);
				drawable.setBounds(0, 0, (int)(10*PhoneInfo.density), (int)(5*PhoneInfo.density));
			}
			((TextView)title.findViewById(R.id.text_title)).setCompoundDrawables(null, null, drawable, null);
		}
		else if(select == 1) {
			btn.setBackgroundResource(R.drawable.blue_button);
			btn.setTextColor(0xFFFFFFFF);
			title.setBackgroundResource(R.drawable.top_bg_blue);
			((TextView)title.findViewById(R.id.text_title)).setTextColor(0xFFFFFFFF);
			
			if(group != null) {
				drawable = activity.getResources().getDrawable(R.drawable.ic_blue_drop_down);
				drawable.setBounds(0, 0, (int)(10*PhoneInfo.density), (int)(5*PhoneInfo.density));
			}
			((TextView)title.findViewById(R.id.text_title)).setCompoundDrawables(null, null, drawable, null);
		}
		else if(select == 2) {
			btn.setBackgroundResource(R.drawable.or_btn);
			btn.setTextColor(0xFFFFFFFF);
			title.setBackgroundResource(R.drawable.top_bg_orange);
			((TextView)title.findViewById(R.id.text_title)).setTextColor(0xFFFFFFFF);
			
			if(group != null) {
				drawable = activity.getResources().getDrawable(R.drawable.ic_orange_drop_down);
				drawable.setBounds(0, 0, (int)(10*PhoneInfo.density), (int)(5*PhoneInfo.density));
			}
			((TextView)title.findViewById(R.id.text_title)).setCompoundDrawables(null, null, drawable, null);
		}
		btn.setText(activity.getResources().getString(R.string.ok));
	}
	
	/**
	 * Redraws the row marks and the title bar colors for the current select after a style tap.
	 * Unlike onStart, it leaves the drop-down arrow and the right button's text as they are.
	 */
	private void changeStyle() {
		
		for(int i=0;i<3;i++) {
			
			final int index = i;
			
			View styleItem = ((LinearLayout)layout.findViewWithTag("ViewSystemStyleItem")).getChildAt(i);
			if(select == index)
				((ImageView)styleItem.findViewWithTag("ImageSelect")).setImageResource(R.drawable.select_n);
			else
				((ImageView)styleItem.findViewWithTag("ImageSelect")).setImageResource(R.drawable.select_p);
		}
				
		EventCenter.setButtonStyle(activity, (LinearLayout)title.findViewById(R.id.view_title_left), ((Button)title.findViewWithTag("btnTitleLeft")), "backFragment");
		
		Button btn = ((Button)title.findViewWithTag("btnTitleRight"));
		if(select == 0) {
			btn.setBackgroundResource(R.drawable.gray_button);
			btn.setTextColor(0xFF3D3D3D);
			title.setBackgroundResource(R.drawable.top_bg_gray);
			((TextView)title.findViewById(R.id.text_title)).setTextColor(0xFF3D3D3D);
		}
		else if(select == 1) {
			btn.setBackgroundResource(R.drawable.blue_button);
			btn.setTextColor(0xFFFFFFFF);
			title.setBackgroundResource(R.drawable.top_bg_blue);
			((TextView)title.findViewById(R.id.text_title)).setTextColor(0xFFFFFFFF);
		}
		else if(select == 2) {
			btn.setBackgroundResource(R.drawable.or_btn);
			btn.setTextColor(0xFFFFFFFF);
			title.setBackgroundResource(R.drawable.top_bg_orange);
			((TextView)title.findViewById(R.id.text_title)).setTextColor(0xFFFFFFFF);
		}
	}
	
	private void changeSubTitleStyle() {
		
	}
	
	/**
	 * Adapter over group and the child vectors. All ids are 0 and not stable, and children report
	 * themselves unselectable, so taps are handled by listeners set on each row view.
	 */
	private class SubMenuAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			
			if(convertView == null)
				convertView = activity.getLayoutInflater().inflate(R.layout.submenu_home_child_item, parent, false);
			
			((TextView)convertView.findViewWithTag("Text")).setText(child.get(groupPosition)[childPosition]);
			
			// The entry whose key equals this screen's key is highlighted as the current one.
			if(childKey.get(groupPosition)[childPosition].equals(key)) convertView.setBackgroundColor(0xFF56677B);
			else convertView.setBackgroundColor(Color.TRANSPARENT);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Fragment tabHost = ((FragmentActivity)activity).getSupportFragmentManager().findFragmentByTag("TabHost");
					
					// The same menu arguments are copied into the new bundle, so the next screen
					// can show the same pop-up menu.
					Bundle bundle = new Bundle();
					if(getArguments().containsKey("Group")) {
						group = getArguments().getStringArray("Group");
						bundle.putStringArray("Group", group);
						
						for(int i=0;i<group.length;i++) {
							bundle.putStringArray(group[i], getArguments().getStringArray(group[i]));
							bundle.putStringArray(group[i]+"_EVENT", getArguments().getStringArray(group[i]+"_EVENT"));
							bundle.putStringArray(group[i]+"_KEY", getArguments().getStringArray(group[i]+"_KEY"));
						}
					} else if(getArguments().containsKey("Child")) {
						
						bundle.putStringArray("Child", getArguments().getStringArray("Child"));
						bundle.putStringArray("ChildEvent", getArguments().getStringArray("ChildEvent"));
						bundle.putStringArray("ChildKey", getArguments().getStringArray("ChildKey"));
					}
					
					// Opens the tapped item's event inside realtabcontent through the tab host's
					// child fragment manager. This needs a fragment tagged TabHost and the open
					// pop-up to exist.
					EventCenter.doEvent((FragmentActivity)activity, tabHost.getChildFragmentManager(), R.id.realtabcontent, childEvent.get(groupPosition)[childPosition], bundle, SystemStyle.this);
					
					subMenu.dismiss();
				}
			});
			
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return child.get(groupPosition).length;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			// With no menu arguments, group is null and the list has no groups.
			return group == null ? 0 : group.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			if(convertView == null)
				convertView = activity.getLayoutInflater().inflate(R.layout.submenu_home_group_item, parent, false);
		
			// A null group title, as in the Child case, becomes an empty 10-pixel-high spacer
			// instead of a header. The new LinearLayout replaces any recycled view.
			if(group[groupPosition] == null) {
				convertView = new LinearLayout(activity);
				convertView.setLayoutParams(new AbsListView.LayoutParams(0, 10));
			} else {
				((TextView)convertView.findViewWithTag("Text")).setText(group[groupPosition]);
				
				// An empty click listener lets the header take its own taps, so the list does not
				// collapse the group when it is tapped.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
			}
			
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}
}
