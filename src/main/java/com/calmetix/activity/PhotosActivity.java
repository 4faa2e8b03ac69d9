/*
 * Shows the images of one photo bucket in a grid, and what a tap does depends on the operate_code
 * the launching intent carries. Single-select and code 5 open ClipActivity and pass its OK result
 * back. Multi-select toggles items in mSelectItems through the adapter, and the right action-bar
 * button returns that list as "select_img". Look mode opens PreviewActivity, and chat
 * single-select returns the path at once. onCreate reads the extras first, because initViews
 * already depends on operate_code. The back key and the left button both report RESULT_CANCELED.
 */
package com.calmetix.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.calmetix.R;
import com.calmetix.adapter.PhotoAdapter;
import com.calmetix.entity.ImageItem;
import com.calmetix.entity.PhotoBucket;
import com.calmetix.widget.ActionBar;

import java.util.ArrayList;
import java.util.List;

public class PhotosActivity extends BaseActivity{

	private ActionBar photos_actionbar;
	
	private GridView photos_gv_photo_list;
	
	private PhotoAdapter mPhotoAdapter;
	private PhotoBucket mPhotoBucket;
	private List<ImageItem> mSelectItems;
	
	/**
	 * Read from the "operate_code" extra; it picks the tap branch in setEvents and decides whether
	 * the right button is shown.
	 */
	private int operate_code;
	
	/**
	 * 最多选择图片的个数
	 */
	private int max_size;
	
	/**
	 * Request code for ClipActivity; onActivityResult forwards only results that carry it.
	 */
	private int request_code_clip = 100;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photos);
		
		// getExtras() is dereferenced without a check, so the launching intent must carry extras.
		operate_code = getIntent().getExtras().getInt("operate_code");
		
		mPhotoBucket = getIntent().getExtras().getParcelable("photo_bucket");
		
		// When "maxSize" is absent, max_size stays 0, and that 0 is what checkPhoto receives.
		if (getIntent().getExtras().containsKey("maxSize")) {
			max_size = getIntent().getExtras().getInt("maxSize");
		}
		
		// The listeners set here use mPhotoAdapter and mSelectItems, which initData creates next;
		// they only run on user input, after initData has finished.
		initViews();
		setEvents();
		initData();
		
	}
	
	private void initViews(){
		photos_actionbar = (ActionBar) findViewById(R.id.photos_actionbar);
		photos_gv_photo_list = (GridView) findViewById(R.id.photos_gv_photo_list);
		// A ColorDrawable of 0 is fully transparent, so tapped cells get no selector highlight.
		photos_gv_photo_list.setSelector(new ColorDrawable(0));
		
		// 仅多选图片时显示右侧按钮
		if (operate_code != AlbumActivity.OPERATE_MULTI) {
			photos_actionbar.setRightTextVisibility(View.GONE);
		}
	}
	
	private void setEvents(){
		photos_actionbar.setLeftBtnListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		photos_actionbar.setRightBtnListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// mSelectItems is created as an ArrayList in initData, so this cast matches; the
				// list is whatever checkPhoto built up.
				bundle.putParcelableArrayList("select_img", (ArrayList<? extends Parcelable>)mSelectItems);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		photos_gv_photo_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				if (operate_code == AlbumActivity.OPERATE_SINGLE || operate_code == 5) {//裁剪图片
					Bundle bundle = new Bundle();
					bundle.putInt("operate_code", operate_code);
					bundle.putString("img_path", ((ImageItem) mPhotoAdapter.getItem(position)).getPhotoPath());
					redictToActivity(ClipActivity.class, request_code_clip, bundle);
				}else if(operate_code == AlbumActivity.OPERATE_MULTI){//选择图片（多选）
					// The adapter gets the tapped view, the shared selection list and the limit,
					// and the right button later returns that same list.
					mPhotoAdapter.checkPhoto(position, view, mSelectItems, max_size);
				}else if(operate_code == AlbumActivity.OPERATE_LOOK){//预览图片 预览
					Bundle b = new Bundle();
					b.putInt("show_index", position);
					// The whole bucket is passed, with show_index telling the pager which image to
					// open on.
					b.putParcelableArrayList("show_images", (ArrayList<? extends Parcelable>) mPhotoBucket.photoList);
					redictToActivity(PreviewActivity.class, b);
				}else if(operate_code == AlbumActivity.OPERATE_CHAT_SINGLE){//选择图片（单选），并将选择图片路径传回上一个界面
					Intent intent = new Intent();
					String file_path = ((ImageItem) mPhotoAdapter.getItem(position)).getPhotoPath();
					file_path = file_path.replace("file:///", "");
					intent.putExtra("img_path", file_path);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}
	
	private void initData(){
		
		mSelectItems = new ArrayList<ImageItem>();
		
		photos_actionbar.setTitle(mPhotoBucket.bucketName);
		
		mPhotoAdapter = new PhotoAdapter(PhotosActivity.this, mPhotoBucket.photoList);
		
		photos_gv_photo_list.setAdapter(mPhotoAdapter);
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
		// Only an OK clip result closes this screen, and its data is handed to the caller
		// unchanged; a cancelled clip leaves the grid open.
		if (requestCode == request_code_clip && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
	
}
