package com.calmetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.entity.ImageItem;

import java.util.List;

/**
 * Photo grid of a user profile (UserInfoActivity). An ImageItem without path is the "add" cell that
 * the screen keeps at the end of the list.
 */
public class UserPhotoAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ImageItem> mItems;

	public UserPhotoAdapter(Context context, List<ImageItem> items) {
		mInflater = LayoutInflater.from(context);
		mItems = items;
	}

	public void setList(List<ImageItem> items) {
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_grid_photo, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.item_grid_photo_iv);
		String path = mItems.get(position).getPhotoPath();
		if (path == null) {
			ImageLoader.getInstance().cancelDisplayTask(iv);
			iv.setImageResource(R.drawable.xs_photo_add);
		} else {
			ImageLoader.getInstance().displayImage(path, iv, MyApplication.mApp.getOptions(R.drawable.image_loding));
		}
		return convertView;
	}
}
