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
 * A plain list of names (the address picker's countries, provinces and cities), one item_country row
 * each; getItem gives the item itself.
 */
abstract class NameListAdapter<T> extends BaseAdapter {

	private List<T> mList;
	private LayoutInflater mInflater;

	NameListAdapter(Context context, List<T> list) {
		mList = list;
		mInflater = LayoutInflater.from(context);
	}

	/** The name the row shows for the item. */
	protected abstract String nameOf(T item);

	/**
	 * Swaps in another list, e.g. the search result; the caller then calls notifyDataSetChanged.
	 */
	public void setData(List<T> list) {
		// The list is not copied and nothing is notified; the caller must call
		// notifyDataSetChanged.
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
		// There is no holder here, so the text view is looked up on every bind.
		TextView tv = (TextView) convertView.findViewById(R.id.item_country_tv);
		tv.setText(nameOf(mList.get(position)));
		return convertView;
	}
}
