package com.calmetix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.calmetix.MyApplication;
import com.calmetix.common.Constants;
import com.calmetix.utils.ToastUtil;

/**
 * Base of the app's screens: keeps mContext and TAG, puts every screen on the activity stack that
 * MyApplication keeps, starts other screens with redictToActivity, and lets the screen on top of
 * that stack answer the app-wide toast and new-message broadcasts.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * getClass() runs on the real object, so TAG is the simple name of the subclass, not
	 * "BaseActivity".
	 */
	protected String TAG = getClass().getSimpleName();
	// Assigned here rather than in onCreate, so field initialisers of subclasses can use it too.
	protected Context mContext = this;

	private BroadcastReceiver mAppReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every living screen is registered; only the one on top of the stack answers, so a
			// broadcast is handled once.
			if (MyApplication.mApp.getTopActivity() != BaseActivity.this) {
				return;
			}
			// The filter holds only these two actions, so anything that is not the toast action is
			// RECEIVER_TYPE_SHOW_MSG.
			if (Constants.RECEIVER_TYPE_SHOW_TOAST.equals(intent.getAction())) {
				ToastUtil.getToast(mContext, intent.getStringExtra("msg")).show();
			} else {
				// A new message arrived while the app is behind another app or the screen is
				// locked: DialogReceiver opens the message pop-up.
				sendBroadcast(new Intent(Constants.RECEIVER_TYPE_DIALOG_SHOW));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pairs with removeActivity in onDestroy. The screen created last is on top until it is
		// destroyed.
		MyApplication.mApp.addActivity(this);
		IntentFilter filter = new IntentFilter(Constants.RECEIVER_TYPE_SHOW_TOAST);
		filter.addAction(Constants.RECEIVER_TYPE_SHOW_MSG);
		// The receiver stays registered from onCreate to onDestroy, including while the screen is
		// in the background. This is why onReceive checks the top of the stack.
		registerReceiver(mAppReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Must pair with the registerReceiver in onCreate. Unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(mAppReceiver);
		MyApplication.mApp.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Subclasses that handle clicks themselves still call this; the base has nothing to add.
	 */
	@Override
	public void onClick(View v) {
	}

	/**
	 * Starts cls with the extras of bundle, which may be null.
	 */
	public void redictToActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/**
	 * Starts cls for a result: the answer arrives in onActivityResult with requestCode.
	 */
	public void redictToActivity(Class<?> cls, int requestCode, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// Only a requestCode of 0 or more brings an onActivityResult. A negative one acts like
		// startActivity.
		startActivityForResult(intent, requestCode);
	}
}
