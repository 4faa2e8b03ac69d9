/*
 * Shows a list of strings in item_country rows, displaying only the text after each string's
 * second "!".
 */
package com.calmetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmetix.R;

import java.util.List;

public class CountryListAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mCountryList;
	private LayoutInflater mInflater;

	public CountryListAdapter(Context context, List<String> countryList) {
		mContext = context;
		mCountryList = countryList;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(List<String> countryList) {
		mCountryList = countryList;
	}

	@Override
	public int getCount() {
		return this.mCountryList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the string at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_country, null);
			viewHolder.country_tv = (TextView) convertView
					.findViewById(R.id.item_country_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Every bind rewrites the text, so a recycled row never shows stale content.
		viewHolder.country_tv.setText(formatCountryCode(mCountryList.get(position)));

		return convertView;
	}

	/**
	 * Takes the text after the second "!": "x!y!Rest" gives "Rest". With no "!" or only one, the
	 * second indexOf returns -1 and substring(0) keeps the whole string.
	 */
	private String formatCountryCode(String countryCode) {
		int pos1, pos2;
		pos1 = countryCode.indexOf("!");
		pos2 = countryCode.indexOf("!", (pos1 + 1));
		return countryCode.substring(pos2 + 1, countryCode.length());
	}

	private class ViewHolder {
		public TextView country_tv;
	}
}
