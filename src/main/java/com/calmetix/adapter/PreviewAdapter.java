package com.calmetix.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.entity.ImageItem;

import java.util.List;

/**
 * Full-screen image pages of PreviewActivity, one ImageView per ImageItem, tagged with its position.
 * The drawing cache of each page is on, because PreviewActivity saves the shown page from it.
 */
public class PreviewAdapter extends PagerAdapter {

	private List<ImageItem> mItems;

	public PreviewAdapter(List<ImageItem> items) {
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = new ImageView(container.getContext());
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setDrawingCacheEnabled(true);
		// PreviewActivity finds the shown page by its position
		iv.setTag(position);
		ImageLoader.getInstance().displayImage(mItems.get(position).getPhotoPath(), iv,
				MyApplication.mApp.getOptions(R.drawable.image_loding));
		container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
