/*
 * Plays the video named by the url extra, downloading it first when the URL starts with
 * HttpConfig.VIDEO_URL. Downloaded videos are cached by file name in DirManager's video directory:
 * a cached file plays at once. Otherwise UploadFileDialog shows the thumUrl thumbnail and progress
 * while DownloadTask writes the file, and play runs when it finishes. Any other URL goes straight
 * to the VideoView. play shows the loading dialog, which the prepared or error listener dismisses.
 * The download is cancelled by the dialog's stop action, by cancelling the dialog, or by
 * onDestroy.
 */
package com.calmetix.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.calmetix.R;
import com.calmetix.task.DownloadTask;
import com.calmetix.utils.DirManager;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.LoadingDialog;
import com.calmetix.widget.UploadFileDialog;

import java.io.File;

public class VideoActivity extends BaseActivity {

	private ActionBar video_actionbar;
	private VideoView video_vv_player;
	
	private String url;
	private String sourcePath;
	private String thumUrl;
	
	private UploadFileDialog mUploadFileDialog;
	private DownloadTask downloadTask;
	private LoadingDialog mLoadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_video);
		url = this.getIntent().getExtras().getString("url");
		thumUrl = getIntent().getExtras().getString("thumUrl");
		initViews();
		setEvents();
		loadSource();
	}
	
	private void initViews(){
		video_vv_player = (VideoView)findViewById(R.id.video_vv_player);
		video_actionbar = (ActionBar)findViewById(R.id.video_actionbar);
		mLoadingDialog = new LoadingDialog(this);
	}
	
	private void setEvents(){
		video_vv_player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mLoadingDialog.dismiss();
				video_vv_player.start();
			}
		});
		
		video_actionbar.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void loadSource() {
		// An empty url loads nothing and opens no dialog.
		if (!url.isEmpty()) {
			if(url.startsWith(com.calmetix.net.HttpConfig.VIDEO_URL)){
				String fileName = url.substring(url.lastIndexOf("/") + 1,url.length());
				sourcePath = DirManager.getSaveVideoDir() + fileName;
				// Existence of the file is the only test for whether it is cached.
				if(!new File(sourcePath).exists()){
					// The player stays hidden while the dialog is up and is made visible again in
					// done.
					video_vv_player.setVisibility(View.INVISIBLE);
					mUploadFileDialog = new UploadFileDialog(this, 1, new UploadFileDialog.UploadListener() {
						@Override
						public void stop() {
							downloadTask.cancel(true);
							finish();
						}
					});
					mUploadFileDialog.setOnCancelListener(new ProgressDialogCancelListener());
					mUploadFileDialog.show();
					// The thumbnail loads asynchronously; only a completed load changes the
					// dialog, and every other outcome is ignored.
					ImageLoader.getInstance().loadImage(thumUrl, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							mUploadFileDialog.setFileIndexImg(loadedImage);
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
					mUploadFileDialog.setSizeVisible(View.GONE);
					// Progress updates go straight to the dialog; done shows the player and plays,
					// and fail shows a toast and closes the screen.
					downloadTask = new DownloadTask(new DownloadTask.OnProgressChangeListener() {
						@Override
						public void onProgressChange(int progressPer, int totalSize) {
							mUploadFileDialog.setFileProgress(progressPer, totalSize);
						}
					}, new DownloadTask.CallBack() {
						@Override
						public void done() {
							mUploadFileDialog.dismiss();
							video_vv_player.setVisibility(View.VISIBLE);
							play();
						}

						@Override
						public void fail() {
							mUploadFileDialog.dismiss();
							ToastUtil.getToast(VideoActivity.this, R.string.toast_data_get_fail).show();
							finish();
						}
					});
					// The arguments are the source URL and then the local destination path.
					downloadTask.execute(url, sourcePath);
				}else{
					play();
				}
			}else{
				// URLs outside VIDEO_URL are not cached; sourcePath is the URL itself and is
				// parsed as a URI in play.
				sourcePath = url;
				play();
			}
		}
	}
	
	private void play(){
		Uri uri = Uri.parse(sourcePath);
		video_vv_player.setMediaController(new MediaController(this));
		video_vv_player.setVideoURI(uri);
		video_vv_player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mLoadingDialog.dismiss();
				// Returning false leaves VideoView's own error handling in place after the dialog
				// is closed.
				return false;
			}
		}); 
		// The dialog is shown after the listeners are attached; onPrepared or onError dismisses
		// it.
		mLoadingDialog.show();
		// on the main thread: a focus change from another thread throws and ends the app
		video_vv_player.requestFocus();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Playback is paused here, and nothing in this class restarts it when the activity
		// resumes.
		video_vv_player.pause();
	}

	@Override
	protected void onDestroy() {
		// downloadTask is null when the video was already cached or not under VIDEO_URL, so the
		// task is cancelled only if it was created.
		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
		super.onDestroy();
	}
    
    protected class ProgressDialogCancelListener implements DialogInterface.OnCancelListener { 
		@Override
		public void onCancel(DialogInterface dialog) { 
			// Cancelling the download dialog also cancels the task and leaves the screen, the same
			// as the dialog's stop action.
			downloadTask.cancel(true);
			finish();
		} 
    } 

}
