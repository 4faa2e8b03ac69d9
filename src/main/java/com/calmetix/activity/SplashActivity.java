/*
 * Shows the splash layout for three seconds, then decides where the user goes. A first install
 * leads to the login options screen. Otherwise, when the network is up, the stored phone and
 * password go to LoginTask, whose callbacks pick the main screen, the profile info screen or the
 * login options. With no network, the app is marked offline and opens the main screen. Every path
 * finishes the splash.
 */
package com.calmetix.activity;

import android.os.Bundle;
import android.os.Handler;

import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.task.LoginTask;
import com.calmetix.utils.NetworkUtil;
import com.calmetix.utils.ToastUtil;

public class SplashActivity extends BaseActivity {
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// Handler() binds to the main looper, so run executes on the UI thread after 3 * 1000 =
		// 3000 ms.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				boolean first_install = MyApplication.mApp.sprefsManager.isFirstInstall();
				if (first_install) {
					redictToActivity(OptionLoginActivity.class, null);
					finish();
					return;
				} 
				// 自动登录
				String phone = MyApplication.mApp.sprefsManager.getString("phone");
				String password = MyApplication.mApp.sprefsManager.getString("password");
				if(NetworkUtil.isAvailable(mContext)){
					LoginTask mLoginTask = new LoginTask(mContext, new LoginTask.SuccessCallback() {
						@Override
						public void success(boolean existInfo) {
							// A false existInfo sends the user to the registration info screen
							// instead of the main screen.
							if(existInfo){
								Bundle bundle = new Bundle();
								bundle.putBoolean("is_regist", false);
								redictToActivity(MainActivity.class, bundle);
							}else{
								redictToActivity(RegInfoActivity.class, null);
							}
							finish();
						}
					}, new LoginTask.FailCallback() {
						@Override
						public void fail(int errorCode) {
							redictToActivity(OptionLoginActivity.class, null);
							finish();
						}
					});
					mLoginTask.execute(new String[]{ phone, password, "1" });
				}else{
					ToastUtil.getToast(mContext, R.string.toast_not_network).show();
					//离线模式下登陆
					MyApplication.offlineLogin = true;
					Bundle bundle = new Bundle();
					bundle.putBoolean("is_regist", false);
					redictToActivity(MainActivity.class, bundle);
					finish();
				}
			}
		}, 3 * 1000);
	}

}
