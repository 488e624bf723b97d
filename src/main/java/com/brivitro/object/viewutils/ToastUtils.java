/*
 * Static helpers that show a short or long Toast. Each call creates the toast through
 * Toast.makeText with the given context and message, then shows it at once.
 */
package com.brivitro.object.viewutils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils extends Toast {
    private static final boolean isShow = true;


    public ToastUtils(Context context) {
        super(context);
    }

    public static void toast(Context context, String msg) {
        Toast toast = new Toast(context);
        toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 短时间显示Toast
     */
    public static void showShort(Context context, String message) {
        Toast toast = new Toast(context);
        toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 短时间显示Toast
     */
    public static void showShort(Context context, int message) {
        Toast toast = new Toast(context);
        toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 长时间显示Toast
     */
    public static void showLong(Context context, String message) {
        Toast toast = new Toast(context);
        toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

}
