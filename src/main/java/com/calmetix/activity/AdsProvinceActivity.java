/*
 * Shows a searchable list of provinces for the country named in the launching intent and passes
 * the chosen province on to AdsCityActivity. onCreate reads the country id and name, then calls
 * initView, setEvent and initData in that order. initView adds the search header before any
 * adapter exists, and initData fills mProvinces and mAdapter only when ProvinceListTask succeeds.
 * The search watcher filters mProvinces into mSearchList and swaps the adapter's data. Whatever
 * the city screen returns is relayed to this screen's caller, and this screen then closes.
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
import com.calmetix.adapter.AdsProvinceAdapter;
import com.calmetix.entity.Province;
import com.calmetix.task.ProvinceListTask;
import com.calmetix.utils.LogController;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class AdsProvinceActivity extends BaseActivity {

	private ActionBar          ads_province_actionbar;
	private ListView           ads_province_lst;
	private List<Province>     mProvinces;
	private AdsProvinceAdapter mAdapter;
	private int                countryId;
	private LoadingDialog      mLoadingDialog;
	/**
	 * The same code is used when starting AdsCityActivity and when matching its reply in
	 * onActivityResult.
	 */
	private final int          request_code = 100;
	private String             countryName = "";
	
	// header view
	private View               headerView;
	private EditText           headerSearchInput;
	private List<Province>     mSearchList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ads_province);
		// The launching intent must carry extras: getExtras() is dereferenced directly, and a
		// missing "country_id" reads as 0 from the Bundle.
		countryId = getIntent().getExtras().getInt("country_id");
		countryName = getIntent().getExtras().getString("country_name");
		initView();
		setEvent();
		initData();
	}
	
	private void initView() {
		ads_province_actionbar = (ActionBar) findViewById(R.id.ads_province_actionbar);
		ads_province_lst       = (ListView) findViewById(R.id.ads_province_lst);
		mLoadingDialog         = new LoadingDialog(this);
		
		// inflate search header view
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView              = inflater.inflate(R.layout.view_search_bar, null);
		// The header is added here, before initData calls setAdapter, so the ListView wraps the
		// adapter and counts the header as position 0.
		ads_province_lst.addHeaderView(headerView);
		headerSearchInput = (EditText) headerView.findViewById(R.id.search_et_input);
	}
	
	private void setEvent() {
		// set left button listener.
		ads_province_actionbar.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setResult(RESULT_CANCELED);
				AdsProvinceActivity.this.finish();
			}
		});
		
		// set item listener.
		ads_province_lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is read through parent's adapter, which is the header-aware wrapper, so
				// a position that includes the search row still maps to the right province.
				Province province = (Province) parent.getAdapter().getItem(position);
				Bundle bundle = new Bundle();
				bundle.putInt("province_id", province.getProvinceId());
				// For example, with countryName "China" and province "Hubei" the name sent on is
				// "China-Hubei".
				bundle.putString("province_name", countryName+"-"+province.getProvinceName());
				// Passing request_code lets onActivityResult below recognise the city screen's
				// reply.
				redictToActivity(AdsCityActivity.class, request_code, bundle);
			}
		});
		
		// set edittext value changed
		headerSearchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit; mProvinces and mAdapter are only set once the task succeeds,
				// so edits made before then are ignored.
				LogController.d(TAG, "s:" + s.toString());
				if (mProvinces == null || mAdapter == null) {
					return;
				}
				// create the search result list on first use.
				if (mSearchList == null) {
					mSearchList = new ArrayList<Province>();
				}
				// The list is cleared on every edit so that matches from earlier text never build
				// up; the same instance is handed to the adapter each time.
				mSearchList.clear();
				if (!TextUtils.isEmpty(s)) {
					for (Province provice : mProvinces) {
						// This is a case-insensitive prefix match, so "he" matches "Hebei" and
						// "Henan" but not "Anhei"; the lowercasing uses the default locale.
						if (provice.getProvinceName().toLowerCase().startsWith(s.toString().toLowerCase())) {
							mSearchList.add(provice);
						}
					}
					mAdapter.setData(mSearchList);
					mAdapter.notifyDataSetChanged();
				}
				else {
					// When the text is empty the full list is restored.
					mAdapter.setData(mProvinces);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	private void initData() {
		mLoadingDialog.show();
		new ProvinceListTask(new ProvinceListTask.SuccessCallback() {
			@Override
			public void success(List<Province> result) {
				// The dialog is dismissed on both the success path and the failure path.
				mLoadingDialog.dismiss();
				mProvinces = result;
				// The adapter is created only here, so until the task succeeds the list shows just
				// the search header.
				mAdapter   = new AdsProvinceAdapter(AdsProvinceActivity.this, mProvinces);
				ads_province_lst.setAdapter(mAdapter);
			}
		}, new ProvinceListTask.FailCallback() {
			@Override
			public void fail() {
				// After a failure no adapter is ever set, and the screen shows only the empty
				// search header.
				mLoadingDialog.dismiss();
			}
		}).execute(countryId);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK reply to request_code passes data back; any cancel or other code yields
		// RESULT_CANCELED. In every case this screen finishes as well.
		if (requestCode == request_code && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
		}
		else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
