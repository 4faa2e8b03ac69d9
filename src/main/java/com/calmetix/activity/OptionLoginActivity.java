/*
 * Entry screen offering two choices: the register button opens RegisterActivity and the login
 * button opens LoginActivity, each passing no bundle of extras.
 */
package com.calmetix.activity;

import android.os.Bundle;
import android.view.View;

import com.calmetix.R;

public class OptionLoginActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_option_login);
		initView();
	}
	
	private void initView(){
		findViewById(R.id.option_login_btn_reg).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				redictToActivity(RegisterActivity.class, null);
			}
		});
		
		findViewById(R.id.option_login_btn_login).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				redictToActivity(LoginActivity.class, null);				
			}
		});
	}
}
