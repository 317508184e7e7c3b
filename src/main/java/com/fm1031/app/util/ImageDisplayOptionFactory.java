/*
 * Maps an integer image type to a display options configuration for the image loader. Each type
 * selects its own builder, which fixes the placeholder drawables, the memory and disk caching and
 * the downsampling. Every call builds a new options object. Only the local thumbnail type also
 * uses the shared static BitmapFactory.Options.
 */
package com.fm1031.app.util;

import android.graphics.BitmapFactory;

import com.miroren.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageDisplayOptionFactory {
	public final static int TYPE_LOGO = 1; 								//厂商LOGO 
	public final static int TYPE_BUSINESS = 2; 						//商家图片
	public final static int TYPE_SPLASH_AD = 3; 					//欢迎页广告
	public final static int TYPE_USEDCAR = 4; 					//二手车单个图片
	public final static int TYPE_PRO_IMG = 5; 							//经销商产品图片
	public final static int TYPE_THUMB = 6;
	public final static int TYPE_LOCAL = 7;
	public final static int TYPE_THUMB_FINAL = 8;
	public final static int TYPE_IM_AVATAR= 9;
	public final static int TYPE_IM_IMG= 10;

	/**
	 * One shared, mutable decoding configuration; any change to it affects every thumbnail options
	 * object built here.
	 */
	public static BitmapFactory.Options decodingOptions = new BitmapFactory.Options();

	/**
	 * Unknown type values fall through every branch and return null.
	 */
	public static DisplayImageOptions getInstance(int type) {
		DisplayImageOptions option = null;
		if (type == TYPE_BUSINESS) {
			option = creatBusinessImgOption();
		} else if (type == TYPE_LOGO) {
			option = creatLogoImgOption();
		} else if (type == TYPE_SPLASH_AD) {
			option = creatSplashAdOption();
		} else if (type == TYPE_USEDCAR) {
			option = creatUsedCarImgOption();
		} else if (type == TYPE_PRO_IMG) {
			option =  creatProImgOption();
		} else if (type == TYPE_THUMB) {
			option =  creatLocalThumbImgOption();
		}  else if (type == TYPE_LOCAL) {
			option =  creatLocalImgOption();
		} else if (type == TYPE_THUMB_FINAL) {
			option =  creatLocalFinalImgOption();
		} else if (type == TYPE_IM_AVATAR) {
			option =  creatImAvatarOption();
		} else if (type == TYPE_IM_IMG) {
			option =  creatImImgOption();
		}
		return option;
	}

	/**
	 * Gray placeholder while loading, for empty URIs and on failure; cached on disk only, not in
	 * memory.
	 */
	public  static DisplayImageOptions  creatBusinessImgOption() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_gray_img_drawable).showImageForEmptyUri(R.drawable.default_gray_img_drawable)
				.showImageOnFail(R.drawable.default_gray_img_drawable).cacheOnDisc(true).build();
		return options;
	}
	
	public  static DisplayImageOptions  creatUsedCarImgOption() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.usedcar_loading_s).showImageForEmptyUri(R.drawable.usedcar_loading_s)
				.showImageOnFail(R.drawable.usedcar_loading_s).cacheInMemory(true).cacheOnDisc(true).build();
		return options;
	}
	public  static DisplayImageOptions  creatLogoImgOption() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_car).showImageForEmptyUri(R.drawable.default_car)
				.showImageOnFail(R.drawable.default_car).cacheInMemory(true).cacheOnDisc(true).build();
		return options;
	}
	
	/**
	 * No memory or disk caching; images are downsampled by powers of 2 and decoded with the shared
	 * decodingOptions.
	 */
	private static DisplayImageOptions creatLocalThumbImgOption() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_gray_img_drawable)
				.showImageOnFail(R.drawable.default_gray_img_drawable)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.decodingOptions(decodingOptions).build();
		return options;
	}
	
	/**
	 * No loading placeholder; kept in memory only, downsampled by powers of 2.
	 */
	private static DisplayImageOptions creatLocalFinalImgOption() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.question_img_bg_n)
				.showImageOnFail(R.drawable.question_img_bg_n)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheInMemory(true)
				.build();
		return options;
	}
	
	private static DisplayImageOptions creatImAvatarOption() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_head)
				.showImageOnFail(R.drawable.default_head)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		return options;
	}
	
	private static DisplayImageOptions creatImImgOption() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_gray_img_drawable).showImageOnFail(R.drawable.default_gray_img_drawable)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
		return options;
	}
	
	/**
	 * No placeholders and no memory cache; the image is kept on disk only.
	 */
	public  static DisplayImageOptions  creatSplashAdOption() {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true).build();
		return options;
	}

	public static DisplayImageOptions creatProImgOption() {
		// considerExifParams makes the loader apply the EXIF orientation of the image.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
		return options;
	}
	public static DisplayImageOptions creatLocalImgOption() {
		DisplayImageOptions options = new DisplayImageOptions.Builder().considerExifParams(true).build();
		return options;
	}
}
