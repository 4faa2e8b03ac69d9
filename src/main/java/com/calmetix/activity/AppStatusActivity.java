/*
 * Shows a live status page for the network, the XMPP connection and login, the SIP account and
 * XMPP reconnect events. A Timer runs refreshData every 2 seconds on its own thread. That method
 * checks each status and posts what codes to mHandler, which updates the views on the main thread.
 * XMPP state comes from IXmppManager, which is available only while IMService is bound between
 * onStart and onStop. Reconnect progress arrives as broadcasts handled by XMPPReconnReceiver,
 * registered in onCreate and unregistered in onDestroy. SIP state is read from the first row of
 * the account status provider, which also supplies the account id that the re-register button
 * uses.
 */
package com.calmetix.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.normetix.api.SipProfile;
import com.normetix.api.SipProfileState;
import com.calmetix.R;
import com.calmetix.aidl.IXmppManager;
import com.calmetix.common.Constants;
import com.calmetix.service.IMService;
import com.calmetix.utils.NetworkUtil;
import com.calmetix.widget.ActionBar;

import java.util.Timer;
import java.util.TimerTask;

public class AppStatusActivity extends BaseActivity{

	private TextView tv_network_status_value;
	private TextView tv_xmpp_status_value;
	private TextView tv_xmpp_login_status_value;
	
	private ScrollView sv_xmpp_reconnect;
	private TextView tv_xmpp_reconnect_status_time;
	private TextView tv_xmpp_reconnect_status_value;
	private TextView tv_xmpp_reconnect_msg;
	private LinearLayout ll_status_reconnect;
	
	/***STATUS*/
	private ActionBar mActionBar;
	private TextView tv_sip_status;
	private ImageButton ib_sip_regist;
	private TextView tv_sip_status_value;
	/**
	 * This is set by checkCallStatus from the account status row and stays 0 until the first poll
	 * finds a row.
	 */
	private int mAccountId;
	
	/**NETWORK*/
	private static final int HANDLER_NETWORK_CONNECTED=1000;
	private static final int HANDLER_NETWORK_NOT_CONNECT=1001;
	/**XMPP*/
	private static final int HANDLER_XMPP_CONNECTED=1002;
	private static final int HANDLER_XMPP_NOT_CONNECT=1003;
	private static final int HANDLER_XMPP_LOGIN=1004;
	private static final int HANDLER_XMPP_NOT_LOGIN=1005;
	/**SIP*/
	private static final int HANDLER_SIP_ONLINE=1006;
	private static final int HANDLER_SIP_OFFLINE=1007;
	private static final int HANDLER_SIP_REGISTING=1008;
	
	
	/**广播*/
	private XMPPReconnReceiver mXMPPReconnReceiver;

	/**服务*/
	private XMPPServiceConnection mXMPPServiceConnection=new XMPPServiceConnection();
	/**
	 * The service connection sets this to the bound interface and clears it to null on disconnect;
	 * refreshData reads it from the timer thread.
	 */
	private IXmppManager mXmppManager;
	
	/**
	 * The handler is built during field initialisation on the main thread, so handleMessage runs
	 * on the UI thread; this is why the timer thread sends messages instead of touching views.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_NETWORK_CONNECTED:
				tv_network_status_value.setText(getResources().getString(R.string.status_connected));
				break;
			case HANDLER_NETWORK_NOT_CONNECT:
				tv_network_status_value.setText(getResources().getString(R.string.status_disconnect));
				break;
			case HANDLER_XMPP_CONNECTED:
				tv_xmpp_status_value.setText(getResources().getString(R.string.status_connected));
				break;
			case HANDLER_XMPP_NOT_CONNECT:
				tv_xmpp_status_value.setText(getResources().getString(R.string.status_not_connect));
				break;
			case HANDLER_XMPP_LOGIN:
				// The login text is the label followed by the userid that refreshData put into the
				// message bundle.
				tv_xmpp_login_status_value.setText(getResources().getString(R.string.status_xmpp_logined)+msg.getData().getString("userid"));
				break;
			case HANDLER_XMPP_NOT_LOGIN:
				tv_xmpp_login_status_value.setText(getResources().getString(R.string.status_xmpp_not_login));
				break;
			case HANDLER_SIP_ONLINE:
				ib_sip_regist.setVisibility(View.GONE);
				tv_sip_status_value.setText(getResources().getString(R.string.online));
				break;
			case HANDLER_SIP_OFFLINE:
				ib_sip_regist.setVisibility(View.VISIBLE);
				tv_sip_status_value.setText(getResources().getString(R.string.offline));
				break;
			case HANDLER_SIP_REGISTING:
				ib_sip_regist.setVisibility(View.GONE);
				tv_sip_status_value.setText(getResources().getString(R.string.sip_registing));
			default:
				break;
			}
		}
	}; 
	
	/**
	 * Timer runs its tasks on a single background thread, not on the UI thread.
	 */
	private Timer timer=new Timer();
	
	private TimerTask timerTask=new TimerTask() {
		@Override
		public void run() {
			// Runs on the timer thread, so views must not be touched here.
			refreshData();
		}
	};
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_status);
		initView();
		regReceiver();
		
	}

	private void regReceiver() {
		mXMPPReconnReceiver=new XMPPReconnReceiver();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(Constants.RECEIVER_TYPE_XMPP_RECONNECT);
		// This registration is undone in onDestroy.
		registerReceiver(mXMPPReconnReceiver, intentFilter);
	}

	private void initView() {
		tv_network_status_value=(TextView) findViewById(R.id.tv_network_status_value);
		tv_xmpp_status_value=(TextView) findViewById(R.id.tv_xmpp_status_value);
		tv_xmpp_login_status_value=(TextView) findViewById(R.id.tv_xmpp_login_status_value);
		
		tv_xmpp_reconnect_status_time=(TextView) findViewById(R.id.tv_xmpp_reconnect_status_time);
		tv_xmpp_reconnect_status_value=(TextView) findViewById(R.id.tv_xmpp_reconnect_status_value);
		tv_xmpp_reconnect_msg=(TextView) findViewById(R.id.tv_xmpp_reconnect_msg);
		sv_xmpp_reconnect=(ScrollView) findViewById(R.id.sv_xmpp_reconnect);
		ll_status_reconnect=(LinearLayout) findViewById(R.id.ll_status_reconnect);
		
		mActionBar=(ActionBar) findViewById(R.id.app_status_actionbar);
		tv_sip_status=(TextView) findViewById(R.id.tv_sip_status);
		ib_sip_regist=(ImageButton) findViewById(R.id.ib_sip_regist);
		tv_sip_status_value=(TextView) findViewById(R.id.tv_sip_status_value);
		
		mActionBar.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mActionBar.setRightBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				redictToActivity(UsingActivity.class, null);
			}
		});
		ib_sip_regist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContentValues cv = new ContentValues();
				cv.put(SipProfile.FIELD_ACTIVE, false);
				// The account row for mAccountId is written twice, first inactive and then active,
				// so it always ends up active.
				getContentResolver().update(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, mAccountId), cv, null, null);
				ContentValues cvs = new ContentValues();
				cvs.put(SipProfile.FIELD_ACTIVE, true);
				getContentResolver().update(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, mAccountId), cvs, null, null);
			}
		});
		
		
		// The first run comes after 1 s and later runs every 2 s until onDestroy cancels the
		// timer.
		timer.schedule(timerTask, 1000, 2000);
		
	}
	
	private void refreshData(){
		if (NetworkUtil.isAvailable(mContext)) {//网络连接
			mHandler.sendEmptyMessage(HANDLER_NETWORK_CONNECTED);
		} else {//无网络连接
			mHandler.sendEmptyMessage(HANDLER_NETWORK_NOT_CONNECT);
		}
		// While the service is unbound the XMPP rows keep whatever text they last showed.
		if (mXmppManager != null) {
			try {
				if (mXmppManager.isConnect()) {
					mHandler.sendEmptyMessage(HANDLER_XMPP_CONNECTED);
					if (mXmppManager.isLogin()) {
						Message msg = new Message();
						msg.what = HANDLER_XMPP_LOGIN;
						Bundle data=new Bundle();
						data.putString("userid", mXmppManager.getUserId());
						msg.setData(data);
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(HANDLER_XMPP_NOT_LOGIN);
					}
				} else {
					// A lost connection also means not logged in, so both rows are updated
					// together.
					mHandler.sendEmptyMessage(HANDLER_XMPP_NOT_CONNECT);
					mHandler.sendEmptyMessage(HANDLER_XMPP_NOT_LOGIN);
				}
			} catch (RemoteException e) {
				// If a remote call fails the XMPP rows are left as they were, but the SIP check
				// below still runs.
				e.printStackTrace();
			}
		}
		checkCallStatus();

	}
	

	private class XMPPReconnReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle bundle = intent.getExtras();
			// "from" names the reconnect event, and "expand" carries its detail, such as an error
			// text or a countdown.
			String from = bundle.getString("from");
			// 显示xmpp连接状态
			if ("connectionClosedOnError".equals(from)) {
				if (sv_xmpp_reconnect.getVisibility() == View.GONE) {
					sv_xmpp_reconnect.setVisibility(View.VISIBLE);
				}
				String errorInfo = bundle.getString("expand");
				tv_xmpp_reconnect_msg.setText(errorInfo);
				
			} else if ("reconnectingIn".equals(from)) {
				if (ll_status_reconnect.getVisibility() == View.GONE) {
					ll_status_reconnect.setVisibility(View.VISIBLE);
				}
				String time = bundle.getString("expand");
				// Here "expand" must be a decimal integer string, for example "10", because
				// Integer.valueOf throws on anything else.
				tv_xmpp_reconnect_status_value.setText(""+Integer.valueOf(time));
				
			} else if ("reconnectionFailed".equals(from)) {
				String errorInfo = bundle.getString("expand");
				if (sv_xmpp_reconnect.getVisibility() == View.GONE) {
					sv_xmpp_reconnect.setVisibility(View.VISIBLE);
				}
				tv_xmpp_reconnect_msg.setText(errorInfo);
				tv_xmpp_reconnect_status_value.setText(getResources().getString(R.string.status_xmpp_reconnect_fail));
				
			} else if ("reconnectionSuccessful".equals(from)) {
				// On success the error panel is hidden and its message is cleared.
				if (sv_xmpp_reconnect.getVisibility() == View.VISIBLE) {
					sv_xmpp_reconnect.setVisibility(View.GONE);
				}
				tv_xmpp_reconnect_msg.setText("");
				tv_xmpp_reconnect_status_value.setText(getResources().getString(R.string.status_xmpp_reconnect_succ));
			}

		}
	}
	
	private class XMPPServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// 当绑定服务时调用
			mXmppManager = IXmppManager.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// 当解除绑定时调用
			mXmppManager = null;

		}

	}

	@Override
	protected void onStart() {
		Intent intent = new Intent(mContext, IMService.class);
		// Binding is asynchronous, so mXmppManager stays null until onServiceConnected runs and
		// polls before that skip the XMPP checks.
		bindService(intent, mXMPPServiceConnection, Context.BIND_AUTO_CREATE);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		unbindService(mXMPPServiceConnection);
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling stops the polling so that refreshData no longer runs after this activity is
		// destroyed.
		timer.cancel();
		if (mXMPPReconnReceiver != null) {
			unregisterReceiver(mXMPPReconnReceiver);// 取消注册广播
		}
		super.onDestroy();
	}
	
	private void checkCallStatus(){
		Cursor c=this.getContentResolver().query(SipProfile.ACCOUNT_STATUS_URI, null, null, null, null);
		// Only the first status row is used, and an empty or missing cursor is shown as offline.
		if(c!=null && c.moveToFirst()){
			// An empty cursor is handled like a missing one and shown as offline.
			SipProfileState ps=new SipProfileState(c);
			mAccountId = ps.getAccountId();
			// A state that is valid for calls shows as online; one added to the stack but not yet
			// valid shows as registering; anything else shows as offline.
			if(ps.isValidForCall()){
				mHandler.sendEmptyMessage(HANDLER_SIP_ONLINE);
			}else{
				if(ps.isAddedToStack()){//注册中...
					mHandler.sendEmptyMessage(HANDLER_SIP_REGISTING);
				}else{
					mHandler.sendEmptyMessage(HANDLER_SIP_OFFLINE);
				}
			}
			c.close();
		}else{
			if(c!=null){
				c.close();
			}
			mHandler.sendEmptyMessage(HANDLER_SIP_OFFLINE);
		}
	}
}
