/*
 * Lets the user pick an avatar and edit a nickname, then sends both as request "1203" through the
 * IRequest given at construction. onCreateView builds the avatar grid from a typed array and
 * restores the stored choice and nickname, and onActivityCreated marks the chosen avatar. onStart
 * puts cancel and confirm buttons in the host's title bar through ISetTitleEvent, which the
 * activity must implement. The field selectImage is shared by the avatar click listeners,
 * setSelectImage and the confirm button, and a server reply passes through a Handler that shows
 * its message and, on success, closes the activity.
 */
package com.zenbetra.fragment.function;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.parse.MyData;
import com.drateto.request.R1203;
import com.drateto.util.AppInfo;
import com.drateto.util.Utility;
import com.zenbetra.R;
import com.zenbetra.fragment.IRequest;
import com.zenbetra.fragment.IResponse;
import com.zenbetra.fragment.ISetTitleEvent;
import com.zenbetra.fragment.UserData;

import java.util.Hashtable;

public class ChangeUserData extends Fragment {
  
  private Activity activity;
  private View layout;
  private int[] imgArray;
  private int selectImage;
  private View[] imgSelect;
  private View[] imgSelectBackground;
  private EditText inputNickName;
  private String nickname = "";
  private IRequest request;
  
  private ProgressDialog pd;
  
  /**
   * Messages with what 0 carry a server reply: its text is shown in a long toast, and an arg1 of 0
   * marks success, which closes the host with RESULT_OK. Messages with what 1 only show a short
   * toast. A Handler built from a Callback uses the looper of the thread that creates the
   * fragment, so the toast and finish run on that thread.
   */
  Handler handler = new Handler(new Handler.Callback() {
  	@Override
  	public boolean handleMessage(Message msg) {
  		if (msg.what == 0) {
  			Toast.makeText(activity, (String)msg.obj, Toast.LENGTH_LONG).show();
  			if (msg.arg1 == 0) {
  				activity.setResult(Activity.RESULT_OK);
  				activity.finish();
  			}
  		} else if (msg.what == 1) {
  			Toast toast = Toast.makeText(activity, (String)msg.obj, Toast.LENGTH_SHORT);
  			toast.show();
  		}
  		return true;
  	}
  });
  
  public ChangeUserData(IRequest request) {
    this.request = request;
  }
  
  /** Used when the fragment manager restores the screen; it sends 1203 as SingleFunctionActivity does. */
  public ChangeUserData() {
    this(new R1203());
  }
  
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    
    this.activity = activity;
    
    try {
      // A host that does not implement ISetTitleEvent fails here, with a message naming the
      // activity, rather than later in onStart.
      callback = (ISetTitleEvent)activity;
    } catch(ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement ISetTitleEvent");
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    pd  = new ProgressDialog(activity);
    View v = inflater.inflate(R.layout.fragment_change_user_data, container, false);
    
    layout = v;
    
    // Swallow touches so they don't reach views underneath
    v.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });
    
    // The first entry of the array is skipped
    TypedArray img = activity.getResources().obtainTypedArray(R.array.tutorial_img); 
    // Example: a typed array of 7 entries yields an imgArray of 6 ids, taken from entries 1 to 6.
    // getResourceId returns -1 for an entry that is not a resource.
    imgArray = new int[img.length() - 1];
    
    for(int i = 0; i < img.length() - 1; i++){
      imgArray[i] = img.getResourceId(i + 1, -1);
    }
    
    img.recycle();
    
    // The stored index is 1-based, between 1 and imgArray.length; before the first change none is
    // stored and the first avatar is taken.
    String storedIndex = Utility.getKVMapData(activity, "AvatorImageIndex");
    selectImage = storedIndex == null ? 1 : Integer.parseInt(storedIndex);
    
    // selectImage is 1-based, so a stored index of 3 shows the drawable at imgArray[2].
    Drawable drawable = activity.getResources().getDrawable(imgArray[selectImage - 1]);
    
    ((ImageView)v.findViewWithTag("ImageUser")).setImageDrawable(drawable);
    ((TextView)v.findViewWithTag("TextNickName")).setText(AppInfo.getInstance().userID);
    inputNickName = ((EditText)v.findViewWithTag("InputNickName"));
    inputNickName.setText(Utility.getKVMapData(activity, "NickName"));
    
    // Each avatar gets one selection marker and one tappable background, indexed from 0 in the
    // same order as imgArray.
    imgSelect = new ImageView[imgArray.length];
    imgSelectBackground = new ImageView[imgArray.length];
    
    // Each included row holds two avatars
    for (int i = 0; i < imgArray.length / 2; i++) {
      final int index = i;
      
      View includeView = null;
      
      // Only row indexes 0, 1 and 2 map to an include view. Any other index finds none and is
      // skipped, leaving its array slots unset.
      if (index == 0) {
        includeView = v.findViewById(R.id.change_user_data_include1);
      }
      
      if (index == 1) {
        includeView = v.findViewById(R.id.change_user_data_include2);
      }
        
      if (index == 2) {
        includeView = v.findViewById(R.id.change_user_data_include3);
      }
      
      if (includeView == null) {
        continue;
      }
      
      ((ImageView)includeView.findViewWithTag("ImageAvatar1")).setImageResource(imgArray[index * 2]);
      ((ImageView)includeView.findViewWithTag("ImageAvatar1")).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // For row index 1, the first avatar sets 3 and the second sets 4, the 1-based numbers of
          // imgArray[2] and imgArray[3]. Tapping either the image or its background sets the same
          // number.
          selectImage = (index + 1) * 2 - 1;
          setSelectImage();
        }
      });
      imgSelect[index * 2] = includeView.findViewWithTag("ImageSelect1");
      imgSelectBackground[index * 2] = includeView.findViewWithTag("ImageSelectBackground1");
      imgSelectBackground[index * 2].setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          selectImage = (index + 1) * 2 - 1;
          setSelectImage();
        }
      });
      
      ((ImageView)includeView.findViewWithTag("ImageAvatar2")).setImageResource(imgArray[index * 2 + 1]);
      ((ImageView)includeView.findViewWithTag("ImageAvatar2")).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          selectImage = (index + 1) * 2;
          setSelectImage();
        }
      });
      imgSelect[index * 2 + 1] = includeView.findViewWithTag("ImageSelect2");
      imgSelectBackground[index * 2 + 1] = includeView.findViewWithTag("ImageSelectBackground2");
      imgSelectBackground[index * 2 + 1].setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          selectImage = (index + 1) * 2;
          setSelectImage();
        }
      });
    }
    
    return v;
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    
    // This runs after onCreateView has filled imgSelect, so the marker for the stored avatar, or
    // the default first one, is visible when the screen first appears.
    setSelectImage();
  }
  
  ISetTitleEvent callback;
  
  @Override
  public void onStart() {
    super.onStart();
    
    // The buttons are created again on every onStart and handed to the title bar under the key
    // "TitleChangeUserData".
    Button btnLeft = new Button(activity);
    btnLeft.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Cancel ends the activity with RESULT_CANCELED and saves nothing.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
      }
    });
    btnLeft.setText(activity.getResources().getString(R.string.cancel));
    btnLeft.setTextColor(0xFFFFFFFF);
    
    Button btnRight = new Button(activity);
    btnRight.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        
        pd.setMessage("\u4fee\u6539\u4e2d");
      	pd.show();
      	
        nickname = inputNickName.getText().toString();
        // This copies the index at the moment of the tap, so the index saved on success is the one
        // that was sent, even if another avatar is tapped while the request is pending.
        final int tempIndex = selectImage;
        
        Hashtable<String, String> kv = new Hashtable<String, String>();
        // Hashtable throws NullPointerException on a null value, so sessionID must be set before
        // confirm is pressed.
        kv.put("SessionId", AppInfo.getInstance().sessionID);
        kv.put("AvatorImageId", String.valueOf(selectImage));
        kv.put("NickName", nickname);
        
        request.sendTelegram("1203", kv, new IResponse() {
        	@Override
        	public void callback(MyData data) {
        		// The dialog closes on every reply, before the status is checked.
        		if (pd.isShowing())
		            pd.dismiss();
        		
      			Message msg = new Message();
        		// Only an "OK" status, in any letter case, saves the nickname and avatar index
        		// locally, so the next onCreateView restores them. The reply message is shown in
        		// both cases.
        		if (data.status.equalsIgnoreCase("OK")) {
        			Utility.saveKVMapData(activity, "NickName", nickname);
        			Utility.saveKVMapData(activity, "AvatorImageIndex", String.valueOf(tempIndex));
        			
        			msg.arg1 = 0;
        		} else {
        			msg.arg1 = -1;
        		}
        		msg.what = 0;
        		msg.obj = data.message;
      			handler.sendMessage(msg);
        	}
        });
      }
    });
    btnRight.setTextColor(0xFFFFFFFF);
    btnRight.setText(activity.getResources().getString(R.string.ok));
    
    // The theme number picks the button and page backgrounds. Every value other than 1 or 2 gets
    // the blue style.
    if (AppInfo.themeStyle == 1) {
      btnLeft.setBackgroundResource(R.drawable.bk_btn);
      btnRight.setBackgroundResource(R.drawable.bk_btn);
      layout.setBackgroundResource(R.drawable.black_bg);
    } else if(AppInfo.themeStyle == 2){
      btnLeft.setBackgroundResource(R.drawable.or_btn);
      btnRight.setBackgroundResource(R.drawable.or_btn);
      layout.setBackgroundResource(R.drawable.orange_bg);
    } else {
      btnLeft.setBackgroundResource(R.drawable.blue_button);
      btnRight.setBackgroundResource(R.drawable.blue_button);
      layout.setBackgroundResource(R.drawable.blue_bg);
    }
    
    // All three calls use the same key, so the host can match the buttons and the title name to
    // this screen.
    callback.setTitleLeftButon("TitleChangeUserData", btnLeft, null);
    callback.setTitleRightButon("TitleChangeUserData", btnRight, null);
    callback.setTitleName("TitleChangeUserData", activity.getResources().getString(R.string.change_user_data));
  }
  
  private void setSelectImage() {
    // The marker at selectImage - 1 is shown and every other marker is hidden with INVISIBLE,
    // which keeps its space in the row.
    for (int i = 0; i < imgSelect.length; i++) {
      if (i == selectImage - 1) {
        imgSelect[i].setVisibility(View.VISIBLE);
      } else {
        imgSelect[i].setVisibility(View.INVISIBLE);
      }
    }
  }
}
