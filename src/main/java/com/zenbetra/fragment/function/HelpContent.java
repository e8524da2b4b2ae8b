/*
 * Shows one help page. The title and the asset file name come from the arguments TitleName and
 * FileName, and the file's text is read into the page when the view is built. onResume sets the
 * title text, wires the back button to the backFragment event and styles the bar by the current
 * theme. The fragment must be created with arguments carrying both keys.
 */
package com.zenbetra.fragment.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.util.AppInfo;
import com.zenbetra.R;
import com.zenbetra.fragment.EventCenter;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class HelpContent extends Fragment {
	
	/**
	 * Set in onAttach; used for asset access, the theme setup and the back event.
	 */
	private Activity activity;
	private View layout;
	private View title;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// getArguments() must be non-null here, so this fragment cannot be created without a
		// bundle.
		final String fileName = getArguments().getString("FileName");
		
		View v = inflater.inflate(R.layout.fragment_help_content, container, false);
		layout = v;
		title = layout.findViewById(R.id.view_title).findViewWithTag("ViewTitle");
		
		// Consumes all touches on the root so they don't fall through to views below.
		v.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return true;
			}
		});
		
		TextView text = (TextView) v.findViewWithTag("TextDetail");
		// A read failure leaves the page empty rather than raising an error.
		text.setText(getFromAssets(fileName));
		
		return v;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		((TextView) title.findViewById(R.id.text_title)).setText(getArguments().getString("TitleName"));
		
		((Button) title.findViewWithTag("btnTitleLeft")).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EventCenter.doEvent((FragmentActivity) activity, ((FragmentActivity) activity).getSupportFragmentManager(), 0, "backFragment", null, HelpContent.this);
			}
		});
		EventCenter.setButtonStyle(activity, (LinearLayout) title.findViewById(R.id.view_title_left), (Button) title.findViewWithTag("btnTitleLeft"), "backFragment");
		((Button) title.findViewWithTag("btnTitleRight")).setVisibility(View.GONE);
		
		// Theme 1 gives blue, 2 orange, anything else a gray bar with dark text.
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
	
	private String getFromAssets(String fileName)
	{
		// The reader, and with it the asset stream, is closed on every path.
		try (BufferedReader bufReader = new BufferedReader(new InputStreamReader(activity.getResources().getAssets().open(fileName))))
		{
			String line = "";
			String result = "";
			// readLine strips line endings and each line gets a newline back, so a file holding a,
			// CRLF, b becomes a, newline, b, newline; the result always ends in a newline unless
			// the file is empty.
			while((line = bufReader.readLine()) != null)
				result += (line + "\n");
			return result;
		}
		catch (Exception e)
		{
			// Any exception, including a missing asset, gives an empty string.
			return "";
		}
	}
}
