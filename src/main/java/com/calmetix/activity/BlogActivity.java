/*
 * Shows one user's blog list by putting a BlogFragment, built from the launching intent's
 * "classify" category and "basis_user" user, into the screen's container. The action bar's left
 * button closes the screen. For every category except 4 the right button opens
 * PublishBlogActivity, passing on the category and that user's id as "appertain".
 */
package com.calmetix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;

import com.calmetix.R;
import com.calmetix.entity.UserBasic;
import com.calmetix.widget.ActionBar;

public class BlogActivity extends BaseActivity {

	private ActionBar blog_actionbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blog);
		
		Bundle bundle = getIntent().getExtras();
		// Both "classify" and "basis_user" are read straight from the extras, so whoever starts
		// this screen has to supply them.
		final int classify = bundle.getInt("classify");
		final UserBasic basisUser = bundle.getParcelable("basis_user");
		
		blog_actionbar = (ActionBar) findViewById(R.id.blog_actionbar);
		blog_actionbar.setLeftBtnListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// BlogDetailActivity sends category 4 when a comment author's avatar is tapped, so that
		// screen gets no publish button.
		if(classify != 4) {
			blog_actionbar.setRightText(R.string.issue);
			blog_actionbar.setRightBtnListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PublishBlogActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("classify", classify);
					bundle.putString("appertain", basisUser.getUserid());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		}
		
		BlogFragment blogFragment = new BlogFragment(classify, basisUser);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// replace puts this fragment in place of anything already in the container, so only one
		// blog list is shown there.
		ft.replace(R.id.blog_ll_container, blogFragment);
		ft.commit();
		
	}
	
}
