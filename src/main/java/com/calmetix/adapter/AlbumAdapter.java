/*
 * Feeds an AdapterView with one row per PhotoBucket from the list given at construction. Each row
 * is inflated once from item_album, and its child views are cached in a ViewHolder stored as the
 * row's tag. Reused rows only rebind the name, the photo count and the cover. The cover is loaded
 * asynchronously by the Universal Image Loader singleton, with display options taken from the
 * application object.
 */
package com.calmetix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.entity.PhotoBucket;

import java.util.List;

/**
 *@ClassName AlbumAdapter.java
 *@Description 相册列表
 *
 */

public class AlbumAdapter extends BaseAdapter {

	/**
	 * Kept by reference, not copied, so later changes to the caller's list show once the adapter
	 * is notified.
	 */
	private List<PhotoBucket> bucketList;
	private LayoutInflater mInflater;
	
	public AlbumAdapter(Context context, List<PhotoBucket> list){
		this.bucketList = list;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		
		return bucketList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return bucketList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		// A null convertView means there is no row to recycle, so the row is inflated and its
		// lookups cached; otherwise the holder saved in the tag is reused.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_album, null);
			viewHolder.album_item_cover = (ImageView) convertView.findViewById(R.id.album_item_cover);
			viewHolder.album_item_name = (TextView) convertView.findViewById(R.id.album_item_name);
            viewHolder.album_tiem_count = (TextView) convertView.findViewById(R.id.album_tiem_count);
            
            convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		PhotoBucket bucket = bucketList.get(position);
		
		viewHolder.album_item_name.setText(bucket.bucketName);
        // The count is wrapped in parentheses, e.g. 12 becomes "(12)".
        viewHolder.album_tiem_count.setText("(" + bucket.count + ")");
        if (bucket.photoList != null && bucket.photoList.size() > 0) {
        	// use the last photo of the bucket as its cover
        	ImageLoader.getInstance().displayImage(bucket.photoList.get(bucket.photoList.size() == 0 ? 0 : bucket.photoList.size() - 1).getPhotoPath(), viewHolder.album_item_cover, MyApplication.mApp.getOptions(R.drawable.image_loding));
        }else{
        	// A null or empty photo list falls back to the placeholder; setting it explicitly also
        	// clears any cover left over from a recycled row.
        	viewHolder.album_item_cover.setImageResource(R.drawable.image_loding);
        }
        
		return convertView;
	}
	
	/**
     * 列表的ViewHolder
     */
    class ViewHolder {
        ImageView album_item_cover;
        TextView album_item_name;
        TextView album_tiem_count;
    }

}
