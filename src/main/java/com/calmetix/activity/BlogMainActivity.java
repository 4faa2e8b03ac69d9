/*
 * Shows the blog list for category 1 and the signed-in user in MyApplication.mUser, by putting a
 * BlogFragment in place of whatever the main blog container holds.
 */
package com.calmetix.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.calmetix.MyApplication;
import com.calmetix.R;

public class BlogMainActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_blog);
		
		BlogFragment blogFragment = new BlogFragment(1, MyApplication.mUser);
		
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.main_blog_container, blogFragment);
		ft.commit();

	}
	
}
