/*
 * A menu fragment that lists text items, each with an optional icon, supplied through its
 * arguments, highlights the selected row and passes each tap to the host activity, which must
 * implement ISetItemEvent. onAttach stores the activity, the callback and the display density.
 * onCreateView inflates the layout and finds the title views. onActivityCreated then reads the
 * arguments and binds the adapter and the click listener. When the "CompanyNameListTitleModule"
 * argument is present, the header shows a follower count and a follow/unfollow button driven by
 * FocusManager, and that state is copied into the fragment tagged "CompanyIntroduction".
 * indexStack records past selections so that popupFocusItem can restore the previous highlight.
 */
package com.zenbetra.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.util.AppInfo;
import com.drateto.util.FocusManager;
import com.zenbetra.R;
import com.zenbetra.UserLoginActivity;
import com.zenbetra.fragment.function.CompanyIntroduction;

import java.util.Vector;

public class SubMenu extends Fragment
{
	private Activity activity;
	/**
	 * Holds the host activity, cast in onAttach; it receives a bundle for every tapped row.
	 */
	private ISetItemEvent callback;

	private String[] item;
	private int[] itemImage;
	/**
	 * Parallel to item and indexed by the tapped position, so it needs at least as many entries as
	 * item has rows.
	 */
	private String[] itemEvent;
	private ListView listview;
	private TextView textTitle;

	/**
	 * Display density scale factor, used to size row icons in pixels.
	 */
	private float dpi;

	private final int MENU_STYLE_LIST = 1;
	private final int MENU_STYLE_GRID = 2;

	/**
	 * Never reassigned in this class, so onCreateView always takes the list branch.
	 */
	private int menuStyle = MENU_STYLE_LIST;

	private CustomAdapter adapter = new CustomAdapter();

	private String title = "";

	/**
	 * Row position the adapter draws with the highlighted background.
	 */
	private int selectItem = 0;

	private boolean needFocus = true;

	/**
	 * Selection history with the newest position at index 0; onActivityCreated seeds it with 0.
	 */
	private Vector<Integer> indexStack = new Vector<Integer>();

	private FocusManager focusManager;

	private LinearLayout titleLayout;
	
	//檢查是否有加關注
	private boolean isFollowed;
	//加關注文字View
	private TextView focuse_text_view;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		this.activity = activity;

		try {

			// The cast fails here if the host does not implement ISetItemEvent, so the error shows
			// at attach time and not at the first tap.
			callback = (ISetItemEvent) activity;
		}
		catch (ClassCastException e) {

			throw new ClassCastException(activity.toString()
					+ " must implement ISetItemEvent");
		}

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		dpi = dm.density;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// A new FocusManager is built each time the activity is created and is used by the follow
		// button listener.
		focusManager  = new FocusManager(activity);
		// With no arguments at all, the adapter, click listener and title are never set and the
		// stack is not seeded, so the list stays empty.
		if (getArguments() != null)
		{
			if (getArguments().containsKey("ITEM"))
				item = getArguments().getStringArray("ITEM");

			if (getArguments().containsKey("ITEM_IMAGE"))
				itemImage = getArguments().getIntArray("ITEM_IMAGE");

			if (getArguments().containsKey("ITEM_EVENT"))
				itemEvent = getArguments().getStringArray("ITEM_EVENT");

			if (getArguments().containsKey("TITLE"))
				title = getArguments().getString("TITLE");

			// A missing key defaults to true, which keeps the selected-row highlight on.
			needFocus = getArguments().getBoolean("ITEM_FOCUS", true);
			//公司標題模式下顯示關注數，否則顯示標題
			if(getArguments().containsKey("CompanyNameListTitleModule")){
				// focuse_text_view was assigned in onCreateView under the same key check, and
				// onCreateView runs before onActivityCreated.
				focuse_text_view.setText("已有"+getArguments().getString("BeFollowedCount")+"人关注");
			}else{
				textTitle.setText(title);
			}
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// The tapped position becomes the highlight and is pushed on the history; the
					// row is redrawn before the host is told, through a bundle with Type "Event",
					// the index and that row's event name.
					selectItem = position;
					indexStack.add(0, selectItem);
					adapter.notifyDataSetChanged();

					Bundle bundle = new Bundle();
					bundle.putString("Type", "Event");
					bundle.putInt("Index", position);
					bundle.putString("EventName", itemEvent[position]);
					
					callback.setItem(view, bundle);
				}
			});
			
			// Seeding with 0 lets a pop return to the first row, e.g. tap 3 gives [3, 0], and
			// popupFocusItem leaves [0] with selectItem 0.
			indexStack.add(0, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Each new view starts with the first row highlighted, whatever was selected before.
		selectItem = 0;

		View v;

		switch (menuStyle) {

			case MENU_STYLE_LIST:
				v = inflater.inflate(R.layout.fragment_submenu_list, container, false);

				listview = (ListView) v.findViewWithTag("ListView");

				break;

			case MENU_STYLE_GRID:
				v = inflater.inflate(R.layout.fragment_menu_grid, container, false);

				break;

			default:
				v = inflater.inflate(R.layout.fragment_menu_list, container, false);

				break;
		}

		// Returning true consumes every touch on the root, so touches do not pass through to views
		// behind the fragment.
		v.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});

		textTitle = (TextView) v.findViewWithTag("TextTitle");
		titleLayout = (LinearLayout) v.findViewWithTag("ViewTitle"); 
		
		// Default header: plain title shown, follow bar hidden; company mode below swaps these.
		textTitle.setVisibility(View.VISIBLE);
		titleLayout.setVisibility(View.GONE);

		if (getArguments() != null && getArguments().containsKey("CompanyNameListTitleModule"))
		{
			//關注按鈕
			textTitle.setVisibility(View.GONE);
			titleLayout.setVisibility(View.VISIBLE);
			focuse_text_view = (TextView) v.findViewWithTag("TextFocusView");
			final Button focusButton =  (Button)v.findViewWithTag("BtnAddFocus");
			final LinearLayout progressBarLinearLayout = (LinearLayout) v.findViewById(R.id.add_focus_progress_bar);
			focusButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				// A null userID counts as not logged in, and the login screen opens instead of a
				// follow request.
				if (AppInfo.getInstance().userID != null) {

					//進度條
					progressBarLinearLayout.setVisibility(View.VISIBLE);
					focusButton.setVisibility(View.GONE);

					// The current isFollowed value chooses between unregistering and registering
					// the company taken from the "CompanyID" and "CompanyShortName" arguments.
					if (isFollowed) {
						focusManager.unregisterFocus(true, getArguments().getString("CompanyID"), getArguments().getString("CompanyShortName"), new FocusManager.FocusActionListener() {
							@Override
							public void notifyFocusStatus(int status, String singleCompanyID) {
								// 進度條
								progressBarLinearLayout.setVisibility(View.GONE);
								focusButton.setVisibility(View.VISIBLE);

								// Only DEL_FOCUS_SUCCESS switches to the unfollowed state and updates the
								// fragment tagged "CompanyIntroduction". Any other status leaves
								// the button and isFollowed as they were.
								if (status == FocusManager.DEL_FOCUS_SUCCESS) {
									focusButton.setText(R.string.add_focuse);
									focusButton.setBackgroundResource(R.drawable.yellow_button);
									
									//找到CompanyIntroduction下的，回復按鈕狀態
						    		CompanyIntroduction companyIntroduction = (CompanyIntroduction) ((FragmentActivity)activity).getSupportFragmentManager().findFragmentByTag("CompanyIntroduction");
						    		companyIntroduction.changeFocusButton(false);
						    		
						    		isFollowed = false;
								}

							}
						});

					}else {

						focusManager.registerFocus(true,getArguments().getString("CompanyID"),getArguments().getString("CompanyShortName"), new FocusManager.FocusActionListener() {
							@Override
							public void notifyFocusStatus(int status, String singleCompanyID) {

								// 進度條
								progressBarLinearLayout.setVisibility(View.GONE);
								focusButton.setVisibility(View.VISIBLE);

								// Only ADD_FOCUS_SUCCESS switches to the followed state and updates the
								// fragment tagged "CompanyIntroduction". Any other status leaves
								// the button and isFollowed as they were.
								if (status == FocusManager.ADD_FOCUS_SUCCESS) {
									focusButton.setText(R.string.cancel_focuse);
									focusButton.setBackgroundResource(R.drawable.gray_button);
									
									//找到CompanyIntroduction下的，回復按鈕狀態
						    		CompanyIntroduction companyIntroduction = (CompanyIntroduction) ((FragmentActivity)activity).getSupportFragmentManager().findFragmentByTag("CompanyIntroduction");
						    		companyIntroduction.changeFocusButton(true);
						    		
						    		isFollowed = true;
								}

							}
						});

					}
				}else{

					Intent intentLogin = new Intent();
					intentLogin.setClass(activity, UserLoginActivity.class);
					activity.startActivity(intentLogin);
				}
				}
			});
		}

		return v;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		adapter.notifyDataSetChanged();
	}

	private class CustomAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// A null item array gives zero rows, so getView is never asked for a position.
			return item == null ? 0 : item.length;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A fresh row is inflated for each position, so no state carries over from an earlier
			// row.
			View view = activity.getLayoutInflater().inflate(R.layout.menu_listview_item, parent, false);

			// The highlight drawable depends on AppInfo.themeStyle: 1 and 2 pick their own
			// drawables and any other value falls back to a third.
			if (position == selectItem && needFocus) {
				if(AppInfo.themeStyle == 1){
					view.setBackgroundResource(R.drawable.bk_main_p);
				} else if (AppInfo.themeStyle == 2) {
					view.setBackgroundResource(R.drawable.or_main_p);
				} else{
					view.setBackgroundResource(R.drawable.bl_main_p);
				}
			}

			((TextView) view.findViewById(R.id.text_menu_item)).setText(item[position]);

			// Icons are optional per row: if itemImage is shorter than item, the later rows have
			// no icon. With density 1.5 the bounds come out at 60 by 60 pixels.
			if (itemImage != null && position < itemImage.length)
			{
				Drawable image = activity.getResources().getDrawable(itemImage[position]);
				image.setBounds(0, 0, (int)(40 * dpi), (int)(40 * dpi));

				((TextView) view.findViewById(R.id.text_menu_item)).setCompoundDrawables(image, null, null, null);
			}

			return view;
		}
	}

	/**
	 * Sets the follow flag, the follower count text and the button's label and background from
	 * outside, e.g. from another screen. It needs getView() to be non-null with the company header
	 * views present.
	 */
	public void changeFocusButton(boolean isFollowed,String beFollowedCount){
		this.isFollowed = isFollowed;
		final TextView focuse_text_view =  (TextView)getView().findViewWithTag("TextFocusView");
		//顯示關注數量
		focuse_text_view.setText("已有"+beFollowedCount+"人关注");
		
		final Button focusButton =  (Button)getView().findViewWithTag("BtnAddFocus");
		
		if(isFollowed){
			focusButton.setText(R.string.cancel_focuse);
			focusButton.setBackgroundResource(R.drawable.gray_button);
		}else{
			focusButton.setText(R.string.add_focuse);
			focusButton.setBackgroundResource(R.drawable.yellow_button);
		}
		
	}

	/**
	 * Drops the newest selection and highlights the one before it. If that empties the stack,
	 * selectItem keeps its current value and nothing is redrawn.
	 */
	public void popupFocusItem()
	{
		if (indexStack.isEmpty() == false)
		{
			indexStack.remove(0);

			if (indexStack.isEmpty() == false)
			{
				selectItem = indexStack.get(0);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
