/*
 * Shows a pull-to-refresh, paged list whose rows come from an IRequest passed in the fragment
 * arguments, plus a drop-down popup menu opened from the title. onAttach reads the arguments,
 * onCreateView builds the list and the menu, and onResume wires the title bar and starts the first
 * load through initData, while later pages come from listenerLoadMore. Both request callbacks only
 * change data, page and canLoadMore and then post numbered messages to handler, which makes all
 * widget changes. The static canQuery flag gates refresh, load-more and the reload button until
 * handler message 6 sets it back.
 */
package com.zenbetra.fragment;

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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.parse.MyData;
import com.drateto.util.AppInfo;
import com.drateto.util.PhoneInfo;
import com.drateto.util.Utility;
import com.zenbetra.R;
import com.zenbetra.widget.XListView.IXListViewLoadMore;
import com.zenbetra.widget.XListView.IXListViewRefreshListener;
import com.zenbetra.widget.XListView.XListView;

import java.util.Vector;

public class FragmentList extends Fragment implements IObserver {

	private Activity activity; // 程式主頁參考
	private Fragment fragment; // this
	private Bundle item; // bundle
	private View layout; // 整個FRAGEMNT的layout
	private View title;
	/**
	 * Compared with each menu entry's key in getChildView to highlight the entry for this screen.
	 */
	private String key = ""; // 目前功能的key
	private String titleName = ""; // 標題名稱
	private RelativeLayout progressBar; // 讀取中圖示
	private IRequest requestList; // request
	/**
	 * Besides naming the request, the values "1502", "1503" and "1706" choose paging parameters,
	 * observer registration and the left title button event.
	 */
	private String methodID; // 功能表需要對應的methodID
	private boolean isInit = false; //是否已經做過初始化
	
	/**
	 * The same Vector is given to adapterList; after a successful full load that returned nothing
	 * it holds one null entry.
	 */
	private Vector<Bundle> data = new Vector<Bundle>(); // 存取list要顯示的資料

	private AdapterList adapterList; // 傳統adapter
	private XListView listview; // listview
	private AdapterList.ListType listType; // 選擇listview 顯示版型
	
	/**
	 * Static, so a pending query in any FragmentList instance blocks refresh, load-more and reload
	 * in all of them; only handler message 6 sets it back to true.
	 */
	private static boolean canQuery = true; //判斷是否可以query，避免query太快重複

	/**
	 * index and y are saved in onDestroyView and restored with setSelectionFromTop in
	 * onCreateView.
	 */
	private int index = 0; // 記錄上一次查詢後顯示位置
	private int y = 0; // 記錄上一次查詢後顯示位置y值

	/**
	 * Page size: sent as Count and compared with each result size, and a result shorter than this
	 * ends load-more.
	 */
	private int count = 10; // 查詢一次的資料筆數
	/**
	 * Reset to 1 by a successful full load and incremented only after a successful load-more, so a
	 * failed page is asked for again with the same number.
	 */
	private int page = 1; // 目前已載入的頁數
	/**
	 * Set only by the pull-refresh listener, so message 0 stops the refresh header only for loads
	 * started by a pull.
	 */
	private boolean isRefresh = false; //是否為下拉更新

	// 是否可載入更多資料
	private boolean canLoadMore    = false;
	
	// 浮動主選單
	private PopupWindow   subMenu;
	private ExpandableListView expandListView;
	private AdapterSubMenu     adapterSubMenu;
	
	// 選單選項
	private String[]              group;
	/**
	 * child, childEvent and childKey run in step: entry g holds the labels, event names and keys
	 * of menu group g, each indexed by child position.
	 */
	private Vector<String[]>      child       = new Vector<String[]>();
	private Vector<String[]>      childEvent  = new Vector<String[]>();
	private Vector<String[]>      childKey    = new Vector<String[]>();

	/**
	 * 主線程
	 */
	private Handler.Callback mCallback = new Handler.Callback() {
		// Codes: 0 ends a pull refresh, 1 ends a load-more, 2 disables and 3 enables pull-to-load,
		// 5 toasts the string in obj, 6 hands data to the adapter and releases canQuery, 7 hides
		// the progress bar.
		public boolean handleMessage(Message msg) {
			boolean bRet = false;
			switch (msg.what) {
			case 0:
				if (isRefresh) {
					listview.stopRefresh("");
					isRefresh = false;
				}
				bRet = true;
				break;
			case 1:
				listview.stopLoadMore();
				bRet = true;
				break;
			case 2:
				listview.disablePullLoad();
				bRet = true;
				break;
			case 3:
				listview.setPullLoadEnable(listenerLoadMore);
				bRet = true;
				break;
			case 5:
				Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG)
						.show();
				bRet = true;
				break;
			case 6:
				// Rebinding and notifying here, after a callback has filled data, is what makes
				// the new rows appear.
				adapterList.setItem(data);
				adapterList.notifyDataSetChanged();
				canQuery = true;
				bRet = true;
				break;
			case 7:
				progressBar.setVisibility(View.INVISIBLE);
				bRet = true;
				break;
			}
			return bRet;
		}
	};

	/**
	 * Built with the constructing thread's looper, so every case in mCallback runs on that thread.
	 */
	private Handler handler = new Handler(mCallback);

	private IXListViewRefreshListener listenerRefresh = new IXListViewRefreshListener() {

		@Override
		public void onRefresh() {
			// Ignored while another query is pending, so a second pull does not start a parallel
			// load.
			if (canQuery) {
				canQuery  =  false;
				isRefresh =  true;
				initData();
			}
		}
	};
	
	private IXListViewLoadMore listenerLoadMore = new IXListViewLoadMore() {
		@Override
		public void onLoadMore() {
			if (canQuery) {
				canQuery = false;
				Bundle bundle = new Bundle();
				// 特定methodID需要帶分頁參數
				if (methodID.equals("1502") || methodID.equals("1503") || methodID.equals("1706")) {
					// Asks for the next page without changing page yet: with page 2 and count 10
					// it requests Page 3, Count 10, and page becomes 3 only on an OK reply.
					bundle.putString("Page",  String.valueOf(page + 1));
					bundle.putString("Count", String.valueOf(count));
				}
				
				requestList.sendTelegram(methodID, Utility.getTelegram(bundle),
						new IResponse() {
							public void callback(MyData response) {
								ResponseData responseData = (ResponseData) response;

								if (responseData.status.equalsIgnoreCase(IResponse.OK)) {
									page = page + 1;
									for (int i = 0; i < responseData.dataSet.size(); i++) {
										data.addElement(responseData.dataSet.get(i));
									}
									handler.sendEmptyMessage(1);
									// When ListLoadMore is false the pull-to-load state is left as
									// it was.
									if (item.getBoolean("ListLoadMore", true)) {
										// 如果查詢結果小於count，則不可再載入更多資料
										if (responseData.dataSet.size() < count) {
											canLoadMore = false;
											// 延遲一秒後執行
											handler.sendEmptyMessageDelayed(2, 1000);
										} else {
											canLoadMore = true;
											handler.sendEmptyMessageDelayed(3, 1000);
										}
									}
								} else {
									// When the message equals AppInfo.josnError, the raw
									// josnSource is passed to Utility.setExcptionMessage before
									// the toast is shown.
									if (AppInfo.josnError.equals(responseData.message)) {
										Utility.setExcptionMessage(activity,
												responseData.josnSource);
									}
									handler.sendEmptyMessage(1);
									Message msg = new Message();
									msg.what = 5;
									msg.obj = response.message;
									// The toast is posted 100 ms later, after message 1 has
									// stopped the footer.
									handler.sendMessageDelayed(msg, 100);
								}

								// Delayed 500 ms, so the adapter update and the release of
								// canQuery come after the footer stops; until then further queries
								// are ignored.
								handler.sendEmptyMessageDelayed(6, 500);
							}
						});
			}
		}
	};
	
	/**
	 * Loads the first page and replaces data; used by the first load, pull refresh and the reload
	 * button. It never sets canQuery false itself, so callers that need the gate set it first.
	 */
	private void initData() {
		Bundle bundle = new Bundle();
		// 特定methodID需要帶分頁參數
		if (methodID.equals("1502") || methodID.equals("1503") || methodID.equals("1706")) {
			bundle.putString("Page",  "1");
			bundle.putString("Count", String.valueOf(count));
		}
		
		requestList.sendTelegram(methodID, Utility.getTelegram(bundle),
				new IResponse() {
					public void callback(MyData response) {
						// Hides the progress bar on success and failure alike, since onResume or
						// the reload button may have shown it.
						handler.sendEmptyMessage(7);
						ResponseData responseData = (ResponseData) response;
						if (responseData.status.equalsIgnoreCase(IResponse.OK)) {
							// A full load restarts paging, so the next load-more asks for Page 2.
							page = 1;
							data.clear();// 清空Vector裡的值
							if (responseData.dataSet.size() == 0) {
								// An empty result leaves a single null entry, so the adapter must
								// accept a null row. Load-more ends, as there is no next page.
								data.addElement(null); // 沒有資料帶null
								handler.sendEmptyMessage(0);
								canLoadMore = false;
								handler.sendEmptyMessageDelayed(2, 1000);
							} else {
								for (int i = 0; i < responseData.dataSet.size(); i++) {
									data.addElement(responseData.dataSet.get(i));
								}
								handler.sendEmptyMessage(0);
								if (item.getBoolean("ListLoadMore", true)) {
									// 如果查詢結果小於count，則不可再載入更多資料
									if (responseData.dataSet.size() < count) {
										canLoadMore = false;
										// 延遲一秒後執行
										handler.sendEmptyMessageDelayed(2, 1000);
									} else {
										canLoadMore = true;
										handler.sendEmptyMessageDelayed(3, 1000);
									}
								}
							}
						} else {
							if (AppInfo.josnError.equals(responseData.message)) {
								Utility.setExcptionMessage(activity,
										responseData.josnSource);
							}
							
							handler.sendEmptyMessage(0);
							Message msg = new Message();
							msg.what = 5;
							msg.obj = response.message;
							handler.sendMessageDelayed(msg, 100);
						}
						// Sent without delay, unlike the 500 ms wait on the load-more path.
						handler.sendEmptyMessage(6);
					}
				});
	}
	
	@Override
	public void reload() {
		// Only clears isInit; the data is fetched again on the next onResume.
		isInit = false;
	}
	
	@Override
	public void statusChange(Subject.SubjectType type, String key, boolean isStatus) {
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		fragment      = this;
		// 取得Fragment的參數
		item = getArguments();
		// 設定ListView 顯示版型
		listType = AdapterList.ListType.values()[item.getInt("ListType")];
		// The adapter gets the same data Vector that the request callbacks fill.
		adapterList = new AdapterList((FragmentActivity) activity, this, data,
				listType);
		// 需要使用的request
		requestList = (IRequest) item.getSerializable("RequestList");
		// 取得methodID
		methodID = item.getString("RequestListMethodID");
		key = item.getString("FunctionKey");
		titleName = item.getString("FunctionName");
		// Only these two method IDs subscribe to AppInfo.subject, and onDetach removes the same
		// registration.
		if (methodID.equals("1502")) {
			AppInfo.subject.registerObserver(this, Subject.SubjectType.COMPANY);
		} else if (methodID.equals("1503")) {
			AppInfo.subject.registerObserver(this, Subject.SubjectType.USER);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (methodID.equals("1502")) {
			AppInfo.subject.removeObserver(this, Subject.SubjectType.COMPANY);
		} else if (methodID.equals("1503")) {
			AppInfo.subject.removeObserver(this, Subject.SubjectType.USER);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Saves the scroll position for the recreated view; y is the first visible row's top
		// offset, or 0 when no row is shown.
		index = listview.getFirstVisiblePosition();
		View v = listview.getChildAt(0);
		y = (v == null) ? 0 : v.getTop();
		adapterList.clearImageCache();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/**
		 * 取得需要執行的資料與View
		 */
		adapterList.setItem(data);
		layout = inflater
				.inflate(R.layout.fragment_question_query, container, false);
		title  = layout.findViewById(R.id.view_title).findViewWithTag(
				"ViewTitle");
		// Returning true consumes every touch, so taps on empty areas do not fall through to views
		// beneath this fragment.
		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		progressBar = (RelativeLayout) layout.findViewWithTag("ProgressBar");
		// Consumes touches on the loading overlay so the list underneath cannot be used while it
		// shows.
		progressBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// 設定listview
		listview = (XListView) layout.findViewWithTag("ListView");
		// 是否啟用Refresh功能
		if (item.getBoolean("ListRefresh", true)) {
			listview.setPullRefreshEnable(listenerRefresh);
		} else {
			listview.disablePullRefreash();
		}
		listview.setAdapter(adapterList);
		listview.setSelectionFromTop(index, y);
		
		/**
		 * 建立浮動選單
		 */
		// 取得群組和子選單資料
		if (getArguments().containsKey("Group")) {
			group = getArguments().getStringArray("Group");
			for (int i = 0; i < group.length; i++) {
				if (getArguments().containsKey(group[i])) {
					child.addElement( getArguments().getStringArray(group[i]) );
					childEvent.addElement( getArguments().getStringArray(group[i]+"_EVENT") );
					childKey.addElement( getArguments().getStringArray(group[i]+"_KEY") );
				}
			}
		} else if (getArguments().containsKey("Child")) {
			group = new String[1];
			child.addElement( getArguments().getStringArray("Child") );
			childEvent.addElement( getArguments().getStringArray("ChildEvent") );
			childKey.addElement  ( getArguments().getStringArray("ChildKey") );
		}
		
		expandListView = new ExpandableListView(activity);
		expandListView.setGroupIndicator(null);
		expandListView.setDivider(null);
		expandListView.setChildDivider(null);
		expandListView.setCacheColorHint(0);
		expandListView.setPadding(0, 20, 0, 0);
		adapterSubMenu = new AdapterSubMenu();
		expandListView.setAdapter(adapterSubMenu);
		
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// 展開所有群組
		if (group != null) {
			for (int i = 0; i < group.length; i++) {
				expandListView.expandGroup(i);
			}
		}
		
		// 設定標題文字
		((TextView) title.findViewById(R.id.text_title)).setText(titleName);
		
		// 設定 TITLE文字 與 浮動選單的超連接
		if (group != null) {
			((TextView)title.findViewById(R.id.text_title)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The popup is built on the first tap and reused afterwards; its content is
					// the expandListView made in onCreateView.
					if (subMenu == null) {
						subMenu = new PopupWindow(expandListView,
								PhoneInfo.widthPixels * 2 / 3,
								PhoneInfo.heightPixels * 2 / 3, true);
						adapterSubMenu.notifyDataSetChanged();
						subMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.dia_frame));
						subMenu.setOutsideTouchable(true);
					}
					subMenu.showAsDropDown(title.findViewById(R.id.view_text_title), 0, -20);
					subMenu.setTouchInterceptor(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							boolean bRet = false;
							// ACTION_OUTSIDE reaches this interceptor because the popup is
							// outside-touchable; such a tap closes the menu and is consumed.
							if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
								subMenu.dismiss();
								bRet = true;
							}
							return bRet;
						}
					});
					// WRAP_CONTENT makes the height shrink to fit the menu entries.
					subMenu.update(PhoneInfo.widthPixels * 2 / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
				}
			});
		}

		((Button) title.findViewWithTag("btnTitleLeft"))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Method ID 1706 uses the searchCompanyNameList event and every other ID
						// uses callQuestionRelease, matching the button style set below.
						if (methodID.equals("1706")) {
							EventCenter.doEvent((FragmentActivity) activity,
									((FragmentActivity) activity)
											.getSupportFragmentManager(),
									R.id.realtabcontent, "searchCompanyNameList", null, fragment);
						} else {
							EventCenter.doEvent((FragmentActivity) activity,
									((FragmentActivity) activity)
											.getSupportFragmentManager(),
									R.id.realtabcontent, "callQuestionRelease", null, fragment);
						}
					}
				});
		// 設定按鈕的值
		if (methodID.equals("1706")) {
			EventCenter.setButtonStyle(activity,
					(LinearLayout) title.findViewById(R.id.view_title_left),
					(Button) title.findViewWithTag("btnTitleLeft"), "searchCompanyNameList");
		} else {
			EventCenter.setButtonStyle(activity,
					(LinearLayout) title.findViewById(R.id.view_title_left),
					(Button) title.findViewWithTag("btnTitleLeft"), "callQuestionRelease");
		}
		
		Button reload = (Button) title.findViewWithTag("btnTitleRight");
		// 30 by 30 density-independent pixels, so on a density of 2.0 this is 60 by 60 pixels.
		reload.setLayoutParams(new LinearLayout.LayoutParams(
				(int) (30 * PhoneInfo.density), (int) (30 * PhoneInfo.density)));
		reload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Shares the canQuery gate with pull refresh and load-more; the spinner shown here
				// is hidden by message 7.
				if (canQuery) {
					canQuery = false;
					progressBar.setVisibility(View.VISIBLE);
					initData();
				}
			}
		});

		// 設定主題
		Drawable image = null;
		// themeStyle 1 and 2 pick blue and orange assets; any other value uses gray with dark
		// text.
		if (AppInfo.themeStyle == 1) {
			reload.setBackgroundResource(R.drawable.ic_bl_ref);
			title.setBackgroundResource(R.drawable.top_bg_blue);
			((TextView) title.findViewById(R.id.text_title))
					.setTextColor(Color.WHITE);
			if (group != null) {
				image = activity.getResources().getDrawable(R.drawable.ic_blue_drop_down);
				// setCompoundDrawables needs bounds; 10 by 5 dp is 20 by 10 pixels at density 2.0.
				// Without a group, image stays null and no arrow is shown.
				image.setBounds(0, 0,
						(int) (PhoneInfo.density * 10.0f),
						(int) (PhoneInfo.density *  5.0f));
			}
			((TextView) title.findViewById(R.id.text_title)).setCompoundDrawables(null, null, image, null);
		} else if (AppInfo.themeStyle == 2) {
			reload.setBackgroundResource(R.drawable.ic_or_ref);
			title.setBackgroundResource(R.drawable.top_bg_orange);
			((TextView) title.findViewById(R.id.text_title))
					.setTextColor(Color.WHITE);
			if (group != null) {
				image = activity.getResources().getDrawable(R.drawable.ic_orange_drop_down);
				image.setBounds(0, 0,
						(int) (PhoneInfo.density * 10.0f),
						(int) (PhoneInfo.density *  5.0f));
			}
			((TextView) title.findViewById(R.id.text_title)).setCompoundDrawables(null, null, image, null);
		} else {
			reload.setBackgroundResource(R.drawable.ic_gr_ref);
			title.setBackgroundResource(R.drawable.top_bg_gray);
			((TextView) title.findViewById(R.id.text_title))
					.setTextColor(0xFF3D3D3D);
			if (group != null) {
				image = activity.getResources().getDrawable(R.drawable.ic_gray_drop_down);
				image.setBounds(0, 0,
						(int) (PhoneInfo.density * 10.0f),
						(int) (PhoneInfo.density *  5.0f));
			}
			((TextView) title.findViewById(R.id.text_title)).setCompoundDrawables(null, null, image, null);
		}

		// Only the first resume, or one after reload, fetches data; later resumes keep data and
		// reapply the saved pull-to-load state after one second.
		if (!isInit) {
			isInit = true;
			progressBar.setVisibility(View.VISIBLE);
			initData();
		} else {
			if (canLoadMore) {
				handler.sendEmptyMessageDelayed(3, 1000);
			} else {
				handler.sendEmptyMessageDelayed(2, 1000);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * 顯示選單
	 */
	private class AdapterSubMenu extends BaseExpandableListAdapter {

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
				boolean isLastChild, View convertView, ViewGroup parent) {
			// 設定View的型態
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.submenu_home_child_item, parent, false);
			}
			
			((TextView) convertView.findViewWithTag("Text")).setText(child.get(groupPosition)[childPosition]);
			
			// The entry whose key matches this fragment's key is highlighted; others get a
			// transparent background, which also clears a recycled row.
			if (childKey.get(groupPosition)[childPosition].equals(key)) {
				convertView.setBackgroundColor(0xFF56677B);
			} else {
				convertView.setBackgroundColor(0x00000000);
			}
			
			// 加入連結事件
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// 將目前的值儲存
					if (item.containsKey("Group")) {
						group = item.getStringArray("Group");
						bundle.putStringArray("Group", group);
						for (int i = 0; i < group.length; i++) {
							bundle.putStringArray(group[i], item.getStringArray(group[i]));
							bundle.putStringArray(group[i] + "_EVENT", item.getStringArray(group[i] + "_EVENT"));
							bundle.putStringArray(group[i] + "_KEY", item.getStringArray(group[i]+"_KEY"));
						}
					} else if (item.containsKey("Child")) {
						bundle.putStringArray("Child", item.getStringArray("Child"));
						bundle.putStringArray("ChildEvent", item.getStringArray("ChildEvent"));
						bundle.putStringArray("ChildKey", item.getStringArray("ChildKey"));
					}
					if (item.containsKey("CompanyID")) {
						bundle.putString("CompanyID", item.getString("CompanyID"));
					}
					if (item.containsKey("StockID")) {
						bundle.putString("StockID", item.getString("StockID"));
					}
					
					EventCenter.doEvent((FragmentActivity) activity,
										((FragmentActivity) activity).getSupportFragmentManager(),
										R.id.realtabcontent,
										childEvent.get(groupPosition)[childPosition], 
										bundle,
										fragment);
					subMenu.dismiss();
				}
			});
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Counts come from the child Vector, which onCreateView fills in step with the groups.
			return child.get(groupPosition).length;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			// With no menu arguments group stays null and the menu is empty.
			return group == null ? 0 : group.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.submenu_home_group_item, parent, false);
			}
			// A null name is the placeholder group made for a Child-only menu.
			if (group[groupPosition] == null) {
				LinearLayout empty = new LinearLayout(activity);
				empty.setLayoutParams(new AbsListView.LayoutParams(0, 10));
				return empty;
			} else {
				((TextView) convertView.findViewWithTag("Text")).setText(group[groupPosition]);
				// A click listener makes the row consume the tap, so the list's own group click,
				// which would collapse it, never runs.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				return convertView;
			}
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children are not selectable through the list; taps reach the listener set in
			// getChildView instead.
			return false;
		}
	}
}
