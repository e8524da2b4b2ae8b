/*
 * Shows the risk text from the risk.txt asset and, once the user accepts, records that choice and
 * forwards to the next screen. A push launch that carries a QID goes to PushActivity. Otherwise
 * the saved tutorial flag and the shared AppInfo user choose between the tutorial, login and tab
 * screens.
 */
package com.zenbetra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.util.AppInfo;
import com.drateto.util.Utility;

public class DisclaimerActivity extends Activity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.disclaimer);

		TextView title = (TextView) this.findViewById(R.id.titleName);
		title.setText(R.string.disclaimer);

		TextView content = (TextView) this.findViewById(R.id.content);
		String value = Utility.getFromAssets(this, "risk.txt");
		content.setText(value);
	}

	@Override
	protected void onStart() {
		super.onStart();

		Button regbuttonOK = (Button) this.findViewById(R.id.ok_button);
		regbuttonOK.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		regbuttonOK.setText(R.string.ok);
		regbuttonOK.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// LoadingActivity checks this key, so once it is saved, later launches skip this
				// screen.
				Utility.saveKVMapData(DisclaimerActivity.this, "DisclaimerIsOK", "Y");
				String qid = null;
				Intent intent = null;
				Intent launchIntent = DisclaimerActivity.this.getIntent();
				// QID is read only when PushNotify is present, so a push launch without a QID
				// falls through to the normal routing below.
				if (launchIntent != null && launchIntent.getStringExtra("PushNotify") != null) {
					qid = launchIntent.getStringExtra("QID");
				}
				if (qid != null) {
					intent = new Intent(DisclaimerActivity.this, PushActivity.class);
					intent.putExtra("QID", qid);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				} else {
					String isTutorialOK = Utility.getKVMapData(DisclaimerActivity.this, "TutorialOK");
					if (isTutorialOK != null) {
						if (AppInfo.getInstance().userID == null) {
							intent = new Intent(DisclaimerActivity.this, UserLoginActivity.class);
						} else {
							intent = new Intent(DisclaimerActivity.this, TestTabActivity.class);
						}
					} else {
						intent = new Intent(DisclaimerActivity.this, TutorialActivity.class);
					}
				}
				startActivity(intent);
				// Finished after starting the next screen, so Back does not return to the
				// disclaimer.
				DisclaimerActivity.this.finish();
			}
		});
	}
}
