/*
 * Builds the paths of folders under "iMe/" on external storage and creates each folder if it is
 * missing, then returns the path with a trailing slash. The subfolder getters each call getRootDir
 * first, so the parent exists before mkdir makes the child. The temp-image and video folders also
 * get a ".nomedia" file, which hides them from the media scanner. Errors are only printed, and the
 * path is returned anyway.
 */
package com.calmetix.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class DirManager {
	
	public static String getRootDir() {
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/iMe/";
		File f = new File(dir);
		try {
			checkDir(f, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dir;
	}
	
	public static String getTmpImgDir() {
		String dir = getRootDir() + "tmp_img/";
		File f = new File(dir);
		try {
			checkDir(f, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return dir;
	}
	
	public static String getSaveImgDir() {
		String dir = getRootDir() + "ime_images/";
		File f = new File(dir);
		try {
			checkDir(f, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dir;
	}
	
	public static String getSaveVideoDir() {	
		String dir = getRootDir() + "ime_videos/";
		File f = new File(dir);
		try {
			checkDir(f, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dir;
	}
	
	/**
	 * 首先判断目录是否存在，不存在就创建目录，
	 * 如果createNoMedia为true且是目录，则在其中创建.nomedia文件
	 * @param f 要检查的目录
	 * @param createNoMedia 是否创建.nomedia文件
	 * @throws IOException
	 */
	public static void checkDir(File f, boolean createNoMedia) throws IOException {
		//判断目录是否存在
		boolean isExist = f.exists();
		//如果不存在就创建
		if(!isExist) {
			// mkdir makes only the last path level. That is enough for the subfolders because
			// getRootDir has already made their parent.
			f.mkdir();
		}
		//如果需要创建nomedia文件并且是文件夹
		if(createNoMedia && f.isDirectory()) {
			//判断nomedia文件是否存在，如果不存在就创建
			File noMedia = new File(f.getPath() + "/.nomedia");
			// The file is made only once; a ".nomedia" that already exists is left as it is.
			if(!noMedia.exists()) {
				noMedia.createNewFile();
			}
		}
	}
}
