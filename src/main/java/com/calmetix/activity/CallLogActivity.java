/*
 * Shows the newest 30 entries from the SIP call log provider, fills in each caller's details
 * through FriendOperate, and lets the user call back or clear the log. A ContentObserver on
 * CALLLOG_URI reloads callLogs and refreshes the adapter whenever the provider changes, which
 * includes after the clear dialog deletes the rows. Calls go through an ISipService that is bound
 * in onStart and unbound in onDestroy. placeCallWithOption checks the account status first and
 * does nothing while the service is not connected.
 */
package com.calmetix.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;

import com.normetix.api.ISipService;
import com.normetix.api.SipManager;
import com.normetix.api.SipProfile;
import com.normetix.api.SipProfileState;
import com.calmetix.R;
import com.calmetix.adapter.CallLogAdapter;
import com.calmetix.db.FriendOperate;
import com.calmetix.entity.CallLog;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.CustomDialog;
import com.calmetix.widget.ScrollBackListView;

import java.util.ArrayList;
import java.util.List;

public class CallLogActivity extends BaseActivity{
	
	private ActionBar calllog_actionbar;
	private ScrollBackListView calllog_list;
	
	private CallLogAdapter adapter;
	/**
	 * A single list is shared: initData clears and refills it in place, and the adapter holds the
	 * same list.
	 */
	private List<CallLog> callLogs;
	private CustomDialog mCustomDialog;
	private ContentObserver callLogObserver;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calllog);
		
		callLogs = new ArrayList<CallLog>();
		
		initViews();
		setEvetns();
		
		initData();
		// The data is loaded before the adapter is created, so the first screen already shows the
		// entries.
		viewData();
		
		// The Handler is created on the main thread in onCreate, so onChange runs there and can
		// update the adapter directly.
		callLogObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				initData();
				adapter.setData(callLogs);
				adapter.notifyDataSetChanged();
			}
		};
		// Passing true also reports changes to URIs beneath CALLLOG_URI.
		getContentResolver().registerContentObserver(SipManager.CALLLOG_URI, true, callLogObserver);
	}

	@Override
	protected void onStart() {
		Intent serviceIntent = new Intent("com.normetix.service.IMeService").setPackage(getPackageName());
		bindService(serviceIntent, sipConnection, Context.BIND_AUTO_CREATE);
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		unbindService(sipConnection);
		// Unregistering stops the observer from reloading data after the activity is gone.
		getContentResolver().unregisterContentObserver(callLogObserver);
		super.onDestroy();
	}

	private void initViews() {
		calllog_actionbar = (ActionBar)findViewById(R.id.calllog_actionbar);
		calllog_list = (ScrollBackListView)findViewById(R.id.calllog_list);
		mCustomDialog = new CustomDialog(mContext, R.string.reminder, R.string.dialog_title_clear_call_log, new CustomDialog.OnDialogSelectId() {
			@Override
			public void onClick(int whichButton, Dialog dialog) {
				switch (whichButton) {
				// 取消
				case 0:
					dialog.dismiss();
					break;
				// 确定清除
				case 1:
					// 删除通话记录
					CallLogActivity.this.getContentResolver().delete(SipManager.CALLLOG_URI, null, null);
					dialog.dismiss();
					break;
				}
			}
		});
		// The confirm button shows the clear-log text instead of the dialog's default.
		mCustomDialog.setConfirmText(R.string.clear_call_log);
	}

	private void setEvetns() {
		calllog_actionbar.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CallLogActivity.this.finish();
			}
		});
		
		calllog_actionbar.setRightBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCustomDialog.show();
			}
		});
	}

	private void initData() {

		Cursor pCur = this.getContentResolver().query(
				SipManager.CALLLOG_URI,
				new String[] { "_id", "name", "numberlabel", "numbertype", 
						"duration", "date", "new", "number", "type", "account_id" }, 
				null, null, "date DESC LIMIT 30");
		
		// The list is cleared before refilling, so reloads triggered by the observer do not
		// duplicate entries.
		callLogs.clear();
		while (pCur.moveToNext()) {
			
			CallLog cl = new CallLog();
			
			String callNum = pCur.getString(pCur.getColumnIndex("number"));
			int duration = pCur.getInt(pCur.getColumnIndex("duration"));
			long date = pCur.getLong(pCur.getColumnIndex("date"));
			int type = pCur.getInt(pCur.getColumnIndex("type"));
			
			// The user id is the text between the first ':' and the first '@' of the number, so
			// "sip:1234@host" gives "1234".
			String friendId = callNum.substring(callNum.indexOf(":") + 1, callNum.indexOf("@"));
			
			cl.setUserId(friendId);
			cl.setDuration(duration);
			cl.setDate(date);
			cl.setType(type);
			//获取好友简单信息
			new FriendOperate().getSimpleFriendInfo(this, friendId, cl);
			
			// Each entry is added after getSimpleFriendInfo has filled in the friend's details.
			callLogs.add(cl);
		}
		pCur.close();
	}

	private void viewData() {
		adapter = new CallLogAdapter(this, callLogs, new CallLogAdapter.OnClickListener() {
			@Override
			public void onClick(String userId) {
				// The user id is passed as the number to dial, with no options.
				placeCallWithOption(null, userId);
			}
		});
		calllog_list.setAdapter(adapter);
	}
	
	
	/** 
     * 开始拨号 
     * @param options 
     * @param number 
     */ 
    private void placeCallWithOption(Bundle options, String number) { 
    	Cursor c = getContentResolver().query(SipProfile.ACCOUNT_STATUS_URI, null, null, null, null); 
		if (c != null) {
			// An empty cursor, or an account state that is not valid for calls, shows a network
			// toast and cancels the call. A null cursor skips this check entirely.
			if (!c.moveToFirst() || !new SipProfileState(c).isValidForCall()) {
				c.close();
				ToastUtil.getToast(this, R.string.toast_bad_network).show();
				return;
			}
			c.close();
		}
		
    	// If the service is not bound yet, or has disconnected, the tap does nothing.
    	if (sipService == null) { 
            return; 
        } 
        try { 
            // A RemoteException is caught and ignored, so the user gets no message when the call
            // fails.
            sipService.makeCallWithOptions(number, 2, options); 
        } catch (RemoteException e) { 
        } 
    } 
	
	/**
	 * sipConnection sets this field. It is null before binding finishes and after the service
	 * disconnects.
	 */
	private ISipService sipService;

	private ServiceConnection sipConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Bound to the SIP service, get its interface from the binder
			sipService = ISipService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			sipService = null;
		}
	};

}
