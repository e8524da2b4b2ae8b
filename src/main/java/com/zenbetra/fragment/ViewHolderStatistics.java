/*
 * Holds one statistics row's views: logo, vip and trophy images, a title, and two title and detail
 * text pairs.
 */
package com.zenbetra.fragment;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolderStatistics {

	public ImageView imageLogo;
	public ImageView imageVip;
	public TextView textTitle;
	public TextView textTitle1;
	public TextView textDetail1;
	public TextView textTitle2;
	public TextView textDetail2;
	public ImageView imageTrophy;
	
}
