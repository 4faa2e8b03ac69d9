/*
 * Shows LocationInfo addresses, one row per entry, with a delete icon only on entries marked
 * deletable. A tap on that icon reports the row's position to the DeleteBtnListener, which must be
 * registered before the user can tap; the adapter itself removes nothing.
 */
package com.calmetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmetix.R;
import com.calmetix.map.location.LocationInfo;

import java.util.ArrayList;
import java.util.List;

public class NearbyAddressListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private DeleteBtnListener mDeleteBtnListener;
	/**
	 * Starts as an empty list so that getCount works even if the constructor receives null.
	 */
	private List<LocationInfo> mLocationInfoList = new ArrayList<LocationInfo>();
	private Context mContext;

	public NearbyAddressListAdapter(Context context,
			List<LocationInfo> locationInfoList) {
		this.mContext = context;
		setData(locationInfoList);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(List<LocationInfo> locationInfoList) {
		// A null argument is ignored and the previous list is kept; no observers are notified
		// either way.
		if (locationInfoList != null) {
			this.mLocationInfoList = locationInfoList;
		}
	}

	@Override
	public int getCount() {
		return mLocationInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.item_nearby_address, null);
			holder.address_tv = (TextView) convertView
					.findViewById(R.id.item_nearby_address_tv);
			holder.delete_iv = (ImageView) convertView
					.findViewById(R.id.item_nearby_address_iv_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LocationInfo locationInfo = mLocationInfoList.get(position);
		holder.address_tv.setText(locationInfo.getAddress());
		if (locationInfo.isCanDelete()) {
			holder.delete_iv.setVisibility(View.VISIBLE);
			// A fresh listener is bound on every bind, capturing this call's position, so a
			// recycled row reports its current position rather than an old one.
			holder.delete_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDeleteBtnListener.delete(position);
				}
			});
		} else {
			// A hidden icon keeps whatever listener an earlier bind left, but a view that is gone
			// cannot be tapped.
			holder.delete_iv.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void setDeleteBtnListener(DeleteBtnListener deleteBtnListener) {
		this.mDeleteBtnListener = deleteBtnListener;
	}

	/**
	 * Implemented by the owner to delete the entry at the given position and refresh the list.
	 */
	public interface DeleteBtnListener {
		public void delete(int position);
	}

	private class ViewHolder {
		public TextView address_tv;
		public ImageView delete_iv;
	}
}
