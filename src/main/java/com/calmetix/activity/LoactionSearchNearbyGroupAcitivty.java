package com.calmetix.activity;

import android.os.Bundle;

public class LoactionSearchNearbyGroupAcitivty extends BaseActivity {

	/**
	 * Does not call super.onCreate and sets no layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	}
}
