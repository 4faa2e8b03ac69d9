package com.calmetix.receiver;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calmetix.activity.ShowMsgActivity;
import com.calmetix.activity.ShowMsgIIActivity;

/**
 * Opens the new-message pop-up (action com.calmetix.receiver_dialog_show, sent by the screen on top
 * when a message arrives while the app is not in front or the screen is locked): over the lock
 * screen ShowMsgActivity, which wakes the display, otherwise ShowMsgIIActivity.
 */
public class DialogReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// While the lock screen is up, inKeyguardRestrictedInputMode is true and the pop-up must
		// be the activity that can show over it.
		Class<?> popup = km.inKeyguardRestrictedInputMode() ? ShowMsgActivity.class : ShowMsgIIActivity.class;
		Intent show = new Intent(context, popup);
		// A receiver's context is not an activity, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		show.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(show);
	}
}
