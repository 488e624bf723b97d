package com.brivitro.object.viewutils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 区县统计页的网格：和 MeasureGridView 一样在滚动视图里显示全部行。
 */
public class MyGridView extends MeasureGridView {

	/**
	 * Measuring is inherited, so any change to MeasureGridView.onMeasure applies here too.
	 */
	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
