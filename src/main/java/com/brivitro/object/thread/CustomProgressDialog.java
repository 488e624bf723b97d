package com.brivitro.object.thread;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 请求中的等待框；带标记打开的只由同一标记关闭。
 */
public class CustomProgressDialog extends Dialog {
	/**
	 * The flag is static, so it is shared by every dialog. Each createDialog call replaces it.
	 */
	public static String flag;

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public static CustomProgressDialog createDialog(Context context, String flag) {
		CustomProgressDialog.flag = flag;
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.setContentView(new ProgressBar(context));
		dialog.setCancelable(true);
		return dialog;
	}

	public void dismiss(String flag) {
		// A null flag or a matching flag closes the dialog. Opened with "a", dismiss("b") does
		// nothing and dismiss("a") closes it.
		if (CustomProgressDialog.flag != null && !CustomProgressDialog.flag.equals(flag)) {
			return;
		}
		CustomProgressDialog.flag = null;
		dismiss();
	}
}
