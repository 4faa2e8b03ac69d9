/*
 * Menu screen with three rows for nearby groups: create one, search by criteria, or list groups
 * around the user. Each row is routed through the shared onClick, which opens the matching
 * activity. The create path also closes this menu.
 */
package com.calmetix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.calmetix.R;
import com.calmetix.widget.ActionBar;

public class AddNearbyGroupActivity extends BaseActivity {
	
	private ActionBar 		  		mActionBar;
	/**
	 * All three rows use the activity as their click listener, registered in setEvent.
	 */
	private RelativeLayout 			add_nearby_group_rl_create,
									add_nearby_group_rl_search,
									add_nearby_group_rl_search_nearby;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_nearby_group);
		
		initView();
		setEvent();
	}

	private void initView() {
		mActionBar = (ActionBar) findViewById(R.id.add_nearby_group_actionbar);
		add_nearby_group_rl_create = (RelativeLayout)findViewById(R.id.add_nearby_group_rl_create);
		add_nearby_group_rl_search = (RelativeLayout)findViewById(R.id.add_nearby_group_rl_search);
		add_nearby_group_rl_search_nearby = (RelativeLayout)findViewById(R.id.add_nearby_group_rl_search_nearby);
	}

	private void setEvent() {
		add_nearby_group_rl_create.setOnClickListener(this);
		add_nearby_group_rl_search.setOnClickListener(this);
		add_nearby_group_rl_search_nearby.setOnClickListener(this);
		
		mActionBar.setLeftBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AddNearbyGroupActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.add_nearby_group_rl_create:
			// Tells the map screen which screen it came from via "prev_activity". Finishing this
			// menu means back from the map screen does not return here.
			Bundle bundle1 = new Bundle();
			bundle1.putString("prev_activity", AddNearbyGroupActivity.class.getSimpleName());
			redictToActivity(OptionMapLocationActivity.class, bundle1);
			AddNearbyGroupActivity.this.finish();
			break;

		case R.id.add_nearby_group_rl_search_nearby:
			Bundle bundle = new Bundle();
			// The result screen is opened in MODE_ROUND, the mode used for the "search nearby"
			// row.
			bundle.putInt("mode", SearchResultNearbyGroupActivity.MODE_ROUND);
			redictToActivity(SearchResultNearbyGroupActivity.class, bundle);
			break;
			
		case R.id.add_nearby_group_rl_search:
			// The search screen is opened with no extras.
			redictToActivity(SearchNearbyGroupActivity.class, null);
			break;

		default:
			break;
		}

		// The base handler runs after the switch for every click, including clicks on the three
		// rows.
		super.onClick(v);
		
		
		
	}
	
	

}
