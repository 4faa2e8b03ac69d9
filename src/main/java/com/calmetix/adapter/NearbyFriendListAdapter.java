/*
 * Shows nearby users, one row each, built from item_nearby_friend and cached in a ViewHolder. Each
 * bind loads the head picture through ImageLoader and sets the nickname, signature, age with an
 * icon chosen by gender, and a line joining distance and time since last activity. It also shows
 * an engagement line only when one is present. setData replaces null with an empty list, so the
 * list methods always have a list to read.
 */
package com.calmetix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.common.CommonUtils;
import com.calmetix.entity.NearbyFriend;

import java.util.ArrayList;
import java.util.List;

public class NearbyFriendListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<NearbyFriend> mFriendList;
	private Context mContext;
	

	public NearbyFriendListAdapter(Context context,
			List<NearbyFriend> friendList) {
		this.mContext = context;
		setData(friendList);
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replacing null with an empty list keeps getCount and getView from ever dereferencing null;
	 * observers are not notified.
	 */
	public void setData(List<NearbyFriend> friendList) {
		if (friendList != null) {
			this.mFriendList = friendList;
		} else {
			this.mFriendList = new ArrayList<NearbyFriend>();
		}
	}

	@Override
	public int getCount() {
		return mFriendList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the NearbyFriend itself.
		return mFriendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_nearby_friend, null);
			viewHolder.nearby_friend_iv_headpic = (ImageView) convertView
					.findViewById(R.id.nearby_friend_iv_headpic);
			viewHolder.nearby_friend_tv_nickname = (TextView) convertView
					.findViewById(R.id.nearby_friend_tv_nickname);
			viewHolder.nearby_friend_tv_signature = (TextView) convertView
					.findViewById(R.id.nearby_friend_tv_signature);
			viewHolder.nearby_friend_tv_distance = (TextView) convertView
					.findViewById(R.id.nearby_friend_tv_distance);
			viewHolder.nearby_friend_tv_gender_age = (TextView) convertView.findViewById(R.id.nearby_friend_tv_gender_age);
			viewHolder.nearby_friend_tv_engagement = (TextView) convertView.findViewById(R.id.nearby_friend_tv_engagement);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final NearbyFriend nearbyFriend = mFriendList.get(position);

		// The options are fetched from the application on every bind, with default_headpic as the
		// drawable passed in.
		DisplayImageOptions options = MyApplication.mApp.getOptions(R.drawable.default_headpic, 10);
		ImageLoader.getInstance().displayImage(nearbyFriend.getHeadpic(),
				viewHolder.nearby_friend_iv_headpic, options);
		viewHolder.nearby_friend_tv_nickname.setText(nearbyFriend.getNickname());
		viewHolder.nearby_friend_tv_signature.setText(nearbyFriend.getSignature());
		// The empty-string concatenation turns the age into a String; passed alone as an int, it
		// would call TextView.setText(int) and be treated as a resource id.
		viewHolder.nearby_friend_tv_gender_age.setText(nearbyFriend.getAge()+"");
		// Example: a formatted distance d and a time-before text t give "d | t", and CommonUtils
		// formats both parts.
		viewHolder.nearby_friend_tv_distance.setText(CommonUtils
			.stringDistanceBetween(nearbyFriend.getDistance())
			+ " | "
			+ CommonUtils.toTimeBefore(mContext,
					nearbyFriend.getLastTime()));
		// A gender of 0 selects izf and any other value selects iza. The icon is set on every bind
		// so a recycled row never keeps the previous user's drawable.
		if(nearbyFriend.getGender() == 0){
			viewHolder.nearby_friend_tv_gender_age.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.izf), null, null, null);
		}else{
			viewHolder.nearby_friend_tv_gender_age.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.iza), null, null, null);
		}
		// A null or empty engagement hides the line. Otherwise it shows the yue string, a space,
		// and the engagement value passed through CommonUtils.getResouceString.
		if(TextUtils.isEmpty(nearbyFriend.getEngagement())){
			viewHolder.nearby_friend_tv_engagement.setVisibility(View.GONE);
		}else{
			viewHolder.nearby_friend_tv_engagement.setVisibility(View.VISIBLE);
			viewHolder.nearby_friend_tv_engagement.setText(mContext.getResources().getString(R.string.yue) + " " + CommonUtils.getResouceString(mContext, nearbyFriend.getEngagement()));
		}
		
		return convertView;
	}

	/**
	 * Caches the row's child views and lives as the row's tag so that recycled rows skip
	 * findViewById.
	 */
	public class ViewHolder {
		public ImageView nearby_friend_iv_headpic;
		public TextView nearby_friend_tv_nickname;
		public TextView nearby_friend_tv_signature;
		public TextView nearby_friend_tv_distance;
		public TextView nearby_friend_tv_gender_age;
		public TextView nearby_friend_tv_engagement;
	}
}
