/*
 * Binds a list of Friend objects to item_friend rows showing nickname, signature and head picture,
 * recycling rows through a ViewHolder kept in the view tag, while setData swaps the list without
 * refreshing it.
 */
package com.calmetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.entity.Friend;
import com.calmetix.widget.HeadImageView;

import java.util.List;

public class UserListBasicAdapter extends BaseAdapter {
	private Context mContext;// 上下文
	private LayoutInflater mInflater;
	private List<Friend> mFriendList;

	public UserListBasicAdapter(Context context, List<Friend> friendList) {
		this.mContext = context;
		this.mFriendList = friendList;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/** 设置显示文本 */
	public void setData(List<Friend> friendList) {
		this.mFriendList = friendList;
	}

	public int getCount() {
		// The row count follows the list last given to the constructor or to setData.
		return mFriendList.size();
	}

	public Object getItem(int position) {
		return mFriendList.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions, so they identify row slots, not friends.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are looked up once per inflated row and then reused from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_friend, null);
			viewHolder.friend_iv_headpic = (HeadImageView) convertView.findViewById(R.id.friend_iv_headpic);
			viewHolder.friend_tv_nickname = (TextView) convertView.findViewById(R.id.friend_tv_nickname);
			viewHolder.friend_tv_signature = (TextView) convertView.findViewById(R.id.friend_tv_signature);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.friend_tv_nickname.setText(mFriendList.get(position).getNickname());
		viewHolder.friend_tv_signature.setText(mFriendList.get(position).getSignature());
		
		// The picture and the head click target are both reset on every bind, so a recycled row
		// shows and targets the friend now at this position.
		ImageLoader.getInstance().displayImage(mFriendList.get(position).getHeadpic(), viewHolder.friend_iv_headpic, MyApplication.mApp.getOptions(R.drawable.default_headpic));
		viewHolder.friend_iv_headpic.setHeadClickListener(mFriendList.get(position).getUserid());
		return convertView;
	}

	private class ViewHolder {
		public HeadImageView friend_iv_headpic;
		public TextView friend_tv_nickname;
		public TextView friend_tv_signature;
	}
}
