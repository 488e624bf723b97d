package com.brivitro.object.base;

/**
 * 督查记录列表（吸顶标题列表）的一行：该行吸顶标题显示的时间。
 */
public class StickyExampleModel {
	/**
	 * This is display text. When DateUtil.getData builds it, it has the form "yyyy-MM-dd HH:mm".
	 */
	public final String stickyTime;

	public StickyExampleModel(String stickyTime) {
		this.stickyTime = stickyTime;
	}
}
