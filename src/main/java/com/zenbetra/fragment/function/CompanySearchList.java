/*
 * Searches local company data as the user types and opens a company's menu when a result is
 * tapped. onStart switches the shared title bar to its search mode and attaches a text watcher
 * that turns each edit into a query through Utility.searchCompanyData, storing the rows in
 * resultList. The inner adapter reads resultList directly, so each edit replaces the list and then
 * calls notifyDataSetChanged. searchString keeps the last text so the field is refilled when the
 * fragment starts again, and a tap copies the chosen row into a Bundle sent with the
 * "changeCompanyMenu" event.
 */
package com.zenbetra.fragment.function;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.util.AppInfo;
import com.drateto.util.Utility;
import com.zenbetra.R;
import com.zenbetra.fragment.EventCenter;
import com.zenbetra.fragment.ViewHolderCompanyList;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CompanySearchList extends Fragment {

	// Escape character used to quote LIKE wildcards in the search text
	private String escape = String.valueOf((char)3);	
	
	private EditText searchEditText;
	private View layout;
	private View title;
	private Activity activity;
	private CustomAdapter adapter = new CustomAdapter();
	private ArrayList<Hashtable<String, String>> resultList;
	private String searchString = "";
	
	@Override
    public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.company_list, container, false);
		
		layout = v;
		
	    title = layout.findViewById(R.id.view_title).findViewWithTag("ViewTitle");
        // Swallow touches so they don't reach views underneath
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
		
        ListView listview = (ListView)v.findViewWithTag("ListView");
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long index) {
				// getItemId returns the position, so the id passed here is the row's index in
				// resultList.
				Hashtable<String, String> result = resultList.get((int)index);
				Bundle bundle = new Bundle();
				Enumeration<String> e = result.keys();
				while (e.hasMoreElements()) {
					String key = e.nextElement();
					bundle.putString(key, result.get(key));
				}
				// Every column of the row becomes a string extra keyed by its column name, and
				// "First" is added as true.
				bundle.putBoolean("First", true);
				EventCenter.doEvent((FragmentActivity)activity, ((FragmentActivity)activity).getSupportFragmentManager(),
						R.id.realtabcontent, "changeCompanyMenu", bundle, CompanySearchList.this);
			}
		});
		return v;
	}
	
	@Override
	public void onStart() {
        super.onStart();
        
        // The title bar holds two modes, and this screen shows the search bar with the field and
        // cancel button in place of the main bar.
        title.findViewById(R.id.mainTitleBar).setVisibility(View.GONE);
        title.findViewById(R.id.searchTitleBar).setVisibility(View.VISIBLE);
        
        Button button = (Button) title.findViewWithTag("btnTitleCancel");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden through the search field's window token before the back
                // event is sent.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                EventCenter.doEvent((FragmentActivity)activity, ((FragmentActivity)activity).getSupportFragmentManager(), 0,
                        "backFragment", null, CompanySearchList.this);
            }
        });
        
        // The theme number styles the cancel button and the title background. Every value other
        // than 1 or 2 gets gray with dark text.
        if (AppInfo.themeStyle == 1) {
            button.setBackgroundResource(R.drawable.blue_button);
            button.setTextColor(0xFFFFFFFF);
            title.setBackgroundResource(R.drawable.top_bg_blue);
          } else if (AppInfo.themeStyle == 2) {
            button.setBackgroundResource(R.drawable.or_btn);
            button.setTextColor(0xFFFFFFFF);
            title.setBackgroundResource(R.drawable.top_bg_orange);
          } else {
        	button.setBackgroundResource(R.drawable.gray_button);
        	button.setTextColor(0xFF3D3D3D);
            title.setBackgroundResource(R.drawable.top_bg_gray);
          }
        
        searchEditText = (EditText) title.findViewWithTag("searchEditText");
        searchEditText.requestFocus();
		// The last text is restored with the cursor at its end, and an empty searchString leaves
		// the cursor at 0.
		searchEditText.setText(searchString);
		searchEditText.setSelection(searchString.length());
        
        // Returning true consumes every editor action, so the keyboard's action key gets no
        // default handling and results come only from text changes.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return true;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence input, int start, int before, int count) {
            	// Results are cleared on every change, so emptying the field leaves resultList
            	// null and the list shows no rows.
            	resultList = null;
          		searchString = input.toString();
                if (input.length() > 0) {
                	// Each % and _ gets the escape character in front of it before the query; for
                	// example, "a_b" becomes "a", escape, "_b".
                	resultList = Utility.searchCompanyData(activity, input.toString().replaceAll("%", escape + "%").replaceAll("_", escape + "_"));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence input, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // searchEditText is assigned in onStart, which runs before onResume. SHOW_IMPLICIT asks
        // for the keyboard as an implicit request rather than a forced one.
        imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
	}
	
    private class CustomAdapter extends BaseAdapter {
    	
    	@Override
        public int getCount() {
    		// A null resultList counts as empty, which covers the time before any search and the
    		// time after the field is cleared.
    		return (resultList == null) ? 0 : resultList.size();
        }

    	@Override
        public Object getItem(int position) {
    		return resultList.get(position);
        }

    	@Override
        public long getItemId(int position) {
            return position;
        }

    	@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderCompanyList holder;
            Hashtable<String, String> row = resultList.get(position);

            if (convertView == null) {
            	holder = new ViewHolderCompanyList();
                convertView = activity.getLayoutInflater().inflate(R.layout.company_listview_item, parent, false);
                holder.imageLogo = (ImageView)convertView.findViewWithTag("ImageLogo");
                holder.textCompanyIDAndName = (TextView) convertView.findViewWithTag("CompanyIDAndName");
                holder.textCompanyLookup = (TextView) convertView.findViewWithTag("CompanyLookup");
                // The logo view's tag is reset to the current position on both new and reused
                // rows, so a tag lookup finds the view of the row now shown.
                holder.imageLogo.setTag("ImageLogo" + String.valueOf(position));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderCompanyList)convertView.getTag();
                holder.imageLogo.setTag("ImageLogo" + String.valueOf(position));
            }
            
            // The logo area is hidden on every row, so a row shows only the short name and the
            // stock ID.
            convertView.findViewWithTag("ViewLogo").setVisibility(View.GONE);
            
            holder.textCompanyIDAndName.setText(row.get("CompanyShortName"));
            holder.textCompanyLookup.setText(row.get("StockID"));

            return convertView;
        }
    }
}
