package com.brivitro.object.utils;

import android.content.Context;

/**
 * 按名字取资源 id（如活动分类图标 "image_1" … "image_32"）。
 */
public class ResourceUtil {

	public static int getDrawableId(Context context, String name) {
		// Returns 0 when the package has no drawable with that name.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
