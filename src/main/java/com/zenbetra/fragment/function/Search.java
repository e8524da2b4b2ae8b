/*
 * Searches the server for companies or for investors by nickname, and shows the rows in a list
 * that can page. Two tab buttons set isCompanySearch and clear dataSet. The keyboard search key or
 * the send icon calls searchData, which sends request 1704 or 1701 for page 1 and replaces dataSet
 * with the reply; the load-more listener asks for the next page and appends to it. List and widget
 * changes go through handler: 0 redraws the list, 3 stops refresh, 4 stops load-more, 5 and 6 turn
 * pull-load off and on, 7 scrolls to the top, and any other code shows msg.obj as a toast. Follow
 * changes reach the fragment as an observer, registered in onAttach and removed in onDetach.
 */
package com.zenbetra.fragment.function;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.drateto.parse.MyData;
import com.drateto.request.R1701;
import com.drateto.request.R1704;
import com.drateto.util.AppInfo;
import com.drateto.util.Utility;
import com.zenbetra.R;
import com.zenbetra.fragment.AdapterList;
import com.zenbetra.fragment.AdapterList.ListType;
import com.zenbetra.fragment.EventCenter;
import com.zenbetra.fragment.IObserver;
import com.zenbetra.fragment.IResponse;
import com.zenbetra.fragment.ResponseData;
import com.zenbetra.fragment.Subject.SubjectType;
import com.zenbetra.widget.XListView.IXListViewLoadMore;
import com.zenbetra.widget.XListView.XListView;

import java.util.Hashtable;
import java.util.Vector;

public class Search extends Fragment implements IObserver{
	
	/**
	 * The rows the list shows; the same Vector is handed to adapterList, so changes made here
	 * appear after a message 0. A search replaces its contents, load-more appends to it and a tab
	 * switch empties it.
	 */
	public Vector<Bundle> dataSet = new Vector<Bundle>();
	/**
	 * Built in onAttach, which runs before onCreateView calls setItem on it.
	 */
	private AdapterList adapterList ;
	private View layout;
	private View title;
	private XListView listview;
	private EditText searchEditText;
	private Activity activity;
	/**
	 * Chooses the request (1704 or 1701), the id key matched in statusChange and the list type.
	 * Reply callbacks check it to drop results meant for the other tab.
	 */
	private boolean isCompanySearch = true;
	/**
	 * When true, searchData leaves the progress bar hidden, and message 3 stops the list's refresh
	 * indicator and resets the flag.
	 */
	private boolean isRefresh = false;
	/**
	 * Last page loaded. A successful search resets it to 1 and each successful load-more adds 1,
	 * while load-more asks for page + 1.
	 */
	private int page = 1;
	/**
	 * Page size sent as Count; a reply with fewer rows than this ends paging.
	 */
	private int count = 10;
	/**
	 * Kept so onResume can restore the pull-load state when the view comes back.
	 */
	private boolean canLoadMore = false;
	private boolean init = true;
	private String queryString = "";
	/**
	 * Set only by searches the user starts; the reply reads it to decide whether to save the
	 * query, then clears it.
	 */
	private boolean isQuery = false;
	
	@Override
	public void reload() {
		
	}

	/**
	 * Sets IsFollowed on the first row whose id matches, only when the event type matches the open
	 * tab: companies by CompanyID, investors by InvestorID. The Bundle is changed in place,
	 * message 0 redraws the list, and the loop stops at the first match.
	 */
	@Override
	public void statusChange(SubjectType type, String id, boolean isFollow) {
		if(isCompanySearch && type == SubjectType.COMPANY){
			for(int i = 0 ; i < dataSet.size() ; i++){
				Bundle item= dataSet.get(i);
				if(item.getString("CompanyID").equals(id)){
					item.putString("IsFollowed", isFollow?"true":"false");
					dataSet.setElementAt(item, i);
					handler.sendEmptyMessage(0);
					return;
				}
			}
		}else if(!isCompanySearch && type == SubjectType.USER){
			for(int i = 0 ; i < dataSet.size() ; i++){
				Bundle item= dataSet.get(i);
				if(item.getString("InvestorID").equals(id)){
					item.putString("IsFollowed", isFollow?"true":"false");
					dataSet.setElementAt(item, i);
					handler.sendEmptyMessage(0);
					return;
				}
			}
		}
	}
	
    /**
     * The adapter starts with the company list type, matching the default tab. Registering for
     * both subject types lets statusChange hear events for either tab; onDetach removes both.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        adapterList = new AdapterList((FragmentActivity) activity, this, dataSet, ListType.COMPANY_SEARCH);
        AppInfo.subject.registerObserver(this, SubjectType.USER);
        AppInfo.subject.registerObserver(this, SubjectType.COMPANY);
    }

	@Override
	public void onDetach() {
		super.onDetach();
		AppInfo.subject.removeObserver(this, SubjectType.USER);
        AppInfo.subject.removeObserver(this, SubjectType.COMPANY);
	}
	
	
	
	@Override
	public void onStart() {
		super.onStart();
		// searchEditText is set in onCreateView, which runs before onStart.
		searchEditText.requestFocus();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.search, container, false);
		title = layout.findViewById(R.id.view_title).findViewWithTag("ViewTitle");
		TextView companyButton = (TextView) layout.findViewById(R.id.companyButton);
		companyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Paging state belongs to the old tab, so pull-load is turned off. Message 0, 500
				// ms later, redraws the emptied list with the new tab's list type. queryString and
				// page keep their values until the next successful search.
				listview.disablePullLoad();
				isCompanySearch = true;
				((TextView)layout.findViewById(R.id.companyButton)).setBackgroundColor(0xFF1E242D);
				((TextView)layout.findViewById(R.id.investorButton)).setBackgroundResource(R.drawable.tab_selected);
				((EditText)layout.findViewById(R.id.searchEditText)).setText("");
				dataSet.clear();
				handler.sendEmptyMessageDelayed(0, 500);
			}
		});
		
		TextView investorButton = (TextView) layout.findViewById(R.id.investorButton);
        investorButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listview.disablePullLoad();
				isCompanySearch = false;
				((TextView)layout.findViewById(R.id.investorButton)).setBackgroundColor(0xFF1E242D);
				((TextView)layout.findViewById(R.id.companyButton)).setBackgroundResource(R.drawable.tab_selected);
				((EditText)layout.findViewById(R.id.searchEditText)).setText("");
				dataSet.clear();
				handler.sendEmptyMessageDelayed(0, 500);
			}
		});
        
        // isCompanySearch is a field, so a rebuilt view highlights the tab last chosen.
        if(isCompanySearch){
        	companyButton.setBackgroundColor(0xFF1E242D);
        	investorButton.setBackgroundResource(R.drawable.tab_selected);
        }else{
        	companyButton.setBackgroundResource(R.drawable.tab_selected);
        	investorButton.setBackgroundColor(0xFF1E242D);
        }
        
        // 清除文字
        ImageView clearButton = (ImageView) layout.findViewById(R.id.clearSearchEditText);
        clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((EditText)layout.findViewById(R.id.searchEditText)).setText("");
			}
		});
        
        
        searchEditText = (EditText) layout.findViewById(R.id.searchEditText);
        // Tapping the edit box clears any earlier text.
        searchEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEditText.setText("");
			}
		});
        searchEditText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action starts a search; returning false for other
				// actions leaves them to the default handling.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					isQuery = true;
					searchData(isCompanySearch, v.getText().toString());
					return true;
				}
				return false;
			}
		});
        
        
        // The send icon is found by tag and starts the same search as the keyboard key.
        ImageView sendBtn = (ImageView) layout.findViewWithTag("ImageMeg");
		sendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isQuery = true;
				searchData(isCompanySearch, searchEditText.getText().toString());
			}
		});
        
        
        searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        
        // Pull-refresh and pull-load start off. Pull-load is turned on only by message 6 after a
        // full page.
        adapterList.setItem(dataSet);
		listview =  (XListView) layout.findViewWithTag("ListView");
		listview.disablePullRefreash();
		listview.disablePullLoad();
		listview.setAdapter(adapterList);
		return  layout;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only the image cache is cleared; the adapter was built in onAttach and is kept for the
		// next view.
		adapterList.clearImageCache();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Asks for the keyboard at once, since onStart already gave the edit box focus.
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
		((TextView)title.findViewById(R.id.text_title)).setText(activity.getResources().getString(R.string.search));
		((Button)title.findViewWithTag("btnTitleLeft")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
        		// The keyboard is hidden before the back event so it does not stay open over the
        		// previous screen.
        		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);    
        		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				EventCenter.doEvent((FragmentActivity)activity, ((FragmentActivity)activity).getSupportFragmentManager(), 0, "backFragment", null, null);
			}
		});
		EventCenter.setButtonStyle(activity, (LinearLayout)title.findViewById(R.id.view_title_left), (Button)title.findViewWithTag("btnTitleLeft"), "backFragment");
		((Button)title.findViewWithTag("btnTitleRight")).setVisibility(View.GONE);
		// Theme 1 gives a blue bar and theme 2 an orange bar, both with white title text; any
		// other value gives a gray bar with dark text.
		if(AppInfo.themeStyle == 1){
			title.setBackgroundResource(R.drawable.top_bg_blue);
			((TextView)title.findViewById(R.id.text_title)).setTextColor(Color.WHITE);
		}else if(AppInfo.themeStyle == 2){
			title.setBackgroundResource(R.drawable.top_bg_orange);
			((TextView)title.findViewById(R.id.text_title)).setTextColor(Color.WHITE);
		}else{
			title.setBackgroundResource(R.drawable.top_bg_gray);
			((TextView)title.findViewById(R.id.text_title)).setTextColor(0xFF3D3D3D);
		}
		
		// onCreateView turns pull-load off, so on later resumes the state saved in canLoadMore is
		// put back after 1 s; the first resume has nothing to restore.
		if(init){
			init = false;
		}else{
			if(canLoadMore){
				handler.sendEmptyMessageDelayed(6, 1000);
			}else{
				handler.sendEmptyMessageDelayed(5, 1000);
			}
		}
		
	}
	
	/** Handler 处理数据接受事件回调等 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Every message first hides the progress bar, so a redraw, a toast or any other update
			// also ends the loading display.
			layout.findViewById(R.id.my_progress_bar).setVisibility(View.GONE);
			if(msg.what == 0){				
				// The list type is set again on each redraw, so after a tab switch the rows are
				// drawn as the tab now shown.
				adapterList.setListType(isCompanySearch?ListType.COMPANY_SEARCH:ListType.INVESTOR_SEARCH);
				adapterList.setItem(dataSet);
				adapterList.notifyDataSetChanged();
			}else if(3 == msg.what){
				if(isRefresh){
					listview.stopRefresh("");
					isRefresh = false;
				}
			}else if(4 == msg.what){
				listview.stopLoadMore();
			}else if(5 == msg.what){
				listview.disablePullLoad();
			}else if(6 == msg.what){
				listview.setPullLoadEnable(listenerLoadMore);
			}else if(7 == msg.what){
				listview.setSelection(0);
			}else {
				// Reached by message 1, which the reply callbacks use to toast the server's
				// message.
				Toast.makeText(activity, (String)msg.obj, Toast.LENGTH_SHORT).show();
			}
			return true;
		}
	});
	
	/**
	 * A query that is empty or only spaces shows a toast and sends nothing. Otherwise it shows the
	 * progress bar unless a refresh is running, hides the keyboard and sends page 1. The parameter
	 * hides the field of the same name, hence Search.this.queryString.
	 */
	private void searchData(boolean isCompany,String queryString){
		if(queryString.trim().equals("")){
			Toast.makeText(activity, "尚未输入值", Toast.LENGTH_SHORT).show();
		}else{
			if(!isRefresh){
				layout.findViewById(R.id.my_progress_bar).setVisibility(View.VISIBLE);
			}
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			if(isCompany){								
				Hashtable<String, String> kv = new Hashtable<String,String>();
				kv.put("QueryString", queryString);
				// A new search always starts from page 1.
				kv.put("Page", "1");
				kv.put("Count", String.valueOf(count));
				R1704 r1704 = new R1704();
				r1704.sendTelegram("1704",kv, new IResponse() {					
					@Override
					public void callback(MyData data) {	
						ResponseData responseData = (ResponseData)data;
						// A reply that arrives after a switch to the investor tab is dropped;
						// message 0 still hides the progress bar.
						if(!isCompanySearch){
							handler.sendEmptyMessage(0);
							return;
						}
						if(data.status.equalsIgnoreCase("OK")){
							// The saved query is the one this search sent, whatever the edit box
							// holds when the reply arrives. It changes only for searches the user
							// started, and load-more keeps sending it.
							if(isQuery){
								Search.this.queryString = queryString;
							}
							page = 1;
							dataSet.clear();
							for(int i = 0 ; i < responseData.dataSet.size() ; i++){
								dataSet.addElement(responseData.dataSet.get(i));
							}
							
							// Rows were replaced, so the list scrolls back to the top.
							handler.sendEmptyMessage(7);
							
							// With count 10, a reply of 10 rows sets canLoadMore and message 6
							// turns pull-load on; a reply of 7 rows clears it and message 5 turns
							// it off. A last page of exactly 10 rows leaves paging on, and the
							// next load-more, getting 0 rows, turns it off.
							if(responseData.dataSet.size() < count){
								canLoadMore = false;
								handler.sendEmptyMessageDelayed(5, 1000);
							}else{
								canLoadMore = true;
								handler.sendEmptyMessageDelayed(6, 1000);
							}
	        				// The list is already emptied above; the server's message is shown as
	        				// a toast 100 ms later.
	        				if(responseData.dataSet.size() == 0){//如果沒有查到資料時
	        					Message msg = Message.obtain();	    				
	        		      		msg.what = 1;
	        		      		msg.obj = responseData.message;
	        					handler.sendMessageDelayed(msg, 100);
	        				}	        				
	        			}else{
			        	   // When the reply carries AppInfo.josnError, the raw reply text goes to
			        	   // Utility.setExcptionMessage before the toast.
			        	   if(AppInfo.josnError.equals(responseData.message)){
		            		  Utility.setExcptionMessage(activity, responseData.josnSource);
		               	   }	 
		               	   
		               	    Message msg = Message.obtain();		    				
		          		     msg.what = 1;
		          		     msg.obj = responseData.message;
		    				handler.sendMessageDelayed(msg, 100);
		    				
		               }
						// Cleared whatever the outcome. Message 0 after 500 ms redraws the list
						// and hides the progress bar.
						isQuery = false;
						handler.sendEmptyMessageDelayed(0, 500);
					}
				});
				
			}else{
				Hashtable<String, String> kv = new Hashtable<String,String>();
				kv.put("Nick", queryString);
				kv.put("Page", "1");
				kv.put("Count", String.valueOf(count));
				R1701 r1701 = new R1701();
				r1701.sendTelegram("1701",kv, new IResponse() {					
					@Override
					public void callback(MyData data) {
						ResponseData responseData = (ResponseData)data;
						// Unlike the company branch, this reply first posts message 3, which stops
						// a running pull-refresh.
						handler.sendEmptyMessage(3);
						// Same tab check as the company branch, reversed.
						if(isCompanySearch){
							handler.sendEmptyMessage(0);
							return;
						}
						if(data.status.equalsIgnoreCase("OK")){
							if(isQuery){
								Search.this.queryString = queryString;
							}
							page = 1;
							dataSet.clear();
							for(int i = 0 ; i < responseData.dataSet.size() ; i++){
								dataSet.addElement(responseData.dataSet.get(i));
							}
							
							handler.sendEmptyMessage(7);
							
							if(responseData.dataSet.size() < count){
								canLoadMore = false;
								handler.sendEmptyMessageDelayed(5, 1000);
							}else{
								canLoadMore = true;
								handler.sendEmptyMessageDelayed(6, 1000);
							}
							
	    				if(responseData.dataSet.size() == 0){//如果沒有查到資料時
	    					Message msg = Message.obtain();	    				
	    		      		 msg.what = 1;
	    		      		 msg.obj = responseData.message;
	    					handler.sendMessageDelayed(msg, 100);
	    				}	        				
	    			}else{
		        	   if(AppInfo.josnError.equals(responseData.message)){
	            		  Utility.setExcptionMessage(activity, responseData.josnSource);
	               	   }	 
	               	   
	               	    Message msg = Message.obtain();		    				
	          		     msg.what = 1;
	          		     msg.obj = responseData.message;
	    				handler.sendMessageDelayed(msg, 100);
	               }
						isQuery = false;
						handler.sendEmptyMessageDelayed(0, 500);
					}
				});
			}
		}
	}
	
	/**
	 * Installed on the list by message 6. It sends the saved queryString, not the edit box text,
	 * for the page after the last one loaded.
	 */
	private IXListViewLoadMore listenerLoadMore = new IXListViewLoadMore() {
		@Override
		public void onLoadMore() {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			if(isCompanySearch){								
				Hashtable<String, String> kv = new Hashtable<String,String>();
				kv.put("QueryString", queryString);
				// page + 1 is sent, but page itself moves only on success, so a failed load-more
				// asks for the same page next time.
				kv.put("Page", String.valueOf(page + 1));
				kv.put("Count", String.valueOf(count));
				R1704 r1704 = new R1704();
				r1704.sendTelegram("1704",kv, new IResponse() {					
					@Override
					public void callback(MyData data) {	
						ResponseData responseData = (ResponseData) data;
						// Rows of a tab left before the reply came are not added to the other's.
						if(!isCompanySearch){
							// Posts no message here, so neither the list nor the load-more
							// indicator is touched.
							return;
						}
						if(data.status.equalsIgnoreCase("OK")){
							page++;
							
							for (int i = 0; i < responseData.dataSet.size(); i++) {								
								dataSet.addElement(responseData.dataSet.get(i));
							}
							
							// The load-more footer stops 3 s after success; on failure it stops at
							// once.
							handler.sendEmptyMessageDelayed(4, 3000);
							
							if(responseData.dataSet.size() < count){
								canLoadMore = false;
								handler.sendEmptyMessageDelayed(5, 1000);
							}else{
								canLoadMore = true;
								handler.sendEmptyMessageDelayed(6, 1000);
							}                         	                            
							
						}else{
							handler.sendEmptyMessage(4);
							Message msg=Message.obtain();
							msg.what=1;
							msg.obj=responseData.message;
		  					handler.sendMessageDelayed(msg, 100);
						}
						// Redraws the list with the appended rows, or unchanged after a failure.
						handler.sendEmptyMessageDelayed(0, 500);
					}
				});
				
			}else{
				Hashtable<String, String> kv = new Hashtable<String,String>();
				kv.put("Nick", queryString);
				kv.put("Page", String.valueOf(page + 1));
				kv.put("Count", String.valueOf(count));
				R1701 r1701 = new R1701();
				r1701.sendTelegram("1701",kv, new IResponse() {					
					@Override
					public void callback(MyData data) {
						ResponseData responseData = (ResponseData) data;
						// Same tab check as the company branch, reversed; nothing is posted.
						if(isCompanySearch){
							return;
						}
						if(data.status.equalsIgnoreCase("OK")){
							// As in the company branch, page advances only when the server answers
							// OK.
							page++;
							
							for (int i = 0; i < responseData.dataSet.size(); i++) {								
								dataSet.addElement(responseData.dataSet.get(i));
							}
							
							handler.sendEmptyMessageDelayed(4, 3000);
							
							if(responseData.dataSet.size() < count){
								canLoadMore = false;
								handler.sendEmptyMessageDelayed(5, 1000);
							}else{
								canLoadMore = true;
								handler.sendEmptyMessageDelayed(6, 1000);
							}                         	                            
							
						}else{
							handler.sendEmptyMessage(4);
							Message msg=Message.obtain();
							msg.what=1;
							msg.obj=responseData.message;
		  					handler.sendMessageDelayed(msg, 100);
						}
						// Redraws the list after the reply, whatever its status.
						handler.sendEmptyMessageDelayed(0, 500);
					}
				});
			}
		}
	};
    
}
