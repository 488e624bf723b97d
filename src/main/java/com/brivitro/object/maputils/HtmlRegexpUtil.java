package com.brivitro.object.maputils;

import com.brivitro.object.utils.HtmlUtil;

/**
 * 路线说明里的 HTML 标记（如 &lt;b&gt;、&lt;font&gt;）去掉，只留文字。
 */
public class HtmlRegexpUtil {

	/**
	 * Null gives "". Tags are stripped, &nbsp; becomes a space, and the result is trimmed.
	 */
	public String filterHtml(String str) {
		return HtmlUtil.getTextFromHtml(str);
	}
}
