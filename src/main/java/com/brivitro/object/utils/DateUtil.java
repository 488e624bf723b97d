package com.brivitro.object.utils;

import com.brivitro.object.base.StickyExampleModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 日期工具：服务器的时间戳（秒）和界面上显示的日期互相转换。
 * 列表里的时间字段是秒，调用处补 "000" 成毫秒后传入的方法参数为毫秒。
 * 按手机本地时区显示。
 */
public class DateUtil {

	private static String format(String pattern, long millis) {
		// A new SimpleDateFormat is made on each call, so no instance is shared between threads.
		// The device time zone applies.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}

	/**
	 * 毫秒 → "yyyy-MM-dd HH:mm"（活动、督导等的开始时间）
	 */
	public static String getSampleDateTime(long millis) {
		return format("yyyy-MM-dd HH:mm", millis);
	}

	/**
	 * 毫秒 → "yyyy-MM-dd"（只显示日期）
	 */
	public static String getDateTime(long millis) {
		return format("yyyy-MM-dd", millis);
	}

	/**
	 * 毫秒 → "yyyy年MM月dd日"（活动场次的日期，时段另显示）
	 */
	public static String getDateTime1(long millis) {
		return format("yyyy年MM月dd日", millis);
	}

	/**
	 * 毫秒 → 小时 "HH"（活动场次的时段）
	 */
	public static String getDateTimeHH(long millis) {
		return format("HH", millis);
	}

	/**
	 * 秒的字符串 → "yyyy-MM-dd HH:mm"；不是数字时返回 null
	 */
	public static String getStringForDate(String seconds) {
		long time;
		try {
			// Surrounding spaces are allowed. Seconds are multiplied by 1000 to give milliseconds.
			time = Long.parseLong(seconds.trim());
		} catch (NumberFormatException e) {
			LogUtils.e("DateUtil", "时间格式错误:" + seconds);
			return null;
		}
		return getSampleDateTime(time * 1000);
	}

	/**
	 * 秒的字符串 → "yyyy-MM-dd HH:mm"（督查记录的时间）
	 */
	public static String stampToTime(String seconds) {
		// Unlike getStringForDate, text that is not a number throws NumberFormatException here.
		return getSampleDateTime(Long.parseLong(seconds) * 1000);
	}

	/**
	 * 毫秒的字符串 → "yyyy-MM-dd"
	 */
	public static String getStringDate(String millis) {
		// The input is already in milliseconds, so it is not multiplied.
		return getDateTime(Long.parseLong(millis));
	}

	/**
	 * 今天零点的毫秒数
	 */
	public static long getCurrentDayTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * 筛选框里选的日期 → 秒数（提交给服务器）：日历页（CaldroidActivity）给的毫秒数、"yyyy-MM-dd HH:mm"，或 "yyyy-MM-dd" 当天零点；
	 * 解析不了时返回 ""
	 */
	public static String getSimp2Time(String date) {
		// Eleven or more digits are taken as milliseconds and divided down to seconds; the
		// milliseconds are dropped. Date text contains "-", so it never matches.
		if (date.matches("\\d{11,}")) {
			return String.valueOf(Long.parseLong(date) / 1000);
		}
		try {
			// "yyyy-MM-dd" is exactly 10 characters. Anything longer is parsed with the time.
			Date day = new SimpleDateFormat(date.trim().length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd", Locale.CHINA).parse(date.trim());
			return String.valueOf(day.getTime() / 1000);
		} catch (ParseException e) {
			LogUtils.e("DateUtil", "日期格式错误:" + date);
			return "";
		}
	}

	/**
	 * 督导课程筛选的日期 → 秒数，与 getSimp2Time 相同
	 */
	public static String getSimp3Time(String date) {
		return getSimp2Time(date);
	}

	/**
	 * 督查记录列表 → 每条记录的吸顶标题（记录的时间）
	 */
	public static List<StickyExampleModel> getData(JSONArray jsonArray) {
		List<StickyExampleModel> models = new ArrayList<StickyExampleModel>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject record = jsonArray.optJSONObject(i);
			// sr_time is in seconds, and a value that is not a number throws through stampToTime.
			models.add(new StickyExampleModel(stampToTime(record.optString("sr_time"))));
		}
		return models;
	}
}
