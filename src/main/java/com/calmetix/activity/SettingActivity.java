/*
 * Settings screen. Each row opens another screen, and each button confirms an action through a
 * CustomDialog whose button 1 performs it. The two shield rows open ShieldActivity with
 * "shield_type" 1 or 2. Remove-account and exit both run clearAppData, start LoginActivity and
 * kill the process; remove first waits for RemoveAccountTask to succeed. Five quick taps on the
 * action bar open AppStatusActivity.
 */
package com.calmetix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.normetix.api.SipManager;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.db.MessageOperate;
import com.calmetix.db.MyDBOpenHelper;
import com.calmetix.task.ClearAllMsgTask;
import com.calmetix.task.RemoveAccountTask;
import com.calmetix.utils.ToastUtil;
import com.calmetix.utils.sharedprefs.SharePrefsManager;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.CustomDialog;
import com.calmetix.widget.LoadingDialog;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private ActionBar setting_actionbar;

	private RelativeLayout setting_rl_pwd;
	private RelativeLayout setting_rl_block;
	private RelativeLayout setting_rl_about;
	private RelativeLayout setting_rl_shield;
	private Button setting_btn_remove;
 	private Button setting_btn_clear_msg;
	private Button setting_btn_exit;

	/**
	 * The last touch time and the count of quick taps are shared by the action bar's touch
	 * listener.
	 */
	private long lastTouchTime = 0L;
	private int clickCount = 0;

	private CustomDialog mCustomDialog;
	
	private LoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		initView();
		setEvent();
	}

	private void initView() {

		setting_actionbar = (ActionBar) findViewById(R.id.setting_actionbar);
		setting_rl_pwd = (RelativeLayout) findViewById(R.id.setting_rl_pwd);
		setting_rl_about = (RelativeLayout) findViewById(R.id.setting_rl_about);
		setting_rl_block = (RelativeLayout) findViewById(R.id.setting_rl_block);
		setting_btn_clear_msg = (Button) findViewById(R.id.setting_btn_clear_msg);
		setting_btn_remove = (Button) findViewById(R.id.setting_btn_remove);
		setting_btn_exit = (Button) findViewById(R.id.setting_btn_exit);
		setting_rl_shield = (RelativeLayout) findViewById(R.id.setting_rl_shield);
		
		mLoadingDialog=new LoadingDialog(this);
	}

	private void setEvent() {

		setting_rl_pwd.setOnClickListener(this);
		setting_rl_about.setOnClickListener(this);
		setting_btn_clear_msg.setOnClickListener(this);
		setting_btn_exit.setOnClickListener(this);
		setting_btn_remove.setOnClickListener(this);
		setting_rl_shield.setOnClickListener(this);
		setting_rl_block.setOnClickListener(this);

		setting_actionbar.setLeftBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 五次快速点击标题栏打开状态页
		setting_actionbar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					long touchTime = System.currentTimeMillis();
					// On the first tap lastTouchTime is 0, so blank is huge and the count restarts
					// at 1.
					long blank = touchTime - lastTouchTime;
					lastTouchTime = touchTime;

					// For example, taps at 0, 500, 1000, 1500 and 2000 ms give counts 1 to 5. A
					// gap of 800 ms or more restarts the count at 1.
					if (blank < 800L) {
						clickCount++;
					} else {
						clickCount = 1;
					}

					// Only the fifth tap matches. A sixth quick tap counts 6 and opens nothing,
					// until a pause resets the count.
					if (clickCount == 5) {
					  redictToActivity(AppStatusActivity.class, null);
					}
				}

				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		//我的屏蔽好友
		case R.id.setting_rl_shield:
			Bundle data = new Bundle();
			data.putInt("shield_type",1);
			redictToActivity(ShieldActivity.class, data);
			break;
		//我的屏蔽群
		case R.id.setting_rl_block:
			Bundle data1 = new Bundle();
			data1.putInt("shield_type",2);
			redictToActivity(ShieldActivity.class, data1);
			break;
		//修改密码
		case R.id.setting_rl_pwd:
			redictToActivity(UpdatePwdActivity.class, null);
			break;
		//关于
		case R.id.setting_rl_about:
			redictToActivity(AboutActivity.class, null);
			break;
		//清空消息
		case R.id.setting_btn_clear_msg:
			// Each click builds a new dialog that replaces mCustomDialog.
			mCustomDialog = new CustomDialog(this, R.string.dialog_clear_msg,R.string.dialog_clear_msg_tip);
			mCustomDialog.setOnDialogSelectId(new CustomDialog.OnDialogSelectId() {
				
				@Override
				public void onClick(int whichButton, Dialog dialog) {
					// Dismissed first, for every button, before any action runs.
					dialog.dismiss();
					switch (whichButton) {
					case 1:
						//清空消息中心
						new ClearAllMsgTask().execute(MyApplication.mUser.getUserid());
						//清空消息表
						new MessageOperate().clearTable(SettingActivity.this);
						// The toast appears right after ClearAllMsgTask is started and the local
						// table is cleared, without waiting for the task's result.
						ToastUtil.getToast(mContext, R.string.toast_clear_msg_success).show();
						break;
					}
				}
			});
			mCustomDialog.show();
			break;
			
		//注销
		case R.id.setting_btn_remove:
			
			mCustomDialog = new CustomDialog(this,R.string.dialog_remove,R.string.dialog_remove_tip);
			mCustomDialog.setOnDialogSelectId(new CustomDialog.OnDialogSelectId() {
				
				@Override
				public void onClick(int whichButton, Dialog dialog) {
					dialog.dismiss();
					switch (whichButton) {
					case 1:
						//做注销操作
						mLoadingDialog.show();
						// The loading dialog covers the request. On failure it is only dismissed,
						// and no data is cleared.
						new RemoveAccountTask(new RemoveAccountTask.RequestCallBack() {
							
							@Override
							public void success() {
								mLoadingDialog.dismiss();
								// Local data is wiped only after the server reports success.
								clearAppData();
								//页面跳转
								finish();
								Intent intent = new Intent(SettingActivity.this.mContext,
										LoginActivity.class);

								// setPackage limits the intent to this app's own package.
								intent.setPackage(SettingActivity.this.getPackageName());
								startActivity(intent);
								// Killing the process drops all in-memory state, including
								// MyApplication.mUser, after LoginActivity has been requested.
								android.os.Process.killProcess(android.os.Process.myPid());
							}
							
							@Override
							public void fail() {
								mLoadingDialog.dismiss();
							}
						}).execute(MyApplication.mUser.getUserid());
						break;
					}
				}
			});
			mCustomDialog.show();
			break;
			
		//退出
		case R.id.setting_btn_exit:
			mCustomDialog = new CustomDialog(this,R.string.dialog_exit,R.string.dialog_exit_tip);
			mCustomDialog.setOnDialogSelectId(new CustomDialog.OnDialogSelectId() {
				
				@Override
				public void onClick(int whichButton, Dialog dialog) {
					dialog.dismiss();
					switch (whichButton) {
					case 1:
						// Exit runs the same local cleanup as account removal, but sends no server
						// request.
						clearAppData();
						Intent intent = new Intent(SettingActivity.this.mContext,
								LoginActivity.class);

						intent.setPackage(SettingActivity.this.getPackageName());
						startActivity(intent);
						android.os.Process.killProcess(android.os.Process.myPid());
						break;
					}
				}
			});
			mCustomDialog.show();
			break;
		}
	}
	
	/**
	 * Wipes local state in this order: preferences, database, open activities, user info, then the
	 * XMPP and SIP services. Last, it deletes every call-log row, since the selection passed is
	 * null.
	 */
	private void clearAppData() {
		SharePrefsManager.getInstance(this).clean();
		MyDBOpenHelper.getInstance(this).clearData(this);
		MyApplication.mApp.clearActivity();
		MyApplication.mApp.clearUserInfo();
		MyApplication.mApp.stopXMPPService();
		MyApplication.mApp.stopSipServer();
		getContentResolver().delete(SipManager.CALLLOG_URI, null, null);
	}
}
