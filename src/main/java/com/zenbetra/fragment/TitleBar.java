/*
 * A fragment that inflates the shared title bar layout and hides its left and right buttons before
 * the hosting activity sees them.
 */
package com.zenbetra.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbetra.R;

/**
 * The title bar of SingleFunctionActivity and PushActivity; the activity sets its text, colour
 * and buttons through the fragment's view. Both tagged buttons start hidden; the activity's
 * setTitleLeftButon / setTitleRightButon show the ones a screen gives an event.
 */
public class TitleBar extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_titlebar, container, false);
		// The buttons are found by tag, not by id, so the layout must keep these exact tags or
		// this line throws a NullPointerException.
		v.findViewWithTag("btnTitleLeft").setVisibility(View.INVISIBLE);
		v.findViewWithTag("btnTitleRight").setVisibility(View.INVISIBLE);
		return v;
	}
}
