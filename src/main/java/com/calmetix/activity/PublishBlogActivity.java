/*
 * Composes and publishes a blog post made of text plus at most one kind of attachment, either up
 * to ten photos or a single video, and optionally a location. Four bottom buttons swap their
 * fragments in and out of one shared container. Each fragment's listener feeds photos, the video
 * or the location back into fields here, and attachmentType records which kind is active so that
 * the other kind is refused. Publishing sends a text-only post straight to BlogCenter; with an
 * attachment, it first uploads the files with UploadBlogFileTask and then issues the blog with the
 * returned URL. One Handler receives both the upload progress and the issue result, driving the
 * upload dialog and finishing the activity on success.
 */
package com.calmetix.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.activity.fragment.ChartletFragment;
import com.calmetix.activity.fragment.PublishBlogLocationFragment;
import com.calmetix.activity.fragment.PublishBlogLocationFragment.LocationListener;
import com.calmetix.activity.fragment.PublishBlogPhotoFragment;
import com.calmetix.activity.fragment.PublishBlogPhotoFragment.PhotoListener;
import com.calmetix.activity.fragment.PublishBlogVideoFragment;
import com.calmetix.activity.fragment.PublishBlogVideoFragment.VideoListener;
import com.calmetix.adapter.FaceSelectedListener;
import com.calmetix.center.BlogCenter;
import com.calmetix.common.CommonUtils;
import com.calmetix.common.Constants;
import com.calmetix.common.ImageUtils;
import com.calmetix.entity.ImageItem;
import com.calmetix.entity.Video;
import com.calmetix.map.location.LocationInfo;
import com.calmetix.task.UploadBlogFileTask;
import com.calmetix.task.UploadBlogFileTask.FailCallback;
import com.calmetix.task.UploadBlogFileTask.SuccessCallback;
import com.calmetix.utils.DirManager;
import com.calmetix.utils.EmojiParser;
import com.calmetix.utils.ExpressionUtil;
import com.calmetix.utils.LogController;
import com.calmetix.utils.ParseEmojiMsgUtil;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.LoadingDialog;
import com.calmetix.widget.UploadFileDialog;
import com.calmetix.widget.UploadFileDialog.UploadListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the four bottom buttons and the content field, and as the
 * FaceSelectedListener whose callback receives codes chosen in ChartletFragment.
 */
public class PublishBlogActivity extends FragmentActivity implements OnClickListener, FaceSelectedListener {

	private static final String TAG = "PublishBlogActivity";

	/**
	 * These request codes tell the four startActivityForResult flows apart in onActivityResult;
	 * they share values with the handler codes below, but those arrive through handleMessage
	 * instead, so they never meet.
	 */
	private static final int REQUEST_CODE_CAMERA = 10001;
	private static final int REQUEST_CODE_PHOTO = 10002;
	private static final int REQUEST_CODE_VIDEOS = 10003;
	private static final int REQUEST_CODE_SHOOTVIDEO = 10004;// 拍摄视频

	/**
	 * attachmentType holds one of these values and is passed unchanged to issueBlog and
	 * UploadBlogFileTask. DEFAULT means no attachment; the photo listeners accept only DEFAULT or
	 * PHOTO and the video listeners only DEFAULT or VIDEO, which keeps photos and a video from
	 * being mixed.
	 */
	private static final int ATTACHMENT_TYPE_DEFAULT = 1;
	private static final int ATTACHMENT_TYPE_PHOTO = 2;
	private static final int ATTACHMENT_TYPE_VIDEO = 4;

	/**
	 * mHandler reads these what codes: INDEX carries an "index" int for the file whose upload is
	 * starting, and PROGRESS carries a "progress" int and a "length" long.
	 */
	public static final int HANDLER_UPLOAD_DIALOG_INDEX = 10001;
	public static final int HANDLER_UPLOAD_DIALOG_PROGRESS = 10002;

	private EditText et_content;
	private TextView tv_showlocation;
	private ImageView iv_paizhao;
	private ImageView iv_shiping;
	private ImageView iv_weizhi;
	private ImageView iv_biaoqing;

	private ImageView iv_paizhao_indicator;
	private ImageView iv_shiping_indicator;
	private ImageView iv_weizhi_indicator;
	private ImageView iv_biaoqing_indicator;

	// 底部选项区
	private RelativeLayout rl_container;
	private boolean isShowOptioinArea = false;

	/**
	 * Stays null until the first photo is added and then holds the processed image paths, in the
	 * same order the upload index uses when mHandler calls photos.get(index).
	 */
	private List<String> photos = null;// 图片
	/**
	 * Set only by showVideoThumbnail after its thumbnail has been written, and cleared again by
	 * the video fragment's remove callback.
	 */
	private Video video = null;// 视频文件
	/**
	 * Starts as an empty LocationInfo, so issueBlog always receives a non-null location; the
	 * location callback replaces it only when the new one has a non-empty address.
	 */
	private LocationInfo locationInfo = new LocationInfo();// 位置 信息

	private ActionBar mActionBar;

	private BlogCenter mBlogCenter;

	private LoadingDialog mLoadingDialog;

	private UploadFileDialog mUploadFileDialog;

	/**
	 * Kept in a field so that the upload dialog's stop listener can cancel the running task.
	 */
	private UploadBlogFileTask uploadBlogFileTask = null;

	private int attachmentType = ATTACHMENT_TYPE_DEFAULT;

	/**
	 * These paths are fixed when the activity object is built. Every camera capture writes to the
	 * same tempPhotoPath, and the photo list stores the path that ImageUtils.imageHanlder returns,
	 * not tempPhotoPath itself.
	 */
	private String tempPhotoPath = DirManager.getTmpImgDir() + System.currentTimeMillis() + ".jpg";

	private String tempVideoPath = DirManager.getTmpImgDir() + System.currentTimeMillis() + ".mp4";

	/**
	 * Written by showVideoThumbnail, handed to the upload task for video posts, and shown by the
	 * upload dialog while a video is uploading.
	 */
	private String thumbnailPath = DirManager.getTmpImgDir() + System.currentTimeMillis() + ".png";

	private PublishBlogPhotoFragment mPhotoFragment;
	private PublishBlogVideoFragment mVideoFragment;
	private PublishBlogLocationFragment mLocationFragment;
	private ChartletFragment mChartletFragment;

	// 博客分类
	private int classify = 1;
	// 博客归属
	private String appertain = MyApplication.mUser.getUserid();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_blog);

		// Requires the launching intent to carry extras. classify and appertain taken from them
		// override the field defaults, and getInt gives 0 when "classify" is absent.
		Bundle data = getIntent().getExtras();
		classify = data.getInt("classify");
		appertain = data.getString("appertain");

		this.mBlogCenter = new BlogCenter(PublishBlogActivity.this);
		this.mLoadingDialog = new LoadingDialog(PublishBlogActivity.this);
		this.mLoadingDialog.setCancel(true);

		// initView must run before setEvent, because setEvent registers listeners on the views
		// that initView looks up.
		initView();
		setEvent();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void initView() {
		this.mActionBar = (ActionBar) findViewById(R.id.publish_blog_actionbar);
		this.et_content = (EditText) findViewById(R.id.publish_blog_tv_content);
		this.tv_showlocation = (TextView) findViewById(R.id.publish_blog_tv_showlocation);
		this.iv_biaoqing = (ImageView) findViewById(R.id.publish_blog_bottom_iv_biaoqing);
		this.iv_paizhao = (ImageView) findViewById(R.id.publish_blog_bottom_iv_paizhao);
		this.iv_shiping = (ImageView) findViewById(R.id.publish_blog_bottom_iv_shiping);
		this.iv_weizhi = (ImageView) findViewById(R.id.publish_blog_bottom_iv_weizhi);

		this.iv_biaoqing_indicator = (ImageView) findViewById(R.id.publish_blog_bottom_iv_biaoqing_indicator);
		this.iv_paizhao_indicator = (ImageView) findViewById(R.id.publish_blog_bottom_iv_paizhao_indicator);
		this.iv_shiping_indicator = (ImageView) findViewById(R.id.publish_blog_bottom_iv_shiping_indicator);
		this.iv_weizhi_indicator = (ImageView) findViewById(R.id.publish_blog_bottom_iv_weizhi_indicator);

		this.rl_container = (RelativeLayout) findViewById(R.id.publish_blog_rl_container);
	}

	private void setEvent() {
		this.mActionBar.setRightBtnListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty text is rejected only when there is no attachment; a photo or video
				// post may have no text.
				if (TextUtils.isEmpty(et_content.getText()) && attachmentType == ATTACHMENT_TYPE_DEFAULT) {
					ToastUtil.getToast(PublishBlogActivity.this, R.string.toast_publish_blug_not_content).show();
				} else {
					switch (attachmentType) {
						case ATTACHMENT_TYPE_DEFAULT:// 文本消息
							// The text passes through ParseEmojiMsgUtil and then EmojiParser. The
							// upload success callback repeats both steps, so both publish paths
							// send the text in the same form.
							String msgStr = ParseEmojiMsgUtil.convertToMsg(et_content.getText(), PublishBlogActivity.this);
							msgStr = EmojiParser.getInstance(PublishBlogActivity.this).parseEmoji(msgStr);
							// The loading dialog is shown only on this text-only path; the
							// HANDLER_ISSUE_BLOG_SUCC and HANDLER_ISSUE_BLOG_FAIL cases in
							// mHandler dismiss it.
							mLoadingDialog.show();
							mBlogCenter.issueBlog(classify, appertain, msgStr, null, attachmentType, locationInfo, mHandler);
							break;
						case ATTACHMENT_TYPE_PHOTO:// 图片消息
							uploadBlogFile();
							break;
						case ATTACHMENT_TYPE_VIDEO:// 视频消息
							uploadBlogFile();
							break;
					}
				}
			}
		});
		this.iv_biaoqing.setOnClickListener(this);
		this.iv_paizhao.setOnClickListener(this);
		this.iv_shiping.setOnClickListener(this);
		this.iv_weizhi.setOnClickListener(this);
		this.et_content.setOnClickListener(this);
	}

	private void uploadBlogFile() {
		// The dialog's file count is the number of photos, or 1 for a video; three selected photos
		// give a count of 3. Its stop listener cancels the task with cancel(true).
		this.mUploadFileDialog = new UploadFileDialog(PublishBlogActivity.this, attachmentType == ATTACHMENT_TYPE_PHOTO ? photos
				.size() : 1, new UploadListener() {
			@Override
			public void stop() {
				if (uploadBlogFileTask != null) {
					uploadBlogFileTask.cancel(true);
				}
			}
		});
		this.mUploadFileDialog.show();

		List<String> filePathList = null;
		// For photos the activity passes its own photos list; for a video it builds a one-element
		// list holding the video's file path.
		if (attachmentType == ATTACHMENT_TYPE_PHOTO) {
			filePathList = photos;
		} else if (attachmentType == ATTACHMENT_TYPE_VIDEO) {
			filePathList = new ArrayList<String>();
			filePathList.add(video.getFilePath());
		}
		LogController.d(TAG, "filePathList:" + filePathList.toString());

		// On success the upload dialog closes and issueBlog runs with the returned fileUrl; the
		// outcome of that call then comes back to mHandler as an issue success or failure message.
		uploadBlogFileTask = new UploadBlogFileTask(filePathList, attachmentType, mHandler, new SuccessCallback() {
			@Override
			public void success(String fileUrl) {
				mUploadFileDialog.dismiss();

				String msgStr = ParseEmojiMsgUtil.convertToMsg(et_content.getText(), PublishBlogActivity.this);
				msgStr = EmojiParser.getInstance(PublishBlogActivity.this).parseEmoji(msgStr);
				mBlogCenter.issueBlog(classify, appertain, msgStr, fileUrl, attachmentType, locationInfo, mHandler);
				// 然后将视频复制到视频保存目录
				if (attachmentType == ATTACHMENT_TYPE_VIDEO) {
					// The saved name is everything after the last slash, so a URL ending in
					// "/v/abc.mp4" gives "abc.mp4" under getSaveVideoDir. The copy runs on its own
					// thread to keep file I/O off the main thread, and any error is only printed.
					final String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1, fileUrl.length());
					final String path = DirManager.getSaveVideoDir() + fileName;
					final String localPath = video.getFilePath();
					new Thread() {
						@Override
						public void run() {
							try {
								new CommonUtils().copyFile(localPath, path);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			}
		}, new FailCallback() {
			@Override
			public void fail() {
			}
		});
		// Only video uploads get the thumbnail path; showVideoThumbnail has already written that
		// file before attachmentType could become VIDEO.
		if (attachmentType == ATTACHMENT_TYPE_VIDEO) {
			uploadBlogFileTask.setThumbnailPath(thumbnailPath);
		}
		uploadBlogFileTask.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Tapping the text field hides the whole option container and clears every indicator.
			case R.id.publish_blog_tv_content:
				resetOptionArea();
				rl_container.setVisibility(View.GONE);
				isShowOptioinArea = false;
				break;
			case R.id.publish_blog_bottom_iv_biaoqing:
				switchOptionAreaUI(v);
				break;
			case R.id.publish_blog_bottom_iv_paizhao:
				switchOptionAreaUI(v);
				break;
			case R.id.publish_blog_bottom_iv_shiping:
				switchOptionAreaUI(v);
				break;
			case R.id.publish_blog_bottom_iv_weizhi:
				switchOptionAreaUI(v);
				break;
		}
	}

	/**
	 * 重置视图指示符
	 */
	private void resetOptionArea() {
		this.iv_biaoqing_indicator.setVisibility(View.GONE);
		this.iv_paizhao_indicator.setVisibility(View.GONE);
		this.iv_shiping_indicator.setVisibility(View.GONE);
		this.iv_weizhi_indicator.setVisibility(View.GONE);
	}

	/**
	 * Hides the keyboard, shows the container, then hides every fragment created so far and adds
	 * or shows the one for the tapped button, all in one transaction. Fragments are created on
	 * first use and then kept, so their contents survive switching between tabs.
	 */
	private void switchOptionAreaUI(View view) {
		hideSoftInput();

		isShowOptioinArea = true;
		rl_container.setVisibility(View.VISIBLE);

		resetOptionArea();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Hiding every fragment first leaves the fragment chosen below as the only visible one in
		// the shared container.
		hideFragment(transaction);
		switch (view.getId()) {
			case R.id.publish_blog_bottom_iv_biaoqing:
				iv_biaoqing_indicator.setVisibility(View.VISIBLE);
				if (mChartletFragment == null) {
					mChartletFragment = new ChartletFragment(this);
					transaction.add(R.id.publish_blog_rl_container, mChartletFragment);
				} else {
					transaction.show(mChartletFragment);
				}
				break;
			case R.id.publish_blog_bottom_iv_paizhao:
				iv_paizhao_indicator.setVisibility(View.VISIBLE);
				if (mPhotoFragment == null) {
					mPhotoFragment = new PublishBlogPhotoFragment(new PhotoListener() {
						@Override
						public void photos() {
							// Photos may be added only when there is no attachment yet or the
							// attachment is already photos; a chosen video blocks this with a
							// toast.
							if ((attachmentType == ATTACHMENT_TYPE_PHOTO || attachmentType == ATTACHMENT_TYPE_DEFAULT) == false) {
								ToastUtil.getToast(PublishBlogActivity.this, R.string.toast_publish_blug_not_add).show();
							} else if (photos != null && photos.size() == 10) {
								ToastUtil.getToast(PublishBlogActivity.this, R.string.toast_photo_limit).show();
							} else {
								Bundle bundle = new Bundle();
								bundle.putInt("operate_code", AlbumActivity.OPERATE_MULTI);
								// The album gets the number of free slots as maxSize; with 7
								// photos already chosen it may return at most 3, and with none at
								// most 10.
								bundle.putInt("maxSize", photos == null ? 10 : 10 - photos.size());
								Intent intent = new Intent(PublishBlogActivity.this, AlbumActivity.class);
								intent.putExtras(bundle);
								startActivityForResult(intent, REQUEST_CODE_PHOTO);
							}
						}

						@Override
						public void paiZhao() {
							if ((attachmentType == ATTACHMENT_TYPE_PHOTO || attachmentType == ATTACHMENT_TYPE_DEFAULT) == false) {
								ToastUtil.getToast(PublishBlogActivity.this, R.string.toast_publish_blug_not_add).show();
							} else {
								CommonUtils.photograph(PublishBlogActivity.this, tempPhotoPath, REQUEST_CODE_CAMERA);
							}
						}

						@Override
						public void remove(String photoPath) {
							// Removes the first entry equal to the path. Once the list is empty
							// the type goes back to DEFAULT, which lets a video be chosen again.
							if (photos != null && photos.size() > 0) {
								photos.remove(photoPath);
							}
							if (photos.size() == 0) {
								attachmentType = ATTACHMENT_TYPE_DEFAULT;
							}
						}
					});
					transaction.add(R.id.publish_blog_rl_container, mPhotoFragment);
				} else {
					transaction.show(mPhotoFragment);
				}
				break;
			case R.id.publish_blog_bottom_iv_shiping:
				iv_shiping_indicator.setVisibility(View.VISIBLE);
				if (mVideoFragment == null) {
					mVideoFragment = new PublishBlogVideoFragment(new VideoListener() {
						@Override
						public void videos() {
							// The video pickers run only when there is no attachment or the
							// attachment is already a video; a new video replaces the old one
							// through showVideoThumbnail.
							if ((attachmentType == ATTACHMENT_TYPE_VIDEO || attachmentType == ATTACHMENT_TYPE_DEFAULT) == false) {
								ToastUtil.getToast(PublishBlogActivity.this, R.string.toast_publish_blug_not_add).show();
							} else {
								Intent intent = new Intent();
								intent.setType("video/*");
								intent.setAction(Intent.ACTION_GET_CONTENT);
								startActivityForResult(intent, REQUEST_CODE_VIDEOS);
							}
						}

						@Override
						public void shootVideo() {
							if ((attachmentType == ATTACHMENT_TYPE_VIDEO || attachmentType == ATTACHMENT_TYPE_DEFAULT) == false) {
								ToastUtil.getToast(PublishBlogActivity.this, R.string.toast_publish_blug_not_add).show();
							} else {
								CommonUtils.shootVideo(PublishBlogActivity.this, tempVideoPath, REQUEST_CODE_SHOOTVIDEO);
							}
						}

						@Override
						public void remove() {
							video = null;
							attachmentType = ATTACHMENT_TYPE_DEFAULT;
						}
					});
					transaction.add(R.id.publish_blog_rl_container, mVideoFragment);
				} else {
					transaction.show(mVideoFragment);
				}
				break;
			case R.id.publish_blog_bottom_iv_weizhi:
				iv_weizhi_indicator.setVisibility(View.VISIBLE);
				if (mLocationFragment == null) {
					mLocationFragment = new PublishBlogLocationFragment(new LocationListener() {
						@Override
						public void callback(LocationInfo locationInfo) {
							// A location with a null or empty address is ignored, so the earlier
							// location and its label stay as they were.
							if (locationInfo != null && !TextUtils.isEmpty(locationInfo.getAddress())) {
								PublishBlogActivity.this.locationInfo = locationInfo;
								tv_showlocation.setVisibility(View.VISIBLE);
								tv_showlocation.setText(locationInfo.getAddress());
							}
						}
					});
					transaction.add(R.id.publish_blog_rl_container, mLocationFragment);
				} else {
					transaction.show(mLocationFragment);
				}
				break;
		}
		transaction.commit();
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
	}

	/**
	 * Fragments not yet created are skipped, since they were never added to the transaction.
	 */
	private void hideFragment(FragmentTransaction transaction) {
		if (mPhotoFragment != null)
			transaction.hide(mPhotoFragment);
		if (mVideoFragment != null)
			transaction.hide(mVideoFragment);
		if (mLocationFragment != null)
			transaction.hide(mLocationFragment);
		if (mChartletFragment != null)
			transaction.hide(mChartletFragment);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled pick, are ignored entirely.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_CAMERA:
					if (photos == null) {
						photos = new ArrayList<String>();
					}
					// The captured image goes through ImageUtils.imageHanlder and the path it
					// returns is stored. The fragment is told about the new photo only if it has
					// already been created.
					photos.add(ImageUtils.imageHanlder(tempPhotoPath).getPhotoPath());
					if (mPhotoFragment != null) {
						mPhotoFragment.addPhoto(photos.get(photos.size() - 1));
					}
					attachmentType = ATTACHMENT_TYPE_PHOTO;
					break;
				case REQUEST_CODE_PHOTO:
					if (photos == null) {
						photos = new ArrayList<String>();
					}
					ArrayList<ImageItem> mSelectItems = data.getParcelableArrayListExtra("select_img");
					if (mSelectItems != null) {
						for (ImageItem imageItem : mSelectItems) {
							photos.add(ImageUtils.imageHanlder(imageItem.getPhotoPath().replace("file:///", "")).getPhotoPath());
							if (mPhotoFragment != null) {
								mPhotoFragment.addPhoto(photos.get(photos.size() - 1));
							}
						}
						attachmentType = ATTACHMENT_TYPE_PHOTO;
					}
					break;
				case REQUEST_CODE_VIDEOS:// 选择
					if (data != null) {
						Uri uri = data.getData();
						ContentResolver cr = this.getContentResolver();
						// The picked URI is queried through the ContentResolver, and the path,
						// size and id below are all read from the first row.
						Cursor cursor = cr.query(uri, null, null, null, null);

						if (cursor != null) {
							cursor.moveToFirst();
							// Path and size are read by column name, so the provider's column
							// order does not matter.
							String pickedVideoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));// 文件路径
							long fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));// 文件大小
							// The limit is 60 MiB, that is 62,914,560 bytes.
							if (fileSize > (1024 * 1024 * 60)) {// 60M
								ToastUtil.getToast(this, R.string.toast_file_size_large).show();
							} else {
								// The thumbnail is looked up by media id at MICRO_KIND size rather
								// than decoded from the file.
								int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
								Options options = new Options();
								options.inDither = false;
								options.inPreferredConfig = Bitmap.Config.ARGB_8888;
								Bitmap cutBitmap = MediaStore.Video.Thumbnails.getThumbnail(this.getContentResolver(), id, Images.Thumbnails.MICRO_KIND, options);
								showVideoThumbnail(cutBitmap, pickedVideoPath);
							}
						}
					}
					break;
				case REQUEST_CODE_SHOOTVIDEO:// 拍摄
					// A shot video is read back from tempVideoPath. Here a size must be strictly
					// below 62,914,560 bytes, while the picker rejects only sizes above it, so a
					// file of exactly that size is accepted when picked but refused when shot.
					File file = new File(tempVideoPath);
					if (file.exists()) {
						long fileSize = file.length();
						if (fileSize < (1024 * 60 * 1024)) {
							// For a shot video the thumbnail is made from the file itself by
							// getVideoThumbnail.
							Bitmap bitmap = getVideoThumbnail(file);
							showVideoThumbnail(bitmap, tempVideoPath);
						} else {
							ToastUtil.getToast(this, R.string.toast_file_size_large).show();
						}
					} else {
						ToastUtil.getToast(this, R.string.toast_not_file).show();
					}
					break;
			}
		}
	}

	/**
	 * Writes the thumbnail to thumbnailPath first. The video is recorded and the type becomes
	 * VIDEO only if that write succeeds; videoPath is the chosen file.
	 */
	private void showVideoThumbnail(Bitmap bitmap, String videoPath) {
		try {
			CommonUtils.bitmapToFile(bitmap, thumbnailPath);
			if (video == null) {
				video = new Video();
			}
			video.setFilePath(videoPath);
			video.setThumbnail(thumbnailPath);
			if (mVideoFragment != null) {
				mVideoFragment.showThumbnail(bitmap);
			}
			attachmentType = ATTACHMENT_TYPE_VIDEO;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			LogController.d(TAG, "Video thumbnail save fail");
		}
	}

	/**
	 * Runs on the main thread, so it can update the dialogs and finish the activity straight from
	 * messages that the upload task and BlogCenter send.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_UPLOAD_DIALOG_INDEX:
					int index = msg.getData().getInt("index");
					// The dialog shows a 1-based index, so index 0 is shown as file 1. Its preview
					// image is that photo or, for a video, the saved thumbnail.
					mUploadFileDialog.setFileIndex(index + 1);
					String showImgPath = null;
					if (attachmentType == ATTACHMENT_TYPE_PHOTO) {
						showImgPath = photos.get(index);
					} else if (attachmentType == ATTACHMENT_TYPE_VIDEO) {
						showImgPath = thumbnailPath;
					}
					mUploadFileDialog.setFileIndexImg(showImgPath);
					break;
				case HANDLER_UPLOAD_DIALOG_PROGRESS:
					int progress = msg.getData().getInt("progress");
					long length = msg.getData().getLong("length");
					mUploadFileDialog.setFileProgress(progress, length);
					break;
				case Constants.HANDLER_ISSUE_BLOG_SUCC:// 发布博客成功
					mLoadingDialog.dismiss();
					ToastUtil.getToast(PublishBlogActivity.this, R.string.toast_issue_blog_succ).show();
					// After a successful issue the activity closes.
					finish();
					break;
				case Constants.HANDLER_ISSUE_BLOG_FAIL:// 发布博客失败
					mLoadingDialog.dismiss();
					// After a failure the activity stays open with its text and attachments, so
					// the post can be sent again.
					ToastUtil.getToast(PublishBlogActivity.this, R.string.toast_issue_blog_fail).show();
					break;
			}
		}
	};

	/**
	 * Takes a MINI_KIND frame from the video, then scales and crops it to 500 by 500 pixels;
	 * OPTIONS_RECYCLE_INPUT frees the first bitmap once the second is made.
	 */
	private Bitmap getVideoThumbnail(File file) {
		Options options = new Options();
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), Images.Thumbnails.MINI_KIND);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, 500, 500, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	@Override
	public void callback(String code) {
		if (code.startsWith("emoji")) {
			et_content.append(EmojiParser.getInstance(this).addFace(this, code));
		} else if (code.startsWith("a")) {
			et_content.append(ExpressionUtil.getExpressionString(this, code, CommonUtils.dip2px(this, 50f), CommonUtils.dip2px(this, 50f)));
		} else {
			et_content.append(ExpressionUtil.getExpressionString(this, code, CommonUtils.dip2px(this, 70f), CommonUtils.dip2px(this, 96f)));
		}
	}
}
