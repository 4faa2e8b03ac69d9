package com.calmetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmetix.R;

import java.util.List;

/**
 * City names of the address picker (AdsCityActivity), one plain text row each.
 */
public class AdsCityAdapter extends BaseAdapter {

	private List<String> mList;
	private LayoutInflater mInflater;

	public AdsCityAdapter(Context context, List<String> list) {
		mList = list;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Swaps in another list, e.g. the search result; the caller then calls notifyDataSetChanged.
	 */
	public void setData(List<String> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_country, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.item_country_tv);
		tv.setText(mList.get(position));
		return convertView;
	}
}
