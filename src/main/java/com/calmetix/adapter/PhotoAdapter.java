/*
 * Shows ImageItem thumbnails, each with a selection mark, and handles taps that toggle selection
 * against a caller-owned list of chosen photos with a size cap. The constructor reverses the given
 * list in place, so the caller and this adapter share the reversed order. Positions passed to
 * getItem and checkPhoto refer to that reversed order.
 */
package com.calmetix.adapter;

import android.annotation.SuppressLint;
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
import com.calmetix.utils.ToastUtil;

import java.util.Collections;
import java.util.List;

public class PhotoAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List<ImageItem> mPhotoItems;

	public PhotoAdapter(Context context, List<ImageItem> listPhoto) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		mPhotoItems = listPhoto;
		// Collections.reverse changes the passed list itself: given [a, b, c], the caller's list
		// becomes [c, b, a] and position 0 shows c.
		Collections.reverse(mPhotoItems);
	}

	public int getCount() {
		return mPhotoItems.size();
	}

	public Object getItem(int position) {
		return mPhotoItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_photo, null);
			viewHolder.photo_iv_image = (ImageView) convertView
					.findViewById(R.id.photo_iv_image);
			viewHolder.photo_iv_selected = (ImageView) convertView
					.findViewById(R.id.photo_iv_selected);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		ImageItem item = mPhotoItems.get(position);
		// A null path sets image_loding directly instead of calling ImageLoader, so a recycled
		// view does not keep a previous photo.
		if(item.getPhotoPath() != null)
			ImageLoader.getInstance().displayImage(item.getPhotoPath(), viewHolder.photo_iv_image, MyApplication.mApp.getOptions(R.drawable.image_loding));
		else viewHolder.photo_iv_image.setImageResource(R.drawable.image_loding);
		
		if (item.isSelect()) {
			viewHolder.photo_iv_selected.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the mark's layout space, unlike GONE.
			viewHolder.photo_iv_selected.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * 
	 * position:position
	 * view:view
	 * selectPhotos:已选项的集合
	 * maxSize:限制的数量
	 */
	public void checkPhoto(int position, View view, List<ImageItem> selectPhotos, int maxSize) {
		ImageItem item = mPhotoItems.get(position);
		// view must be a row built by getView, because its tag is read as this adapter's
		// ViewHolder.
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		if (item.isSelect()) {// 已选中则取消选中
			selectPhotos.remove(item);
			item.setSelect(false);
			viewHolder.photo_iv_selected.setVisibility(View.INVISIBLE);
		} else {// 初始为没有选中状态
			// The cap applies only when the count equals maxSize exactly: with maxSize 9 and nine
			// photos selected, a toast names the limit and nothing changes. A maxSize of 0 never
			// blocks, because an empty list passes the zero check and later sizes never equal 0.
			if ((selectPhotos.size() == maxSize) && selectPhotos.size() != 0) {
				String toast = mContext.getString(R.string.toast_photo_limit_fore) + maxSize
						+ mContext.getString(R.string.toast_photo_limit_rear);
				ToastUtil.getToast(mContext, toast).show();
			} else {
				selectPhotos.add(item);
				item.setSelect(true);
				viewHolder.photo_iv_selected.setVisibility(View.VISIBLE);
			}
		}
	}

	class ViewHolder {
		ImageView photo_iv_image;
		ImageView photo_iv_selected;
	}
}
