/*
 * Shows the installed app's version name and, when the version row is tapped, asks
 * VersionCheckTask for the latest server version and compares its code with the installed
 * versionCode. If the server's version is newer, the callback builds apkUrl from
 * HttpConfig.FILE_URL plus the returned path and opens a confirmation dialog. The dialog's
 * listener then reads apkUrl and queues the APK with DownloadManager. So apkUrl must be set before
 * the dialog is shown.
 */
package com.calmetix.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmetix.R;
import com.calmetix.task.VersionCheckTask;
import com.calmetix.utils.ToastUtil;
import com.calmetix.utils.sharedprefs.SharePrefsManager;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.CustomDialog;
import com.calmetix.widget.LoadingDialog;

public class AboutActivity extends BaseActivity {

	private ActionBar 	about_actionbar;
	private RelativeLayout about_rl_ver;
	private TextView setting_tv_version;
	
	private LoadingDialog 	mLoadingDialog;
	private CustomDialog    mCustomDialog;
	
	/**
	 * Written by the version-check success callback and read by the dialog listener when it queues
	 * the download. It stays empty until the server reports a newer version.
	 */
	private String apkUrl="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		initView();
		setEvent();
	}

	private void initView() {

		about_actionbar = (ActionBar) findViewById(R.id.about_actionbar);
		about_rl_ver = (RelativeLayout) findViewById(R.id.about_rl_ver);
		setting_tv_version = (TextView) findViewById(R.id.setting_tv_version);
		
		mLoadingDialog = new LoadingDialog(this);
		// Built once here and reused on every check; its button listener is attached in setEvent.
		mCustomDialog  = new CustomDialog(this, R.string.dialog_version_tip_title, R.string.dialog_version_tip_msg);
		setting_tv_version.setText(getVersionName());
	}

	private void setEvent() {
		
		about_actionbar.setLeftBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
		
		about_rl_ver.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Shown before the task starts and dismissed in both the success and fail
				// callbacks, so it closes whichever way the check ends.
				mLoadingDialog.show();
				new VersionCheckTask(
						new VersionCheckTask.SuccessCallback() {
							
							@Override
							public void success(int verCode,String fileUrl) {
								
								mLoadingDialog.dismiss();
								
								// An equal code counts as up to date. For example, server 12 with
								// installed 12 shows the "newest" toast, while server 13 with
								// installed 12 opens the download dialog.
								if (verCode <= getVersionCode()) {
									ToastUtil.getToast(AboutActivity.this, R.string.toast_about_ver_new).show();;
								} else {
									// The server's file path is appended to the base FILE_URL.
									// This must happen before show(), because the dialog listener
									// parses apkUrl.
									apkUrl = com.calmetix.net.HttpConfig.FILE_URL+fileUrl;
									mCustomDialog.show();
								}
							}
						},
						new VersionCheckTask.FailCallback() {
							
							@Override
							public void fail() {
								mLoadingDialog.dismiss();
							}
						}
			   ).execute();
			}
			
			// Reads versionCode for this app's own package with no extra flags.
			private int getVersionCode(){
				PackageManager packageManager = getPackageManager();
				PackageInfo packageInfo = null;
				try {
					packageInfo = packageManager.getPackageInfo(getPackageName(),0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				return packageInfo.versionCode;
			}
		});
		
		mCustomDialog.setOnDialogSelectId(new CustomDialog.OnDialogSelectId() {
			
			@Override
			@SuppressLint("NewApi")
			public void onClick(int whichButton, Dialog dialog) {
				
				mCustomDialog.dismiss();
				
				// Only button value 1 starts a download; any other value just leaves the dialog
				// dismissed.
				if(whichButton==1){
					DownloadManager dm = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
					Uri uri = Uri.parse(apkUrl);
					DownloadManager.Request request = new DownloadManager.Request(uri);
					// The download may use either mobile data or Wi-Fi, and it is hidden from the
					// system Downloads UI.
					request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);  
					request.setVisibleInDownloadsUi(false);  
					long id = dm.enqueue(request);
					
					SharePrefsManager manager = SharePrefsManager.getInstance(AboutActivity.this);
					// Stores the id returned by enqueue under "download_id"; a later download
					// overwrites it.
					manager.saveLong("download_id", id);
				}
			}
		});
	}
	
	/**
	 * Supplies the versionName text shown in setting_tv_version during initView.
	 */
	private String getVersionName(){
		PackageManager packageManager = getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo.versionName;
	}
}
