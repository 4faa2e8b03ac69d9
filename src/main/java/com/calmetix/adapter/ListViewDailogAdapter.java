package com.calmetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmetix.R;
import com.calmetix.common.CommonUtils;

/**
 * Rows of ListViewBottomDialog. The items are string resource names (the keys the profile stores),
 * each shown as the text of that string.
 */
public class ListViewDailogAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private String[] mItems;

	public ListViewDailogAdapter(Context context, String[] items) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.length;
	}

	@Override
	public Object getItem(int position) {
		return mItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The root of dialog_bottom_item must itself be a TextView. A recycled row is reused and
		// only its text is reset.
		TextView tv = (TextView) (convertView != null ? convertView : mInflater.inflate(R.layout.dialog_bottom_item, null));
		// Each item is a string resource name, looked up on every bind. The stored key stays in
		// mItems, and getItem returns the key, not the shown text.
		tv.setText(CommonUtils.getResouceString(mContext, mItems[position]));
		return tv;
	}
}
