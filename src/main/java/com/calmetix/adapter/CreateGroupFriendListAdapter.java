/*
 * Lists Friend entries in item_create_group_friend rows with head picture, nickname and signature,
 * reusing rows through a ViewHolder stored as the view's tag. Each bind also resets a selection
 * tag on the row to 0 for the newly bound friend.
 */
package com.calmetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.entity.Friend;

import java.util.List;

public class CreateGroupFriendListAdapter extends BaseAdapter {

	private List<Friend> mFriendList;
	private LayoutInflater mInflater;
	@SuppressWarnings("unused")
	private Context mContext;

	public CreateGroupFriendListAdapter(Context context, List<Friend> friendList) {
		mContext = context;
		mFriendList = friendList;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces only the list reference; the caller triggers the redraw with notifyDataSetChanged.
	 */
	public void setData(List<Friend> friendList) {
		mFriendList = friendList;
	}

	@Override
	public int getCount() {
		return mFriendList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the Friend itself, so click handlers can cast the item directly.
		return mFriendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		ImageView create_group_friend_iv_headpic;
		TextView create_group_friend_tv_nickname;
		TextView create_group_friend_tv_signature;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_create_group_friend, null);
			viewHolder = new ViewHolder();
			viewHolder.create_group_friend_iv_headpic = (ImageView) convertView.findViewById(R.id.create_group_friend_iv_headpic);
			viewHolder.create_group_friend_tv_nickname = (TextView) convertView.findViewById(R.id.create_group_friend_tv_nickname);
			viewHolder.create_group_friend_tv_signature = (TextView) convertView.findViewById(R.id.create_group_friend_tv_signature);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.create_group_friend_tv_nickname.setText(mFriendList.get(position).getNickname());
		viewHolder.create_group_friend_tv_signature.setText(mFriendList.get(position).getSignature());
		// The default head picture drawable is passed in the display options for the loader.
		ImageLoader.getInstance().displayImage(mFriendList.get(position).getHeadpic(), viewHolder.create_group_friend_iv_headpic,MyApplication.mApp.getOptions(R.drawable.default_headpic));
		// Set under its own key so it does not overwrite the ViewHolder tag; a recycled row that
		// was marked before is reset to 0 here.
		convertView.setTag(R.id.tag_item_selected, 0);
		return convertView;
	}
}
