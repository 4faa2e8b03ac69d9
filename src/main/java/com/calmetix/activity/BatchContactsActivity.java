/*
 * Sends an upload-location broadcast when the screen opens. Its single button clears the activity
 * stack, opens MainActivity flagged as a registration, and starts uploading the current user's
 * contacts on a background thread.
 */
package com.calmetix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.task.UploadContactsThread;
import com.calmetix.widget.ActionBar;

public class BatchContactsActivity extends BaseActivity{

	private Button batch_contacts_btn;
	private ActionBar mActionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_batch_contacts);
		sendBroadcast(new Intent("com.calmetix.receiver_type_upload_location"));
		initView();
		setEvent();
	}
	private void setEvent() {
		batch_contacts_btn.setOnClickListener(new View.OnClickListener() {
			// go to the main screen and upload contacts in the background
			@Override
			public void onClick(View v) {
				// The app's other activities are cleared before MainActivity opens with
				// "is_regist" set to true.
				MyApplication.mApp.clearActivity();
				Bundle bundle = new Bundle();
				bundle.putBoolean("is_regist", true);
				redictToActivity(MainActivity.class, bundle);
				// This needs MyApplication.mUser to be set. The upload thread is started after the
				// redirect, so it keeps running while MainActivity takes over.
				new UploadContactsThread(mContext, MyApplication.mUser.getUserid()).start();
			}
		});
	
	}
	private void initView() {
		batch_contacts_btn = (Button) findViewById(R.id.batch_contacts_btn);
		mActionBar=(ActionBar) findViewById(R.id.batch_contacts_actionbar);
	}

}
