/*
 * Keeps one progress dialog in a static field shared by all callers. The show methods post to the
 * activity's UI thread, create a CustomProgressDialog with a flag ("" when none) and store it,
 * replacing any earlier reference. The dismiss methods also run on the UI thread and close the
 * stored dialog only when CustomProgressDialog.flag agrees: the untagged one when that flag is
 * empty, the tagged one when it equals the given flag ignoring case.
 */
package com.brivitro.object.thread;

import android.app.Activity;
import android.text.TextUtils;

public class CustomProgressDialogUtils {
    /**
     * Set true when a dialog is shown and false when either dismiss path closes it.
     */
    public static boolean isShow=false;
    private static CustomProgressDialog progressDialog = null;
    public static void showDialog(final Activity context) {
        if (context == null) {
            return;
        }
        // Checked at call time, not when the posted runnable runs.
        if(context.isFinishing()){
            System.out.println("context isfinishing.....");
            return;
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = CustomProgressDialog.createDialog(context,"");
                progressDialog.show();
                isShow=true;
                System.out.println("====显示pr0gress");
            }
        });
    }
    public static void showDialog(final Activity context,final String flag) {
        if (context == null) {
            return;
        }
        if(context.isFinishing()){
            System.out.println("context isfinishing.....");
            return;
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = CustomProgressDialog.createDialog(context,flag);
                progressDialog.show();
                isShow=true;
                System.out.println("====显示pr0gress");
            }
        });
    }
    public static void dismissDialog(final Activity context) {
        if (context == null) {
            return;
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    return;
                }
                // A dialog with a non-empty flag is left open here; only the flagged dismissDialog
                // closes it.
                if (TextUtils.isEmpty(CustomProgressDialog.flag)) {
                    progressDialog.dismiss();
                    isShow=false;
                }

            }
        });
    }
    public static void dismissDialog(final Activity context, final String flag) {
        if (context == null) {
            return;
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null||flag==null) {//指定标记去关闭
                    return;
                }
                if (flag.equalsIgnoreCase(CustomProgressDialog.flag)) {
                    progressDialog.dismiss(flag);
                    isShow=false;
                }

            }
        });
    }
}
