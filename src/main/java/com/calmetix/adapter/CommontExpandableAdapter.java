package com.calmetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.calmetix.R;

import java.util.List;

/**
 * Expandable list of titled groups: a group row (item_friend_group) shows the title and the number
 * of its items; child rows are inflated from the given layout and filled by the subclass through
 * include. Group i of titleList owns the items dataList.get(i).
 */
public abstract class CommontExpandableAdapter<T> extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	private List<String> mTitleList;
	private List<List<T>> mDataList;
	private int mChildLayoutId;

	public CommontExpandableAdapter(Context context, List<String> titleList, List<List<T>> dataList, int childLayoutId) {
		mInflater = LayoutInflater.from(context);
		mTitleList = titleList;
		mDataList = dataList;
		mChildLayoutId = childLayoutId;
	}

	/**
	 * Fills one child row with its item.
	 */
	public abstract void include(CommonViewHolder holder, T item);

	@Override
	public int getGroupCount() {
		return mTitleList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// titleList and dataList must be the same length. A title without an item list throws
		// IndexOutOfBoundsException here.
		return mDataList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mTitleList.get(groupPosition);
	}

	@Override
	public T getChild(int groupPosition, int childPosition) {
		return mDataList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are only positions, which is why hasStableIds returns false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so the layout params on the row's root are ignored.
			convertView = mInflater.inflate(R.layout.item_friend_group, null);
		}
		((TextView) convertView.findViewById(R.id.friend_tv_group_name)).setText(mTitleList.get(groupPosition));
		((TextView) convertView.findViewById(R.id.friend_tv_group_count)).setText(getChildrenCount(groupPosition) + "");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		CommonViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mChildLayoutId, null);
			holder = new CommonViewHolder(convertView);
			// Only child rows carry a CommonViewHolder tag. Group rows are separate views and
			// never hold one.
			convertView.setTag(holder);
		} else {
			holder = (CommonViewHolder) convertView.getTag();
		}
		include(holder, getChild(groupPosition, childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
