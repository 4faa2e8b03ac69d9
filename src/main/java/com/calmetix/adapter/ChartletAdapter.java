/*
 * Shows one drawable per name in a string array, resolving each name to a drawable resource id in
 * the app's package. The item_chartlet layout root is cast directly to an ImageView.
 */
package com.calmetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calmetix.R;

public class ChartletAdapter extends BaseAdapter{
	
	private Context mContext;
	private LayoutInflater mInflater;
	private String[] chartletArr;
	
	public ChartletAdapter(Context c, String[] chartlet){
		mContext = c;
		chartletArr = chartlet;
		mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return chartletArr.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the drawable name at that index.
		return chartletArr[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated fresh on every call. The root must be an ImageView for the cast below, and a
		// name with no matching drawable resolves to id 0.
		View v = mInflater.inflate(R.layout.item_chartlet, null);
		((ImageView)v).setImageResource(mContext.getResources().getIdentifier(chartletArr[position], "drawable", mContext.getPackageName()));
		return v;
	}

}
