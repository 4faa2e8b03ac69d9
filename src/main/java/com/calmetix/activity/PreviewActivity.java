/*
 * Pages through a list of images in a ViewPager that opens at a given index, and lets the user
 * save the page on screen as a PNG. The right button takes that page's drawing-cache bitmap on the
 * UI thread and shows a loading dialog. A worker thread then writes the file and adds it to the
 * MediaStore. The result comes back through a Handler, which closes the dialog, shows the saved
 * path and asks the media scanner to index the file; a failure posts the dialog close and a notice
 * to the same Handler. The left button only finishes.
 */
package com.calmetix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;

import com.calmetix.R;
import com.calmetix.adapter.PreviewAdapter;
import com.calmetix.entity.ImageItem;
import com.calmetix.utils.DirManager;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class PreviewActivity extends BaseActivity{

	private ViewPager mViewPager;

	private List<ImageItem> mItems;
	
	private int showIndex;
	
	private ActionBar preview_actionbar;
	
	private LoadingDialog mLoadingDialog;
	
	private PreviewAdapter mPreviewAdapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		
		// Both extras use the keys set by PhotosActivity's preview branch.
		showIndex = getIntent().getExtras().getInt("show_index");
		mItems = getIntent().getExtras().getParcelableArrayList("show_images");
		
		initViews();
		setEvents();
	}
	
	private void initViews(){
		mViewPager = (ViewPager) findViewById(R.id.preview_vp_photos);
		preview_actionbar = (ActionBar) findViewById(R.id.preview_actionbar);
		
		mLoadingDialog = new LoadingDialog(this);
		
		mPreviewAdapter = new PreviewAdapter(mItems);
		
		mViewPager.setAdapter(mPreviewAdapter);
		
		// Set after setAdapter, so the index refers to the adapter's pages.
		mViewPager.setCurrentItem(showIndex);
	}
	
	private void setEvents(){
		preview_actionbar.setRightBtnListener(new OnClickListener() {
			
			// Built while setEvents runs on the main thread, so it is bound to the main Looper,
			// and the dialog and toast calls in handleMessage run there.
			Handler handler = new Handler(){ 
	             @Override
	             public void handleMessage(Message msg) {
	                 //dismiss dialog
	            	 mLoadingDialog.dismiss();
	            	 
	            	 //show message
	            	 String toastMsg = getResources().getString(R.string.toast_save_img)+msg.getData().getString("path");
	            	 ToastUtil.getToast(PreviewActivity.this, toastMsg).show();
					 sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://"+msg.getData().getString("path"))));
	            	 
	             }
	         };

			@Override
			public void onClick(View v) {
				
				// The page of the current item, found by the position PreviewAdapter tags it with.
				final Bitmap bitmap = mViewPager.findViewWithTag(mViewPager.getCurrentItem()).getDrawingCache();
				
				//show dialog
				mLoadingDialog.show();
				
				
				// The bitmap was captured on the UI thread before this thread starts; the worker
				// only compresses and writes it.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							// The name is the save directory plus the current milliseconds plus
							// ".png", so two saves in the same millisecond get the same name.
							String fileName = DirManager.getSaveImgDir()+ System.currentTimeMillis()+".png";
							
							FileOutputStream fos = new FileOutputStream(new File(fileName));
							// PNG is lossless, so the quality argument of 100 has no effect.
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
							fos.flush();
							fos.close();
							MediaStore.Images.Media.insertImage(getContentResolver(), fileName, "CalmeTix", "CalmeTix image");
							
							
							// The saved path goes back under "path", the key handleMessage reads.
							Message msg=new Message();
							Bundle bundle=new Bundle();
							bundle.putString("path", fileName);
							msg.setData(bundle);
							//send
							handler.sendMessage(msg);
							
						} catch (Exception e) {
							// On failure the loading dialog is closed and a short notice is shown.
							e.printStackTrace();
							// post runs this on the Handler's main thread, so the dialog and toast
							// are touched only from the UI thread.
							handler.post(new Runnable() {
								@Override
								public void run() {
									mLoadingDialog.dismiss();
									ToastUtil.getToast(PreviewActivity.this, R.string.toast_operate_fail).show();
								}
							});
						}
					}
				}).start();
				
			}
		});
		
		// Finishes without setting a result.
		preview_actionbar.setLeftBtnListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
