/*
 * A drawing screen built around PaintView: radio groups set the pen colour and size, buttons undo
 * or clear strokes, and an album pick becomes the canvas's fore bitmap. The right action-bar
 * button snapshots the canvas and writes it as a JPEG on a worker thread. A handler back on the UI
 * thread then returns the file's absolute path under "draw_img" with RESULT_OK. The left button
 * and the back key both leave with RESULT_CANCELED, and the brush checkbox shows or hides the
 * control panel.
 */
package com.calmetix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.common.CommonUtils;
import com.calmetix.utils.DirManager;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.LoadingDialog;
import com.calmetix.widget.PaintView;
import com.calmetix.widget.draw.PaintViewCallBack;

import java.io.File;
import java.io.FileOutputStream;

public class DrawActivity extends BaseActivity implements View.OnClickListener,
		PaintViewCallBack, RadioGroup.OnCheckedChangeListener, View.OnTouchListener {
	private PaintView pv_activity_draw_canvas;

	private ActionBar draw_actionbar;

	private Button btn_activity_draw_color;
	private Button btn_activity_draw_size;
	private Button btn_activity_draw_revocation;
	private Button btn_activity_draw_select_image;
	private Button btn_activity_draw_clear;

	private CheckBox cb_activity_draw_brush;

	private RadioGroup rg_activity_draw_color;
	private RadioGroup rg_activity_draw_size;

	private RelativeLayout rl_activity_draw_control;

	private LoadingDialog mLoadingDialog;
	/**
	 * Request code for the album pick; its result is read in onActivityResult.
	 */
	private final int REQUEST_CODE_SELECT_IMAGE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draw);
		initViews();
		setEvents();
		// Starting pen: red at 8 dp, the same size the "three" option sets.
		pv_activity_draw_canvas.setPenColor(Color.RED);
		int penSizeThree = CommonUtils.dip2px(this, 8);
		pv_activity_draw_canvas.setPenSize(penSizeThree);
	}

	private void initViews() {
		draw_actionbar = (ActionBar) findViewById(R.id.draw_actionbar);

		btn_activity_draw_color = (Button) findViewById(R.id.btn_activity_draw_color);
		btn_activity_draw_size = (Button) findViewById(R.id.btn_activity_draw_size);
		btn_activity_draw_revocation = (Button) findViewById(R.id.btn_activity_draw_revocation);

		btn_activity_draw_select_image = (Button) findViewById(R.id.btn_activity_draw_select_image);
		btn_activity_draw_clear = (Button) findViewById(R.id.btn_activity_draw_clear);

		rl_activity_draw_control = (RelativeLayout) findViewById(R.id.rl_activity_draw_control);

		cb_activity_draw_brush = (CheckBox) findViewById(R.id.cb_activity_draw_brush);

		rg_activity_draw_color = (RadioGroup) findViewById(R.id.rg_activity_draw_color);
		rg_activity_draw_size = (RadioGroup) findViewById(R.id.rg_activity_draw_size);

		pv_activity_draw_canvas = (PaintView) findViewById(R.id.pv_activity_draw_canvas);
	}

	private void setEvents() {
		btn_activity_draw_clear.setOnClickListener(this);
		btn_activity_draw_color.setOnClickListener(this);
		btn_activity_draw_size.setOnClickListener(this);
		btn_activity_draw_revocation.setOnClickListener(this);

		btn_activity_draw_select_image.setOnClickListener(this);

		cb_activity_draw_brush.setOnCheckedChangeListener(new BrushCheckedListener());

		rg_activity_draw_color.setOnCheckedChangeListener(this);
		rg_activity_draw_size.setOnCheckedChangeListener(this);

		// The control panel consumes every touch (onTouch returns true), so touches on it go no
		// further.
		rl_activity_draw_control.setOnTouchListener(this);

		pv_activity_draw_canvas.setCallBack(this);

		draw_actionbar.setLeftBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishPage();
			}
		});
		
		draw_actionbar.setRightBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The snapshot is taken on the UI thread before the worker starts; the runnable
				// only compresses and writes it.
				Bitmap bitmap = pv_activity_draw_canvas.getSnapShoot();
				// The loading dialog is created on the first save and reused after that.
				if (mLoadingDialog == null) {
					mLoadingDialog = new LoadingDialog(DrawActivity.this);
				}
				mLoadingDialog.show();
				new Thread(new ImageSaveRunnable(bitmap)).start();
			}
		});
	}

	private void finishPage() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The colour and size buttons swap roles: tapping one shows its radio group, hides the
		// other group and makes itself invisible while the other button reappears.
		case R.id.btn_activity_draw_color:
			btn_activity_draw_size.setVisibility(View.VISIBLE);
			btn_activity_draw_color.setVisibility(View.INVISIBLE);
			rg_activity_draw_color.setVisibility(View.VISIBLE);
			rg_activity_draw_size.setVisibility(View.GONE);
			break;
		case R.id.btn_activity_draw_size:
			btn_activity_draw_size.setVisibility(View.INVISIBLE);
			btn_activity_draw_color.setVisibility(View.VISIBLE);
			rg_activity_draw_color.setVisibility(View.GONE);
			rg_activity_draw_size.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_activity_draw_revocation:
			pv_activity_draw_canvas.undo();
			break;
		case R.id.btn_activity_draw_select_image:
			Bundle bundle = new Bundle();
			// The album is opened with operate code 4, and the picked file comes back in the
			// "img_path" extra.
			bundle.putInt("operate_code", 4);
			redictToActivity(AlbumActivity.class, REQUEST_CODE_SELECT_IMAGE,
					bundle);
			break;
		case R.id.btn_activity_draw_clear:
			pv_activity_draw_canvas.clearAll();
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves through finishPage. Every key returns true without calling super, so no key
		// reaches default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishPage();
		}
		return true;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// One listener serves both radio groups, since colour and size buttons have distinct ids.
		switch (checkedId) {
		case R.id.rb_activity_draw_black:
			pv_activity_draw_canvas.setPenColor(Color.BLACK);
			break;
		case R.id.rb_activity_draw_red:
			pv_activity_draw_canvas.setPenColor(Color.RED);
			break;
		case R.id.rb_activity_draw_orange:
			pv_activity_draw_canvas.setPenColor(getResources().getColor(
					R.color.orange));
			break;
		case R.id.rb_activity_draw_yellow:
			pv_activity_draw_canvas.setPenColor(Color.YELLOW);
			break;
		case R.id.rb_activity_draw_green:
			pv_activity_draw_canvas.setPenColor(Color.GREEN);
			break;
		case R.id.rb_activity_draw_blue:
			pv_activity_draw_canvas.setPenColor(Color.BLUE);
			break;
		// The six size options run from 12 dp down to 2 dp in steps of 2, each converted with
		// dip2px before use.
		case R.id.rb_activity_draw_one:
			int penSizeOne = CommonUtils.dip2px(this, 12);
			pv_activity_draw_canvas.setPenSize(penSizeOne);
			break;
		case R.id.rb_activity_draw_two:
			int penSizeTwo = CommonUtils.dip2px(this, 10);
			pv_activity_draw_canvas.setPenSize(penSizeTwo);
			break;
		case R.id.rb_activity_draw_three:
			int penSizeThree = CommonUtils.dip2px(this, 8);
			pv_activity_draw_canvas.setPenSize(penSizeThree);
			break;
		case R.id.rb_activity_draw_four:
			int penSizeFour = CommonUtils.dip2px(this, 6);
			pv_activity_draw_canvas.setPenSize(penSizeFour);
			break;
		case R.id.rb_activity_draw_five:
			int penSizeFive = CommonUtils.dip2px(this, 4);
			pv_activity_draw_canvas.setPenSize(penSizeFive);
			break;
		case R.id.rb_activity_draw_six:
			int penSizeSix = CommonUtils.dip2px(this, 2);
			pv_activity_draw_canvas.setPenSize(penSizeSix);
			break;
		default:
			break;
		}

	}

	/**
	 * Left empty; PaintViewCallBack requires these methods but this screen takes no action on
	 * them.
	 */
	@Override
	public void onHasDraw() {
	}

	@Override
	public void onTouchDown() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SELECT_IMAGE) {
			// The image is loaded synchronously on the UI thread, so the call returns only once
			// the bitmap is ready to hand to the canvas.
			String imagePath = "file:///"
					+ data.getExtras().getString("img_path");
			Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imagePath,
					MyApplication.mApp.getOptions(R.drawable.image_loding));
			pv_activity_draw_canvas.setForeBitMap(bitmap);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	/**
	 * Checking the brush box shows the colour and size panel; unchecking removes it from layout
	 * with GONE.
	 */
	class BrushCheckedListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				rl_activity_draw_control.setVisibility(View.VISIBLE);
			} else {
				rl_activity_draw_control.setVisibility(View.GONE);
			}
		}
	}
	
	class ImageSaveRunnable implements Runnable {

		private Bitmap mBitmap;

		private ImageSaveRunnable(Bitmap bitmap) {
			this.mBitmap = bitmap;
		}

		/**
		 * Built when the runnable is constructed in the save click listener, on the UI thread, so
		 * handleMessage runs there and may dismiss the dialog and finish.
		 */
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mLoadingDialog.dismiss();
				Intent intent = new Intent();
				// msg.obj carries the absolute path of the saved JPEG as a String, which becomes
				// the caller's "draw_img" extra.
				intent.putExtra("draw_img", msg.obj.toString());
				setResult(RESULT_OK, intent);
				finish();
			}

		};

		@Override
		public void run() {
			// 首先保存图片
			String photoPath = new DirManager().getTmpImgDir() + System.currentTimeMillis()
					+ ".jpg";
			File file = new File(photoPath);
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				// Quality 100 is the highest JPEG setting, the least lossy and the largest file.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
				fileOutputStream.flush();
				fileOutputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message message = new Message();
			message.obj = file.getAbsolutePath();
			handler.sendMessage(message);
		}
	}

}
