/*
 * Dialog that reports a multi-file upload through a file counter and a bar over fileCount files, a
 * per-file percentage with the file's size, and a preview of the current image. Views are looked
 * up in onCreate, so the setters work only after the dialog has been shown. Its button dismisses
 * the dialog and then calls the listener's stop.
 */
package com.calmetix.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calmetix.R;

import java.text.DecimalFormat;

public class UploadFileDialog extends Dialog{
	
	private ImageView iv_photo;
	private ProgressBar pb_file;
	private ProgressBar pb_progress;
	private TextView tv_file;
	private TextView tv_progress;
	private Context mContext;
	/**
	 * Total number of files, used both as the file bar's maximum and as the denominator in the
	 * counter text.
	 */
	private int fileCount;
	private UploadListener mUploadListener;
	
	private Button upload_btn;
	
	public UploadFileDialog(Context context,int fileCount,UploadListener uploadListener) {
		super(context, R.style.CustomDialog);
		mContext=context;
		this.fileCount=fileCount;
		this.mUploadListener=uploadListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_upload);
		
		initView();
	}
	
	private void initView() {
		iv_photo=(ImageView) findViewById(R.id.dialog_upload_iv_photo);
		pb_file=(ProgressBar) findViewById(R.id.dialog_upload_pb_file);
		pb_progress=(ProgressBar) findViewById(R.id.dialog_upload_pb_progress);
		tv_file=(TextView) findViewById(R.id.dialog_upload_tv_file);
		tv_progress=(TextView) findViewById(R.id.dialog_upload_tv_progress);
		upload_btn=(Button) findViewById(R.id.dialog_upload_btn);
		pb_file.setMax(fileCount);
		upload_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismiss runs first, so the dialog is already closed when stop is called.
				dismiss();
				mUploadListener.stop();
			}
		});
	}
	
	public void setFileIndex(int index){
		// With 10 files, index 3 shows "3/10".
		tv_file.setText(index+"/"+fileCount);
		// The bar's max is fileCount, so the index is passed to setProgress as is.
		pb_file.setProgress(index);
	}
	
	public void setFileIndexImg(String filePath){
		// BitmapFactory decodes the whole file on the calling thread.
		iv_photo.setImageBitmap(BitmapFactory.decodeFile(filePath));
	}
	
	public void setFileIndexImg(Bitmap bitmap){
		iv_photo.setImageBitmap(bitmap);
	}
	
	public void setFileProgress(int progress,long fileLeng){
		// Size in megabytes
		double length=fileLeng/1024.0/1024.0;
		DecimalFormat df = new DecimalFormat("#0.00");  
        String value = df.format(length);  
		// fileLeng is in bytes, so 5242880 bytes with progress 37 reads "37/100 (5.00M)".
		tv_progress.setText(progress+"/100 "+"("+value+"M)");
		pb_progress.setProgress(progress);
	}
	
	/**
	 * Takes a View visibility constant and applies it to both the file counter and its bar.
	 */
	public void setSizeVisible(int visibility){
		pb_file.setVisibility(visibility);
		tv_file.setVisibility(visibility);
	}
	
	
	public interface UploadListener{
		void stop();
	}
}
