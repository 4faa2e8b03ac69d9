/*
 * Verifies a phone number during registration by texting a random six-digit code and comparing it
 * with what the user enters. logic must run first in onCreate: it reads phone and password from
 * the intent extras, registers the SMS receiver and creates the timer that onCreate starts just
 * before the first send. A matching code, typed or filled from an incoming SMS from the same
 * number, runs SetPasswrodTask. The task's user id, together with phone and password, is stored on
 * MyApplication.mUser before RegInfoActivity opens. onDestroy unregisters the receiver.
 */
package com.calmetix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.center.RegisterCenter;
import com.calmetix.task.SetPasswrodTask;
import com.calmetix.utils.NetworkUtil;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.LoadingDialog;

import java.security.SecureRandom;
import java.util.List;

public class VerifyActivity extends BaseActivity {
	
	private ActionBar verify_actionbar;
	
	private EditText verify_et_verify;
	private Button verify_btn_next;
	//重新发送按钮
	private Button verify_btn_resend;
	private TextView verify_tv_hint;
	
	//重新发送定时器
	private TimeCount mTimeCount;
	//标示用户是否点击了重新发送
	private boolean resended = false;
	
	//短信广播接收器
	private MsgReceiver mMsgReceiver;
	private Handler mHandler = new Handler();
	
	//页面中需要使用到的参数
	private String phone;
	private String password;
	/**
	 * Replaced on every send, so checkVerifyCode accepts only the most recently sent code.
	 */
	private String verifyCode;
	
	private LoadingDialog mDialog;
	
	private RegisterCenter mCenter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_verify);
		logic();
		initView();
		initEvent();
		// The countdown starts before the first send, so the resend button is disabled from the
		// moment the screen appears.
		mTimeCount.start();
		sendVerifyMsg(phone);
	}
	
	private void logic(){
		Bundle bundle = getIntent().getExtras();
		phone = bundle.getString("phone");
		password = bundle.getString("password");
		registerReceiver();
		// 30000 ms in total with a tick every 1000 ms, so the resend label counts down through
		// whole seconds for about half a minute.
		mTimeCount = new TimeCount(30000, 1000);
	}
	
	private void registerReceiver(){
		mMsgReceiver = new MsgReceiver();
		IntentFilter mMsgFilter = new IntentFilter();
		mMsgFilter.addAction("android.provider.Telephony.SMS_RECEIVED");   
		registerReceiver(mMsgReceiver, mMsgFilter);
	}
	
	private void initView(){
		verify_actionbar = (ActionBar)findViewById(R.id.verify_actionbar);
		verify_et_verify = (EditText)findViewById(R.id.verify_et_verify);
		verify_btn_next = (Button)findViewById(R.id.verify_btn_next);
		verify_btn_resend = (Button)findViewById(R.id.verify_btn_resend);
		verify_tv_hint = (TextView)findViewById(R.id.verify_tv_hint);
		
		mDialog = new LoadingDialog(this);
	}
	
	private void initEvent(){
		verify_actionbar.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back leads explicitly to OptionLoginActivity rather than just closing this
				// screen.
				redictToActivity(OptionLoginActivity.class, null);
				finish();
			}
		});
		
		// Both buttons use the activity as their listener; onClick tells them apart by view id.
		verify_btn_resend.setOnClickListener(this);
		verify_btn_next.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
			case R.id.verify_btn_resend:
				// resended never goes back to false, and TimeCount.onFinish branches on it.
				resended = true;
				mTimeCount.start();
				sendVerifyMsg(phone);
				break;
			case R.id.verify_btn_next:
				checkVerifyCode();
				break;
			default:
				break;
		}
	}
	
	/**
	 * 发送验证码
	 * @param phone
	 */
	public void sendVerifyMsg(String phone){
		//生成随机数6位随机数
		verifyCode = (new SecureRandom().nextInt(900000)+100000)+"";
		// verifyCode comes from nextInt(900000), which gives 0..899999, plus 100000, so it lies in
		// 100000..999999 and always has six digits.
		SmsManager smsManager = SmsManager.getDefault();  
		List<String> texts = smsManager.divideMessage(verifyCode);
		for (int i = 0; i < texts.size(); i++) {
			smsManager.sendTextMessage(phone, null, verifyCode, null, null);
		}
	}
	
	/**
	 * 检测输入的验证码是否正确
	 */
	private void checkVerifyCode(){
		// This is an exact string comparison, so a typed code with surrounding spaces does not
		// match.
		if(verify_et_verify.getText().toString().equals(verifyCode)){
			//网络检测
			if(NetworkUtil.isAvailable(mContext)){
				//向服务器提交密码修改，并返回uerid
				mDialog.show();
				new SetPasswrodTask(new SetPasswrodTask.SuccessCallback() {
					@Override
					public void success(String userId) {
						mDialog.dismiss();
						// first_install is cleared only after the server has accepted the phone
						// and password.
						MyApplication.mApp.sprefsManager.saveBoolean("first_install", false);
						MyApplication.mUser.setUserid(userId);
						MyApplication.mUser.setPhone(phone);
						MyApplication.mUser.setPassword(password);
						redictToActivity(RegInfoActivity.class, null);
						finish();
					}
				}, new SetPasswrodTask.FailCallback() {
					@Override
					public void fail() {
						mDialog.dismiss();
						ToastUtil.getToast(mContext,R.string.toast_system_error).show();
					}
				}).execute(phone,password);
			}else{
				ToastUtil.getToast(mContext, R.string.toast_not_network).show();
			}
		}else{
			ToastUtil.getToast(mContext, R.string.toast_register_verify_code_error).show();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check guards the unregister call against a receiver that was never created.
		if(mMsgReceiver!=null){
			unregisterReceiver(mMsgReceiver);
		}
	}
	
	/**
	 * 短信接收广播
	 * 接收到新消息自动设置验证码
	 *
	 */
	private class MsgReceiver extends BroadcastReceiver {
		@Override   
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// The "pdus" extra holds the raw PDU byte arrays, and each one is parsed into its own
			// SmsMessage.
			Object[] pdus = (Object[]) bundle.get("pdus");
			for(Object pdu : pdus){
				byte[] pdusmessage = (byte[]) pdu;  
				SmsMessage sms = SmsMessage.createFromPdu(pdusmessage);  
				// The sender is compared after dropping "+", so phone must be stored without it.
				// The whole message body then becomes the input, so the check passes only if the
				// body is exactly the code.
				if(phone.equals(sms.getOriginatingAddress().replace("+", ""))){
					verify_et_verify.setText(sms.getMessageBody());
					checkVerifyCode();
				}
			}
		}

	}
	
	/** 
     * 定义一个倒计时的内部类
     */
    private class TimeCount extends CountDownTimer {     
        public TimeCount(long millisInFuture, long countDownInterval) {     
            super(millisInFuture, countDownInterval);     
        }     
        @Override     
        public void onFinish() {
			if(resended){
				verify_et_verify.setText(verifyCode);
				checkVerifyCode();
			}else{
				// When a countdown ends with no resend pending, the button is re-enabled and its
				// plain label restored.
				verify_btn_resend.setClickable(true);
				verify_btn_resend.setText(getResources().getString(R.string.btn_resend));
			}
        }
        @Override     
        public void onTick(long millisUntilFinished){
            // Each tick keeps the button disabled and appends the remaining whole seconds
            // (millisUntilFinished / 1000) to its label.
            verify_btn_resend.setClickable(false);
            verify_btn_resend.setText(getResources().getString(R.string.btn_resend)+" ("+millisUntilFinished / 1000 +"s)");
        }
    }

}
