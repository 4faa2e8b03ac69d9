/*
 * Crops an image given by its path and returns the cropped image to the caller as the path of a
 * JPEG file. onCreate reads img_path and operate_code from the extras, and an operate_code of
 * AlbumActivity.OPERATE_SINGLE marks the crop as a head picture. The right action button writes
 * the cropped bitmap to a newly named file in the temporary image directory and returns its path
 * as "clip_path" with RESULT_OK. The left button, or a failed write, returns RESULT_CANCELED with
 * no path.
 */
package com.calmetix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.utils.DirManager;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.clip.ClipImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ClipActivity extends BaseActivity{

	private String imgPath = "";
	private String clipPath = "";
	/**
	 * This flag chooses the JPEG quality: 20 for a head picture and 100 otherwise.
	 */
	private boolean isHead = false;
	
	private ActionBar clip_actionbar;
	private ClipImageView clip_civ_image;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip);
		// 拿到传递过来的图片路径
		imgPath = getIntent().getExtras().getString("img_path");
		
		// getInt returns 0 when the extra is missing, which leaves isHead false unless
		// OPERATE_SINGLE equals 0.
		int operate_code = getIntent().getExtras().getInt("operate_code");
		if(operate_code == AlbumActivity.OPERATE_SINGLE){
			isHead = true;
		}else{
			isHead = false;
		}
		
		initViews();
		setEvents();
	}
	
	private void initViews(){
		clip_actionbar = (ActionBar)findViewById(R.id.clip_actionbar);
		clip_civ_image = (ClipImageView)findViewById(R.id.clip_civ_image);
		
		
		// The image is decoded synchronously on the UI thread during onCreate, before the screen
		// is shown.
		Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imgPath, MyApplication.mApp.getOptions(R.drawable.image_loding));
		clip_civ_image.setImageBitmap(bitmap);
	}

	private void setEvents(){

		clip_actionbar.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller sees the crop as cancelled.
				setResult(RESULT_CANCELED);
				ClipActivity.this.finish();
			}
		});
		
		clip_actionbar.setRightBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bitmap clip = clip_civ_image.clip();
				new DirManager();
				// The current time in milliseconds gives each crop its own file name, such as the
				// temp directory followed by the millis and ".jpg".
				clipPath = DirManager.getTmpImgDir() + System.currentTimeMillis() + ".jpg";

				File clipFile = new File(clipPath);
				FileOutputStream fileOutputStream;
				try {
					fileOutputStream = new FileOutputStream(clipFile);

					// 是个人头像则压缩 
					if(isHead){
						clip.compress(Bitmap.CompressFormat.JPEG, 20, fileOutputStream);
					}else{
						clip.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
					}

					// The stream is flushed and closed before the path is returned, so the caller
					// reads a complete file.
					fileOutputStream.flush();
					fileOutputStream.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// Either failure returns RESULT_CANCELED without a path and leaves this
					// screen.
					setResult(RESULT_CANCELED);
					ClipActivity.this.finish();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					setResult(RESULT_CANCELED);
					ClipActivity.this.finish();
					return;
				}

				// The result is returned only after the crop was written to clip_path.
				Intent intent = new Intent();
				intent.putExtra("clip_path", clipPath);
				setResult(RESULT_OK, intent);
				ClipActivity.this.finish();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only KEYCODE_UNKNOWN sets RESULT_OK, and it adds no clip_path extra. Every key then goes
		// on to the default handling.
		if(keyCode == KeyEvent.KEYCODE_UNKNOWN){
			setResult(RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);
	}
}
