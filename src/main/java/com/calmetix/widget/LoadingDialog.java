/*
 * Modal loading dialog that shows one string-resource message, which is R.string.loading unless
 * another id is passed.
 */
package com.calmetix.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.calmetix.R;

public class LoadingDialog extends Dialog {
	
	private int msgRid;
	private TextView tvMsg;
	private Context mContext;
	private boolean isCancel=false;
	
	public LoadingDialog(Context context) {
		super(context,R.style.LoadingDialog);
		this.mContext=context;
		msgRid=R.string.loading;
	}
	
	public LoadingDialog(Context context,int msgRid) {
		super(context,R.style.LoadingDialog);
		this.mContext=context;
		this.msgRid=msgRid;
	}
	
	/**
	 * Call this before the first show, because onCreate applies the flag when the dialog is first
	 * created; it decides whether the back key can close the dialog.
	 */
	public void setCancel(boolean isCancel){
		this.isCancel=isCancel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loading);
		tvMsg=(TextView) findViewById(R.id.id_tv_loadingmsg);
		tvMsg.setText(msgRid);
		setCanceledOnTouchOutside(false);
		setCancelable(isCancel);
	}
	
	
}
