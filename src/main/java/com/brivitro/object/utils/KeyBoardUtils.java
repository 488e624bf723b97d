package com.brivitro.object.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘。
 */
public class KeyBoardUtils {

	/**
	 * 收起输入框弹出的软键盘
	 */
	public static void closeKeyBoard(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window is found through the field's token. Flag 0 hides the keyboard however it was
		// shown.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
