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
import com.calmetix.entity.Photo;

import java.util.List;

/**
 * Photo grid of the anonymous profile and of nearby groups. A Photo without URL is the "add" cell
 * that the screens keep at the end of their list.
 */
public class PhotoListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Photo> mPhotos;

	public PhotoListAdapter(Context context, List<Photo> photos) {
		mInflater = LayoutInflater.from(context);
		mPhotos = photos;
	}

	public void setList(List<Photo> photos) {
		mPhotos = photos;
	}

	@Override
	public int getCount() {
		return mPhotos.size();
	}

	@Override
	public Object getItem(int position) {
		return mPhotos.get(position);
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
		String url = mPhotos.get(position).getPhotoUrl();
		if (url == null) {
			// The loader is told to drop any earlier request for this recycled view.
			ImageLoader.getInstance().cancelDisplayTask(iv);
			iv.setImageResource(R.drawable.xs_photo_add);
		} else {
			ImageLoader.getInstance().displayImage(url, iv, MyApplication.mApp.getOptions(R.drawable.image_loding));
		}
		return convertView;
	}
}
