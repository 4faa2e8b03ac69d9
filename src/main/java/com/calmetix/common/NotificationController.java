/*
 * Posts new-message notifications through one lazily created singleton that keeps the Context from
 * the first getInstance call and reuses a single Notification object. Each showNotification call
 * plays the default notification sound, builds ticker text for group, blog or plain messages, and
 * posts under the fixed id R.string.app_name. A new message therefore replaces the previous
 * notification instead of adding another, and cancel removes it with the same id.
 */
package com.calmetix.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

import com.calmetix.R;
import com.calmetix.activity.MainActivity;
import com.calmetix.entity.Message;
import com.calmetix.utils.ExpressionUtil;

public class NotificationController {

	private Context mContext;
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private PendingIntent contentIntent;
	private MediaPlayer mMediaPlayer;
	
	private static NotificationController mNotificationController;
	
	public static NotificationController getInstance(Context context) {
		// Only the first call's context is stored. Contexts passed on later calls are ignored.
		if (mNotificationController == null) {
			synchronized (NotificationController.class) {
				if (mNotificationController == null) {
					mNotificationController = new NotificationController(context);
				}
			}
		}
		return mNotificationController;
	}
	
	private NotificationController(Context context) {
		this.mContext = context;
		initNotification();
	}

	private void initNotification() {
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = new Notification(R.drawable.ic_launcher, "", System.currentTimeMillis());
		// FLAG_ONGOING_EVENT:在顶部常驻，可以调用系统的
		// FLAG_AUTO_CANCEL:点击和清理可以去调，但是不能取消进程
		// FLAG_NO_CLEAR：点击不清除，但是ManagerCancel的时候会被清除
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		// This assignment overwrites the previous one instead of OR-ing into it, so only
		// FLAG_AUTO_CANCEL is in effect: tapping the notification dismisses it.
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		
		Intent contentIntent_Intent = new Intent(mContext, MainActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP
		// 如果设置，这个活动是在历史栈中的后台，则该活动和它之上的所有活动都会被拿到栈顶，如果该活动已启动，则之上的其他活动全部都会被销毁。
		contentIntent_Intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT yields one PendingIntent, reused for every
		// notification and always opening MainActivity.
		contentIntent = PendingIntent.getActivity(mContext, 0, contentIntent_Intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = contentIntent;
	}
	
	public void showNotification(Message message) {
		// 引用资源 ，播放声音
		if(mMediaPlayer == null)
			mMediaPlayer = new MediaPlayer();
		try {
			// Reset makes the single player reusable for each message. A failure to play the sound
			// is only printed, and the notification is still posted.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(mContext,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			mMediaPlayer.prepare();
			mMediaPlayer.start() ;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 将消息显示出来 给 notification
		String msg = CommonUtils.formatMsgContent(mContext, message);
		String showMsg;
		// Group messages read "sender:member:text", for example "Team:Ann:hi". Blog messages join
		// the name and formatted blog content with no colon, and everything else reads
		// "name:text". String.valueOf turns a null name into "null".
		if(message.isGroup()) {
			message.getGroupMemberName();
			showMsg = new StringBuilder(String.valueOf(message.getOtherSideName())).append(":").
					append(message.getGroupMemberName()).append(":").append(msg).toString();
		} else if (message.getModule() == Constants.MESSAGE_FOR_BLOG) {
			showMsg = new StringBuilder(String.valueOf(message.getOtherSideName()))
					.append(CommonUtils.formatBlogMsgContent(mContext, message.getContent()))
					.toString();
		} else {
			showMsg = new StringBuilder(String.valueOf(message.
					getOtherSideName())).append(":").append(msg).toString();
		}
		mNotification.tickerText = ExpressionUtil.getExpressionString(mContext, showMsg);
		// 点击的时候跳转的activity，重新打开已有的activity，重新创建一个新的activity
		// 图标名称 图标内容
		mNotification.setLatestEventInfo(mContext, message.getOtherSideName(), mNotification.tickerText, contentIntent);
		// The fixed id means only one notification from this class is shown at a time.
		mNotificationManager.notify(R.string.app_name, mNotification);
	}
	
	public void cancel() {
		mNotificationManager.cancel(R.string.app_name);
	}

}
