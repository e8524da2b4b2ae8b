/*
 * Shows a pageable list of entries fetched through an IRequest passed in the fragment arguments,
 * with pull-to-refresh, load-more and a popup submenu under the title. onAttach reads the
 * arguments and builds the list adapter, onCreateView inflates the layout and parses the submenu
 * definition, and onResume styles the title and starts the first fetch. initData fetches page 1
 * and replaces the shared data vector, while the load-more listener asks for the next page and
 * appends to it. Response callbacks change state fields directly but send their view changes
 * through the handler. The static canQuery flag blocks new reload, pull and load-more requests
 * until the handler's set-item message clears it.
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

public class FragmentQA extends Fragment implements IObserver {
	private Activity activity;
	private Fragment fragment;
	private Bundle item;

	// 資料

	private AdapterQA adapterQA;
	/**
	 * Sender for every list request, taken from the "RequestQA" argument; methodID picks which
	 * parameters initData and load-more put in the request bundle.
	 */
	private IRequest requestQA;
	private String methodID;

	/**
	 * FunctionKey argument; the submenu row whose key equals it is drawn highlighted as the
	 * current entry.
	 */
	private String key = "";
	private String titleName = "";
	/**
	 * False until the first fetch starts in onResume; reload() clears it so the next onResume
	 * fetches again.
	 */
	private boolean isInit = false;

	/**
	 * Rows shown by adapterQA; initData replaces its contents and load-more appends, and an empty
	 * first page leaves one null placeholder in it.
	 */
	private Vector<Bundle> data = new Vector<Bundle>();

	// title
	private View title;
	/**
	 * Submenu group titles; with a flat "Child" menu it is a one-element array holding null, which
	 * getGroupView draws as an empty strip.
	 */
	private String[] group;
	private PopupWindow subMenu;
	private ExpandableListView expandListView;
	private AdapterSubMenu adapterSubMenu;
	/**
	 * Together with y, the first visible row and its top offset, saved in onDestroyView and
	 * restored in onCreateView; e.g. row 5 scrolled 30 px above the top gives index 5 and y -30.
	 */
	private int index = 0;
	private int y = 0;
	/**
	 * Parallel to group: entry i holds the labels, events and keys of group i's rows, read by
	 * position in AdapterSubMenu.
	 */
	private Vector<String[]> child = new Vector<String[]>();
	private Vector<String[]> childEvent = new Vector<String[]>();
	private Vector<String[]> childKey = new Vector<String[]>();

	// layout
	private View layout;
	private XListView listview;
	private RelativeLayout progressBar;

	/**
	 * Rows asked for per request, sent as Count.
	 */
	private int count = 10;
	/**
	 * Last page loaded; initData resets it to 1 and each successful load-more adds one.
	 */
	private int page = 1;
	/**
	 * Count of real rows in data, not counting the null placeholder; load-more reads
	 * data[totalItem - 1] as the last row, e.g. after one page of 10 rows it reads index 9.
	 */
	private int totalItem;
	private boolean isRefresh = false;
	private boolean canLoadMore = false;
	/**
	 * Static, so shared by every instance: cleared before each reload, pull or load-more request
	 * and set back only by the HANDLER_LISTVIEW_SETITEM message, so taps and pulls while such a
	 * request is pending are ignored.
	 */
	private static boolean canQuery = true;
	/**
	 * Sent as ScoreType or FavorType for the two method IDs that take it.
	 */
	private int functionType = 1;

	// handler
	private final int HANDLER_LISTVIEW_REFRESH_STOP = 0;
	private final int HANDLER_LISTVIEW_LOADMORE_STOP = 1;
	private final int HANDLER_LISTVIEW_LOADMORE_DISABLE = 2;
	private final int HANDLER_LISTVIEW_LOADMORE_ENABLE = 3;
	private final int HANDLER_SHOW_TOAST = 5;
	private final int HANDLER_LISTVIEW_SETITEM = 6;
	private final int HANDLER_PROGRESSBAR_DISABLE = 7;

	@Override
	public void reload() {
		this.isInit = false;
	}

	@Override
	public void statusChange(Subject.SubjectType type, String id, boolean isStatus) {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		this.fragment = this;
		this.item = getArguments();

		// Registered here and removed in onDetach, so RELOAD notices reach this fragment only
		// while it is attached.
		AppInfo.subject.registerObserver(this, Subject.SubjectType.RELOAD);

		adapterQA = new AdapterQA((FragmentActivity) activity, this, data);
		adapterQA.setShowReply(item.getBoolean("ShowReplay", true));
		adapterQA.setShowCert(item.getBoolean("ShowCert", false));
		requestQA = (IRequest) item.getSerializable("RequestQA");
		methodID = item.getString("RequestQAMethodID");

		key = item.getString("FunctionKey");
		titleName = item.getString("FunctionName");
		functionType = item.getInt("FunctionType");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		AppInfo.subject.removeObserver(this, Subject.SubjectType.RELOAD);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The adapter outlives the view, so data is handed to it again each time the view is
		// rebuilt.
		adapterQA.setItem(data);
		layout = inflater.inflate(R.layout.fragment_question_query, container, false);
		title = layout.findViewById(R.id.view_title).findViewWithTag("ViewTitle");
		// Consuming every touch keeps touches that no child handles from falling through to views
		// beneath this layout.
		layout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// loading
		progressBar = (RelativeLayout) layout.findViewWithTag("ProgressBar");
		// While the loading overlay is visible it swallows touches, so the list cannot be used
		// during a load.
		progressBar.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		listview = (XListView) layout.findViewWithTag("ListView");
		// Pull-to-refresh is on from the start; load-more is switched on or off only by handler
		// messages after a reply.
		listview.setPullRefreshEnable(listenerRefresh);

		listview.setAdapter(adapterQA);
		// Restores the scroll position saved by onDestroyView; both are 0 on the first creation.
		listview.setSelectionFromTop(index, y);

		// Group mode: each group name is itself a key to its label array, with "_EVENT" and "_KEY"
		// suffixed keys for the parallel arrays; a group whose name is absent from item adds no
		// entry.
		if (item != null && item.containsKey("Group")) {
			group = item.getStringArray("Group");
			for (int i = 0; i < group.length; i++) {
				if (item.containsKey(group[i])) {
					child.addElement(item.getStringArray(group[i]));
					childEvent.addElement(item.getStringArray(group[i] + "_EVENT"));
					childKey.addElement(item.getStringArray(group[i] + "_KEY"));
				}
			}
		} else if (item != null && item.containsKey("Child")) {
			group = new String[1];
			child.addElement(item.getStringArray("Child"));
			childEvent.addElement(item.getStringArray("ChildEvent"));
			childKey.addElement(item.getStringArray("ChildKey"));
		}
		// init子選單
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
	public void onDestroyView() {
		super.onDestroyView();
		// Saved so onCreateView can restore the scroll position; a missing first child gives
		// offset 0.
		index = listview.getFirstVisiblePosition();
		View v = listview.getChildAt(0);
		y = (v == null) ? 0 : v.getTop();
		adapterQA.clearImageCache();
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every group starts expanded; the group header's empty click listener then keeps them
		// open.
		if (group != null) {
			for (int i = 0; i < group.length; i++) {
				expandListView.expandGroup(i);
			}
		}

		((TextView) title.findViewById(R.id.text_title)).setText(titleName);

		// The title opens the submenu only when a menu was defined in the arguments.
		if (group != null) {
			((TextView) title.findViewById(R.id.text_title)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Created once and reused; width and height start at two thirds of the screen,
					// e.g. 720 by 1280 on a 1080 by 1920 screen, and update() below switches the
					// height to wrap content.
					if (subMenu == null) {
						subMenu = new PopupWindow(expandListView, PhoneInfo.widthPixels * 2 / 3, PhoneInfo.heightPixels * 2 / 3, true);
						adapterSubMenu.notifyDataSetChanged();
						subMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.dia_frame));
						subMenu.setOutsideTouchable(true);
					}

					subMenu.showAsDropDown(title.findViewById(R.id.view_text_title), 0, -20);
					// Touches outside the popup dismiss it and are consumed; all others pass on to
					// the submenu list.
					subMenu.setTouchInterceptor(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
								subMenu.dismiss();
								return true;
							}
							return false;
						}
					});
					subMenu.update(PhoneInfo.widthPixels * 2 / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
				}
			});
		}

		// In test or company mode the left button runs "backFragment" with container id 0;
		// otherwise it runs "callQuestionRelease" in the tab content container.
		if (item.getBoolean("Test", false) || item.getBoolean("isCompany", false)) {
			((Button) title.findViewWithTag("btnTitleLeft")).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					EventCenter.doEvent((FragmentActivity) activity, ((FragmentActivity) activity).getSupportFragmentManager(), 0, "backFragment", null, fragment);
				}
			});
			EventCenter.setButtonStyle(activity, (LinearLayout) title.findViewById(R.id.view_title_left), (Button) title.findViewWithTag("btnTitleLeft"), "backFragment");
		} else {
			((Button) title.findViewWithTag("btnTitleLeft")).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					EventCenter.doEvent((FragmentActivity) activity, ((FragmentActivity) activity).getSupportFragmentManager(), R.id.realtabcontent, "callQuestionRelease", null, fragment);
				}
			});
			EventCenter.setButtonStyle(activity, (LinearLayout) title.findViewById(R.id.view_title_left), (Button) title.findViewWithTag("btnTitleLeft"), "callQuestionRelease");
		}
		Button reload = (Button) title.findViewWithTag("btnTitleRight");
		// A 30 dp square; e.g. density 2.0 gives 60 by 60 px.
		reload.setLayoutParams(new LinearLayout.LayoutParams((int) (30 * PhoneInfo.density), (int) (30 * PhoneInfo.density)));
		// Manual reload: ignored while canQuery is false, otherwise shows the overlay and fetches
		// page 1.
		reload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (canQuery) {
					canQuery = false;
					progressBar.setVisibility(View.VISIBLE);
					initData();
				}
			}
		});

		// The theme picks the refresh icon, title background, text color and arrow; the 10 by 5 dp
		// arrow appears only with a submenu, and a null drawable clears it.
		if (AppInfo.themeStyle == 1) {
			reload.setBackgroundResource(R.drawable.ic_bl_ref);
			title.setBackgroundResource(R.drawable.top_bg_blue);
			((TextView) title.findViewById(R.id.text_title)).setTextColor(Color.WHITE);
			Drawable drawable = null;
			if (group != null) {
				drawable = activity.getResources().getDrawable(R.drawable.ic_blue_drop_down);
				drawable.setBounds(0, 0, (int) (10 * PhoneInfo.density), (int) (5 * PhoneInfo.density));
			}
			((TextView) title.findViewById(R.id.text_title)).setCompoundDrawables(null, null, drawable, null);
		} else if (AppInfo.themeStyle == 2) {
			reload.setBackgroundResource(R.drawable.ic_or_ref);
			title.setBackgroundResource(R.drawable.top_bg_orange);
			((TextView) title.findViewById(R.id.text_title)).setTextColor(Color.WHITE);
			Drawable drawable = null;
			if (group != null) {
				drawable = activity.getResources().getDrawable(R.drawable.ic_orange_drop_down);
				drawable.setBounds(0, 0, (int) (10 * PhoneInfo.density), (int) (5 * PhoneInfo.density));
			}
			((TextView) title.findViewById(R.id.text_title)).setCompoundDrawables(null, null, drawable, null);
		} else {
			reload.setBackgroundResource(R.drawable.ic_gr_ref);
			title.setBackgroundResource(R.drawable.top_bg_gray);
			((TextView) title.findViewById(R.id.text_title)).setTextColor(0xff3d3d3d);
			Drawable drawable = null;
			if (group != null) {
				drawable = activity.getResources().getDrawable(R.drawable.ic_gray_drop_down);
				drawable.setBounds(0, 0, (int) (10 * PhoneInfo.density), (int) (5 * PhoneInfo.density));
			}
			((TextView) title.findViewById(R.id.text_title)).setCompoundDrawables(null, null, drawable, null);
		}

		// The first resume, or one after reload(), fetches with the overlay shown. Later resumes
		// come with a fresh XListView, so the saved canLoadMore is reapplied to it after one
		// second.
		if (!isInit) {
			isInit = true;
			progressBar.setVisibility(View.VISIBLE);
			initData();
		} else if (canLoadMore) {
			handler.sendEmptyMessageDelayed(HANDLER_LISTVIEW_LOADMORE_ENABLE, 1000);
		} else {
			handler.sendEmptyMessageDelayed(HANDLER_LISTVIEW_LOADMORE_DISABLE, 1000);
		}
	}

	/**
	 * Always asks for page 1 with count rows; the methodID branch adds per-method fields, and an
	 * unmatched ID or a missing type key sends an empty bundle.
	 */
	private void initData() {
		Bundle bundle = new Bundle();
		if (methodID.equals("1301")) {
			if (item.containsKey("1301Type")) {
				bundle.putString("Type", item.getString("1301Type"));

				if (item.getString("1301Type").equals("10")) {
					// Page 1 is sent with LastIndex -1; load-more replaces it with the last row's
					// SubjectID.
					bundle.putString("LastIndex", "-1");
				} else if (item.getString("1301Type").equals("11")) {
					bundle.putString("LastIndex", "-1");
				}
				bundle.putString("ShowAll", "1");
				bundle.putString("Count", String.valueOf(count));
				bundle.putString("Page", "1");
			}
		} else if (methodID.equals("1501")) {
			bundle.putString("Count", String.valueOf(count));
			bundle.putString("Page", "1");
		} else if (methodID.equals("1504")) {
			bundle.putString("Count", String.valueOf(count));
			bundle.putString("Page", "1");
			bundle.putString("ScoreType", String.valueOf(functionType));
		} else if (methodID.equals("1505")) {
			bundle.putString("Count", String.valueOf(count));
			bundle.putString("Page", "1");
			bundle.putString("FavorType", String.valueOf(functionType));
		} else if (methodID.equals("1702")) {
			if (item.containsKey("1702Type")) {
				bundle.putString("Type", item.getString("1702Type"));
				bundle.putString("CompanyId", item.getString("CompanyID"));
				bundle.putString("Count", String.valueOf(count));
				bundle.putString("Page", "1");
			}
		}
		// Callback order: the overlay is hidden first, the refresh header is stopped in every
		// branch, and SETITEM comes last so the adapter refreshes and canQuery is released
		// whatever the status.
		requestQA.sendTelegram(methodID, Utility.getTelegram(bundle), new IResponse() {
			public void callback(final MyData response) {
				handler.sendEmptyMessage(HANDLER_PROGRESSBAR_DISABLE);
				final ResponseData responseData = (ResponseData) response;
				if (responseData.status.equalsIgnoreCase(IResponse.OK)) {
					// Success replaces the list, so a refresh never duplicates rows, and paging
					// restarts from page 1.
					data.clear();
					page = 1;
					totalItem = responseData.dataSet.size();
					if (responseData.dataSet.size() != 0) {
						for (int i = 0; i < responseData.dataSet.size(); i++) {
							data.addElement(responseData.dataSet.get(i));
						}
						handler.sendEmptyMessage(HANDLER_LISTVIEW_REFRESH_STOP);
						if (responseData.dataSet.size() == 0) {
							canLoadMore = false;
							handler.sendEmptyMessageDelayed(HANDLER_LISTVIEW_LOADMORE_DISABLE, 1000);
						} else if (AppInfo.getInstance().userID != null) {
							canLoadMore = true;
							handler.sendEmptyMessageDelayed(HANDLER_LISTVIEW_LOADMORE_ENABLE, 1000);
						}
					} else {
						// An empty result leaves data with one null entry while totalItem stays 0,
						// so the adapter is handed a null item instead of an empty list. With no
						// row to page on from, load-more ends.
						data.addElement(null);
						handler.sendEmptyMessage(HANDLER_LISTVIEW_REFRESH_STOP);
						canLoadMore = false;
						handler.sendEmptyMessageDelayed(HANDLER_LISTVIEW_LOADMORE_DISABLE, 1000);
					}
				} else {
					// When the message matches AppInfo.josnError the raw response source goes to
					// Utility.setExcptionMessage; in every failure the old rows stay and the
					// message is toasted 100 ms later.
					if (AppInfo.josnError.equals(responseData.message)) {
						Utility.setExcptionMessage(activity, responseData.josnSource);
					}
					handler.sendEmptyMessage(HANDLER_LISTVIEW_REFRESH_STOP);
					Message msg = new Message();
					msg.what = HANDLER_SHOW_TOAST;
					msg.obj = response.message;
					handler.sendMessageDelayed(msg, 100);
				}
				handler.sendEmptyMessage(HANDLER_LISTVIEW_SETITEM);
			}
		});
	}

	// --------------------Inner Class-------------------- //

	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			// Returns true for the known codes and false otherwise, leaving unknown messages to
			// the Handler's own handleMessage.
			boolean isFinish = true;
			switch (msg.what) {
			case HANDLER_LISTVIEW_REFRESH_STOP:
				// Only a pull through listenerRefresh sets isRefresh, so reloads from onResume or
				// the title button leave the pull header alone.
				if (isRefresh) {
					listview.stopRefresh("");
					isRefresh = false;
				}
				break;
			case HANDLER_LISTVIEW_LOADMORE_STOP:
				listview.stopLoadMore();
				break;
			case HANDLER_LISTVIEW_LOADMORE_DISABLE:
				listview.disablePullLoad();
				break;
			case HANDLER_LISTVIEW_LOADMORE_ENABLE:
				listview.setPullLoadEnable(listenerLoadMore);
				break;
			case HANDLER_SHOW_TOAST:
				Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
				break;
			case HANDLER_LISTVIEW_SETITEM:
				// The only place canQuery returns to true, ending the request started by a reload,
				// a pull or load-more.
				adapterQA.setItem(data);
				adapterQA.notifyDataSetChanged();
				canQuery = true;
				break;
			case HANDLER_PROGRESSBAR_DISABLE:
				progressBar.setVisibility(View.INVISIBLE);
				break;
			default:
				isFinish = false;
				break;
			}
			return isFinish;
		}
	});

	// listview 下拉更新功能
	private IXListViewRefreshListener listenerRefresh = new IXListViewRefreshListener() {
		// Marks isRefresh so REFRESH_STOP closes the pull header, then refetches page 1, but only
		// when no request is pending.
		public void onRefresh() {
			if (canQuery) {
				canQuery = false;
				isRefresh = true;
				initData();
			}
		}
	};

	// listview 更多功能
	private IXListViewLoadMore listenerLoadMore = new IXListViewLoadMore() {
		// Builds the same parameters as initData but with Page = page + 1, e.g. "2" after the
		// first page, and for 1301Type "10" or "11" sets LastIndex to the SubjectID of
		// data[totalItem - 1].
		public void onLoadMore() {
			if (canQuery) {
				canQuery = false;
				Bundle bundle = new Bundle();
				if (methodID.equals("1301")) {
					if (item.containsKey("1301Type")) {
						bundle.putString("Type", item.getString("1301Type"));
						if (item.getString("1301Type").equals("10")) {
							bundle.putString("LastIndex", data.get(totalItem - 1).getString("SubjectID"));
						} else if (item.getString("1301Type").equals("11")) {
							bundle.putString("LastIndex", data.get(totalItem - 1).getString("SubjectID"));
						}
						bundle.putString("ShowAll", "1");
						bundle.putString("Count", String.valueOf(count));
						bundle.putString("Page", String.valueOf(page + 1));
					}
				} else if (methodID.equals("1501")) {
					bundle.putString("Count", String.valueOf(count));
					bundle.putString("Page", String.valueOf(page + 1));
				} else if (methodID.equals("1504")) {
					bundle.putString("Count", String.valueOf(count));
					bundle.putString("Page", String.valueOf(page + 1));
					bundle.putString("ScoreType", String.valueOf(functionType));
				} else if (methodID.equals("1505")) {
					bundle.putString("Count", String.valueOf(count));
					bundle.putString("Page", String.valueOf(page + 1));
					bundle.putString("FavorType", String.valueOf(functionType));
				} else if (methodID.equals("1702")) {
					if (item.containsKey("1702Type")) {
						bundle.putString("Type", item.getString("1702Type"));
						bundle.putString("CompanyId", item.getString("CompanyID"));
						bundle.putString("Count", String.valueOf(count));
						bundle.putString("Page", String.valueOf(page + 1));
					}
				}

				requestQA.sendTelegram(methodID, Utility.getTelegram(bundle), new IResponse() {
					public void callback(final MyData response) {
						ResponseData responseData = (ResponseData) response;
						if (responseData.status.equalsIgnoreCase(IResponse.OK)) {
							// page advances on any OK reply, even an empty one; an empty page
							// turns load-more off and any rows turn it back on.
							page = page + 1;
							totalItem = totalItem + responseData.dataSet.size();
							for (int i = 0; i < responseData.dataSet.size(); i++) {
								data.addElement(responseData.dataSet.get(i));
							}
							handler.sendEmptyMessage(HANDLER_LISTVIEW_LOADMORE_STOP);
							if (responseData.dataSet.size() == 0) {
								canLoadMore = false;
								handler.sendEmptyMessageDelayed(HANDLER_LISTVIEW_LOADMORE_DISABLE, 1000);
							} else {
								canLoadMore = true;
								handler.sendEmptyMessageDelayed(HANDLER_LISTVIEW_LOADMORE_ENABLE, 1000);
							}
						} else {
							if (AppInfo.josnError.equals(responseData.message)) {
								Utility.setExcptionMessage(activity, responseData.josnSource);
							}
							handler.sendEmptyMessage(HANDLER_LISTVIEW_LOADMORE_STOP);
							Message msg = new Message();
							msg.what = HANDLER_SHOW_TOAST;
							msg.obj = response.message;
							handler.sendMessageDelayed(msg, 100);
						}
						// The adapter refresh and canQuery release come 500 ms after the reply,
						// after the stop message and the 100 ms toast.
						handler.sendEmptyMessageDelayed(HANDLER_LISTVIEW_SETITEM, 500);
					}
				});
			}
		}
	};

	// 子選單
	private class AdapterSubMenu extends BaseExpandableListAdapter {
		/**
		 * Groups come from group and rows from the child, childEvent and childKey vectors by
		 * index; item objects and IDs are unused because every view is built straight from those
		 * arrays.
		 */
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.submenu_home_child_item, parent, false);
			}

			((TextView) convertView.findViewWithTag("Text")).setText(child.get(groupPosition)[childPosition]);
			// Highlights the row whose key matches this fragment's own FunctionKey.
			if (childKey.get(groupPosition)[childPosition].equals(key)) {
				convertView.setBackgroundColor(0xff56677b);
			} else {
				convertView.setBackgroundColor(0x00000000);
			}
			// Clicks are handled on the row view itself, since isChildSelectable returns false and
			// the list reports no child clicks.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Copies the menu definition, under the same keys this fragment reads, plus
					// CompanyID and StockID into the next fragment's arguments, then runs the
					// row's event in the tab content container and closes the popup.
					Bundle bundle = new Bundle();
					if (item.containsKey("Group")) {
						group = item.getStringArray("Group");
						bundle.putStringArray("Group", group);
						for (int i = 0; i < group.length; i++) {
							bundle.putStringArray(group[i], item.getStringArray(group[i]));
							bundle.putStringArray(group[i] + "_EVENT", item.getStringArray(group[i] + "_EVENT"));
							bundle.putStringArray(group[i] + "_KEY", item.getStringArray(group[i] + "_KEY"));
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
					EventCenter.doEvent((FragmentActivity) activity, ((FragmentActivity) activity).getSupportFragmentManager(), R.id.realtabcontent, childEvent.get(groupPosition)[childPosition], bundle, fragment);
					subMenu.dismiss();
				}
			});
			return convertView;
		}

		public int getChildrenCount(int groupPosition) {
			return child.get(groupPosition).length;
		}

		public Object getGroup(int groupPosition) {
			return null;
		}

		public int getGroupCount() {
			// With no menu defined there are zero groups, so the submenu list stays empty.
			return (group == null) ? 0 : group.length;
		}

		public long getGroupId(int groupPosition) {
			return 0;
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View result = null;
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.submenu_home_group_item, parent, false);
			}

			// A null title (flat mode) gets a fresh 0 by 10 px strip instead of the inflated
			// header, so no heading text shows.
			if (group[groupPosition] == null) {
				result = new LinearLayout(activity);
				((LinearLayout) result).setLayoutParams(new AbsListView.LayoutParams(0, 10));
			} else {
				result = convertView;
				((TextView) convertView.findViewWithTag("Text")).setText(group[groupPosition]);
				// The empty listener takes the header click, so the list never collapses a group
				// that onResume expanded.
				convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

					}
				});
			}
			return result;
		}

		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}
}
