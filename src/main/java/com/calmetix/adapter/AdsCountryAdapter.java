package com.calmetix.adapter;

import android.content.Context;

import com.calmetix.entity.Country;

import java.util.List;

/**
 * Countries of the address picker (AdsCountryActivity), shown by name; getItem gives the Country.
 */
public class AdsCountryAdapter extends NameListAdapter<Country> {

	public AdsCountryAdapter(Context context, List<Country> list) {
		super(context, list);
	}

	@Override
	protected String nameOf(Country item) {
		// getItem still gives the whole Country; only the row text is its name.
		return item.getCountryName();
	}
}
