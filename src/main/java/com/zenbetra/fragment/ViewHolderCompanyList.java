/*
 * Holds a company list row's logo image and two text views so they can be reused.
 */
package com.zenbetra.fragment;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolderCompanyList {

	public ImageView imageLogo;
	public TextView textCompanyIDAndName;
	public TextView textCompanyLookup;
	
}
