/*
 * Shows a swipeable pager of tutorial images with a row of dot buttons that track and select the
 * page. onCreateView builds one page per image in about_img and wires the dots. The pager's
 * page-change callback and each dot's click both call initDot, which keeps the white dot on the
 * current page. onResume fills in the title bar and colors it from AppInfo.themeStyle.
 */
package com.zenbetra.fragment.function;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.util.AppInfo;
import com.zenbetra.R;
import com.zenbetra.fragment.EventCenter;

import java.util.Vector;

public class Tutorial extends Fragment implements ViewPager.OnPageChangeListener {

	private Activity activity;
	private View title;
	
	private ViewPager viewPager;
	private LinearLayout layoutDot;
	/**
	 * Page views in order, shared with the adapter. count is the number of images and also the
	 * number of dots used.
	 */
	private Vector<View> list = new Vector<View>();
	private int count;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_tutorial, container, false);
		title = v.findViewById(R.id.view_title).findViewWithTag("ViewTitle");
		layoutDot = (LinearLayout)v.findViewById(R.id.view_dot);
		viewPager = (ViewPager)v.findViewById(R.id.viewpager);
		
		TypedArray img = getResources().obtainTypedArray(R.array.about_img);
		count = img.length();
		int [] imgArray = new int[count];
		for(int x=0;x<img.length();x++)
			imgArray[x] = img.getResourceId(x, -1);
		img.recycle();
		
		// A recreated view builds its pages anew.
		list.clear();
		// layoutDot must hold at least count Button children, each tagged with its page index as a
		// string, because the click handler parses that tag.
		for(int i=0;i<count;i++) {
			
			View view = inflater.inflate(R.layout.tutorial_item, null);
			view.setBackgroundResource(imgArray[i]);
			list.add(view);
			
			if(i == 0)
				((Button)layoutDot.getChildAt(i)).setBackgroundResource(R.drawable.container_dropshadow_shape_circle_white);
			else
				((Button)layoutDot.getChildAt(i)).setBackgroundResource(R.drawable.container_dropshadow_shape_circle);
			
			layoutDot.getChildAt(i).setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// For example, the dot tagged "2" moves both the white mark and the pager to
					// the third page.
					int index = Integer.parseInt((String)v.getTag());
					initDot(index);
					viewPager.setCurrentItem(index);
				}
			});
		}
		
		viewPager.setAdapter(new CustomAdapter());
		viewPager.setOnPageChangeListener(this);
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		((TextView)title.findViewById(R.id.text_title)).setText("图示");
		
		((Button)title.findViewWithTag("btnTitleLeft")).setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventCenter.doEvent((FragmentActivity)activity, ((FragmentActivity)activity).getSupportFragmentManager(), 0, "backFragment", null, Tutorial.this);
			}
		});
		EventCenter.setButtonStyle(activity, (LinearLayout)title.findViewById(R.id.view_title_left), ((Button)title.findViewWithTag("btnTitleLeft")), "backFragment");
		((Button)title.findViewWithTag("btnTitleRight")).setVisibility(View.GONE);
		
		// Theme 1 gives blue and theme 2 orange, each with white text; any other value gives the
		// gray default with dark text.
		if(AppInfo.themeStyle == 1) {
			title.setBackgroundResource(R.drawable.top_bg_blue);
			((TextView)title.findViewById(R.id.text_title)).setTextColor(0xFFFFFFFF);
		}
		else if(AppInfo.themeStyle == 2) {
			title.setBackgroundResource(R.drawable.top_bg_orange);
			((TextView)title.findViewById(R.id.text_title)).setTextColor(0xFFFFFFFF);
		}
		else {
			title.setBackgroundResource(R.drawable.top_bg_gray);
			((TextView)title.findViewById(R.id.text_title)).setTextColor(0xFF3D3D3D);
		}	
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Marks the dot at index white and all the others plain. An index outside 0 to count-1 leaves
	 * every dot plain.
	 */
	private void initDot(int index) {
		
		for(int i=0;i<count;i++)
			if(i == index)
				((Button)layoutDot.getChildAt(i)).setBackgroundResource(R.drawable.container_dropshadow_shape_circle_white);
			else
				((Button)layoutDot.getChildAt(i)).setBackgroundResource(R.drawable.container_dropshadow_shape_circle);
	}
	
	private class CustomAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		/**
		 * Pages are built once per view and reused. The view itself is returned as the page key,
		 * which isViewFromObject compares by identity.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(list.get(position));
			return list.get(position);
		}
		
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	    	container.removeView(list.get(position));
	    }
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the dots in step when the user swipes between pages.
		initDot(position);
	}
}
