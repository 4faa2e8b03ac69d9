/*
 * Second step of an address picker: lists the cities of the province named in the launching intent
 * and returns the chosen one to the caller. CityListTask loads the city names into mCities and the
 * adapter. A search bar added as a list header filters that list in place by case-insensitive name
 * prefix. A tap returns RESULT_OK with "province-city" under "address"; the action bar's back
 * button and the hardware back key both return RESULT_CANCELED.
 */
package com.calmetix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.calmetix.R;
import com.calmetix.adapter.AdsCityAdapter;
import com.calmetix.task.CityListTask;
import com.calmetix.utils.LogController;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class AdsCityActivity extends BaseActivity {


	private ActionBar ads_city_actionbar;
	
	private ListView ads_city_lst;
	
	private AdsCityAdapter mAdapter;
	
	private View headerView;
	
	/**
	 * Sent to CityListTask to choose which cities to load.
	 */
	private int provinceId;
	
	/**
	 * Used as the prefix of the returned address string.
	 */
	private String provinceName;
	
	private List<String> mCities;
	
	/**
	 * Reused filter buffer, created on the first keystroke and cleared on each change.
	 */
	private List<String> mSearchList;
	
	private EditText headerSearchInput;

	private LoadingDialog mLoadingDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ads_city);
		
		provinceId = getIntent().getExtras().getInt("province_id");
		provinceName = getIntent().getExtras().getString("province_name");
		
		initView();
		setEvent();
		initData();
	}

	private void initView() {
		
		ads_city_actionbar = (ActionBar) findViewById(R.id.ads_city_actionbar);
		ads_city_lst = (ListView) findViewById(R.id.ads_city_lst);
		mLoadingDialog = new LoadingDialog(this);
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = inflater.inflate(R.layout.view_search_bar, null);
		// The header takes position 0 of the ListView, so list positions are offset by one from
		// mAdapter's indexes.
		ads_city_lst.addHeaderView(headerView);
		
		headerSearchInput = (EditText) headerView.findViewById(R.id.search_et_input);
	}

	private void setEvent() {
		
		ads_city_actionbar.setLeftBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		ads_city_lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is read from parent's adapter, which accounts for the header offset;
				// mAdapter.getItem(position) would be one row off.
				String cityName =  (String) parent.getAdapter().getItem(position);
				
				Intent data = new Intent();
				// For example, province "A" and city "B" give the address "A-B".
				data.putExtra("address", provinceName + "-" + cityName);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		
		//搜索框输入变化事件
		headerSearchInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				LogController.d(TAG, "s:" + s.toString());
				
				if (mSearchList == null) {
					mSearchList = new ArrayList<String>();
				}
				
				mSearchList.clear();
				
				// Until the city list has loaded, typing only clears the buffer and leaves the
				// list unchanged.
				if (mAdapter == null || mCities == null) {
					return;
				}
				if (TextUtils.isEmpty(s)) {
					// Clearing the search text restores the full city list.
					mAdapter.setData(mCities);
					mAdapter.notifyDataSetChanged();
				} else {
					for (String name : mCities) {
						// This is a case-insensitive prefix match, not a substring match. For
						// example, "sh" matches "Shanghai" but not "Yangshuo".
						if (name.toLowerCase().startsWith(s.toString().toLowerCase())) {
							mSearchList.add(name);
						}
					}
					
					mAdapter.setData(mSearchList);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void initData() {
		
		mLoadingDialog.show();
		new CityListTask(
				new CityListTask.SuccessCallback() {
					
					@Override
					public void success(List<String> cities) {
						mLoadingDialog.dismiss();
						// On failure mAdapter and mCities stay null, so the list shows only the
						// search header and filtering stays inactive.
						mCities = cities;
						mAdapter = new AdsCityAdapter(AdsCityActivity.this, mCities);
						ads_city_lst.setAdapter(mAdapter);
					}
				},
				new CityListTask.FailCallback() {
					
					@Override
					public void fail() {
						mLoadingDialog.dismiss();
					}
				}
				).execute(provinceId);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Hardware back sets a cancelled result, then default handling closes the screen.
			setResult(RESULT_CANCELED);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
}
