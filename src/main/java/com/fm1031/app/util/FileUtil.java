/*
 * Static helpers for the app's folder tree under fm103 on external storage: creating it, measuring
 * and clearing cached files, splitting file names and copying streams to files. Three folders are
 * made when the class loads. Cache size and cache clearing both cover the car and business
 * folders. Cache clearing also runs on other folders, on a pool thread.
 */
package com.fm1031.app.util;

import android.content.Context;
import android.os.Environment;

import com.fm1031.app.shop.MyThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 描述:文件的操作的相关类<br>
 */

public class FileUtil {
	/**
	 * Resolved once when the class loads, so a later change of storage location is not picked up.
	 */
	public static final String SDPATH = Environment.getExternalStorageDirectory() + File.separator;
	public static final String FILE_ROOT =SDPATH + "fm103";
    public static final String FILE_BRAND_DIR=FILE_ROOT+"/car/brand";
    public static final String FILE_ILLEGAL_SHOT=FILE_ROOT+"/illegal/often/";
    public static final String FILE_FMHOME_SHOT=FILE_ROOT+"/home/map/";
    public static final String FILE_MY_DOWN_IMG=FILE_ROOT+"/1031_download/";
	public static final String FILE_MY_DOWN_APK = FILE_ROOT + "/download/";
	public static final String FILE_MY_SNAPSHOT = FILE_ROOT + "/snapshot/";
	public static final String FILE_AUDIO = FILE_ROOT+"/audio/";
	
	static{
		File dir=new File(FILE_BRAND_DIR);
		if(!dir.exists()){
			dir.mkdirs();
		}
		
		File dir2=new File(FILE_ILLEGAL_SHOT);
		if(!dir2.exists()){
			dir2.mkdirs();
		}
		
		File dir3=new File(FILE_MY_DOWN_IMG);
		if(!dir3.exists()){
			dir3.mkdirs();
		}
	
	}
	
	/**
	 * 获取缓存的总数（缓存大小的总数）
	 * */
	public static String getCacheNum() {
		// Bytes under car and business are summed and divided by 1024 twice to give megabytes.
		Double carCacheNum = (double) GetFileLength(new File(FILE_ROOT + "/car"));					
		Double businessCacheNum = (double) GetFileLength(new File(FILE_ROOT + "/business"));
		Double temp = Double.valueOf(carCacheNum + businessCacheNum);
		double num =  temp / 1024;
		num = num / 1024;
		DecimalFormat df = new DecimalFormat("###.00"); 
        DecimalFormat decimalFormat=new DecimalFormat("0.00");  
		
		String numStr="";
		// Values up to 1 use "0.00" so a leading zero is kept (0.5 gives "0.50M"); "###.00" would
		// print ".50". Larger values use "###.00", e.g. 2.5 gives "2.50M".
		if(num<=1){
			numStr=decimalFormat.format(num);
		}else{
			numStr = df.format(num);
		}
		return numStr	+ "M";
	}
	
	/**
	 * 计算
	 * 文件或者文件夹的大小的总数
	 * */
	public static long GetFileLength(File f) {
		long size = 0;
		if (f == null || !f.exists()) {
			return 0;
		} else if (f.isFile()) {
			size = f.length();
		} else if (f.isDirectory()) {
			File flist[] = f.listFiles();
			for (int i = 0; flist != null && i < flist.length; i++) {
				size = size + GetFileLength(flist[i]);
			}
		}
		return size;
	}
	/**
	 * 删除缓存文件
	 * */
	public static void deleteCacheFile(){
		// Returns before anything is deleted; the deletion runs on a pool thread from
		// MyThreadPool.
		ThreadPoolExecutor threadPoolExecutor = MyThreadPool.createThreadPool();
        threadPoolExecutor.execute(new Thread() {
			public void run() {
				deleteFile(new File(FILE_ROOT + "/car"));
				deleteFile(new File(FILE_ROOT+"/business"));
				deleteFile(new File(FILE_ILLEGAL_SHOT));
				deleteFile(new File(FILE_FMHOME_SHOT));
				deleteFile(new File(FILE_MY_DOWN_APK));
				deleteFile(new File(FILE_MY_SNAPSHOT));
				deleteFile(new File(FILE_ROOT+"/im"));
			}
		});
	}
	
	/**
	 * 删除一个文件
	 */
	public static void deleteAFile(final File file) {
		ThreadPoolExecutor threadPoolExecutor = MyThreadPool.createThreadPool();
        threadPoolExecutor.execute(new Thread() {
			public void run() {
				file.delete();
			}
		});
	};

	/**
	 * 删除文件或者文件夹
	 */
	public static void deleteFile(File f) {
		if (f == null || !f.exists()) {
		}else if (f.isFile()) {
			f.delete();
		} else if (f.isDirectory()) {
			File flist[] = f.listFiles();
			for (int i = 0; flist != null && i < flist.length; i++) {
				deleteFile(flist[i]);
			}
		}
	}
	
	/**
	 * 删除指定文件夹下的所有子文件
	 * */
	public static void deleteSubFiles(File dir){
		if (dir ==null ||!dir.exists() || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			(files[i]).delete();
		}
	}
	
	/**
	 * 根据完整的文件名，获取其文件格式 abc.jpg => jpg
	 */
	public static String getFileFormat(String file) {
		String format = "";
		if (StringUtil.empty(file)) {
			return format;
		}
		// With no dot, lastIndexOf gives -1 and the whole name is returned; "abc." gives "".
		int lastDotP = file.lastIndexOf('.');
		format = file.substring(lastDotP + 1);
		return format;
	}
	public static String getFileName(String filePath){
		if( StringUtil.empty(filePath) )
			return "";
		// With no separator the whole path is returned; a path ending in a separator gives "".
		int lastP = filePath.lastIndexOf(File.separator);
		return filePath.substring(lastP + 1);
	}
	
	
	/**
	 * Returns null when external storage is not mounted; otherwise the voiceTweet folder, created
	 * if needed, with no trailing separator.
	 */
	public static String getRecorderPath() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String saveDir = FILE_ROOT + File.separator + "voiceTweet" + File.separator;
			File fileDir = new File(saveDir);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			return fileDir.getAbsolutePath();
		}
		return null;
	}

	public static void copyImageToSD(Context ctx, String strOutFileName, InputStream strInputFile) throws IOException {

		OutputStream myOutput = new FileOutputStream(strOutFileName);
		byte[] buffer = new byte[1024];
		// Copies in 1024-byte chunks until read returns -1. Both streams are closed here,
		// including the caller's input stream.
		int length = strInputFile.read(buffer);
		while (length > 0) {
			myOutput.write(buffer, 0, length);
			length = strInputFile.read(buffer);
		}
		myOutput.flush();
		strInputFile.close();
		myOutput.close();
		System.gc();
	}

}
