package com.brivitro.object.viewutils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 用 LinearLayout 排出适配器的全部条目，放在滚动视图里不会只显示一行。
 * 数据变了以后调用 bindLinearLayout 重新排。布局里没写方向时竖排。
 */
public class LLFListView extends LinearLayout {
	private ListAdapter adapter;

	public LLFListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public LLFListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attrs come from XML. Vertical is forced only when android:orientation is absent, because
		// LinearLayout itself defaults to horizontal.
		if (attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null) {
			setOrientation(VERTICAL);
		}
	}

	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		bindLinearLayout();
	}

	/** 按适配器当前的数据重新生成条目 */
	public void bindLinearLayout() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			// Every row is created fresh with no convertView, all at once.
			addView(adapter.getView(i, null, this));
		}
	}
}
