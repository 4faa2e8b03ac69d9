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
import com.calmetix.entity.NearbyGroupMember;

import java.util.List;

/**
 * Grid of the members of a nearby group (NearbyGroupRecordActivity): head picture, nickname and a
 * "muted" mark.
 */
public class NearbyGroupRecordMembersAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<NearbyGroupMember> mMembers;

	public NearbyGroupRecordMembersAdapter(Context context, List<NearbyGroupMember> members) {
		mInflater = LayoutInflater.from(context);
		mMembers = members;
	}

	@Override
	public int getCount() {
		return mMembers.size();
	}

	@Override
	public Object getItem(int position) {
		return mMembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_group_member, null);
			holder = new ViewHolder();
			holder.iv_headpic = (ImageView) convertView.findViewById(R.id.item_group_member_iv_headpic);
			holder.tv_nickname = (TextView) convertView.findViewById(R.id.item_group_member_tv_nickname);
			holder.tv_muted = (TextView) convertView.findViewById(R.id.item_group_member_tv_muted);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NearbyGroupMember member = mMembers.get(position);
		holder.tv_nickname.setText(member.getNickname());
		// Member status 0 may speak; any other value is muted by the owner.
		holder.tv_muted.setVisibility(member.getMemberStatus() == 0 ? View.GONE : View.VISIBLE);
		ImageLoader.getInstance().displayImage(member.getHeadpic(), holder.iv_headpic,
				MyApplication.mApp.getOptions(R.drawable.default_headpic));
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_headpic;
		TextView tv_nickname;
		TextView tv_muted;
	}
}
