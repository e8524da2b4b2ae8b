/*
 * Builds a tab bar of five tabs inside a FragmentTabHost, where each tab hosts a TabHostItem whose
 * argument bundle says which content to dispatch. onAttach stores the activity before onCreateView
 * runs, because onCreateView uses it for the support fragment manager and the icons. onCreateView
 * sets up the host, then adds the Home, Question, Statistics, Company and More tabs in that order.
 * Each tab gets an indicator one fifth of the screen wide with a 30 dp icon above its label. A tab
 * change first pops the back stack down to its first entry, then maps the tag back to a TabID.
 */
package com.zenbetra.fragment;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateto.request.R1301;
import com.drateto.request.R1401;
import com.drateto.request.R1501;
import com.drateto.request.R1601;
import com.drateto.request.R1604;
import com.drateto.request.R1605;
import com.drateto.request.R1706;
import com.drateto.util.PhoneInfo;
import com.zenbetra.R;

/**
 * The tab bar fragment keeps the attached activity, because both onCreateView and the tab listener
 * cast it to FragmentActivity to reach its support fragment manager.
 */
public class TabHost extends Fragment {
	
	/**
	 * Set in onAttach; the host must be a FragmentActivity, or the casts in onCreateView and
	 * onTabChanged throw ClassCastException.
	 */
	private Activity activity;
	private View layout;
	private FragmentTabHost tabHost;
	
	/**
	 * Tab tags are these constants' name() values, and onTabChanged turns a tag back into a
	 * constant with valueOf, so the tags must match a constant exactly or valueOf throws
	 * IllegalArgumentException.
	 */
	private enum TabID {
		Home, Question, Statistics, Company, More
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment returns this view and the framework attaches
		// it to the container.
		layout = inflater.inflate(R.layout.fragment_tabhost, container, false);
		tabHost = (FragmentTabHost) layout.findViewById(android.R.id.tabhost);
		// setup must run before any addTab call; each tab's fragment is then placed into
		// R.id.realtabcontent inside this layout.
		tabHost.setup(this.getActivity(), ((FragmentActivity) activity).getSupportFragmentManager(),
				R.id.realtabcontent);
        {
        	// The group names double as bundle keys: each name maps to its item array, and the
        	// same name with "_EVENT" or "_KEY" added maps to the parallel arrays, which
        	// TabHostItem reads back under the same keys. Only groups[0] and groups[1] are filled
        	// here, so the resource array needs at least two entries or indexing throws.
        	String groups[] = this.getResources().getStringArray(R.array.submenu_home_group_user);
            Bundle bundle = new Bundle();
            bundle.putStringArray("Group", groups);
            bundle.putStringArray(groups[0], this.getResources().getStringArray(R.array.submenu_home_group_interset_question));
            bundle.putStringArray(groups[0] + "_EVENT", this.getResources().getStringArray(R.array.submenu_home_group_interset_question_event));
            bundle.putStringArray(groups[0] + "_KEY", this.getResources().getStringArray(R.array.submenu_home_group_interset_question_key));
            bundle.putStringArray(groups[1], this.getResources().getStringArray(R.array.submenu_home_group_investor));
            bundle.putStringArray(groups[1] + "_EVENT", this.getResources().getStringArray(R.array.submenu_home_group_investor_event));
            bundle.putStringArray(groups[1] + "_KEY", this.getResources().getStringArray(R.array.submenu_home_group_investor_key));
            bundle.putSerializable("R1501", new R1501());
            bundle.putBoolean("First", true);
            // TabHostItem copies "First" into the bundle it dispatches, and reads "Menu" in
            // onDestroyView to allow its content to be dispatched again when its view is
            // recreated.
            bundle.putBoolean("Menu", true);
        	// Tab indicator takes a fifth of the screen width
        	View indicator = inflater.inflate(R.layout.tabhost_item, container, false);
        	ViewGroup.LayoutParams lp = indicator.getLayoutParams();
			// Integer division drops the remainder: a 1080 px wide screen gives 216 px per tab,
			// and a 1082 px screen also gives 216, leaving 2 px unused.
			lp.width = PhoneInfo.widthPixels / 5;
			indicator.setLayoutParams(lp);
        	TextView txtTitle = (TextView) indicator.findViewWithTag("Text");
        	Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_menu_my);
        	// setCompoundDrawables draws the drawable at its own bounds, so they must be set first
        	// or the icon has zero size. At density 3.0 this gives a 90 by 90 px icon, and at 1.5
        	// it gives 45 by 45; the int cast truncates any fraction.
        	drawable.setBounds(0, 0, (int) (30 * PhoneInfo.density), (int) (30 * PhoneInfo.density));
        	txtTitle.setText("首页");
        	// The second argument is the top slot, so the icon sits above the label text.
        	txtTitle.setCompoundDrawables(null, drawable, null, null);
            // FragmentTabHost creates a TabHostItem with this bundle as its arguments when the tab
            // is shown, using the enum name as the tab tag.
            tabHost.addTab(tabHost.newTabSpec(TabID.Home.name()).setIndicator(indicator), TabHostItem.class, bundle);
        }
        {
        	// The Question tab passes a single list under "Child", "ChildEvent" and "ChildKey"
        	// instead of named groups; TabHostItem tests for "Group" first, so these keys must not
        	// be mixed with a "Group" key.
        	Bundle bundle = new Bundle();
            bundle.putStringArray("Child", this.getResources().getStringArray(R.array.submenu_question_answer));
            bundle.putStringArray("ChildEvent",
                this.getResources().getStringArray(R.array.submenu_question_answer_event));
            bundle.putStringArray("ChildKey",
                this.getResources().getStringArray(R.array.submenu_question_answer_key));
            // Four request objects go in as Serializable values under their own class names as
            // keys.
            bundle.putSerializable("R1301", new R1301());
            bundle.putSerializable("R1601", new R1601());
            bundle.putSerializable("R1604", new R1604());
            bundle.putSerializable("R1605", new R1605());
        	bundle.putBoolean("First", true);
            bundle.putBoolean("Menu", true);
        	View indicator = inflater.inflate(R.layout.tabhost_item, container, false);
        	ViewGroup.LayoutParams lp = indicator.getLayoutParams();
			lp.width = PhoneInfo.widthPixels / 5;
			indicator.setLayoutParams(lp);
        	TextView txtTitle = (TextView) indicator.findViewWithTag("Text");
        	Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_menu_question_answer);
        	drawable.setBounds(0, 0, (int) (30 * PhoneInfo.density), (int) (30 * PhoneInfo.density));
        	txtTitle.setText("问答");
        	txtTitle.setCompoundDrawables(null, drawable, null, null);
            tabHost.addTab(tabHost.newTabSpec(TabID.Question.name()).setIndicator(indicator), TabHostItem.class, bundle);
        }
        {
        	Bundle bundle = new Bundle();
            // The Statistics tab uses the same single-list "Child" shape as the Question tab, with
            // one request object.
            bundle.putStringArray("Child", this.getResources().getStringArray(R.array.submenu_statistics));
            bundle.putStringArray("ChildEvent",
                this.getResources().getStringArray(R.array.submenu_statistics_event));
            bundle.putStringArray("ChildKey",
                this.getResources().getStringArray(R.array.submenu_statistics_key));
            bundle.putSerializable("R1401", new R1401());
        	bundle.putBoolean("First", true);
            bundle.putBoolean("Menu", true);
        	View indicator = inflater.inflate(R.layout.tabhost_item, container, false);
        	ViewGroup.LayoutParams lp = indicator.getLayoutParams();
			lp.width = PhoneInfo.widthPixels / 5;
			indicator.setLayoutParams(lp);
        	TextView txtTitle = (TextView) indicator.findViewWithTag("Text");
        	Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_menu_statistic);
        	drawable.setBounds(0, 0, (int) (30 * PhoneInfo.density), (int) (30 * PhoneInfo.density));
        	txtTitle.setText("排行");
        	txtTitle.setCompoundDrawables(null, drawable, null, null);
            tabHost.addTab(tabHost.newTabSpec(TabID.Statistics.name()).setIndicator(indicator), TabHostItem.class, bundle);
        }
        {
        	Bundle bundle = new Bundle();
            bundle.putSerializable("R1706", new R1706());
            // "Single" carries one event name; TabHostItem wraps it as the only event and
            // dispatches it without any child lists.
            bundle.putString("Single", "addCompanyNameList");
        	bundle.putBoolean("First", true);
            bundle.putBoolean("Menu", true);
        	View indicator = inflater.inflate(R.layout.tabhost_item, container, false);
        	ViewGroup.LayoutParams lp = indicator.getLayoutParams();
			lp.width = PhoneInfo.widthPixels / 5;
			indicator.setLayoutParams(lp);
        	TextView txtTitle = (TextView) indicator.findViewWithTag("Text");
        	Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_menu_company);
        	drawable.setBounds(0, 0, (int) (30 * PhoneInfo.density), (int) (30 * PhoneInfo.density));
        	txtTitle.setText("公司");
        	txtTitle.setCompoundDrawables(null, drawable, null, null);
            tabHost.addTab(tabHost.newTabSpec(TabID.Company.name()).setIndicator(indicator), TabHostItem.class,
                bundle);
        }
        {
        	Bundle bundle = new Bundle();
            // The More tab builds its function names and event names from the activity's
            // resources, which resolve to the same app resources as this.getResources().
            bundle.putStringArray("MoreFunction", activity.getResources().getStringArray(R.array.more_function));
            bundle.putStringArray("MoreFunctionEvent", activity.getResources().getStringArray(R.array.more_function_event));
            // getResourceId returns -1 for any entry that is not a resource reference, so image
            // holds -1 at those positions.
            TypedArray array = this.getResources().obtainTypedArray(R.array.more_function_img);
            int[] image = new int[array.length()];
            for (int index = 0; index < array.length(); index++) {
                image[index] = array.getResourceId(index, -1);
            }
            // recycle hands the TypedArray back to the framework, so array must not be read after
            // this line.
            array.recycle();
            // Like the Company tab, the More tab is dispatched through a single event name.
            bundle.putString("Single", "addMoreFunction");
            bundle.putBoolean("First", true);
            bundle.putBoolean("Menu", true);
        	View indicator = inflater.inflate(R.layout.tabhost_item, container, false);
        	ViewGroup.LayoutParams lp = indicator.getLayoutParams();
			lp.width = PhoneInfo.widthPixels / 5;
			indicator.setLayoutParams(lp);
        	TextView txtTitle = (TextView) indicator.findViewWithTag("Text");
        	Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_menu_more);
        	drawable.setBounds(0, 0, (int) (30 * PhoneInfo.density), (int) (30 * PhoneInfo.density));
        	txtTitle.setText("更多");
        	txtTitle.setCompoundDrawables(null, drawable, null, null);
            tabHost.addTab(tabHost.newTabSpec(TabID.More.name()).setIndicator(indicator), TabHostItem.class, bundle);
        }
        
        // The listener is attached after all tabs are added.
        tabHost.setOnTabChangedListener(listenerTabChange);
		
		return layout;
	}
	
	private android.widget.TabHost.OnTabChangeListener listenerTabChange = new android.widget.TabHost.OnTabChangeListener() {

		// The pop uses flags 0 rather than inclusive, so entry 0 stays and everything above it is
		// removed. For example, with three entries two are popped; with zero or one entry nothing
		// is popped. popBackStack is asynchronous, so the pop completes after this method returns.
		@Override
		public void onTabChanged(String tabId) {
			// Switching tabs returns to the first back stack entry
			if (((FragmentActivity) TabHost.this.activity).getSupportFragmentManager().getBackStackEntryCount() > 1) {
				((FragmentActivity) TabHost.this.activity)
						.getSupportFragmentManager()
						.popBackStack(
								((FragmentActivity) TabHost.this.activity)
										.getSupportFragmentManager()
										.getBackStackEntryAt(0).getName(), 0);
			}
			// Each case only writes the tab name to standard output; the content switch itself is
			// done by FragmentTabHost.
			switch (TabID.valueOf(tabId)) {
			case Home:
				System.out.println("Home");
				break;

			case Question:
				System.out.println("Question");
				break;
				
			case Statistics:
				System.out.println("Statistics");
				break;

			case Company:
				System.out.println("Company");
				break;
			case More:
				System.out.println("More");
				break;
			default:
				break;
			}
		}

	};
	
}
