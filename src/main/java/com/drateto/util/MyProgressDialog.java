/*
 * An alert dialog that inflates its own progress layout and shows download progress as a bar, a KB
 * counter and a whole-number percentage. Callers set the total with setDMax before reporting
 * progress with setDProgress.
 */
package com.drateto.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbetra.R;

/**
 * The download dialog: a message, a bar, the percentage and "current/max" in KB.
 */
public class MyProgressDialog extends AlertDialog
{
	private ProgressBar progressBar;
	private TextView progressNumber;
	private TextView progressPercent;
	/**
	 * Kept beside the bar's own max so the text can be computed. It stays 0 until setDMax is
	 * called, and then the percentage shows 0%.
	 */
	private int max;

	public MyProgressDialog(Context context)
	{
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.alert_dialog_progress, null);
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
		progressNumber = (TextView) view.findViewById(R.id.progress_number);
		progressPercent = (TextView) view.findViewById(R.id.progress_percent);
		setView(view);
	}

	public void setDMax(int max)
	{
		this.max = max;
		progressBar.setMax(max);
	}

	public void setDProgress(int current)
	{
		progressBar.setProgress(current);
		// Integer division truncates both values. For example, current 5000 and max 20480 show
		// "4/20 KB".
		progressNumber.setText(current / 1024 + "/" + max / 1024 + " KB");
		// The long multiply avoids int overflow past about 21 MB. With 5000 and 20480 the result
		// is 500000 / 20480 = 24%. A max of 0 shows 0% instead of dividing by zero.
		progressPercent.setText((max > 0 ? (int) (current * 100L / max) : 0) + "%");
	}
}
