/*
 * Runs only the base activity's creation step and sets up no views of its own.
 */
package com.calmetix.activity;

import android.os.Bundle;

public class LoactionSearchNearbyGroupAcitivty extends BaseActivity {

	/**
	 * Sets no layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
