/*
 * Application subclass that sets up process-wide state when the app starts: it installs a crash
 * handler as the default uncaught-exception handler, loads the shared preferences manager,
 * configures the image loader and registers six broadcast receivers. Static fields (the instance
 * itself, the current user, location, server time offset and offline flag) are shared with the
 * rest of the app. The other methods start and stop the IM and SIP services, wrap the activity
 * stack tracker, build image display options and query the clipboard and running tasks. exitApp
 * tears down the service and receivers before killing the process, while clearAppData resets
 * stored data, the activity stack and the user without ending the process.
 */
package com.calmetix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.text.ClipboardManager;

import com.normetix.utils.PreferencesProviderWrapper;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.calmetix.activity.MainActivity;
import com.calmetix.common.Constants;
import com.calmetix.common.MyCrashHandler;
import com.calmetix.db.MyDBOpenHelper;
import com.calmetix.entity.User;
import com.calmetix.map.location.LocationInfo;
import com.calmetix.receiver.DialogReceiver;
import com.calmetix.receiver.DownLoadCompleteReceiver;
import com.calmetix.receiver.FixedTimeReceiver;
import com.calmetix.receiver.FriendOperateReceiver;
import com.calmetix.receiver.NetChangeReceiver;
import com.calmetix.receiver.UnreadMsgReceiver;
import com.calmetix.service.IMService;
import com.calmetix.utils.ActivityManagerUtils;
import com.calmetix.utils.LogController;
import com.calmetix.utils.NetworkUtil;
import com.calmetix.utils.sharedprefs.SharePrefsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyApplication extends Application {
    private static final String TAG = "MyApplication";
    /**
     * Assigned in onCreate, so it stays null until the Application object has been created.
     */
    public static MyApplication mApp;
    private DialogReceiver mDialogReceiver;
    private DownLoadCompleteReceiver mDownLoadCompleteReceiver;
    private IntentFilter mFixedTimeFilter;
    private FixedTimeReceiver mFixedTimeReceiver;
    private FriendOperateReceiver mFriendOperateReceiver;
    private NetChangeReceiver mNetChangeReceiver;
    private UnreadMsgReceiver mUnreadMsgReceiver;
    private MyCrashHandler myCrashHandler;
    private PreferencesProviderWrapper prefProviderWrapper;
    private Intent serviceIntent;
    /**
     * Volatile because startSipServer writes it on the StartSip thread while stopSipServer reads
     * it on the caller's thread.
     */
    private volatile Intent sipServerIntent;
    public SharePrefsManager sprefsManager;
    /**
     * clearUserInfo replaces this object rather than clearing it, so code holding the old
     * reference keeps the old user's data.
     */
    public static User mUser = new User();
    public static LocationInfo mLocationInfo = null;
    /**
     * Server time minus device time, in seconds; see setTimeOffset.
     */
    public static long timeOffset = 0;
    public static boolean offlineLogin = false;

    @Override
    @SuppressLint("NewApi")
    public void onCreate() {
        // The crash handler is installed before the rest of the setup, so exceptions thrown by the
        // later steps go to it.
        super.onCreate();
        mApp = this;
        this.myCrashHandler = new MyCrashHandler(this);
        Thread.setDefaultUncaughtExceptionHandler(this.myCrashHandler);
        this.sprefsManager = SharePrefsManager.getInstance(getApplicationContext());
        initImageLoader();
        regReceiver();
        // Created last; startSipServer, stopSipServer and postStartSipService depend on it, so
        // they are only usable after onCreate has finished.
        this.prefProviderWrapper = new PreferencesProviderWrapper(this);
    }

    /**
     * Each receiver is kept in a field so unRegReceiver can unregister the same instance that was
     * registered here.
     */
    private void regReceiver() {
        this.mUnreadMsgReceiver = new UnreadMsgReceiver();
        registerReceiver(this.mUnreadMsgReceiver, new IntentFilter(Constants.RECEIVER_TYPE_UNREAD_MSG));
        this.mFriendOperateReceiver = new FriendOperateReceiver();
        registerReceiver(this.mFriendOperateReceiver, new IntentFilter(Constants.RECEIVER_TYPE_FRIEND_OPERATE));
        this.mNetChangeReceiver = new NetChangeReceiver();
        // System broadcast sent when network connectivity changes.
        registerReceiver(this.mNetChangeReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        this.mDialogReceiver = new DialogReceiver();
        registerReceiver(this.mDialogReceiver, new IntentFilter(Constants.RECEIVER_TYPE_DIALOG_SHOW));
        this.mDownLoadCompleteReceiver = new DownLoadCompleteReceiver();
        // System broadcast sent by the download manager when a download finishes.
        registerReceiver(this.mDownLoadCompleteReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
        this.mFixedTimeReceiver = new FixedTimeReceiver();
        this.mFixedTimeFilter = new IntentFilter("com.calmetix.receiver_type_upload_location");
        registerReceiver(this.mFixedTimeReceiver, this.mFixedTimeFilter);
    }

    /**
     * The null checks skip receivers that were never created. The platform throws
     * IllegalArgumentException when unregistering a receiver that is not registered, so this runs
     * at most once after regReceiver.
     */
    private void unRegReceiver() {
        if (this.mUnreadMsgReceiver != null) {
            unregisterReceiver(this.mUnreadMsgReceiver);
        }
        if (this.mFriendOperateReceiver != null) {
            unregisterReceiver(this.mFriendOperateReceiver);
        }
        if (this.mNetChangeReceiver != null) {
            unregisterReceiver(this.mNetChangeReceiver);
        }
        if (this.mDialogReceiver != null) {
            unregisterReceiver(this.mDialogReceiver);
        }
        if (this.mDownLoadCompleteReceiver != null) {
            unregisterReceiver(this.mDownLoadCompleteReceiver);
        }
        if (this.mFixedTimeReceiver != null) {
            unregisterReceiver(this.mFixedTimeReceiver);
        }
    }

    /**
     * currentTime is taken as server seconds; the device clock is converted from milliseconds with
     * truncating division. Example: currentTime 5000 and a device time of 4990999 ms give 5000 -
     * 4990 = 10.
     */
    public void setTimeOffset(long currentTime) {
        timeOffset = currentTime - (new Date().getTime() / 1000);
    }

    public void clearUserInfo() {
        mUser = new User();
    }

    /**
     * Does nothing when no network is available, leaving serviceIntent as it was; if it was never
     * set, stopXMPPService is then a no-op.
     */
    public void startXMPPService() {
        if (NetworkUtil.isAvailable(this)) {
            this.serviceIntent = new Intent(this, IMService.class);
            startService(this.serviceIntent);
            LogController.d(TAG, "startXMPPService()");
        }
    }

    public void stopXMPPService() {
        if (this.serviceIntent != null) {
            // stopService returns true only if a running service was actually stopped; the result
            // is just logged.
            boolean result = stopService(this.serviceIntent);
            LogController.d(TAG, "stopXMPPService() stopService:" + result);
        }
    }

    public void addActivity(Activity ac) {
        ActivityManagerUtils.getInstance().addActivity(ac);
    }

    public void clearActivity() {
        ActivityManagerUtils.getInstance().removeAllActivity();
    }

    /**
     * All tracked activities are removed first, and the service and receivers are torn down only
     * if the tracker then reports zero. The process is killed either way.
     */
    public void exitApp() {
        ActivityManagerUtils.getInstance().removeAllActivity();
        if (ActivityManagerUtils.getInstance().getAcitivityCount() == 0) {
            stopXMPPService();
            unRegReceiver();
            LogController.d(TAG, "stop service");
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Order: stored preferences, database, activity stack, in-memory user, then the IM service.
     * Receivers stay registered and the process keeps running.
     */
    public void clearAppData() {
        SharePrefsManager.getInstance(this).clean();
        MyDBOpenHelper.getInstance(this).clearData(this);
        clearActivity();
        clearUserInfo();
        stopXMPPService();
    }

    public Activity getTopActivity() {
        return ActivityManagerUtils.getInstance().getTopActivity();
    }

    public void removeActivity(Activity activity) {
        ActivityManagerUtils.getInstance().removeActivity(activity);
    }

    public Activity getPrevActivity() {
        return ActivityManagerUtils.getInstance().getPrevActivity();
    }

    /**
     * 5242880 bytes is 5 * 1024 * 1024, a 5 MB in-memory LRU cache; the disc cache in the app
     * cache directory has no size limit. ImageLoader must be initialised like this before any
     * image is displayed, which is why onCreate calls it.
     */
    public void initImageLoader() {
        File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new LruMemoryCache(5242880)).discCache(new UnlimitedDiscCache(cacheDir)).build();
        ImageLoader.getInstance().init(config);
    }

    public DisplayImageOptions getOptions(int default_drawable) {
        // The same drawable serves as placeholder while loading, for an empty URI and on failure.
        // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, at the cost of transparency.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(default_drawable).showImageForEmptyUri(default_drawable).showImageOnFail(default_drawable).resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
        return options;
    }

    /**
     * radius is handed to RoundedBitmapDisplayer to round the corners. EXACTLY_STRETCHED lets the
     * image be scaled up to the target size as well as down.
     */
    public DisplayImageOptions getOptions(int default_drawable, int radius) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(default_drawable).showImageForEmptyUri(default_drawable).showImageOnFail(default_drawable).resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(radius)).build();
        return options;
    }

    public void startSipServer() {
        // The service start and the preference writes run on a separate thread named StartSip, so
        // the caller does not wait on them.
        Thread sipServer = new Thread("StartSip") {
            @Override
            public void run() {
                // The action is limited to this app's own package, so only a service inside this
                // package can match it.
                MyApplication.this.sipServerIntent = new Intent("com.normetix.service.IMeService").setPackage(getPackageName());
                MyApplication.this.sipServerIntent.putExtra("outgoing_activity", new ComponentName(MyApplication.this, MainActivity.class));
                MyApplication.this.startService(MyApplication.this.sipServerIntent);
                // startService returns without waiting for the service to start, so these
                // preference updates may run before the service is up.
                MyApplication.this.postStartSipService();
            }
        };
        sipServer.start();
    }

    public void stopSipServer() {
        // Marks the SIP side as quit; postStartSipService sets this back to false on the next
        // start.
        this.prefProviderWrapper.setPreferenceBooleanValue("has_been_quit", true);
        Intent intent = new Intent("com.normetix.service.ACTION_OUTGOING_UNREGISTER");
        intent.putExtra("outgoing_activity", new ComponentName(this, MainActivity.class));
        sendBroadcast(intent);
        Intent sipIntent = this.sipServerIntent;
        // Null when startSipServer was never called or its thread has not yet set the intent, in
        // which case only the unregister broadcast is sent.
        if (sipIntent != null) {
            stopService(sipIntent);
        }
    }

    private void postStartSipService() {
        // firstRun is true only when has_already_setup was absent or false. Example: first start
        // reads false, so firstRun is true, the flag is set and defaults are reset; later starts
        // read true and skip the reset.
        boolean firstRun = this.prefProviderWrapper.getPreferenceBooleanValue("has_already_setup", false) ? false : true;
        this.prefProviderWrapper.setPreferenceBooleanValue("has_already_setup", true);
        this.prefProviderWrapper.setPreferenceBooleanValue("has_been_quit", false);
        if (firstRun) {
            this.prefProviderWrapper.resetAllDefaultValues();
        }
    }

    public void setClipboard(String str) {
        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(str);
    }

    public String getClipboard() {
        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        CharSequence text = clip.getText();
        // The clipboard returns null when it holds no text, so this method returns an empty string
        // in that case.
        return text == null ? "" : text.toString();
    }

    /**
     * Collects the package of every activity that handles MAIN with the HOME category, that is,
     * each installed launcher. A package with several such activities appears once per activity.
     */
    private List<String> getHomes() {
        List<String> names = new ArrayList<>();
        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        // MATCH_DEFAULT_ONLY keeps only launchers that can handle the default category.
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }
        return names;
    }

    public boolean isHome() {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Asking for 1 limits the result to the most recently active task.
        List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
        List<String> strs = getHomes();
        // Returns false when no launcher was found; otherwise it checks whether the top activity
        // of the most recent task belongs to a launcher package.
        return (strs == null || strs.size() <= 0) ? false : strs.contains(rti.get(0).topActivity.getPackageName());
    }

    public boolean isAppHide() {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> proList = mActivityManager.getRunningTasks(1);
        String packageName = proList.get(0).topActivity.getPackageName();
        // True when the top activity of the most recent task belongs to the package com.calmetix,
        // meaning that package is in the foreground.
        return packageName.equals("com.calmetix");
    }

    public static boolean isXmppServiceRunning(Context mContext) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 30 running services are returned; if IMService is not among them, this
        // method reports false.
        List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(30);
        if (serviceList.size() > 0) {
            boolean isAppRunning = false;
            int i = 0;
            // Linear scan that stops at the first service whose class name equals IMService's; an
            // empty list skips it and returns false.
            while (true) {
                if (i >= serviceList.size()) {
                    break;
                } else if (!serviceList.get(i).service.getClassName().equals(IMService.class.getName())) {
                    i++;
                } else {
                    isAppRunning = true;
                    break;
                }
            }
            return isAppRunning;
        }
        return false;
    }
}
