/*
 * Plays a recorded audio source through one shared MediaPlayer held in a singleton. play works as
 * a toggle: while something is playing it only calls stop, and otherwise it prepares the source on
 * a background thread and signals the Handler. The Handler starts playback on the thread that
 * created the instance, or reports failure. Completion and errors both go through stop, which
 * calls onComplete on the most recent listener.
 */
package com.calmetix.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

public class RecordPlayer implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

	private MediaPlayer mMediaPlayer;
	private Context mContext;
	private String sourceUrl = "";
	private boolean isPlaying = false;
	private static final int PLAY_FAIL = 1;
	
	public interface OnPlayListener {
		void startAnim();
		void onComplete();
		void onFail();
	}

	private OnPlayListener mPlayListener;
	private static RecordPlayer mRecordPlayer;
	
	private RecordPlayer(Context context) {
		mContext = context;
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setOnCompletionListener(this);
	}
	
	public static RecordPlayer getInstance(Context context) {
		if(mRecordPlayer == null) {			
			synchronized (RecordPlayer.class) {
				mRecordPlayer = new RecordPlayer(context);
			}
		}
		return mRecordPlayer;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		stop();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stop();
		return false;
	}
	
	public void play(String recordUrl, OnPlayListener playListener) {
		// A second play call while audio is playing or preparing stops it and does not start the
		// new source. Pressing B while A plays stops A, and B needs another press.
		if (isPlaying) {
			stop();
		} else {
			sourceUrl = recordUrl;
			mPlayListener = playListener;
			mPlayListener.startAnim();
			// The player is reset on the calling thread before the background thread sets the new
			// source.
			mMediaPlayer.reset();
			new Thread("RecordPlayer") {
				public void run() {
					try {
						synchronized (mMediaPlayer) {
							// Set before preparing, so a play call made during preparation takes
							// the stop branch.
							isPlaying = true;
							mMediaPlayer.setDataSource(mContext, Uri.parse(sourceUrl));
							mMediaPlayer.prepare();
							// A bare Message has what 0, not PLAY_FAIL (1), so the Handler treats
							// it as success.
							handler.sendMessage(new Message());
							return;
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The source could not be loaded or prepared.
					handler.sendEmptyMessage(PLAY_FAIL);
				}
			}.start();
		}
	}
	
	// 准备完成后在主线程开始播放
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == PLAY_FAIL) {
				isPlaying = false;
				mPlayListener.onFail();
			} else if(isPlaying) {
				mMediaPlayer.start();
			}
		}
	};
		
	public void stop() {
		// Stopping is valid only once started; a player still preparing is not started by the handler.
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		sourceUrl = "";
		// onComplete goes to the listener from the latest play call, also when stop is called by
		// an error.
		mPlayListener.onComplete();
		isPlaying = false;
	}

}
