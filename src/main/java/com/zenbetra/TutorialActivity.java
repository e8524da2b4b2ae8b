/*
 * Runs the first-launch tutorial. onCreate stores "TutorialOK" = "Y", builds one page per entry of
 * R.array.tutorial_img, shows the Finish control only on the last page, and wires a row of dot
 * buttons. The dots and the ViewPager stay in sync both ways: a swipe reaches initDot through
 * onPageSelected, and a dot tap calls initDot and then moves the pager. doFinish leaves the
 * tutorial for the login or tab screen.
 */
package com.zenbetra;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.drateto.util.AppInfo;
import com.drateto.util.Utility;

import java.util.Vector;

public class TutorialActivity extends Activity implements ViewPager.OnPageChangeListener
{
	private Vector<View> list;
	private LinearLayout layoutDot;
	private int count;
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		list = new Vector<View>();
		// The flag is stored as soon as the tutorial opens, before any page has been seen.
		Utility.saveKVMapData(this, "TutorialOK", "Y");
		setContentView(R.layout.activity_tutorial);

		layoutDot = (LinearLayout) this.findViewById(R.id.view_dot);

		viewPager = (ViewPager) this.findViewById(R.id.viewpager);

		TypedArray ta = getResources().obtainTypedArray(R.array.tutorial_img);
		count = ta.length();
		int[] imgs = new int[count];
		// Resource IDs are copied out before ta.recycle(); an entry that is not a resource gives
		// -1.
		for(int i = 0 ; i < ta.length() ; i++)
		{
			imgs[i] = ta.getResourceId(i, -1);
		}
		ta.recycle();

		// layoutDot must hold at least count Button children in page order; dot 0 starts
		// highlighted to match page 0.
		for(int i = 0 ; i < count ; i++)
		{
			View v = getLayoutInflater().inflate(R.layout.tutorial_item, null);
			v.setBackgroundResource(imgs[i]);

			if(i == count-1) v.findViewWithTag("Finish").setVisibility(View.VISIBLE);

			list.add(v);

			if(i == 0)
			{
				((Button) layoutDot.getChildAt(i)).setBackgroundResource(R.drawable.container_dropshadow_shape_circle_white);
			}
			else
			{
				((Button) layoutDot.getChildAt(i)).setBackgroundResource(R.drawable.container_dropshadow_shape_circle);
			}

			layoutDot.getChildAt(i).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Each dot's tag must be its page index as a string: a tap on the dot tagged
					// "2" highlights dot 2 and shows page 2.
					int position = Integer.parseInt((String) v.getTag());

					initDot(position);

					viewPager.setCurrentItem(position);
				}
			});
		}

		viewPager.setAdapter(new CustomAdapter());

		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	@Override
	public void onPageSelected(int position)
	{
		initDot(position);
	}

	/**
	 * Repaints every dot: only the one at position gets the white circle.
	 */
	private void initDot(int position)
	{
		for(int i = 0 ; i < count ; i++)
		{
			if(i == position)
			{
				((Button) layoutDot.getChildAt(i)).setBackgroundResource(R.drawable.container_dropshadow_shape_circle_white);
			}
			else
			{
				((Button) layoutDot.getChildAt(i)).setBackgroundResource(R.drawable.container_dropshadow_shape_circle);
			}
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed, so the tutorial can only be left through doFinish.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Pages are built once in onCreate. instantiateItem adds the stored view and returns it as the
	 * page key, so isViewFromObject can compare by identity.
	 */
	private class CustomAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		// 建立每一頁....
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			container.addView(list.get(position));

			return (list.get(position));
		}

		// 銷毀頁
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView(list.get(position));// 移除
		}
	}

	/**
	 * User info is reloaded first so the choice reflects the stored login: no userID leads to the
	 * login screen, otherwise to the tabs. finish() keeps the tutorial off the back stack.
	 */
	public void doFinish(View view)
	{
		Utility.getUserInfo(this, AppInfo.getInstance());
		Intent i;

		if(AppInfo.getInstance().userID == null) i = new Intent(this, UserLoginActivity.class);
		else i = new Intent(this, TestTabActivity.class);

		startActivity(i);
		finish();
	}
}
