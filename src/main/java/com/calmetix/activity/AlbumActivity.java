/*
 * Shows the device's photo buckets, loaded through AlbumHelper, in a grid and opens PhotosActivity
 * for the tapped bucket. The caller's operate_code decides which request code is used and whether
 * maxSize is sent on. onActivityResult relays an OK reply for single, multi and chat-single picks
 * to the caller and closes, while a view-mode reply is ignored.
 */
package com.calmetix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calmetix.R;
import com.calmetix.adapter.AlbumAdapter;
import com.calmetix.entity.PhotoBucket;
import com.calmetix.utils.AlbumHelper;
import com.calmetix.widget.ActionBar;

import java.util.List;

public class AlbumActivity extends BaseActivity {
	
	private GridView            album_gv_list;
	private ActionBar           album_actionbar;
	/**
	 * These are the values a caller may pass as the operate_code extra; each one is mapped to a
	 * request code in setEvents.
	 */
	public static final int    OPERATE_SINGLE     = 1;   //单选图片上传操作
	public static final int    OPERATE_MULTI      = 2;   //多选图片上传操作
	public static final int    OPERATE_LOOK 	   = 3;    //图片查看
	public static final int    OPERATE_CHAT_SINGLE 	   = 4;   //单选聊天图片上传操作
	
	
	private AlbumAdapter        mAlbumAdapter;
	private AlbumHelper         mAlbumHelper;
	private List<PhotoBucket>   listBuckets;
	private int                 operate_code;
	/**
	 * This stays 0 when the caller sends no "maxSize", and it is forwarded only in OPERATE_MULTI.
	 */
	private int                 max_size;    //图片最大张数

	//requestCode
	private int                 REQUEST_CODE_HEAD   = 100;
	/**
	 * Request codes 100 to 103 pair each operate mode with its branch in onActivityResult.
	 */
	private int                 REQUEST_CODE_PHOTOS = 101;
	private int                 REQUEST_CODE_VIEW   = 102;
	private int                 REQUEST_CODE_PHOTO   = 103;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		
		// A missing "operate_code" reads as 0, which matches none of the modes, so tapping a
		// bucket then does nothing.
		operate_code = getIntent().getExtras().getInt("operate_code");
		if(getIntent().getExtras().containsKey("maxSize")){
			max_size = getIntent().getExtras().getInt("maxSize");
		}
		
		mAlbumHelper = new AlbumHelper();
		// The helper must be initialised before initData asks it for the bucket list.
		mAlbumHelper.init(getApplicationContext());
		
		initViews();
		setEvents();
		initData();
	}
	
	private void initViews() {
		album_actionbar = (ActionBar) findViewById(R.id.album_actionbar);
		album_gv_list   = (GridView) findViewById(R.id.album_gv_list);
	}
	
	private void setEvents() {
		// set left button listener.
		album_actionbar.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				AlbumActivity.this.finish();
			}
		});
		
		// set list item listener.
		album_gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putInt("operate_code", operate_code);
				// The grid has no header, so position indexes mAlbumAdapter directly; the bucket
				// is passed as a Parcelable.
				bundle.putParcelable("photo_bucket", (PhotoBucket)mAlbumAdapter.getItem(position));
				if (operate_code == OPERATE_SINGLE) {		// choose a head portrait
					redictToActivity(PhotosActivity.class, REQUEST_CODE_HEAD, bundle);
				}
				else if (operate_code == OPERATE_MULTI) {	// choose many picture.
					bundle.putInt("maxSize", max_size);
					redictToActivity(PhotosActivity.class, REQUEST_CODE_PHOTOS, bundle);
				}
				else if (operate_code == OPERATE_LOOK) {
					redictToActivity(PhotosActivity.class, REQUEST_CODE_VIEW,bundle);
				}else if(operate_code  == OPERATE_CHAT_SINGLE){ //从相册选择图片通过聊天界面发送
					redictToActivity(PhotosActivity.class, REQUEST_CODE_PHOTO,bundle);
				}
			}
		});
	}
	
	private void initData() {
		// The buckets are read synchronously during onCreate, before the grid is shown.
		listBuckets   = mAlbumHelper.getImagesBucketList(false);
		mAlbumAdapter = new AlbumAdapter(getApplicationContext(), listBuckets);
		album_gv_list.setAdapter(mAlbumAdapter);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// If the pick is cancelled the album stays open, so the user can try another bucket; only
		// RESULT_OK relays the intent and closes.
		if (requestCode == REQUEST_CODE_HEAD) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, intent);
				finish();
			}
		}
		else if (requestCode == REQUEST_CODE_PHOTOS){
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, intent);
				finish();
			}
		}
		else if (requestCode == REQUEST_CODE_VIEW){
			
		}
		else if(requestCode  == REQUEST_CODE_PHOTO){  //通过聊天界面选择图片，选择图片返回发送图片请求
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
}
