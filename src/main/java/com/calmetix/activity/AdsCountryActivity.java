/*
 * First step of an address picker: lists countries from CountryListTask, with a header search bar
 * that filters by case-insensitive prefix of the country name. Tapping a country opens
 * AdsProvinceActivity for a result, passing the country's id and name. When that screen returns,
 * this one passes its result Intent straight back to its own caller and finishes. The action bar's
 * back button and the hardware back key cancel the picker.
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
import com.calmetix.adapter.AdsCountryAdapter;
import com.calmetix.entity.Country;
import com.calmetix.task.CountryListTask;
import com.calmetix.utils.LogController;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class AdsCountryActivity extends BaseActivity {

	private ActionBar ads_country_actionbar;
	
	private ListView ads_country_lst;
	
	private View headerView;
	
	private EditText headerSearchInput;
	
	private List<Country> mCountries;
	
	private List<Country> mSearchList;
	
	private AdsCountryAdapter mAdapter;
	
	/**
	 * Matched in onActivityResult to recognise the province screen's reply.
	 */
	private final int request_code = 100;
	
	private LoadingDialog mLoadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ads_country);
		
		initView();
		setEvent();
		initData();
	}

	private void initView() {
		
		ads_country_actionbar = (ActionBar) findViewById(R.id.ads_country_actionbar);
		ads_country_lst = (ListView) findViewById(R.id.ads_country_lst);
		mLoadingDialog = new LoadingDialog(this);
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = inflater.inflate(R.layout.view_search_bar, null);
		ads_country_lst.addHeaderView(headerView);
		
		headerSearchInput = (EditText) headerView.findViewById(R.id.search_et_input);
	}

	private void setEvent() {
		
		ads_country_actionbar.setLeftBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		ads_country_lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The item is read through parent's adapter because the search header shifts every
				// list position by one.
				Country country = (Country) parent.getAdapter().getItem(position);
				
				Bundle bundle = new Bundle();
				bundle.putInt("country_id", country.getCountryId());
				bundle.putString("country_name", country.getCountryName());
				// This screen stays open under the province screen and finishes only once
				// onActivityResult runs.
				redictToActivity(AdsProvinceActivity.class, request_code, bundle);
				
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
				
				// Filter buffer created lazily and emptied on every text change before it is
				// refilled.
				if (mSearchList == null) {
					mSearchList = new ArrayList<Country>();
				}
				
				mSearchList.clear();
				
				// Typing before the country list has loaded does nothing beyond clearing the
				// buffer.
				if (mAdapter == null || mCountries == null) {
					return;
				}
				if (TextUtils.isEmpty(s)) {
					mAdapter.setData(mCountries);
					mAdapter.notifyDataSetChanged();
				} else {
					for (Country country : mCountries) {
						// Only countries whose name starts with the input, ignoring case, are
						// kept. For example, "ch" keeps "Chile" but not "French Guiana".
						if (country.getCountryName().toLowerCase().startsWith(s.toString().toLowerCase())) {
							mSearchList.add(country);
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
		new CountryListTask(
				new CountryListTask.SuccessCallback() {
					
					@Override
					public void success(List<Country> countries) {
						mLoadingDialog.dismiss();
						// The adapter exists only after success; on failure it stays null and the
						// search bar has no effect.
						mCountries = countries;
						mAdapter   = new AdsCountryAdapter(AdsCountryActivity.this, mCountries);
						ads_country_lst.setAdapter(mAdapter);
					}
				},
				new CountryListTask.FailCallback() {
					
					@Override
					public void fail() {
						mLoadingDialog.dismiss();
					}
				}).execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back from the hardware key reports RESULT_CANCELED before the default handling closes
		// the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A matching request code with RESULT_OK forwards the province screen's Intent unchanged,
		// so the caller receives whatever extras it carries.
		if (requestCode == request_code && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		// This screen finishes in every case, so a cancel on the province screen also closes the
		// country list instead of returning to it.
		finish();
	}
}
