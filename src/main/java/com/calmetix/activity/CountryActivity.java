package com.calmetix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.calmetix.R;
import com.calmetix.adapter.CountryListAdapter;
import com.calmetix.entity.CountryCode;
import com.calmetix.widget.ActionBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Phone country-code picker of login and register. Lists the entries of R.array.country_code
 * ("ISO!code!Name") sorted by name, filtered by the typed name prefix, and returns the picked entry
 * as the extra "country_code" with RESULT_OK. Leaving without a pick returns RESULT_CANCELED.
 */
public class CountryActivity extends BaseActivity {

	private ActionBar country_actionbar;
	private EditText country_et_search;
	private ListView country_lv;

	private List<CountryCode> mCountryCodes = new ArrayList<CountryCode>();
	// The entries shown, in list order; the adapter is given this list.
	private List<String> mShowList = new ArrayList<String>();
	private CountryListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country);

		initView();
		setEvent();
	}

	private void initView() {
		country_actionbar = (ActionBar) findViewById(R.id.country_actionbar);
		country_et_search = (EditText) findViewById(R.id.country_et_search);
		country_lv = (ListView) findViewById(R.id.country_lv);

		for (String entry : getResources().getStringArray(R.array.country_code)) {
			mCountryCodes.add(new CountryCode(entry));
		}
		// The list is sorted once here. filter keeps this order, so every filtered list is also
		// sorted by name.
		Collections.sort(mCountryCodes, new Comparator<CountryCode>() {
			@Override
			public int compare(CountryCode lhs, CountryCode rhs) {
				return lhs.getShowTxt().compareToIgnoreCase(rhs.getShowTxt());
			}
		});
		// Filling mShowList before the adapter is made means the first display shows every entry.
		filter("");
		mAdapter = new CountryListAdapter(this, mShowList);
		country_lv.setAdapter(mAdapter);
	}

	private void setEvent() {
		country_actionbar.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		country_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The adapter shows mShowList, so a row position indexes it directly. The whole
				// original entry is returned, not just the code.
				data.putExtra("country_code", mShowList.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});

		country_et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				filter(s.toString());
				// mShowList is the same object refilled in place; setData only keeps the adapter
				// pointing at it.
				mAdapter.setData(mShowList);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Refills mShowList with the entries whose name starts with prefix, ignoring case; an empty
	 * prefix keeps them all.
	 */
	private void filter(String prefix) {
		mShowList.clear();
		// Both sides are lower-cased the same way, so a prefix of "ch" matches "China" and "Chile"
		// alike.
		String key = prefix.toLowerCase();
		for (CountryCode code : mCountryCodes) {
			if (code.getShowTxt().toLowerCase().startsWith(key)) {
				mShowList.add(code.getOriginalTxt());
			}
		}
	}
}
