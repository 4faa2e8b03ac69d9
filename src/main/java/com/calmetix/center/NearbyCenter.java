/*
 * Fetches nearby users by taking one location fix, running a server query with the user id,
 * coordinates, age range and gender, then replacing the stored nearby-friend table with the result
 * and telling a Handler. A second method reads the stored list back.
 */
package com.calmetix.center;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.calmetix.MyApplication;
import com.calmetix.common.CommonUtils;
import com.calmetix.common.Constants;
import com.calmetix.db.NearbyFriendOperate;
import com.calmetix.entity.NearbyFriend;
import com.calmetix.map.location.AbsLocationManager;
import com.calmetix.map.location.LocationInfo;
import com.calmetix.map.location.LocationManagerFactory;
import com.calmetix.map.location.MLocationListener;
import com.calmetix.task.NearbyPeoplesTask;

import java.util.List;

/**
 * <p>附近的人数据中心<p>
 */
public class NearbyCenter {

	private static final String TAG = "NearbyCenter";
	private Context mContext;
	private NearbyFriendOperate mNearbyFriendOperate = new NearbyFriendOperate();
	private AbsLocationManager locationManager;
	
	public NearbyCenter(Context mContext) {
		super();
		this.mContext = mContext;
	}
	
	/**
	 * <p>获取附近好友<p>
	 * 
	 */
	public void netNearbyFriends(final Handler handler, final int gender, final int minAge, final int maxAge) {
		// The location manager is created once with the configured mode and reused; each call
		// replaces its listener.
		if (null == locationManager) {
			String mode = CommonUtils.locationMode(mContext);
			locationManager = LocationManagerFactory.create(mContext, mode);
		}
		locationManager.setLocationListener(new MLocationListener() {
			@Override
			public void onLocation(LocationInfo locationInfo) {
				// Location stops at the first fix, so each call makes one query.
				locationManager.stop();
				new NearbyPeoplesTask(new NearbyPeoplesTask.SuccessCallback() {
					
					@Override
					public void success(final List<NearbyFriend> friendList, boolean isClearAll) {
						NearbyFriendOperate friendOperate = new NearbyFriendOperate();
						// The whole table is cleared before the insert; isClearAll is only
						// forwarded to the handler as arg1 (1 or 0).
						friendOperate.clearTable(mContext);
						friendOperate.batchInsert(mContext, friendList);
						if (null != handler) {
							Message msg = new Message();
							msg.arg1 = isClearAll ? 1 : 0;
							msg.what = Constants.HANDLER_QUERY_FRIEND_SUCC;
							handler.sendMessage(msg);
						}
					}
				}, new NearbyPeoplesTask.FailCallback() {
					
					@Override
					public void fail() {
						if (null != handler) {
							handler.sendEmptyMessage(Constants.HANDLER_QUERY_FRIEND_FAIL);
						}
					}
				}
				).execute(MyApplication.mUser.getUserid(), 
						locationInfo.getLongitude() + "", 
						locationInfo.getLatitude() + "", 
						minAge + "", 
						maxAge + "",
						gender + "");
			}
			
			@Override
			public void onLocationTimeout() {
				if (null != handler) {
					handler.sendEmptyMessage(Constants.HANDLER_LOCATION_TIME_OUT);
				}
			}
		});
		locationManager.start();
	}
	
	/**
	 * <p>获取本地保存的附近好友<p>
	 */
	public List<NearbyFriend> dbNearbyFriends() {
		// Reads whatever the last successful query stored.
		return mNearbyFriendOperate.queryAll(mContext);
	}
	
}
