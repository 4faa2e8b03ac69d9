/*
 * Edits the text of an existing blog entry received as the parcelable "blog" extra and shows its
 * attached photos read-only. Type 2 shows every comma-separated entry of the appendix, type 4
 * shows only the first, and other types hide the photo row. Saving runs EditBlogTask on the edited
 * blog. On success the screen returns the updated blog and its original id with RESULT_OK; on
 * failure it shows a toast and stays open.
 */
package com.calmetix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.entity.Blog;
import com.calmetix.task.EditBlogTask;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.ActionBar;

/**
 * 编辑日志
 */
public class EditBlogActivity extends BaseActivity {
	
	private ActionBar edit_blog_actionbar;
	private EditText edit_blog_tv_content;
	private LinearLayout edit_blog_photo_ll_constainer;
	private Blog blog;
	/**
	 * Captured before any edit so the caller receives the id the blog had on arrival, next to
	 * whatever blog the task returns.
	 */
	private String oldBlogId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_blog);
		blog = getIntent().getParcelableExtra("blog");
		oldBlogId = blog.getId();
		initView();
		setEvent();
	}

	private void initView() {
		edit_blog_actionbar = (ActionBar) findViewById(R.id.edit_blog_actionbar);
		edit_blog_tv_content = (EditText) findViewById(R.id.edit_blog_tv_content);
		edit_blog_photo_ll_constainer = (LinearLayout) findViewById(R.id.edit_blog_photo_ll_constainer);
		
		edit_blog_tv_content.setText(blog.getContent());
		switch (blog.getType()) {
		case 2:
			// For example, "a.jpg,b.jpg" yields two thumbnails, added in order.
			String[] split = blog.getAppendix().split(",");
			for (String photoUrl : split) {
				addPhoto(photoUrl);
			}
			break;
		case 4:
			String[] split1 = blog.getAppendix().split(",");
			// Only the first entry is shown; "x.jpg,y" displays x.jpg alone.
			addPhoto(split1[0]);
			break;
		default:
			edit_blog_photo_ll_constainer.setVisibility(View.GONE);
			break;
		}
	}

	public void addPhoto(String url) {
		View view = LayoutInflater.from(this).inflate(R.layout.item_publish_blog_gallery_photo, null);
		ImageView iv_photo = (ImageView) view.findViewById(R.id.item_publish_blog_gallery_photo_iv);
		ImageView iv_close = (ImageView) view.findViewById(R.id.item_publish_blog_gallery_photo_iv_close);
		// The close badge is hidden because photos cannot be removed on this screen.
		iv_close.setVisibility(View.GONE);
		ImageLoader.getInstance().displayImage(url, iv_photo, MyApplication.mApp.getOptions(R.drawable.default_headpic));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// LayoutParams margins are in pixels, so thumbnails sit 5 px apart.
		layoutParams.rightMargin = 5;
		view.setLayoutParams(layoutParams);
		edit_blog_photo_ll_constainer.addView(view);
	}

	private void setEvent() {
		edit_blog_actionbar.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		edit_blog_actionbar.setRightBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the content is replaced; every other field of the received blog is sent
				// back unchanged.
				blog.setContent(edit_blog_tv_content.getText().toString());
				new EditBlogTask(new EditBlogTask.SuccessCallback() {
					@Override
					public void success(Blog blog) {
						// The Intent only carries the result extras; setResult delivers them to
						// the screen that started this one.
						Intent intent = new Intent(mContext, BlogFragment.class);
						intent.putExtra("blog", blog);
						intent.putExtra("old_blog_id", oldBlogId);
						setResult(RESULT_OK, intent);
						finish();
					}
				}, new EditBlogTask.FailCallback() {
					@Override
					public void fail() {
						// On failure the screen stays open with the edited text, so the user can
						// tap save again.
						ToastUtil.getToast(mContext, R.string.toast_issue_blog_fail).show();
					}
				}).execute(blog);
			}
		});
	}
}
