/*
 * Shows the risk disclaimer text from the app's assets and sets up the host activity's title bar
 * for it through the ISetTitleEvent callback. onAttach checks that the activity implements that
 * interface. onCreateView then uses it to set the title, an OK right button and no left button
 * before inflating the view.
 */
package com.zenbetra.fragment.function;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.util.Utility;
import com.zenbetra.R;
import com.zenbetra.fragment.ISetTitleEvent;

public class Disclaimer extends Fragment {
    private Activity              activity;
    /**
     * The same object as activity, seen through the title interface; set in onAttach.
     */
    ISetTitleEvent                callback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;

        try {
            callback = (ISetTitleEvent) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the activity, so the cause is plain when a host does
            // not implement ISetTitleEvent.
            throw new ClassCastException(activity.toString() + " must implement ISetTitleEvent");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        callback.setTitleName("TitleDisclaimer", activity.getResources().getString(R.string.disclaimer));

        Button btn = new Button(activity);
        btn.setText(activity.getResources().getString(R.string.ok));
        // The third argument lists three event names separated by commas for the OK button; every
        // callback here uses the key TitleDisclaimer.
        callback.setTitleRightButon("TitleDisclaimer", btn, "removeDisclaimer,addMostNewQuestion,initMenuSubMenu");
        callback.setTitleLeftButon("TitleDisclaimer", null, null);

        View v = inflater.inflate(R.layout.fragment_disclaimer, container, false);
        // Consumes all touches on the root so they don't reach views underneath.
        v.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        TextView tv = (TextView) v.findViewById(R.id.text_disclaimer_detail);
        // The text comes from Utility.getFromAssets reading the asset risk.txt.
        tv.setText(Utility.getFromAssets(activity, "risk.txt"));

        return v;
    }

}
