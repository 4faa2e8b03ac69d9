/*
 * Shows one nearby user's profile. The user's id, name, distance and last-active time come from
 * the launching intent, and the full profile is fetched by NearbyFriendInfoTask while a loading
 * dialog is shown. When the profile arrives it fills the text fields, the photo grid and an
 * address looked up from the user's coordinates. The send button opens a one-to-one chat. The add
 * button sends a friend request through MessageCenter using the XMPP binder, which is bound in
 * onStart and unbound in onStop. mNearbyFriendInfo stays null until the task succeeds, and both
 * button handlers return early while it is null.
 */
package com.calmetix.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.adapter.PhotoListAdapter;
import com.calmetix.aidl.IXmppManager;
import com.calmetix.center.MessageCenter;
import com.calmetix.common.CommonUtils;
import com.calmetix.common.Constants;
import com.calmetix.db.FriendOperate;
import com.calmetix.entity.Friend;
import com.calmetix.entity.ImageItem;
import com.calmetix.entity.NearbyFriendInfo;
import com.calmetix.entity.Photo;
import com.calmetix.map.location.AbsLocationManager;
import com.calmetix.map.location.LocationInfo;
import com.calmetix.map.location.LocationManagerFactory;
import com.calmetix.service.IMService;
import com.calmetix.task.NearbyFriendInfoTask;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class NearbyFriendInfoActivity extends BaseActivity {

	/**
	 * Passed as the only argument to NearbyFriendInfoTask.
	 */
	private String nearbyFriendId;

	private String nearbyFriendName;

	/**
	 * Defaults to 0 when the extra is absent; fillData hides the distance label only when this and
	 * the last-active time are both 0.
	 */
	private int nearbyFriendDistance;

	private Long nearbyFriendLastTime;

	private ActionBar mActionBar;

	private TextView tv_distance, tv_age_agree, tv_constellation,
			tv_signature, tv_emotion, tv_profession, tv_school, tv_homeland, tv_send_msg, tv_join_friend,
			tv_engagement;
	private TextView nearby_info_tv_start_time_value,
			nearby_info_tv_end_time_value, nearby_info_tv_eng_description_value,
			nearby_info_tv_location_value,
			nearby_info_tv_lives_in_value;

	private GridView gv_photos;
	/**
	 * Created by the first viewPhotos call; later calls reuse it and swap its list.
	 */
	private PhotoListAdapter mPhotoListAdapter;

	private RelativeLayout nearby_info_rl_location;

	private LoadingDialog mLoadingDialog;

	/**
	 * Set only by the task's success callback; null before that, and it stays null if the task
	 * fails.
	 */
	private NearbyFriendInfo mNearbyFriendInfo;
	
	private XMPPServiceConnection mXMPPServiceConnection = new XMPPServiceConnection();
	/**
	 * Set when the service connects and cleared on disconnect, so it is null before the first
	 * connection.
	 */
	private IXmppManager mXmppManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_friend_info);

		// Order matters: logic reads the intent extras that initView needs for the title, setEvent
		// needs the views, and initData starts loading last.
		logic();
		initView();
		setEvent();
		initData();
	}

	private void logic() {
		mLoadingDialog = new LoadingDialog(mContext);
		// The launching intent must carry an extras bundle; the id and name have no default and
		// are null when missing.
		nearbyFriendId = getIntent().getExtras().getString("nearby_friend_id");
		nearbyFriendName = getIntent().getExtras().getString(
				"nearby_friend_name");
		nearbyFriendDistance = getIntent().getExtras().getInt(
				"nearby_friend_distance", 0);
		nearbyFriendLastTime = getIntent().getExtras().getLong(
				"nearby_friend_lasttime", 0);
	}

	private void initView() {
		mActionBar = (ActionBar) findViewById(R.id.nearby_friend_info_actionbar);
		mActionBar.setTitle(nearbyFriendName);
		gv_photos = (GridView) findViewById(R.id.nearby_info_gv_photos);
		tv_distance = (TextView) findViewById(R.id.nearby_info_tv_distance);
		tv_age_agree = (TextView) findViewById(R.id.nearby_info_tv_age_agree);
		tv_constellation = (TextView) findViewById(R.id.nearby_info_tv_constellation);
		tv_signature = (TextView) findViewById(R.id.nearby_info_tv_signature_value);
		tv_emotion = (TextView) findViewById(R.id.nearby_info_tv_emotion_value);
		tv_profession = (TextView) findViewById(R.id.nearby_info_tv_profession_value);
		tv_school = (TextView) findViewById(R.id.nearby_info_tv_school_value);
		tv_homeland = (TextView) findViewById(R.id.nearby_info_tv_homeland_value);
		tv_send_msg = (TextView) findViewById(R.id.nearby_info_tv_send_msg);
		tv_join_friend = (TextView) findViewById(R.id.nearby_info_tv_join_friend);

		nearby_info_tv_lives_in_value = (TextView) findViewById(R.id.nearby_info_tv_lives_in_value);
		tv_engagement = (TextView) findViewById(R.id.nearby_info_tv_engagement_value);
		nearby_info_tv_start_time_value = (TextView) findViewById(R.id.nearby_info_tv_start_time_value);
		nearby_info_tv_end_time_value = (TextView) findViewById(R.id.nearby_info_tv_end_time_value);
		nearby_info_tv_eng_description_value = (TextView) findViewById(R.id.nearby_info_tv_eng_description_value);
		nearby_info_tv_location_value = (TextView) findViewById(R.id.nearby_info_tv_location_value);
		nearby_info_rl_location = (RelativeLayout) findViewById(R.id.nearby_info_rl_location);
	}

	private void setEvent() {
		// Both buttons are handled by this activity's onClick override below.
		tv_send_msg.setOnClickListener(this);
		tv_join_friend.setOnClickListener(this);

		mActionBar.setLeftBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Rebuilds the preview list from the photo URLs in the same order as the grid, so the
		// tapped position is also the index of that image in PreviewActivity; the cast is valid
		// because the list is created as an ArrayList.
		gv_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				List<ImageItem> imageItemList = new ArrayList<ImageItem>();
				for (int i = 0; i < mNearbyFriendInfo.getPhotos().size(); i++) {
					ImageItem imageItem = new ImageItem();
					imageItem.setPhotoPath(mNearbyFriendInfo.getPhotos().get(i).getPhotoUrl());
					imageItemList.add(imageItem);
				}

				Intent intent = new Intent(mContext, PreviewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("show_index", position);
				bundle.putParcelableArrayList("show_images", (ArrayList<? extends Parcelable>) imageItemList);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
	}

	private void initData() {
		// Both callbacks dismiss the dialog, so it closes whether the load succeeds or fails.
		mLoadingDialog.show();
		new NearbyFriendInfoTask(new NearbyFriendInfoTask.SuccessCallback() {

			@Override
			public void success(NearbyFriendInfo nearbyFriendInfo) {
				// Stored before fillData, because fillData and viewPhotos read the field rather
				// than the argument.
				mNearbyFriendInfo = nearbyFriendInfo;
				fillData();
				mLoadingDialog.dismiss();
			}
		}, new NearbyFriendInfoTask.FailCallback() {
			@Override
			public void fail() {
				mLoadingDialog.dismiss();
			}
		}).execute(new String[] { nearbyFriendId });
	}

	private void fillData() {
		// Hidden only when both values are 0; distance 0 with a nonzero last-active time still
		// shows "distance | time".
		if (nearbyFriendDistance == 0 && nearbyFriendLastTime == 0) {
			tv_distance.setVisibility(View.GONE);
		} else {
			tv_distance.setVisibility(View.VISIBLE);
			tv_distance.setText(CommonUtils
					.stringDistanceBetween(nearbyFriendDistance) + " | "
					+ CommonUtils.toTimeBefore(mContext, nearbyFriendLastTime));
		}
		tv_age_agree.setText(mNearbyFriendInfo.getAge()+"");
		// Gender 0 selects the izf drawable; any other value selects iza.
		if (mNearbyFriendInfo.getGender() == 0) {
			tv_age_agree.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.izf), null,
					null, null);
		} else {
			tv_age_agree.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.iza), null,
					null, null);
		}

		if (!TextUtils.isEmpty(mNearbyFriendInfo.getConstellation())) {
			tv_constellation
					.setText(CommonUtils.getResouceString(this,
							mNearbyFriendInfo.getConstellation()));
		} else {
			// An empty constellation hides the label instead of leaving it blank.
			tv_constellation.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(mNearbyFriendInfo.getSignature())) {
			tv_signature.setText(mNearbyFriendInfo.getSignature());
		} else {
			// An empty signature falls back to the default declaration string.
			tv_signature.setText(getResources().getString(R.string.user_info_default_declaration));
		}
		tv_emotion.setText(CommonUtils.getResouceString(mContext,
				mNearbyFriendInfo.getEmotion()));
		tv_school.setText(mNearbyFriendInfo.getSchool());
		tv_homeland.setText(mNearbyFriendInfo.getHomeland());
		tv_profession.setText(CommonUtils.getResouceString(mContext,
				mNearbyFriendInfo.getProfession()));
		tv_engagement.setText(CommonUtils.getResouceString(mContext,
				mNearbyFriendInfo.getEngagement()));
		nearby_info_tv_start_time_value
				.setText(mNearbyFriendInfo.getStrTime());
		nearby_info_tv_end_time_value.setText(mNearbyFriendInfo.getEndTime());
		nearby_info_tv_eng_description_value.setText(mNearbyFriendInfo
				.getEngDesc());
		nearby_info_tv_lives_in_value.setText(mNearbyFriendInfo.getLivesIn());

		// viewPhotos ignores a null list, which leaves the grid at its layout defaults.
		viewPhotos(mNearbyFriendInfo.getPhotos());

		// The address is looked up only when both coordinates are non-empty strings; they are
		// parsed with Double.valueOf.
		if (!TextUtils.isEmpty(mNearbyFriendInfo.getLatitude())
				&& !TextUtils.isEmpty(mNearbyFriendInfo.getLongitude())) {
			AbsLocationManager locationManager = LocationManagerFactory
					.create(mContext, CommonUtils.locationMode(mContext));
			locationManager.getAddressInfo(new LocationInfo(Double
					.valueOf(mNearbyFriendInfo.getLatitude()), Double
					.valueOf(mNearbyFriendInfo.getLongitude())),
					new AbsLocationManager.AddressInfoCallback() {

						@Override
						public void callback(String address) {
							nearby_info_tv_location_value.setText(address);
							nearby_info_tv_location_value
									.setCompoundDrawablesWithIntrinsicBounds(
											null,
											null,
											mContext.getResources()
													.getDrawable(
															R.drawable.egz_x),
											null);
							// The location row becomes clickable only after an address comes back,
							// so without coordinates it never opens the map.
							nearby_info_rl_location
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent intent = new Intent(mContext,
													LocationShareActivity.class);
											// Passes the coordinates as one "lat,lng" string, for
											// example "31.2,121.5".
											intent.putExtra(
													"latlng",
													mNearbyFriendInfo.getLatitude()
															+ ","
															+ mNearbyFriendInfo
																	.getLongitude());
											mContext.startActivity(intent);
										}
									});
						}
					});
		}
	}

	/**
	 * Sizes the grid to one row of 80dp, or two rows plus a 5dp gap when there are more than four
	 * photos. For example, if dip2px returns 160 and 10 for 80dp and 5dp, six photos give 2*160+10
	 * = 330 px.
	 */
	private  void viewPhotos(List<Photo> photoList) {
		if (photoList != null) {
			int height = CommonUtils.dip2px(this, 80);
			if (photoList.size() > 4) {
				height = 2 * height + CommonUtils.dip2px(this, 5);
			}
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, height);
			gv_photos.setLayoutParams(layoutParams);
			if (mPhotoListAdapter == null) {
				mPhotoListAdapter = new PhotoListAdapter(this, photoList);
				gv_photos.setAdapter(mPhotoListAdapter);
			} else {
				// Reuses the existing adapter, replacing its list and redrawing, instead of
				// creating a new one.
				mPhotoListAdapter.setList(mNearbyFriendInfo.getPhotos());
				mPhotoListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// BIND_AUTO_CREATE starts IMService if it is not running; each bind here is paired with
		// the unbind in onStop.
		bindService(new Intent(mContext, IMService.class), mXMPPServiceConnection,Context.BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		unbindService(mXMPPServiceConnection);
	}
	 
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.nearby_info_tv_send_msg:
			if (mNearbyFriendInfo == null) {
				break;
			}

			Bundle bundle = new Bundle();
			bundle.putBoolean("is_group", false);
			bundle.putString("other_side_id", mNearbyFriendInfo.getUserid());
			bundle.putString("other_side_name", mNearbyFriendInfo.getNickname());
			if (mNearbyFriendInfo.getPhotos() != null && mNearbyFriendInfo.getPhotos().size() > 0) {
				// The chat header picture is the first photo, sent only when the photo list is
				// non-empty.
				bundle.putString("other_side_headpic", mNearbyFriendInfo.getPhotos().get(0).getPhotoUrl());
			}
			// The session id joins the current user's id and the other user's id, for example
			// "12"+"34" gives "1234"; MyApplication.mUser must be set.
			bundle.putString("session_id", MyApplication.mUser.getUserid()
					+ mNearbyFriendInfo.getUserid());
			bundle.putInt("module", Constants.MESSAGE_FOR_NEARBY);
			redictToActivity(ChatActivity.class, bundle);

			break;

		case R.id.nearby_info_tv_join_friend:
			if (mNearbyFriendInfo == null) {
				break;
			}
			// Sends a request only if the local friend table has no record for this user;
			// otherwise it shows a toast saying the friend already exists.
			boolean isFriend = new FriendOperate().isFriend(mContext, mNearbyFriendInfo.getUserid());
			if (!isFriend) {
				Friend friend = new Friend();
				friend.setUserid(mNearbyFriendInfo.getUserid());
				friend.setNickname(mNearbyFriendInfo.getNickname());
				friend.setHeadpic(mNearbyFriendInfo.getHeadpic());
				friend.setType(Constants.FRIEND_TYPE_ADDING);
				
				// mXmppManager is passed as it is, which is null until onServiceConnected has run.
				new MessageCenter().friendQueryMsg(mContext, friend, mHandler,mXmppManager);
			} else {
				ToastUtil.getToast(mContext, R.string.toast_friend_exist).show();
			}
			break;

		default:
			break;
		}

		// Runs for every click, including the early breaks taken while the profile is not loaded.
		super.onClick(v);
	}

	/**
	 * Passed to friendQueryMsg. It shows a toast for the send-success and send-fail codes and
	 * ignores any other code; the no-argument Handler runs on the thread that creates the
	 * activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.HANDLER_SEND_MSG_SUCCESS:
				ToastUtil.getToast(mContext, R.string.toast_send_friend_request).show();
				break;
			case Constants.HANDLER_SEND_MSG_FAIL:
				ToastUtil.getToast(mContext, R.string.toast_send_message_fail).show();
				break;
			default:
				break;
			}
		};
	};

	private class XMPPServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface turns the raw binder into the AIDL interface used for the friend
			// request.
			mXmppManager = IXmppManager.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mXmppManager = null;
		}
		
	};
}
