/*
 * Shows one drawable per entry of a string list, resolving each name to a drawable resource id in
 * the app's own package while the app runs.
 */
package com.calmetix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calmetix.R;

import java.util.List;

public class ChartleHareAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	private List<String> mFaceList;
	
	public ChartleHareAdapter(Context c, List<String> faceList){
		mContext = c;
		mFaceList = faceList;
		mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mFaceList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the name stored at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is never reused. The SuppressLint
		// annotation silences the lint warning about that.
		View v = mInflater.inflate(R.layout.item_chartlet_hare, null);
		ImageView imgv = (ImageView) v.findViewById(R.id.item_chartlet_hare_iv);
		// getIdentifier returns 0 when no drawable has that name.
		imgv.setImageResource(mContext.getResources().getIdentifier(mFaceList.get(position), "drawable", mContext.getPackageName()));
		return v;
	}

	
}
