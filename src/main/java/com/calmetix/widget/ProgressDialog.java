/*
 * Modal dialog showing a percentage that starts at 0% and is changed through setProgress. Touching
 * outside never closes it, and the constructor flag decides whether the back key does.
 */
package com.calmetix.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.calmetix.R;

public class ProgressDialog extends Dialog{

	private TextView dialog_tv_progress;
	private boolean cancelbal = false;
	
	public ProgressDialog(Context context,boolean cancelable) {
		super(context, R.style.LoadingDialog);
		cancelbal = cancelable;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_progress);
		setCanceledOnTouchOutside(false);
		setCancelable(cancelbal);
		dialog_tv_progress=(TextView) findViewById(R.id.dialog_tv_progress);
		dialog_tv_progress.setText("0%");
	}
	
	/**
	 * This works only after the dialog has been shown, because the text view is looked up in
	 * onCreate; for example, 42 shows "42%".
	 */
	public void setProgress(int progress){
		dialog_tv_progress.setText(String.valueOf(progress)+"%");
	}
    
    
}
