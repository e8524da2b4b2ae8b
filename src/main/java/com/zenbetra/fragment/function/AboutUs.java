/*
 * Shows an about screen: onCreateView inflates the layout, finds the shared title bar and fills in
 * the version label, and onResume sets up that title bar each time the fragment comes back to the
 * front. The title text, the left button that sends a "backFragment" event through EventCenter,
 * and the colors all use the activity kept from onAttach, which the fragment lifecycle runs before
 * onResume.
 */
package com.zenbetra.fragment.function;

import android.app.Activity;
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

public class AboutUs extends Fragment {
  
  private View title;
  private Activity activity;
  
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    
    this.activity = activity;
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_about_us, container, false);
    
    // The title bar is found by tag inside the included view_title and kept in a field, because
    // onResume sets it up rather than this method.
    title = v.findViewById(R.id.view_title).findViewWithTag("ViewTitle");
    // Swallow touches so they don't reach views underneath
    v.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });
    
    TextView tv = (TextView)v.findViewById(R.id.app_version);
    // The version string resource is a format pattern, and the app's version name fills its
    // placeholder.
    tv.setText(String.format(getString(R.string.version), AppInfo.getInstance().versionName));
    return v;
  }
  
  @Override
  public void onResume() {
    super.onResume();
    
  	((TextView)title.findViewById(R.id.text_title)).setText(activity.getResources().getString(R.string.about_us));
  	
    Button btnLeft = (Button) title.findViewWithTag("btnTitleLeft");
    btnLeft.setOnClickListener(new View.OnClickListener() {
    	@Override
    	public void onClick(View v) {
    		EventCenter.doEvent((FragmentActivity)activity, ((FragmentActivity)activity).getSupportFragmentManager(), 0,
    				"backFragment", null, AboutUs.this);
    	}
    });

  	// setButtonStyle is given the same tagged left button, the container around it and the event
  	// name that its click sends.
  	EventCenter.setButtonStyle(activity, (LinearLayout)title.findViewById(R.id.view_title_left),
  			(Button)title.findViewWithTag("btnTitleLeft"), "backFragment");
  	
    Button btnRight = (Button) title.findViewWithTag("btnTitleRight");
    // This screen offers only a back action, so the right button is removed from the layout with
    // GONE rather than left as an empty space.
    btnRight.setVisibility(View.GONE);
    
    // The theme number picks the title background, and only themes 1 and 2 get white title text.
    // Every other value gets the gray bar with dark text.
    if (AppInfo.themeStyle == 1) {
        title.setBackgroundResource(R.drawable.top_bg_blue);
        ((TextView)title.findViewById(R.id.text_title)).setTextColor(0xffffffff);
      } else if (AppInfo.themeStyle == 2) {
        title.setBackgroundResource(R.drawable.top_bg_orange);
        ((TextView)title.findViewById(R.id.text_title)).setTextColor(0xFFFFFFFF);
      } else {
        title.setBackgroundResource(R.drawable.top_bg_gray);
        ((TextView)title.findViewById(R.id.text_title)).setTextColor(0xFF3D3D3D);
      }
  }
}
