/*
 * Lists Friend entries in item_friend rows for a NearbyGroup, showing head picture, nickname and
 * signature. A friend with status 1 also shows a tip and a cancel button. Pressing cancel sets the
 * status to 0, redraws, then starts a CMTCancelTask with that friend's user id and the group id.
 * The task's callbacks are empty, so the row stays at status 0 whether or not the task succeeds.
 */
package com.calmetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.entity.Friend;
import com.calmetix.entity.NearbyGroup;
import com.calmetix.task.CMTCancelTask;
import com.calmetix.widget.HeadImageView;

import java.util.List;

public class InvitFriendAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Friend> mFriendList;
	@SuppressWarnings("unused")
	private Context mContext;
	/**
	 * Supplies the group id sent with each cancel request.
	 */
	private NearbyGroup mNearbyGroup;

	public InvitFriendAdapter(Context context, List<Friend> friendList,NearbyGroup nearbyGroup) {
		mContext = context;
		mFriendList = friendList;
		mNearbyGroup = nearbyGroup;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(List<Friend> friendList) {
		mFriendList = friendList;
	}

	@Override
	public int getCount() {
		return mFriendList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFriendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		public HeadImageView friend_iv_headpic;
		public TextView friend_tv_nickname;
		public TextView friend_tv_signature;
		public TextView friend_tv_tip;
		public Button friend_btn_cancel;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_friend, null);
			viewHolder.friend_iv_headpic = (HeadImageView) convertView.findViewById(R.id.friend_iv_headpic);
			viewHolder.friend_tv_nickname = (TextView) convertView.findViewById(R.id.friend_tv_nickname);
			viewHolder.friend_tv_signature = (TextView) convertView.findViewById(R.id.friend_tv_signature);
			viewHolder.friend_tv_tip = (TextView) convertView.findViewById(R.id.friend_tv_tip);
			viewHolder.friend_btn_cancel = (Button) convertView.findViewById(R.id.friend_btn_cancle);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.friend_tv_nickname.setText(mFriendList.get(position).getNickname());
		viewHolder.friend_tv_signature.setText(mFriendList.get(position).getSignature());
		ImageLoader.getInstance().displayImage(mFriendList.get(position).getHeadpic(),
								  viewHolder.friend_iv_headpic,
								  MyApplication.mApp.getOptions(R.drawable.default_headpic));

		// Both branches set visibility, so a recycled row always matches the current friend's
		// status.
		if(mFriendList.get(position).getStatus()==1){
			viewHolder.friend_tv_tip.setVisibility(View.VISIBLE);
			viewHolder.friend_btn_cancel.setVisibility(View.VISIBLE);
		}else{
			viewHolder.friend_tv_tip.setVisibility(View.GONE);
			viewHolder.friend_btn_cancel.setVisibility(View.GONE);
		}

		// Head clicks are wired by the custom view from the friend's user id.
		viewHolder.friend_iv_headpic.setHeadClickListener(mFriendList.get(position).getUserid());
		
		// A new listener replaces the previous one on each bind. It captures position and reads
		// mFriendList at click time, so it acts on whichever friend then sits at that index.
		viewHolder.friend_btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The status is changed and the list redrawn before the task runs, so the tip and
				// button disappear at once.
				mFriendList.get(position).setStatus(0);
				notifyDataSetChanged();
				new CMTCancelTask(new CMTCancelTask.Callback() {
					@Override
					public void success() {
					}
					@Override
					public void fail() {
					}
				}).execute(mFriendList.get(position).getUserid(),
						   mNearbyGroup.getId());
			}
		});
		return convertView;
	}
}
