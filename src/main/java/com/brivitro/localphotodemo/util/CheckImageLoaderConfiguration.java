package com.brivitro.localphotodemo.util;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * 图片加载器还没初始化时按本应用的配置初始化它。
 */
public class CheckImageLoaderConfiguration {

	public static void checkImageLoaderConfiguration(Context context) {
		// Whichever code initializes the loader first wins. Later calls keep that configuration,
		// including the default one Appl.getImageLoad may set.
		if (ImageLoader.getInstance().isInited()) {
			return;
		}
		// The application context keeps the configuration from holding on to an activity.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				// 列表滑动时先加载最新请求的图片
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}
}
