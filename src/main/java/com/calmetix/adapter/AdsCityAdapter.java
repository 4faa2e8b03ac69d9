package com.calmetix.adapter;

import android.content.Context;

import java.util.List;

/**
 * City names of the address picker (AdsCityActivity), one plain text row each.
 */
public class AdsCityAdapter extends NameListAdapter<String> {

	public AdsCityAdapter(Context context, List<String> list) {
		super(context, list);
	}

	@Override
	protected String nameOf(String item) {
		// The city name is the item itself.
		return item;
	}
}
