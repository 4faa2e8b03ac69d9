/*
 * Fills a grid with face images, one item_face cell per drawable resource name in the string list.
 */
package com.calmetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calmetix.R;

import java.util.List;

public class FaceGridViewAdapter extends BaseAdapter {

	private List<String> mFaceList;
	private LayoutInflater mInflater;
	private Context mContext;

	public FaceGridViewAdapter(Context context, List<String> faceList) {
		mContext = context;
		mFaceList = faceList;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mFaceList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the face name.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new cell instead of reusing convertView, so no holder is kept.
		convertView = mInflater.inflate(R.layout.item_face, null);
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.item_face_image);

		// getIdentifier looks the name up among this package's drawables and yields 0 when no
		// resource has that name.
		imageView.setImageResource(mContext
				.getResources()
				.getIdentifier(
						mFaceList.get(position),
						"drawable", mContext.getPackageName()));

		return convertView;
	}
}
