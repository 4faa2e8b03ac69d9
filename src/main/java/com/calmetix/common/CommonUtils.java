/*
 * Static Android helpers covering several areas. They parse SIM country and phone data against the
 * country_code string array, convert between dp and px, and start camera, video, store and
 * third-party app intents. They also turn epoch times into relative or dated labels, build preview
 * text for chat and blog messages, pick language and map mode from the locale, and write bitmaps
 * or copy files. The country helpers share one entry format: getCountryCodeStr picks an entry,
 * getPhoneHeadCode reads the text between the first and last '!', and formatCountryCodeStr reads
 * the text after the second '!'. Apart from the preferences and user read through MyApplication,
 * the helpers keep no state between calls.
 */
package com.calmetix.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.entity.Message;
import com.calmetix.map.location.LocationManagerFactory;
import com.calmetix.utils.DirManager;
import com.calmetix.utils.ExpressionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * All members are static and the class has no fields, so results depend only on arguments, system
 * services and MyApplication globals.
 */
public class CommonUtils {

	public final static boolean isValidEmail(String target) {
		if (target == null) {
			return false;
		} else {
			return target.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		}
	}

	/**
	 * @param context
	 */
	public final static String getCountryCodeStr(Context context) {
		// The SIM ISO code is upper-cased so it can be compared against the start of each array
		// entry, e.g. "us" becomes "US".
		final String key = getSysCountryCode(context).toUpperCase();
		final String[] countryCodeArr = context.getResources().getStringArray(R.array.country_code);
		final int size = countryCodeArr.length;
		StringBuilder temp = new StringBuilder();
		for (int i = 0; i < size; i++) {
			final String countryCodeStr = countryCodeArr[i];
			// The first entry that starts with the key wins. If no entry matches, the empty
			// builder makes the result "".
			if (countryCodeStr.startsWith(key)) {
				temp = new StringBuilder(countryCodeStr);
				break;
			}
		}
		return temp.toString();
	}

	/**
	 * @param countryCodeStr
	 */
	public final static String formatCountryCodeStr(String countryCodeStr) {
		// The substring starts just after the second '!'. For "XX!12!abc" the first '!' is at 2
		// and the second at 5, giving "abc". With fewer than two '!' the inner search returns -1,
		// the start becomes 0, and the whole string comes back unchanged.
		countryCodeStr = countryCodeStr.substring(countryCodeStr.indexOf("!", countryCodeStr.indexOf("!") + 1) + 1,
				countryCodeStr.length());
		return countryCodeStr;
	}

	/**
	 * @return String
	 */
	public static String getSysPhone(Context context, String countryCodeStr) {
		// The SIM line number arrives without '+' and loses the dialing code only when it starts
		// with it. With number "12345" and head code "12" the result is "345".
		String phone = getSysCountryPhone(context);
		String countryCode = getPhoneHeadCode(countryCodeStr);
		if (phone.startsWith(countryCode)) {
			phone = phone.substring(countryCode.length(), phone.length());
		}
		return phone;
	}

	private final static String getSysCountryCode(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimCountryIso();

	}

	public static String getSysCountryPhone(Context context) {
		String number = "";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number may return null, so it is tested before replace. An absent service or
		// number yields "".
		if (tm != null && tm.getLine1Number() != null) {
			number = tm.getLine1Number().replace("+", "");
		}
		return  number;
	}

	public final static String getPhoneHeadCode(String countryCodeStr) {
		// Takes the text between the first and last '!': "XX!12!abc" gives "12". With only one
		// '!', the end comes before the start and substring throws
		// StringIndexOutOfBoundsException.
		return countryCodeStr.substring(countryCodeStr.indexOf("!") + 1, countryCodeStr.lastIndexOf("!"));
	}

	public static String formatInputPhoneNum(String inputPhoneNum) {
		String formatPhoneNum = "";
		// Only one leading zero is dropped, so "0012" becomes "012". Empty input returns "".
		if (inputPhoneNum.length() > 0) {
			if (String.valueOf(inputPhoneNum.charAt(0)).equals("0")) {
				formatPhoneNum = inputPhoneNum.substring(1);
			} else {
				formatPhoneNum = inputPhoneNum;
			}
		}
		return formatPhoneNum;
	}

	/**
	 * @param context
	 * @param dpValue
	 * @return int
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values half up. For 3dp at density 1.5,
		// 4.5 + 0.5 = 5.0 gives 5 px. Negative values truncate toward zero instead.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * @param context
	 * @param pxValue
	 * @return int
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The inverse conversion with the same rounding. For 10px at density 3.0, 3.33 + 0.5
		// truncates to 3 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	public static void photograph(Activity acty, String tempPhotoPath, int requestCode) {
		if (tempPhotoPath != null) {
			Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
			File photoFile = new File(tempPhotoPath);

			try {
				// The target file is created empty before the camera is started. If creation
				// fails, the error is only printed and the intent is still sent.
				photoFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			getImageByCamera.putExtra("return-data", false);
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			getImageByCamera.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			getImageByCamera.putExtra("noFaceDetection", true);
			// The photo is expected in the file named by EXTRA_OUTPUT. The caller's
			// onActivityResult receives requestCode.
			acty.startActivityForResult(getImageByCamera, requestCode);
		}
	}
	
	public static void photograph(Activity acty,Fragment fragment, String tempPhotoPath, int requestCode) {
		if (tempPhotoPath != null) {
			Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
			File photoFile = new File(tempPhotoPath);

			try {
				photoFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			getImageByCamera.putExtra("return-data", false);
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			getImageByCamera.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			getImageByCamera.putExtra("noFaceDetection", true);
			// Started through the fragment, so that fragment's onActivityResult receives the
			// result, not the activity's.
			fragment.startActivityForResult(getImageByCamera, requestCode);
		}
	}
	
	public static void shootVideo(Activity acty,String tempVideoPath,int requestCode){
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		//设置视频录制的分辨率。0代表最低分辨率，1表示最高。默认值为1
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		//限制视频的最大尺寸，单位为byte (a long, as camera apps read it)
		intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024L * 750);
		//限制视频的录制时间 (in seconds)
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 45);
		
		// Unlike photograph, the output file is not created here; the capture app writes to this
		// path.
		File tempVideoFile = new File(tempVideoPath);
		Uri uri = Uri.fromFile(tempVideoFile);
		
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		
		acty.startActivityForResult(intent, requestCode);
	}

	/**
	 * @return long
	 */
	public static long getCurrentTime() {
		// Whole seconds since the epoch, truncated. The time formatters below multiply such values
		// by 1000.
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * @param context
	 * @param name
	 * @param type
	 * @return int
	 */
	public static int getResouceId(Context context, String name, String type) {
		// Looks the resource up under the fixed package "com.calmetix". getIdentifier returns 0
		// when nothing matches.
		return context.getResources().getIdentifier(name, type, "com.calmetix");
	}

	public static String timestampToTime(Context context, long timestamp) {
		// The input is in seconds and is converted to milliseconds for Date and SimpleDateFormat.
		timestamp = timestamp * 1000;
		String timeResult = "";
		SimpleDateFormat formatter = null;
		long currentDateTime = new Date().getTime();
		long currentDate = currentDateTime;
		long timeServer = timestamp;

		long timeDistance = currentDate - timeServer;
		timeDistance = Math.abs(timeDistance);
		// timeD counts whole 24-hour spans between now and the timestamp, in either direction
		// because of abs, not calendar days. 23 hours ago gives 0 and shows a time; 30 hours ago
		// gives 1 and shows the yesterday string.
		long timeD = timeDistance / (1000 * 60 * 60 * 24);
		if (timeD == 0) {
			// "aa HH:mm" prints the AM/PM marker beside a 24-hour hour, in the default locale.
			formatter = new SimpleDateFormat("aa HH:mm");
			timeResult = formatter.format(timestamp);
		} else if (timeD == 1) {
			timeResult = context.getResources().getString(R.string.yesterday);
		} else if (timeD == 2) {
			timeResult = context.getResources().getString(R.string.before_yesterday);
		} else {
			formatter = new SimpleDateFormat("yyyy-MM-dd");
			timeResult = formatter.format(timestamp);
		}
		return timeResult;
	}
	
	/**
	 * Same bucketing as timestampToTime, but time is already in milliseconds and is not
	 * multiplied.
	 */
	public static String localTimestampToTime(Context context,long time){
		String timeResult = "";
		SimpleDateFormat formatter = null;
		long currentDateTime = new Date().getTime();
		long currentDate = currentDateTime;
		long timeServer = time;

		long timeDistance = currentDate - timeServer;
		timeDistance = Math.abs(timeDistance);
		long timeD = timeDistance / (1000 * 60 * 60 * 24);
		if (timeD == 0) {
			formatter = new SimpleDateFormat("aa HH:mm");
			timeResult = formatter.format(timeServer);
		} else if (timeD == 1) {
			timeResult = context.getResources().getString(R.string.yesterday);
		} else if (timeD == 2) {
			timeResult = context.getResources().getString(R.string.before_yesterday);
		} else {
			formatter = new SimpleDateFormat("yyyy-MM-dd");
			timeResult = formatter.format(time);
		}
		return timeResult;
	}

	public static String toMessageTime(Context context, long timestamp) {
		String timeResult = "";
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		// Shows only hour and minute of a seconds timestamp, whatever its day.
		timeResult = formatter.format(timestamp * 1000);
		return timeResult;
	}

	public static String toDay(Context context, long timestamp) {
		String timeResult = "";
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
		timeResult = formatter.format(timestamp * 1000);
		return timeResult;
	}

	public static String toTimeBefore(Context context, long timestamp) {
		String timeResult = "";
		long currentDateTime = new Date().getTime();
		long currentDate = currentDateTime;
		long timeServer = timestamp * 1000;
		long timeDistance = currentDate - timeServer;
		timeDistance = Math.abs(timeDistance);
		// All units truncate. 90 minutes gives timeD 0 and hour 1, so "1 " plus the hours string.
		// 59 seconds gives "0 " plus the minutes string. Future times are counted the same way
		// through abs.
		long timeD = timeDistance / (1000 * 60 * 60 * 24);
		if (timeD == 0) {
			long hour = timeDistance / (1000 * 60 * 60);
			if (hour == 0) {
				long minute = timeDistance / (1000 * 60);
				timeResult = minute + " " + context.getResources().getString(R.string.nearby_friend_minute_before);
			} else {
				timeResult = hour + " " + context.getResources().getString(R.string.nearby_friend_hour_before);
			}
		} else {
			timeResult = timeD + " " + context.getResources().getString(R.string.nearby_friend_day_before);
		}
		return timeResult;
	}
	
	public static boolean isShowMsgDialog(Context context){
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// True when the keyguard is restricting input or the app is not in the foreground.
		return km.inKeyguardRestrictedInputMode() || !isAppOnForeground(context);
		
	}
	
	 public static boolean isAppOnForeground(Context context)
	        {
	    		boolean isForeground = false;
	    		ActivityManager  activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	    		if(appProcesses == null){
	    			return isForeground;
	    		}
	    		// Any process whose name equals the package name exactly and has foreground
	    		// importance sets the flag. A null process list returns false.
	    		for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses){
	    			if(appProcess.processName.equals(context.getPackageName()) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
	    				isForeground = true;
	    			}
	    		}
	    		
	    		return isForeground;
	        }

	public static String formatMsgContent(Context context, Message message) {
		String showStr = "";
		// Content types not listed leave the result as "".
		switch (message.getContentType()) {
		case Constants.MESSAGE_CONTENT_TYPE_DEFAULT:// text
			if (message.getMessageType() == Constants.MESSAGE_TYPE_FIREND_REQUEST) {
				showStr = "[" + context.getResources().getString(R.string.message_request_add_friend) + "]";
			} else if (message.getMessageType() == 1005) {
				showStr = "[" + context.getResources().getString(R.string.message_request_add_group)
						+ message.getContent() + context.getResources().getString(R.string.group) + "]";
			} else {
				showStr = message.getContent();
			}
			break;
		case Constants.MESSAGE_CONTENT_TYPE_IMAGE:
			showStr = "[" + context.getResources().getString(R.string.images) + "]";
			break;
		case Constants.MESSAGE_CONTENT_TYPE_VOICE:
			showStr = "[" + context.getResources().getString(R.string.voice) + "]";
			break;
		case Constants.MESSAGE_CONTENT_TYPE_LOCAL:
			showStr = "[" + context.getResources().getString(R.string.location) + "]";
			break;
		case Constants.MESSAGE_CONTENT_TYPE_VIDEO:
			showStr = "[" + context.getResources().getString(R.string.video) + "]";
			break;
		default:
			break;
		}
		return showStr;
	}

	public static String formatBlogMsgContent(Context context, String content) {
		String formatContent = null;
		// The content is comma-split. Codes "1" and "2" need parts[1], and sub-code "1" also needs
		// parts[2] for expression parsing; missing parts throw ArrayIndexOutOfBoundsException.
		// "1,2" gives the zan photo string, while a sub-code such as "3" leaves the result null.
		String[] parts = content.split(",");
		String code = parts[0];
		if ("1".equals(code)) {
			if ("1".equals(parts[1])) {
				formatContent = context.getResources().getString(R.string.blog_msg_zan_content)
						+ ExpressionUtil.getExpressionString(context, parts[2]);
			} else if ("2".equals(parts[1])) {
				formatContent = context.getResources().getString(R.string.blog_msg_zan_photo);
			} else if ("4".equals(parts[1])) {
				formatContent = context.getResources().getString(R.string.blog_msg_zan_video);
			}
		} else if ("2".equals(code)) {
			if ("1".equals(parts[1])) {
				formatContent = context.getResources().getString(R.string.blog_msg_xu_content)
						+ ExpressionUtil.getExpressionString(context, parts[2]);
			} else if ("2".equals(parts[1])) {
				formatContent = context.getResources().getString(R.string.blog_msg_xu_photo);
			} else if ("4".equals(parts[1])) {
				formatContent = context.getResources().getString(R.string.blog_msg_xu_video);
			}
		} else if ("5".equals(code)) {
			// Code "5" maps to one fixed string; every other code falls to the reply string.
			formatContent = context.getResources().getString(R.string.blog_msg_comment_reply);
		} else {
			formatContent = context.getResources().getString(R.string.blog_msg_reply);
		}
		return formatContent;
	}

	/**
	 * 判断是否是中文环境
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isChina(Context context) {
		// Only the locale's country is checked, so the language setting does not affect the
		// result.
		return context.getResources().getConfiguration().locale.getCountry().equals("CN") ? true : false;
	}

	/**
	 * 获取当前系统语言
	 * 
	 * @param context
	 * @return
	 */
	public static String getSysLanguage(Context context) {
		// CN maps to "zh-CN", TW to "zh-TW", and every other country, including none, to "en".
		return context.getResources().getConfiguration().locale.getCountry().equals("CN") ? "zh-CN" : (context
				.getResources().getConfiguration().locale.getCountry().equals("TW") ? "zh-TW" : "en");
	}

	// 判断哪个地图
	public static String locationMode(Context mContext) {
		// The map mode follows isChina, so it changes with the device locale.
		return isChina(mContext) ? LocationManagerFactory.MODE_BAIDU : LocationManagerFactory.MODE_GOOGLE;
	}

	/**
	 * @param distanceBetween
	 * @return String
	 */
	public static String stringDistanceBetween(double distanceBetween) {
		if (distanceBetween < 1000) {
			// Values below 1000, including negatives, print as truncated metres.
			return (int) distanceBetween + " m";
		} else {
			// The cast binds before the division, so 1999.9 becomes 1999 and then 1, giving "1
			// km".
			return (int) distanceBetween / 1000 + " km";
		}
	}

	public static String MyHeadpicByModule(int module) {
		String headpic = "";
		switch (module) {
		case 1:
			// Module 1 prefers the headpic stored under "anonym_headpic" and falls back to the
			// user's when that is empty.
			headpic = MyApplication.mApp.sprefsManager.getString("anonym_headpic");
			if (TextUtils.isEmpty(headpic)) {
				headpic = MyApplication.mUser.getHeadpic();
			}
			break;
		default:
			// Every other module uses MyApplication.mUser, which must be set by then.
			headpic = MyApplication.mUser.getHeadpic();
			break;
		}
		return headpic;
	}

	public static String MyNicknameByModule(int module) {
		String nickname = "";
		switch (module) {
		case 1:
			// Same rule as MyHeadpicByModule, using "anonym_nickname".
			nickname = MyApplication.mApp.sprefsManager.getString("anonym_nickname");
			if (TextUtils.isEmpty(nickname)) {
				nickname = MyApplication.mUser.getNickname();
			}
			break;
		default:
			nickname = MyApplication.mUser.getNickname();
			break;
		}
		return nickname;
	}

	public static String bitmapToFile(Bitmap bitmap) {
		DirManager dirManager = new DirManager();
		// The file name is the current millisecond time, so two calls in the same millisecond
		// target one file.
		String filePathWithJPG = dirManager.getTmpImgDir() + System.currentTimeMillis() + ".jpg";

		File portraitFile = new File(filePathWithJPG);
		try {
			FileOutputStream fos = new FileOutputStream(portraitFile);
			// JPEG quality 20 out of 100 keeps the file small.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 20, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return filePathWithJPG;
	}
	
	public static void showToast(Context context, int rId) {
		// Nothing is shown here; the toast text goes out as the "msg" extra of a broadcast, and a
		// receiver registered for this action must display it.
		Intent intent = new Intent(
				Constants.RECEIVER_TYPE_SHOW_TOAST);
		intent.putExtra("msg",
				context.getResources().getString(rId));
		context.sendBroadcast(intent);
	}
	
	public static String getResouceString(Context mContext,
			String resouceString) {
		if (TextUtils.isEmpty(resouceString)) {
			return "";
		}
		// getIdentifier returns 0 for an unknown name, and getString(0) then throws
		// Resources.NotFoundException.
		final int id = mContext.getResources().getIdentifier(
				resouceString, "string", mContext.getPackageName());
		return mContext.getResources().getString(id);
	}
	
	public static void bitmapToFile(Bitmap bitmap,String filePath) throws FileNotFoundException{
		FileOutputStream outStream = null;  
        // A FileNotFoundException from opening the file reaches the caller; later write errors are
        // only printed, and the finally block still closes the stream.
        outStream = new FileOutputStream(new File(filePath));  
        try {
            // PNG output is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);  
            outStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}
	
	public static int getScreenWidth(Context context){
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	
	public static int getScreenHeight(Context context){
		return context.getResources().getDisplayMetrics().heightPixels;
	}
	
	public static float getScreenDensity(Context context){
		return context.getResources().getDisplayMetrics().density;
	}
	
	/**
	 * 检查包是否安装
	 * 
	 * @param context
	 * @param pkgName
	 * @return
	 */
	public static boolean checkPackage(Context context, String pkgName) {
		boolean isInstalled = false;
		if (!TextUtils.isEmpty(pkgName)) {
			try {
				// GET_UNINSTALLED_PACKAGES also counts packages that were removed but kept their
				// data. A NameNotFoundException leaves the result false.
				context.getPackageManager().getApplicationInfo(pkgName,
						PackageManager.GET_UNINSTALLED_PACKAGES);
				isInstalled = true;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return isInstalled;
	}
	
	/**
	 * 打开第三方app
	 * 
	 * @param packageName
	 * @param context
	 */
	public static void openCLD(String packageName, Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo pi = null;
		try {
			// A package that is not installed ends the method without launching anything.
			pi = packageManager.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// pi is set here, since a package that is not found returns above.
		resolveIntent.setPackage(pi.packageName);

		List<ResolveInfo> apps = packageManager.queryIntentActivities(
				resolveIntent, 0);

		// The first launcher activity found is used. If the package has none, next() throws
		// NoSuchElementException.
		ResolveInfo ri = apps.iterator().next();
		if (ri != null) {
			// 包名 包名+类名
			String className = ri.activityInfo.name;
			Intent intent = new Intent(Intent.ACTION_MAIN);
			// 以从任务栈的顶部开始
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// 设置为App入口Activity
			intent.addCategory(Intent.CATEGORY_LAUNCHER);

			// 包名 包名+类名(包括包名).
			ComponentName cn = new ComponentName(packageName, className);

			// The explicit component makes the launch go to that exact activity.
			intent.setComponent(cn);
			context.startActivity(intent);
		}
	}

	/**
	 * @param packageName
	 * @param context
	 */
	public static void turnToPlayStore(String packageName, Context context) {
		try {
			// The market: scheme is handled by an installed store app. Without one,
			// ActivityNotFoundException leads to the web store page; that second start can throw
			// too.
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException anfe) {
			context.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id="
							+ packageName)));
		}
	}
	
	public static void copyFile(String sourceFilePath, String newFilePath) throws IOException { 
        File sourceFile = new File(sourceFilePath); 
        File newFile = new File(newFilePath); 
        // A missing source returns without creating the target or raising an error.
        if (!sourceFile.exists()) { 
            return; 
        } 
        if (!newFile.exists()) { 
            newFile.createNewFile(); 
        } 
        InputStream is = new FileInputStream(sourceFile); 
        // Opening the output stream truncates any existing target before the copy.
        FileOutputStream fos = new FileOutputStream(newFilePath); 
        int len = 0; 
        byte[] buffer = new byte[4096]; 
        // The copy moves up to 4096 bytes per read until read returns -1 at end of file.
        while (true) { 
            len = is.read(buffer); 
            if (len == -1) { 
                break; 
            } 
            fos.write(buffer, 0, len); 
        } 
        fos.flush(); 
        fos.close(); 
        is.close(); 
    } 
}
