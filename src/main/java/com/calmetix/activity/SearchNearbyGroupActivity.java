/*
 * Offers a text field whose non-empty content opens SearchResultNearbyGroupActivity in key-string
 * mode. The action bar's left button closes the screen. A NearbyGroupCenter is created before the
 * views are set up.
 */
package com.calmetix.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calmetix.R;
import com.calmetix.center.NearbyGroupCenter;
import com.calmetix.widget.ActionBar;

public class SearchNearbyGroupActivity extends BaseActivity{
	
	private EditText search_nearby_group_et_input;
	private Button search_nearby_group_btn_search;
	private ActionBar mActionBar;
	private NearbyGroupCenter mNearbyGroupCenter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_nearby_group);
		
		mNearbyGroupCenter = new NearbyGroupCenter(mContext);
		initView();
		setEvent();
	}
	
	private void initView(){
		mActionBar = (ActionBar) findViewById(R.id.search_nearby_group_actionbar);
		search_nearby_group_et_input = (EditText) findViewById(R.id.search_nearby_group_et_input);
		search_nearby_group_btn_search = (Button) findViewById(R.id.search_nearby_group_btn_search);
	}
	
	private void setEvent(){
		search_nearby_group_btn_search.setOnClickListener(this);
		mActionBar.setLeftBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.search_nearby_group_btn_search:
			submit();
			break;
		}
		// The base class handling runs after this activity's own switch.
		super.onClick(v);
	}
	
	private void submit(){
		// Empty input does nothing, with no message shown.
		if(!TextUtils.isEmpty(search_nearby_group_et_input.getText())){
			Bundle bundle = new Bundle();
			// The mode value tells the result screen to search by the "key_str" text rather than
			// by some other criterion.
			bundle.putInt("mode", SearchResultNearbyGroupActivity.MODE_KEY_STR);
			bundle.putString("key_str", search_nearby_group_et_input.getText().toString());
			redictToActivity(SearchResultNearbyGroupActivity.class,bundle);
		}
	}
}
