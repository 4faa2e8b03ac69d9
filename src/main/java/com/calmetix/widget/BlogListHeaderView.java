/*
 * Header view for a blog list, drawn in either a personal mode with a user's avatar and nickname
 * or a group mode with a description text. The setData overload a caller uses decides what is
 * stored, and each call redraws through fillContent. The host flag decides whether an
 * add-background button and, for an empty description, an add-description prompt appear; their
 * clicks are forwarded to the BGImgBtnListener and DescBtnListener the caller supplied. The shield
 * text opens BlogShieldListActivity from the moment the view is built.
 */
package com.calmetix.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.activity.BlogShieldListActivity;
import com.calmetix.activity.UserInfoActivity;
import com.calmetix.entity.UserBasic;
import com.calmetix.utils.LogController;

public class BlogListHeaderView extends RelativeLayout {

	private static final String TAG = "BlogListHeaderView";
	private ImageView view_header_iv_photo;
	private LinearLayout view_header_ll_user;
	private LinearLayout view_header_ll_group;
	private ImageView view_header_iv_user_headpic;
	private TextView view_header_tv_user_name;
	private TextView view_header_tv_user_desc;
	private TextView view_header_tv_add_bg;
	private TextView view_header_tv_shield;
	private Context mContext;
	private boolean isHost = true;
	private int showMode = 0;// 0,个人空间;1,群聊
	private UserBasic showUser;
	private String bgUrl;
	private String desc;
	private BGImgBtnListener mBGImgBtnListener;
	private DescBtnListener mDescBtnListener;

	public BlogListHeaderView(Context context) {
		super(context);
		mContext=context;
		initView();
	}
	private void initView() {
		LayoutInflater.from(mContext).inflate(R.layout.view_blog_list_header,
				this);
		view_header_iv_photo = (ImageView) findViewById(R.id.view_header_iv_photo);
		view_header_ll_user = (LinearLayout) findViewById(R.id.view_header_ll_user);
		view_header_ll_group = (LinearLayout) findViewById(R.id.view_header_ll_group);
		view_header_iv_user_headpic = (ImageView) findViewById(R.id.view_header_iv_user_headpic);
		view_header_tv_user_name = (TextView) findViewById(R.id.view_header_tv_user_name);
		view_header_tv_user_desc = (TextView) findViewById(R.id.view_header_tv_user_desc);
		view_header_tv_add_bg = (TextView) findViewById(R.id.view_header_tv_add_bg);
		view_header_tv_shield = (TextView) findViewById(R.id.view_header_tv_shield);
		// Starts the shield list with no extras, whatever mode or data the header holds.
		view_header_tv_shield.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						BlogShieldListActivity.class);
				mContext.startActivity(intent);
			}
		});

	}

	public void setData(final String bgUrl, String introduction, boolean isHost,
			BGImgBtnListener bGImgBtnListener, DescBtnListener descBtnListener) {
		this.bgUrl = bgUrl;
		this.desc = introduction;
		// showMode is not reset by the other overload, so once this runs every later redraw uses
		// group mode.
		showMode = 1;
		mBGImgBtnListener = bGImgBtnListener;
		mDescBtnListener = descBtnListener;
		this.isHost = isHost;
		fillContent();
	}

	/**
	 * Leaves showMode untouched, so this draws personal mode only if the group overload has not
	 * run on this view.
	 */
	public void setData(String bgUrl, UserBasic user, boolean isHost,
			BGImgBtnListener bGImgBtnListener) {
		this.bgUrl = bgUrl;
		this.showUser = user;
		this.mBGImgBtnListener = bGImgBtnListener;
		this.isHost = isHost;
		fillContent();
	}

	private void fillContent() {
		if (showMode == 0) {
			view_header_ll_user.setVisibility(View.VISIBLE);
			view_header_ll_group.setVisibility(View.GONE);
			// With a null user the user area is shown but the avatar and name keep whatever they
			// held before.
			if (showUser != null) {
				ImageLoader.getInstance().displayImage(showUser.getHeadpic(),view_header_iv_user_headpic,MyApplication.mApp.getOptions(R.drawable.default_headpic));
				view_header_tv_user_name.setText(showUser.getNickname());
				view_header_iv_user_headpic
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// showUser is read when the avatar is tapped, so the id sent is
								// that of the user set most recently.
								Bundle bundle = new Bundle();
								bundle.putString("friend_id",
										showUser.getUserid());
								Intent intent = new Intent(mContext,
										UserInfoActivity.class);
								intent.putExtras(bundle);
								mContext.startActivity(intent);
							}
						});
			}
		} else {
			view_header_ll_user.setVisibility(View.GONE);
			view_header_ll_group.setVisibility(View.VISIBLE);
			// Empty description: a host gets a tappable prompt with a background, while a non-host
			// gets nothing set here and the text keeps its layout visibility.
			if (TextUtils.isEmpty(desc)) {
				if (isHost) {
					view_header_tv_user_desc.setVisibility(View.VISIBLE);
					view_header_tv_user_desc.setText(R.string.add_desc);
					view_header_tv_user_desc
							.setBackgroundDrawable(mContext.getResources()
									.getDrawable(R.drawable.blog_header_text_bg));
					view_header_tv_user_desc
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// The listener may be null, in which case the tap does
									// nothing.
									if (mDescBtnListener != null)
										mDescBtnListener.uploadDesc();
								}
							});
				}
			} else {
				view_header_tv_user_desc.setVisibility(VISIBLE);
				view_header_tv_user_desc.setText(desc);
			}
		}
		// There is no else branch, so once shown for a host the add-background text stays visible
		// after a later non-host setData.
		if (isHost) {
			view_header_tv_add_bg.setVisibility(View.VISIBLE);
			view_header_tv_add_bg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mBGImgBtnListener != null)
						mBGImgBtnListener.uploadBG();
				}
			});
		}
		// An empty URL sets the default drawable as the background rather than the image source.
		if (!TextUtils.isEmpty(bgUrl)) {
			ImageLoader.getInstance().displayImage(bgUrl, view_header_iv_photo);
		} else {
			view_header_iv_photo
					.setBackgroundResource(R.drawable.blog_header_bg);
		}
	}

	/**
	 * Unlike fillContent this loads without display options and only logs each stage; an empty URL
	 * leaves the current image, and bgUrl is not updated either way.
	 */
	public void setBgImg(final String photoUrl) {
		if (!TextUtils.isEmpty(photoUrl)) {
			ImageLoader.getInstance().displayImage(photoUrl,
					view_header_iv_photo, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							LogController.d(TAG, "onLoadingStarted"+imageUri);
						}
						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							LogController.d(TAG, "onLoadingFailed"+imageUri);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							LogController.d(TAG, "onLoadingComplete"+imageUri);
						}
						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							LogController.d(TAG, "onLoadingCancelled"+imageUri);
						}
					});
		}
	}
	
	public void setDesc(String content) {
		view_header_tv_user_desc.setVisibility(VISIBLE);
		view_header_tv_user_desc.setText(content);
		// Drops the prompt background that fillContent sets for an empty host description; the
		// click listener stays attached.
		view_header_tv_user_desc.setBackgroundDrawable(null);
	}

	/**
	 * Called when a host taps the add-background text.
	 */
	public interface BGImgBtnListener {
		public void uploadBG();
	}

	/**
	 * Called when a host taps the prompt shown for an empty description.
	 */
	public interface DescBtnListener {
		public void uploadDesc();
	}


}
