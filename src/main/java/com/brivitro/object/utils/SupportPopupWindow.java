package com.brivitro.object.utils;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 筛选条件用的弹窗。高度为 MATCH_PARENT 时，作为下拉显示（showAsDropDown）只占锚点下方的区域：
 * Android 7.0 起系统会让它盖住整个屏幕，连锚点所在的条件栏也被遮住。
 */
public class SupportPopupWindow extends PopupWindow {
	private final boolean fillParent;// 创建时高度是否为 MATCH_PARENT

	public SupportPopupWindow(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
		// Recorded once, because showAsDropDown later overwrites the height with setHeight.
		fillParent = height == ViewGroup.LayoutParams.MATCH_PARENT;
	}

	@Override
	public void showAsDropDown(View anchor) {
		if (fillParent && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Rect rect = new Rect();
			anchor.getGlobalVisibleRect(rect);
			// The popup fills the space from the anchor's bottom edge down. For example, a 1920 px
			// screen with the anchor bottom at 400 gives a 1520 px popup.
			setHeight(anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom);
		}
		super.showAsDropDown(anchor);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		if (fillParent) {
			// 之前下拉显示时可能改过高度
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		}
		super.showAtLocation(parent, gravity, x, y);
	}
}
