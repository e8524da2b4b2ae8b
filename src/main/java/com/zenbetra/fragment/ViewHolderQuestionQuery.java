/*
 * Holds one list row's views as two parallel sets, ask and answer, each with a container, an image
 * and four text views, plus a hot marker and a cert text.
 */
package com.zenbetra.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolderQuestionQuery {

	public View viewAsk;
	public ImageView imageAsk;
	public TextView textAskQuestioner;
	public TextView textAskReplyer;
	public TextView textAskDetail;
	public TextView textAskTime;
	
	public View viewAnswer;
	public ImageView imageAnswer;
	public TextView textAnswerQuestioner;
	public TextView textAnswerReplyer;
	public TextView textAnswerDetail;
	public TextView textAnswerTime;
	public View imageHot;
	public TextView textCert;
	
}
