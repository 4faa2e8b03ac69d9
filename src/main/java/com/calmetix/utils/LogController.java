/*
 * Wraps android.util.Log with a global switch and a header naming the caller. It also appends text
 * lines to dated files under "CalmeTix/log" on external storage. The v, d, i, h, w and e methods
 * each pass the message through buildMsg, which adds the thread name plus the file, line and
 * method of their caller. They then log it under "appworld", a given tag, or "hh". The three print
 * overloads each open that day's file in append mode, write one trimmed, timestamped line and
 * close it, and skip null or blank text.
 */
package com.calmetix.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志打印类
 */
public class LogController {
	/**
	 * When false, every Log wrapper does nothing, not even building the header; the file print
	 * methods do not check it.
	 */
	public static final boolean LOG_ENABLE = true;
	/**
	 * When false, buildMsg returns the message as it is, without walking the stack.
	 */
	private static final boolean DETAIL_ENABLE = true;
	/** 日志标签 */
	private static final String TAG = "appworld";
	/** log得路径地址 */
	private static final String strLogDirPath = Environment.getExternalStorageDirectory().getPath()
			+ "/CalmeTix/log";

	/** 保存日志文件的日期 */
	private static final SimpleDateFormat FILE_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");
	/** 保存日志的日期 */
	private static final SimpleDateFormat LINE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Arguments for logcat: "-f" writes to the given file, "-v time" adds a timestamp to each
	 * line, and "-s" with the two filters keeps only those tags at those levels.
	 */
	public static String[] logcmd = new String[] { "/system/bin/logcat", "-f",
			"/sdcard/App_World/log/log.txt", "-v", "time", "-s", "ActivityManager:W", "AUTOPIA:D" };
	/**
	 * Arguments that make logcat clear its buffer when run through exec.
	 */
	public static String[] logclean = new String[] { "/system/bin/logcat", "-c" };

	public static void start(String path) {
		try {
			// exec starts logcat as a child process and returns at once; a launch failure is only
			// printed.
			Runtime.getRuntime().exec(logcmd);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The private constructor keeps the class static-only.
	 */
	private LogController() {
	};

	/**
	 * 构建要显示的log消息。
	 * 
	 * @param msg
	 *            要显示的日志消息
	 * @return 带标头信息的日志消息
	 */
	private static String buildMsg(String msg) {
		if (DETAIL_ENABLE) {
			StackTraceElement[] el = Thread.currentThread().getStackTrace();
			// The caller sits two frames below buildMsg (under the public v/d/i/h/w/e method). Its
			// index is looked up: ART puts two frames above buildMsg, a JVM one, so a fixed 4 runs
			// past the end when a thread's run() logs directly.
			int i = 0;
			// Example: if buildMsg sits at index 2, the loop ends with i = 2, and el[4] is the
			// method that called v, d, i, h, w or e.
			while (!"buildMsg".equals(el[i].getMethodName())) {
				i++;
			}
			// This holds only when buildMsg is reached through exactly one wrapper; calling it
			// through an extra helper would label that helper instead of the real caller.
			StackTraceElement ste = el[i + 2];
			StringBuilder sb = new StringBuilder();

			// The header looks like "[ main: MainActivity.java: 42: onCreate() ] _____ " followed
			// by the message.
			sb.append("[ ").append(Thread.currentThread().getName()).append(": ").append(ste.getFileName()).append(": ")
					.append(ste.getLineNumber()).append(": ").append(ste.getMethodName()).append("() ] _____ ");
			sb.append(msg);
			return sb.toString();
		} else {
			return msg;
		}
	}

	/**
	 * Log.v 的调试信息 开发过程中，将一些 不是很紧急的提示声明在这一输出,一般应用于常规输出。
	 * 
	 * @param msg
	 */
	public static void v(String msg) {
		if (LOG_ENABLE) {
			msg = buildMsg(msg);
			Log.v(TAG, msg);
		}
	}

	/**
	 * debug信息,测试调试 开发测试阶段使用
	 * 
	 * @param msg
	 * @param tag
	 */
	public static void d(String tag, String msg) {
		// The tag overloads use the caller's tag but build the same header as the TAG versions.
		if (LOG_ENABLE) {
			msg = buildMsg(msg);
			Log.d(tag, msg);
		}
	}

	/**
	 * debug信息
	 * 
	 * @param msg
	 */
	public static void d(String msg) {
		if (LOG_ENABLE) {
			msg = buildMsg(msg);
			Log.d(TAG, msg);
		}
	}

	/**
	 * 输出重要的程序流信息应用于程序正常运行时需要输出的信息。
	 * 
	 * @param msg
	 */
	public static void i(String msg) {
		if (LOG_ENABLE) {
			msg = buildMsg(msg);
			Log.i(TAG, msg);
		}
	}

	/**
	 * 输出重要的程序流信息应用于程序正常运行时需要输出的信息。
	 * 
	 * @param msg
	 * @param tag
	 */
	public static void i(String tag, String msg) {
		if (LOG_ENABLE) {
			msg = buildMsg(msg);
			Log.i(tag, msg);
		}
	}

	
	/**
	 * Logs at info level under the fixed tag "hh" instead of TAG.
	 */
	public static void h(String msg) {
		if (LOG_ENABLE) {
			msg = buildMsg(msg);
			Log.i("hh", msg);
		}
	}
	/**
	 * 调试信息，警告信息 Log.w 的运行信息 提醒一些潜在的风险，提醒等级稍低。
	 * 
	 * @param msg
	 */
	public static void w(String msg) {
		if (LOG_ENABLE) {
			msg = buildMsg(msg);
			Log.w(TAG, msg);
		}
	}

	/**
	 * 调试信息，警告信息 提醒一些潜在的风险，提醒等级稍低。
	 * 
	 * @param msg
	 * @param e
	 */
	public static void w(String msg, Exception e) {
		if (LOG_ENABLE) {
			msg = buildMsg(msg);
			// Passing the exception makes Log add its stack trace after the message.
			Log.w(TAG, msg, e);
		}
	}
	/**
	 * 调试信息，错误提示
	 * 
	 * @param msg
	 */
	public static void e(String msg) {
		if (LOG_ENABLE) {
			msg = buildMsg(msg);
			Log.e(TAG, msg);
		}
	}

	/**
	 * 调试信息，错误提示 用于输出错误信息
	 * 
	 * @param msg
	 * @param e
	 */
	public static void e(String msg, Exception e) {
		if (LOG_ENABLE) {
			msg = buildMsg(msg);
			Log.e(TAG, msg, e);
		}
	}
	

    /**
     * 将定位记录打印到文件 
     * @param name 文件名前缀
     * @param gpsInfo 实际打印内容
     * @param isOriginalTrack true为原始轨迹，false为上传轨迹
     */ 
    public static void print(String name, String gpsInfo, boolean isOriginalTrack) { 
    	// A null name becomes empty, which gives a file name that starts with "_Track_".
    	if(name == null) {
    		name = "";
    	}
        // Only text that is not blank gets written; leading and trailing whitespace is trimmed
        // before the write.
        if(gpsInfo != null && !"".equals(gpsInfo.trim())) { 
            File fileDir = new File(strLogDirPath); 
            if(!fileDir.exists()) { 
                // mkdirs also makes the parent "CalmeTix" folder when it is missing.
                fileDir.mkdirs(); 
            } 
            Date date = new Date(); 
            String strFileName = null; 
            if (isOriginalTrack) {
                // Example: name "gps" with isOriginalTrack true writes to
                // "gps_Track_Original_<yyyyMMdd>.txt". That gives one file per name, kind and day.
                strFileName = strLogDirPath + "/" + name + "_Track_Original_"+ FILE_DATE_FORMAT.format(date) + ".txt"; 
            }else {
            	strFileName = strLogDirPath + "/"+ name + "_Track_Upload_" + FILE_DATE_FORMAT.format(date) + ".txt"; 
            }
            // Track lines put the content first and the time last, as "<content>,yyyy-MM-dd
            // HH:mm:ss", and end in CRLF.
            String strContent = gpsInfo.trim()+","+LINE_TIME_FORMAT.format(date)+ "\r\n"; 
            FileWriter writer = null; 
            try { 
                // The true flag opens the file in append mode, so calls on the same day add lines
                // to one file.
                writer = new FileWriter(strFileName, true); 
                writer.write(strContent); 
            } catch (IOException e) { 
                e.printStackTrace(); 
            } finally { 
                // writer is null only when opening failed, so close runs only for a file that was
                // opened.
                if(writer != null) { 
                    try { 
                        writer.close(); 
                    } catch (IOException e) { 
                        e.printStackTrace(); 
                    } 
                } 
            } 
        } 
    } 
	
	/**
     * 将日志打印到文件 
     * @param strLog 实际打印内容 
     */ 
    public static void print(String strLog) { 
        if(strLog != null && !"".equals(strLog.trim())) { 
            File fileDir = new File(strLogDirPath); 
            if(!fileDir.exists()) { 
                fileDir.mkdirs(); 
            } 
            Date date = new Date(); 
            // Every call to this overload on the same day shares one file, "Log_<yyyyMMdd>.log".
            String strFileName = strLogDirPath + "/Log_" + FILE_DATE_FORMAT.format(date) + ".log"; 
            String strContent = LINE_TIME_FORMAT.format(date)+ ": "+strLog.trim() + "\r\n"; 
            FileWriter writer = null; 
            try { 
                writer = new FileWriter(strFileName, true); 
                writer.write(strContent); 
            } catch (IOException e) { 
                e.printStackTrace(); 
            } finally { 
                if(writer != null) { 
                    try { 
                        writer.close(); 
                    } catch (IOException e) { 
                        e.printStackTrace(); 
                    } 
                } 
            } 
        } 
    } 
    

    /**
     * 将日志打印到文件 
     * @param fileName 文件名称
     * @param strLog 实际打印内容 
     */ 
    public static void print(String fileName, String strLog) { 
        if(strLog != null && !"".equals(strLog.trim())) { 
            File fileDir = new File(strLogDirPath); 
            if(!fileDir.exists()) { 
                fileDir.mkdirs(); 
            } 
            Date date = new Date(); 
            // fileName is not checked, so through string concatenation a null gives
            // "null_<yyyyMMdd>.txt".
            String strFileName = strLogDirPath + "/" + fileName +"_"+ FILE_DATE_FORMAT.format(date) + ".txt"; 
            String strContent = LINE_TIME_FORMAT.format(date)+ ": "+strLog.trim() + "\r\n"; 
            FileWriter writer = null; 
            try { 
                writer = new FileWriter(strFileName, true); 
                writer.write(strContent); 
            } catch (IOException e) { 
                e.printStackTrace(); 
            } finally { 
                if(writer != null) { 
                    try { 
                        writer.close(); 
                    } catch (IOException e) { 
                        e.printStackTrace(); 
                    } 
                } 
            } 
        } 
    } 

}
