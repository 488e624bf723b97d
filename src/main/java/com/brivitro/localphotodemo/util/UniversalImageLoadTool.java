package com.brivitro.localphotodemo.util;

import android.graphics.Bitmap;

import com.brivitro.object.Appl;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * 全应用显示图片的入口（本地图片与网络图片），包装 universal-image-loader 的 ImageLoader。
 */
public class UniversalImageLoadTool {

	/** 取已初始化的图片加载器 */
	public static ImageLoader getImageLoader() {
		// Checked before every use. Appl.getAppIns() is only set once Application.onCreate has
		// run.
		CheckImageLoaderConfiguration.checkImageLoaderConfiguration(Appl.getAppIns());
		return ImageLoader.getInstance();
	}

	/**
	 * 显示图片：内存和磁盘都缓存，加载中、失败、地址为空时显示默认图
	 *
	 * @param uri        图片地址（http://、file://）
	 * @param imageAware 显示到的控件
	 * @param defaultRes 默认图
	 */
	public static void disPlay(String uri, ImageAware imageAware, int defaultRes) {
		// Downsamples by a whole-number factor and caches on disk as well as in memory.
		display(uri, imageAware, defaultRes, ImageScaleType.IN_SAMPLE_INT, true);
	}

	/**
	 * 显示头像：图片按控件大小缩放（拉伸到控件宽高），其余同 disPlay
	 */
	public static void disPlayMarix(String uri, ImageAware imageAware, int defaultRes) {
		display(uri, imageAware, defaultRes, ImageScaleType.EXACTLY_STRETCHED, true);
	}

	/**
	 * 显示小图（本地缩略图）：按 2 的幂缩小，只缓存在内存
	 */
	public static void disPlayMinPic(String uri, ImageAware imageAware, int defaultRes) {
		display(uri, imageAware, defaultRes, ImageScaleType.IN_SAMPLE_POWER_OF_2, false);
	}

	private static void display(String uri, ImageAware imageAware, int defaultRes, ImageScaleType scaleType,
			boolean onDisk) {
		// Options are built anew on each call.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes)
				.cacheInMemory(true)
				.cacheOnDisk(onDisk)
				.imageScaleType(scaleType)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		getImageLoader().displayImage(uri, imageAware, options);
	}

	/** 列表停止滑动后恢复加载 */
	public static void resume() {
		// Pairs with pause. Loads queued during a pause start again here.
		getImageLoader().resume();
	}

	/** 列表滑动时暂停加载 */
	public static void pause() {
		getImageLoader().pause();
	}
}
