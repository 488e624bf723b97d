package com.brivitro.object.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.brivitro.object.Appl;

import java.util.Locale;

/**
 * 科技实践端的杂项工具：版本号、dp 换算，以及服务器上图片和文件的地址。
 * 服务器的文件都在 <服务器>/Uploads/ 下，接口返回的是其下的相对路径。
 */
public class MoreUtils {
	/** 上传文件服务器 */
	private static final String UPLOADS = "http://upload.example/Uploads/";
	/** 升学任务单服务器 */
	private static final String SHENGXUE_UPLOADS = "http://appmanager.example/Uploads/";
	/** 学生答题（测试）图片所在的接口服务器 */
	private static final String CESHI_UPLOADS = "http://api.example/Uploads/";
	/** 用户中心（学籍照片） */
	private static final String USER_UPLOADS = "http://203.0.113.10/Uploads/";

	/**
	 * 服务器地址拼上相对路径（去掉路径开头的 "/"），再换到设置的服务器上
	 */
	static String uploadsUrl(String uploads, String path) {
		// A null path throws here. Leading slashes are stripped, so "/Activity/1.jpg" and
		// "Activity/1.jpg" both give ".../Uploads/Activity/1.jpg" rather than "Uploads//Activity".
		String relative = path.trim();
		while (relative.startsWith("/")) {
			relative = relative.substring(1);
		}
		return Appl.url(uploads + relative);
	}

	/**
	 * 当前版本，"v" + 清单里的 versionName，与接口返回的 "v" + version 比较
	 */
	public static String getVersion(Context context) {
		try {
			// For example "v2.3". On failure this returns "", which can never equal a "v"-prefixed
			// version string.
			return "v" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.e("MoreUtils", "取不到版本号");
			return "";
		}
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds positive values to the nearest pixel. For example, 3dp at density 1.5
		// gives 4.5 + 0.5, which becomes 5 instead of a truncated 4.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 活动图片：Uploads/Activity/<活动id>.<后缀>
	 */
	public static String getActPath(String id, String ext) {
		return uploadsUrl(UPLOADS, "Activity/" + id + "." + ext);
	}

	/**
	 * 活动的某一张图片（如 "a"）：Uploads/Activity/<活动id>_<名>.<后缀>
	 */
	public static String getActPath(String id, String ext, String name) {
		return uploadsUrl(UPLOADS, "Activity/" + id + "_" + name + "." + ext);
	}

	/**
	 * 活动、课程的封面和附件图片（接口给的相对路径）
	 */
	public static String getActPic(String path) {
		return uploadsUrl(UPLOADS, path);
	}

	/**
	 * 用户头像：Uploads/Avatar/<用户id>.jpg
	 */
	public static String getAvatar(String a_id) {
		return uploadsUrl(UPLOADS, "Avatar/" + a_id + ".jpg");
	}

	/**
	 * 资源文件（活动资源、学生成果）：Uploads/<rf_savename>，rf_savename 即上传时服务器回的 savename
	 */
	public static String getSourcePath(String rf_transform, String rt_id, String rf_created, String rf_savename) {
		return uploadsUrl(UPLOADS, rf_savename);
	}

	/**
	 * 升学任务单图片（接口给的路径去掉 "uploads" 后传入）
	 */
	public static String getShengXuePic(String path) {
		return uploadsUrl(SHENGXUE_UPLOADS, path);
	}

	/**
	 * 学生答题（测试）图片
	 */
	public static String getCeshiPic(String path) {
		return uploadsUrl(CESHI_UPLOADS, path);
	}

	/**
	 * 学生照片（用户中心）
	 */
	public static String getUserPic(String path) {
		return uploadsUrl(USER_UPLOADS, path);
	}

	/**
	 * 是否视频文件（按后缀 mp4/3gp/avi/wmv，与上传时不压缩的文件相同）
	 */
	public static boolean isAudio(String path) {
		String name = path.toLowerCase(Locale.US);
		return name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".avi") || name.endsWith(".wmv");
	}
}
