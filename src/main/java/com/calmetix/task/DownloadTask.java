/*
 * Streams the resource at the URL given as the first argument into the file path given as the
 * second, reading 4 KB chunks on a background thread. After each chunk the running byte total is
 * published. On the main thread that total becomes a percentage of the server-reported length.
 * When the task finishes, the failed flag picks which of the two callbacks runs.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadTask extends AsyncTask<String, Integer, Void> {

	// -------------------------------------------------------
	// 每当下载文件中的数据段时,都会更新下载进度
	// -------------------------------------------------------
	public interface OnProgressChangeListener {
		public void onProgressChange(int progress, int fileSize);
	}

	public interface CallBack {
		public void done();
		public void fail();
	}

	private OnProgressChangeListener progressChangeListener;
	private CallBack callBack;

	// -------------------------------------------------------
	// 文件总长度
	// -------------------------------------------------------
	private int fileLength;

	/**
	 * Set only by the catch blocks and read in onPostExecute after doInBackground returns.
	 */
	private boolean failed;

	public DownloadTask(OnProgressChangeListener progressChangeListener,
			CallBack callBack) {
		this.progressChangeListener = progressChangeListener;
		this.callBack = callBack;

	}

	@Override
	protected Void doInBackground(String... params) {
		String fileUrl = params[0];
		String filePath = params[1];
		try {
			URL url = new URL(fileUrl);
			URLConnection urlConnection = url.openConnection();
			// getContentLength gives -1 when the server sends no length, and the computed
			// percentages then come out negative.
			fileLength = urlConnection.getContentLength();
			InputStream is = urlConnection.getInputStream();
			byte[] bt = new byte[4096];
			int len = 0;
			int length = 0;
			File file = new File(filePath);
			if (!file.exists()) {
				file.createNewFile();
			}
			// The output stream truncates any existing file, so an older file at the path is
			// overwritten from the start.
			FileOutputStream fos = new FileOutputStream(file);
			while ((length = is.read(bt)) != -1) {
				// Cancellation is checked before each chunk is written; the partial file is
				// deleted and the streams are still closed. A cancelled AsyncTask gets onCancelled
				// rather than onPostExecute, so neither callback runs.
				if (isCancelled()) {
					file.delete();
					break;
				}
				fos.write(bt, 0, length);
				len += length;
				// Running total, e.g. three full reads give 12,288 bytes.
				publishProgress(len);
			}
			fos.flush();
			fos.close();
			is.close();
		} catch (MalformedURLException e) {
			failed = true;
			e.printStackTrace();
		} catch (IOException e) {
			failed = true;
			// A partial file would be taken for a whole download the next time.
			new File(filePath).delete();
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Both callbacks are called without null checks, so the CallBack passed in must be
		// non-null.
		if (failed) {
			callBack.fail();
		} else {
			callBack.done();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// E.g. 12,288 of 49,152 bytes gives 25; the float cast keeps the division from truncating
		// to 0.
		int progress = (int) ((float) values[0] / fileLength * 100);
		progressChangeListener.onProgressChange(progress, fileLength);
	}

}
