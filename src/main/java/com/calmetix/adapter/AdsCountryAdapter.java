package com.calmetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmetix.R;
import com.calmetix.entity.Country;

import java.util.List;

/**
 * Countries of the address picker (AdsCountryActivity), shown by name; getItem gives the Country.
 */
public class AdsCountryAdapter extends BaseAdapter {

	private List<Country> mList;
	private LayoutInflater mInflater;

	public AdsCountryAdapter(Context context, List<Country> list) {
		mList = list;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Swaps in another list, e.g. the search result; the caller then calls notifyDataSetChanged.
	 */
	public void setData(List<Country> list) {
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
		tv.setText(mList.get(position).getCountryName());
		return convertView;
	}
}
