/*
 * Binds a flat list of NearbyGroup objects to item_nearby_group rows, showing name, description,
 * member count, an owner or member label and a head picture. getView recycles rows through a
 * ViewHolder stored in the view's tag. setData only replaces the backing list and does not refresh
 * the view.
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
import com.calmetix.entity.NearbyGroup;
import com.calmetix.widget.HeadImageView;

import java.util.List;

public class NearbyGroupListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<NearbyGroup> mNearbyGroupList;

	public NearbyGroupListAdapter(Context context, List<NearbyGroup> nearbyGroupList) {
		this.mContext = context;
		this.mNearbyGroupList = nearbyGroupList;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/** 设置显示文本 */
	public void setData(List<NearbyGroup> nearbyGroupList){
		this.mNearbyGroupList = nearbyGroupList;
	}

	/**
	 * The row count follows whichever list the constructor or setData last installed.
	 */
	public int getCount() {
		return mNearbyGroupList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	/**
	 * Row ids are positions, so an id names a row slot, not a group.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are inflated and cached only for a fresh row, because a recycled convertView
		// already carries its ViewHolder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_nearby_group, null);
			viewHolder = new ViewHolder();
			viewHolder.nearby_group_iv_headpic = (HeadImageView) convertView.findViewById(R.id.nearby_group_iv_headpic);
			viewHolder.nearby_group_tv_nickname = (TextView) convertView.findViewById(R.id.nearby_group_tv_nickname);
			viewHolder.nearby_group_tv_member_count = (TextView) convertView.findViewById(R.id.nearby_group_tv_member_count);
			viewHolder.nearby_group_tv_message = (TextView) convertView.findViewById(R.id.nearby_group_tv_message);
			viewHolder.nearby_group_tv_status = (TextView) convertView.findViewById(R.id.nearby_group_tv_status);
			viewHolder.nearby_group_tv_distance = (TextView) convertView.findViewById(R.id.nearby_group_tv_distance);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		NearbyGroup nearbyGroup = mNearbyGroupList.get(position);
		viewHolder.nearby_group_tv_nickname.setText(nearbyGroup.getName());
		viewHolder.nearby_group_tv_message.setText(nearbyGroup.getDescription());
		viewHolder.nearby_group_tv_member_count.setText(nearbyGroup.getMemberCount() + "");
		
		// Unlike the expandable adapter, this label is always visible. Status 1 shows the owner
		// string, and any other value, including 0, shows member.
		viewHolder.nearby_group_tv_status.setText(nearbyGroup.getStatus() == 1 ? getString(R.string.owner)
				: getString(R.string.member));
		// The head view receives this group's id, null and 3 on every bind, so a recycled row
		// points at its current group.
		viewHolder.nearby_group_iv_headpic.setHeadClickListener(nearbyGroup.getId(), null, 3);
		
		ImageLoader.getInstance().displayImage(nearbyGroup.getHeadpic(),
				viewHolder.nearby_group_iv_headpic, MyApplication.mApp.getOptions(R.drawable.default_headpic,10));

		return convertView;
	}

	/** 从需要获取string.xml信息 */
	private String getString(int rId) {
		return mContext.getResources().getString(rId);
	}

	private class ViewHolder {
		HeadImageView nearby_group_iv_headpic;
		TextView nearby_group_tv_nickname;
		TextView nearby_group_tv_distance;
		TextView nearby_group_tv_member_count;
		TextView nearby_group_tv_message;
		TextView nearby_group_tv_status;
	}

}
