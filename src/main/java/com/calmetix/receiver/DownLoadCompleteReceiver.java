package com.calmetix.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calmetix.utils.sharedprefs.SharePrefsConstant;
import com.calmetix.utils.sharedprefs.SharePrefsManager;

/**
 * When the update download that AboutActivity enqueued (its id saved under "download_id") has
 * finished, opens the package installer on the downloaded file. Other downloads and failed ones are
 * ignored.
 */
public class DownLoadCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		// Only the saved update download goes on; completions of any other id are ignored.
		if (id != SharePrefsManager.getInstance(context).getLong(SharePrefsConstant.APK_DOWNLOAD_ID)) {
			return;
		}
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		// This is null when the download did not succeed, and then nothing is installed.
		Uri apk = dm.getUriForDownloadedFile(id);
		if (apk == null) {
			return;
		}
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(apk, "application/vnd.android.package-archive");
		// NEW_TASK is needed because a receiver starts it; the read grant lets the installer open
		// the content URI.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(install);
	}
}
