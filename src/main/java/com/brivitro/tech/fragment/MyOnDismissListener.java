package com.brivitro.tech.fragment;

import android.widget.CheckBox;
import android.widget.PopupWindow;

/**
 * 筛选弹窗关闭时把条件栏上对应的箭头（CheckBox）翻回未选中。
 */
public class MyOnDismissListener implements PopupWindow.OnDismissListener {
	private CheckBox checkBox;

	public MyOnDismissListener(CheckBox checkBox) {
		this.checkBox = checkBox;
	}

	@Override
	public void onDismiss() {
		// Runs on every dismissal, whether it comes from a selection, an outside tap or the back
		// key.
		checkBox.setChecked(false);
	}
}
