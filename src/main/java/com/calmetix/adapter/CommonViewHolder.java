package com.calmetix.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.MyApplication;
import com.calmetix.R;

/**
 * Holder of one row view for CommontExpandableAdapter: finds the row's child views by id (once
 * each) and fills them.
 */
public class CommonViewHolder {

	private View mConvertView;
	private SparseArray<View> mViews = new SparseArray<View>();

	public CommonViewHolder(View convertView) {
		mConvertView = convertView;
	}

	private View getView(int viewId) {
		View view = mViews.get(viewId);
		// Views are found once and cached. An id that is not in the row yields null, which is not
		// a hit, so it is searched again on each call.
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return view;
	}

	public void setText(int viewId, String text) {
		((TextView) getView(viewId)).setText(text);
	}

	/**
	 * Loads the image at url into the ImageView viewId, with the default head picture meanwhile.
	 */
	public void setImg(int viewId, String url) {
		// viewId must name an ImageView in the row, or the cast fails.
		ImageLoader.getInstance().displayImage(url, (ImageView) getView(viewId),
				MyApplication.mApp.getOptions(R.drawable.default_headpic));
	}
}
