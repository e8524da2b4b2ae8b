/*
 * Shows a contact screen with a title bar and a two-row list: one row for a phone line and one for
 * an email address. Each row has an icon button that hands the action off to another app. onAttach
 * stores the host activity, onCreateView inflates the layout and binds the adapter, and onResume
 * sets up the title bar each time the fragment becomes visible. The adapter reads strings and the
 * inflater through the stored activity, so it relies on onAttach having run first.
 */
package com.zenbetra.fragment.function;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.util.AppInfo;
import com.zenbetra.R;
import com.zenbetra.fragment.EventCenter;

public class Contact extends Fragment {
	
	/**
	 * Set in onAttach; both the title setup and the adapter read resources through it.
	 */
	private Activity activity;
	private View layout;
	private View title;
	/**
	 * Created with the fragment, before any activity is attached; it only touches activity once
	 * the list asks it for rows.
	 */
	private CustomAdapter adapter = new CustomAdapter();
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
        this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_contact, container, false);
		layout = v;
		// Kept so onResume can restyle the bar; the header is found first by id, then inside it by
		// the tag ViewTitle.
		title = layout.findViewById(R.id.view_title).findViewWithTag("ViewTitle");
		
		// Returning true consumes every touch on the root, so taps on empty space don't reach
		// views lying under this fragment in the container.
		v.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
		
		ListView listview = (ListView) v.findViewWithTag("ListView");
		listview.setAdapter(adapter);
		
		return v;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		((TextView) title.findViewById(R.id.text_title)).setText(activity.getResources().getString(R.string.contact));
		
		((Button) title.findViewWithTag("btnTitleLeft")).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Container id 0 is passed because going back needs no target container.
				EventCenter.doEvent((FragmentActivity) activity, ((FragmentActivity) activity).getSupportFragmentManager(), 0, "backFragment", null, Contact.this);
			}
		});
		EventCenter.setButtonStyle(activity, (LinearLayout) title.findViewById(R.id.view_title_left), (Button) title.findViewWithTag("btnTitleLeft"), "backFragment");
		((Button) title.findViewWithTag("btnTitleRight")).setVisibility(View.GONE);
		
		// Theme 1 gives a blue bar and theme 2 an orange one, both with white text; any other
		// value gives a gray bar with a fixed dark text color. The check runs on every resume, so
		// a changed theme shows when the user returns.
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
	}
	
	private class CustomAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// The list has exactly two rows, matching the two cases in getView; a higher count
			// without a new case would give rows with empty text and no icon or click action set.
			return 2;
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
			View view = activity.getLayoutInflater().inflate(R.layout.contact_listview_item, parent, false);
			TextView text = (TextView) view.findViewWithTag("TextDetail");
			Button icon = (Button) view.findViewWithTag("Icon");
			
			// Each row's text is a label line, a newline, then a detail line.
			StringBuffer sb = new StringBuffer();
			switch (position)
			{
				case 0:
				{
					// Row 0: the phone label, then the contact-time string on the second line.
					sb.append(activity.getResources().getString(R.string.contact_phone)).append("\n");
					sb.append(activity.getResources().getString(R.string.contact_time));
					
					icon.setBackgroundResource(R.drawable.call_phone_number);
					icon.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// ACTION_VIEW with a tel: URI opens the dialer with the number filled
							// in rather than placing the call.
							Intent intent = new Intent("android.intent.action.VIEW");
							intent.setData(Uri.parse("tel:4000000000")); // number 為要撥出的電話號碼
							startActivity(intent);
						}
					});
					break;
				}
				case 1:
				{
					// Final so the click listener below can capture it; the same string is shown
					// in the row and used as the recipient.
					final String address = activity.getResources().getString(R.string.contact_email_address);
					
					sb.append(activity.getResources().getString(R.string.contact_email_title)).append("\n");
					sb.append(address);
					
					icon.setBackgroundResource(R.drawable.email);
					icon.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent email = new Intent(android.content.Intent.ACTION_SEND);
							// EXTRA_EMAIL takes an array of recipients, here just the one address;
							// subject and body start empty.
							email.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
							email.putExtra(Intent.EXTRA_SUBJECT, "");
							email.putExtra(Intent.EXTRA_TEXT, "");
							// The message/rfc822 type steers the chooser toward mail apps rather
							// than every app that accepts text.
							email.setType("message/rfc822");
							startActivity(Intent.createChooser(email, "Choose an Email client :"));
						}
					});
					break;
				}
			}
			
			text.setText(sb.toString());
			return view;
		}
	}
}
