package com.zenbetra.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbetra.R;

/**
 * The title bar of SingleFunctionActivity and PushActivity; the activity sets its text, colour
 * and buttons through the fragment's view.
 */
public class TitleBar extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_titlebar, container, false);
	}
}
