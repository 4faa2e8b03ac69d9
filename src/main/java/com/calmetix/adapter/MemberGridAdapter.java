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
import com.calmetix.entity.UserBasic;

import java.util.List;

/**
 * Grid of a group's members: head picture, nickname and a "muted" mark.
 */
abstract class MemberGridAdapter<T extends UserBasic> extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<T> mMembers;

	MemberGridAdapter(Context context, List<T> members) {
		mInflater = LayoutInflater.from(context);
		// The list is kept, not copied, so changes to it appear after notifyDataSetChanged.
		mMembers = members;
	}

	/** The member's status: 0 may speak; any other value is muted by the owner. */
	protected abstract int memberStatus(T member);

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
		T member = mMembers.get(position);
		holder.tv_nickname.setText(member.getNickname());
		// Set in both cases, because a recycled cell keeps the visibility it had for its previous
		// member.
		holder.tv_muted.setVisibility(memberStatus(member) == 0 ? View.GONE : View.VISIBLE);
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
