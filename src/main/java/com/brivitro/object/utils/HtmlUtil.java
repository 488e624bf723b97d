package com.brivitro.object.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公告的 HTML：取出文字和第一个链接。
 */
public class HtmlUtil {
	/**
	 * The quotes are optional. The link ends at a quote, whitespace or ">".
	 */
	private static final Pattern HREF = Pattern.compile("href\\s*=\\s*[\"']?([^\"'\\s>]+)", Pattern.CASE_INSENSITIVE);

	public static String getTextFromHtml(String html) {
		if (html == null) {
			return "";
		}
		// Tags are removed without regard to their content. Only &nbsp; is turned back into text;
		// other entities stay as they are.
		return html.replaceAll("<[^>]*>", "").replaceAll("&nbsp;", " ").trim();
	}

	public static String getHref(String html) {
		if (html == null) {
			return "";
		}
		Matcher matcher = HREF.matcher(html);
		// Only the first href is returned; with none, the result is "".
		return matcher.find() ? matcher.group(1) : "";
	}
}
