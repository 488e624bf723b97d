package com.brivitro.object.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限的申请。
 */
public class PermissionUtil {
	/**
	 * Runtime permissions start at API 23. The checkSelfPermission and requestPermissions calls
	 * below exist only there, so callers check this first.
	 */
	public static boolean needCheckPermission() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	public static void requestPerssions(Activity activity, int requestCode, String... permissions) {
		List<String> lacking = new ArrayList<String>();
		for (String permission : permissions) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				lacking.add(permission);
			}
		}
		// When everything is already granted, nothing is requested and no result arrives for this
		// requestCode.
		if (!lacking.isEmpty()) {
			activity.requestPermissions(lacking.toArray(new String[lacking.size()]), requestCode);
		}
	}

	public static void getExternalStoragePermissions(Activity activity, int requestCode) {
		requestPerssions(activity, requestCode, "android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.READ_EXTERNAL_STORAGE");
	}

	public static void getLocationPermissions(Activity activity, int requestCode) {
		requestPerssions(activity, requestCode, "android.permission.ACCESS_COARSE_LOCATION",
				"android.permission.ACCESS_FINE_LOCATION");
	}
}
