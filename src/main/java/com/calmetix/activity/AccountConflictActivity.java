/*
 * Shows a single dialog over no layout of its own, telling the user the account was logged in
 * elsewhere. One button exits the app; the other clears app data and restarts the app from its
 * launch activity.
 */
package com.calmetix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.widget.CustomDialog;

public class AccountConflictActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CustomDialog customDialog = new CustomDialog(mContext, R.string.dialog_title_offline, 
				R.string.dialog_content_account_other_login, new CustomDialog.OnDialogSelectId() {
					
					@Override
					public void onClick(int whichButton, Dialog dialog) {
						
						// Case 0 finishes this screen and then exits the app. Case 1 wipes app
						// data, starts the package's launch intent and kills the current process.
						// Any other value does nothing.
						switch (whichButton) {
						case 0:
							finish();
							MyApplication.mApp.exitApp();
							break;

						case 1:
							//清除应用数据
							MyApplication.mApp.clearAppData();
							
							//重启应用
							Intent reOpenIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
				            startActivity(reOpenIntent);
				            //结束当前进程
				            android.os.Process.killProcess(android.os.Process.myPid());
				            //关闭当前界面
				            finish();
							break;

						default:
							break;
						}
					}
		});
		
		// Labels are set before show() so the dialog opens with the relogin and exit texts.
		customDialog.setConfirmText(R.string.btn_relogin);
		customDialog.setCancelText(R.string.btn_exit);
		customDialog.show();
	}
}
