/*
 * Feeds an ExpandableListView from two parallel lists. Each LocationInfo in locationInfoList is a
 * header row showing its address and its distance from MyApplication.mLocationInfo. The list at
 * the same index in nearbyGroupLists holds the NearbyGroup rows shown under that header. Every
 * count and lookup method indexes both lists by the same group position, so they must keep the
 * same length and order. Rows are inflated once and then recycled through a holder kept in the
 * view's tag, and the setters swap data without refreshing the list.
 */
package com.calmetix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.common.CommonUtils;
import com.calmetix.entity.NearbyGroup;
import com.calmetix.map.LocationUtils;
import com.calmetix.map.location.LocationInfo;

import java.util.List;

@SuppressLint("InflateParams")
public class NearbyGroupExpandableListAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	// 地址列表
	private List<LocationInfo> locationInfoList;
	// 附近的组
	private List<List<NearbyGroup>> nearbyGroupLists;

	/**
	 * NearbyGroupExpandableListAdapter 的构造方法
	 * 
	 * @param context
	 * @param locationInfoList
	 * @param nearbyGroupLists
	 */

	public NearbyGroupExpandableListAdapter(Context context,
			List<LocationInfo> locationInfoList,
			List<List<NearbyGroup>> nearbyGroupLists) {
		this.locationInfoList = locationInfoList;
		this.nearbyGroupLists = nearbyGroupLists;
		this.mContext = context;
		// The inflater is fetched once here and reused by both row-building methods.
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 设置组视图的显示文本
	 */
	public void setGroupList(List<LocationInfo> locationInfoList) {
		// This only swaps the reference, and the list redraws once the caller calls
		// notifyDataSetChanged. If the group count changes, nearbyGroupLists must be replaced to
		// match.
		this.locationInfoList = locationInfoList;
	}

	/**
	 * 设置子视图的显示文本
	 */
	public void setChildList(List<List<NearbyGroup>> nearbyGroupLists) {
		this.nearbyGroupLists = nearbyGroupLists;
	}

	/**
	 * 获取组的个数
	 */
	public int getGroupCount() {
		return locationInfoList.size();
	}

	/**
	 * 获取指定组中的子元素个数
	 */
	public int getChildrenCount(int groupPosition) {
		// groupPosition ranges over the header list, so this throws IndexOutOfBoundsException when
		// nearbyGroupLists has fewer entries than locationInfoList.
		return nearbyGroupLists.get(groupPosition).size();
	}

	/**
	 * 获取指定组中的数据
	 */
	public Object getGroup(int groupPosition) {
		return locationInfoList.get(groupPosition);
	}

	/**
	 * 获取指定组中的指定子元素数据
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return nearbyGroupLists.get(groupPosition).get(childPosition);
	}

	/**
	 * 获取指定组的ID，这个组ID必须是唯一的
	 */
	public long getGroupId(int groupPosition) {
		// Ids are plain positions: group 2 gets id 2, and child ids repeat across groups, so the
		// first child of every group has id 0.
		return groupPosition;
	}

	/**
	 * 获取指定组中的指定子元素ID
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return true;
	}

	/**
	 * 组视图
	 */
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		GroupViewHolder groupViewHolder;
		// A null convertView means no recycled row is available, so one is inflated and its two
		// TextViews are cached in a GroupViewHolder in the view's untyped tag. A recycled row
		// reuses that holder without new findViewById calls.
		if (convertView == null) {
			groupViewHolder = new GroupViewHolder();
			convertView = mInflater.inflate(R.layout.item_nearby_group_group,
					null);
			groupViewHolder.nearby_group_group_tv_name = (TextView) convertView
					.findViewById(R.id.nearby_group_group_tv_name);
			groupViewHolder.nearby_group_group_tv_distance = (TextView) convertView
					.findViewById(R.id.nearby_group_group_tv_distance);
			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}

		// Keyed tags record the row's position alongside the holder tag. A child tag of -1 marks
		// this view as a group header, since real child positions start at 0.
		convertView.setTag(R.id.tag_item_group, groupPosition);
		convertView.setTag(R.id.tag_item_child, -1);

		groupViewHolder.nearby_group_group_tv_name.setText(locationInfoList
				.get(groupPosition).getAddress());
		// The distance is the LocationUtils.getDistance result between MyApplication.mLocationInfo
		// and this group's LocationInfo, formatted by CommonUtils.stringDistanceBetween and
		// recomputed on every bind.
		groupViewHolder.nearby_group_group_tv_distance.setText(CommonUtils
				.stringDistanceBetween(LocationUtils.getDistance(MyApplication.mLocationInfo, locationInfoList.get(groupPosition))));
		return convertView;
	}

	/**
	 * 子视图
	 */
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ChildViewHolder viewHolder;

		// This uses the same recycle pattern as getGroupView, with a ChildViewHolder caching six
		// views of item_nearby_group.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_nearby_group, null);

			viewHolder = new ChildViewHolder();
			viewHolder.nearby_group_iv_headpic = (ImageView) convertView
					.findViewById(R.id.nearby_group_iv_headpic);
			viewHolder.nearby_group_tv_nickname = (TextView) convertView
					.findViewById(R.id.nearby_group_tv_nickname);
			viewHolder.nearby_group_tv_member_count = (TextView) convertView
					.findViewById(R.id.nearby_group_tv_member_count);
			viewHolder.nearby_group_tv_message = (TextView) convertView
					.findViewById(R.id.nearby_group_tv_message);
			viewHolder.nearby_group_tv_status = (TextView) convertView
					.findViewById(R.id.nearby_group_tv_status);
			viewHolder.nearby_group_tv_distance = (TextView) convertView
					.findViewById(R.id.nearby_group_tv_distance);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ChildViewHolder) convertView.getTag();
		}

		NearbyGroup nearbyGroup = nearbyGroupLists.get(groupPosition).get(
				childPosition);

		viewHolder.nearby_group_tv_nickname.setText(nearbyGroup.getName());
		viewHolder.nearby_group_tv_message.setText(nearbyGroup.getDescription());
		viewHolder.nearby_group_tv_member_count.setText(nearbyGroup
				.getMemberCount() + "");
		// Status 0 hides the label, and statuses 1, 2 and 3 show it with the owner, member and
		// joining2 strings. For example, a group with status 2 shows the member string.
		if (nearbyGroup.getStatus() == 0) {
			viewHolder.nearby_group_tv_status.setVisibility(View.GONE);
		} else {
			viewHolder.nearby_group_tv_status.setVisibility(View.VISIBLE);
			switch (nearbyGroup.getStatus()) {
			case 1:
				viewHolder.nearby_group_tv_status.setText(getString(R.string.owner));
				break;
			case 2:
				viewHolder.nearby_group_tv_status.setText(getString(R.string.member));
				break;
			case 3:
				viewHolder.nearby_group_tv_status.setText(getString(R.string.joining2));
				break;
			default:
				break;
			}
		}

		// The head picture is loaded into the row's ImageView, passing default_headpic and the
		// value 10 to the app's shared display options.
		ImageLoader.getInstance().displayImage(
				nearbyGroup.getHeadpic(),
				viewHolder.nearby_group_iv_headpic,
				MyApplication.mApp.getOptions(R.drawable.default_headpic, 10));
		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/** 从需要获取string.xml信息 */
	private String getString(int rId) {
		return mContext.getResources().getString(rId);
	}

	private class GroupViewHolder {
		public TextView nearby_group_group_tv_name;
		public TextView nearby_group_group_tv_distance;
	}

	private class ChildViewHolder {
		public ImageView nearby_group_iv_headpic;
		public TextView nearby_group_tv_nickname;
		public TextView nearby_group_tv_distance;
		public TextView nearby_group_tv_member_count;
		public TextView nearby_group_tv_message;
		public TextView nearby_group_tv_status;
	}

}
