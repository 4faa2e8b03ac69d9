package com.calmetix.adapter;

import android.content.Context;

import com.calmetix.entity.Province;

import java.util.List;

/**
 * Provinces of the address picker (AdsProvinceActivity), shown by name; getItem gives the Province.
 */
public class AdsProvinceAdapter extends NameListAdapter<Province> {

	public AdsProvinceAdapter(Context context, List<Province> list) {
		super(context, list);
	}

	@Override
	protected String nameOf(Province item) {
		// getItem still gives the whole Province; only the row text is its name.
		return item.getProvinceName();
	}
}
