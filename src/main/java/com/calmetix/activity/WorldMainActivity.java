/*
 * Shows the signed-in user's own page: avatar, nickname and id from MyApplication.mUser, plus rows
 * that open the profile, settings, DualInfoActivity or other apps. initView sets the id text once.
 * initData reloads the avatar and nickname and runs in onCreate and again in every onResume, so
 * edits made on other screens appear on return. On first start it therefore runs twice. Two link
 * rows open an app by package name if it is installed and otherwise hand that name to the store
 * helper; the third row only shows a toast.
 */
package com.calmetix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.common.CommonUtils;
import com.calmetix.utils.ToastUtil;

/**
 * 这个是实际的me页面
 *
 */
public class WorldMainActivity extends BaseActivity {

	private RelativeLayout me_rl_info;
	private RelativeLayout me_rl_setting;
	private RelativeLayout me_rl_anonymity;
	private ImageView me_iv_head;
	private TextView me_tv_nickname;
	private TextView me_tv_userid; 

	private RelativeLayout me_rl_extapplink_news;
	private RelativeLayout me_rl_extapplink_store;
	private RelativeLayout me_rl_extapplink_diancan;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main_world);
		initView();
		setEvent();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here picks up nickname or avatar changes made while another activity was in
		// front.
		initData();
	}
	
	private void initView(){
		me_rl_info = (RelativeLayout)findViewById(R.id.me_rl_info);
		me_rl_setting = (RelativeLayout)findViewById(R.id.me_rl_setting);
		me_rl_anonymity = (RelativeLayout)findViewById(R.id.me_rl_anonymity);
		me_iv_head = (ImageView)findViewById(R.id.me_iv_head);
		me_tv_nickname = (TextView)findViewById(R.id.me_tv_nickname);
		me_tv_userid = (TextView)findViewById(R.id.me_tv_userid);
		// The id is written only once, so unlike the nickname it is not refreshed in onResume.
		me_tv_userid.setText("ID:"+MyApplication.mUser.getUserid());
		
		me_rl_extapplink_news = (RelativeLayout)findViewById(R.id.me_rl_extapplink_news);
		me_rl_extapplink_store = (RelativeLayout)findViewById(R.id.me_rl_extapplink_store);
		me_rl_extapplink_diancan = (RelativeLayout)findViewById(R.id.me_rl_extapplink_diancan);
		
	}
	
	private void setEvent(){
		
		me_rl_extapplink_news.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same package string is used for the install check, for opening the app and
				// for the store fallback.
				if(CommonUtils.checkPackage(mContext, "com.calmetix.channel")){
					CommonUtils.openCLD("com.calmetix.channel", mContext);
				}else{
					CommonUtils.turnToPlayStore("com.calmetix.channel",mContext);
				}
			}
		});
		
		me_rl_extapplink_store.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(CommonUtils.checkPackage(mContext, "com.calmetix.market")){
					CommonUtils.openCLD("com.calmetix.market", mContext);
				}else{
					CommonUtils.turnToPlayStore("com.calmetix.market",mContext);
				}
			}
		});
		
		me_rl_extapplink_diancan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This row opens nothing and only shows toast_create_app.
				ToastUtil.getToast(mContext, R.string.toast_create_app).show();
			}
		});
		
		me_rl_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Passes the user's own id as friend_id, with friend_type 1, to UserInfoActivity.
				bundle.putString("friend_id", MyApplication.mUser.getUserid());
				bundle.putInt("friend_type", 1);
				redictToActivity(UserInfoActivity.class, bundle);
			}
		});
		
		me_rl_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				redictToActivity(SettingActivity.class, null);
			}
		});
		
		me_rl_anonymity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				redictToActivity(DualInfoActivity.class, null);
			}
		});
	}

	private void initData(){
		// The display options come from MyApplication.mApp.getOptions, given
		// R.drawable.default_headpic.
		ImageLoader.getInstance().displayImage(MyApplication.mUser.getHeadpic(), me_iv_head, MyApplication.mApp.getOptions(R.drawable.default_headpic));
		me_tv_nickname.setText(MyApplication.mUser.getNickname());
	}

}
