/*
 * Shows a modal notice when the login is no longer valid and sends the user back to login.
 * checkLoginInfo forwards to showNoticeDialog, which fills the message from errMessage or a fixed
 * fallback text. The OK button closes the dialog, finishes all activities through AppManager and
 * starts LoginActivity from mContext. The dialog cannot be cancelled, so that button is the way
 * out.
 */
package com.brivitro.object.thread;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.brivitro.object.AppManager;
import com.brivitro.object.LoginActivity;
import com.brivitro.object.R;

import org.json.JSONObject;

public class LoginFailTip {
	private Context mContext;
	private Dialog noticeDialog;

	public LoginFailTip(Context context) {
		this.mContext = context;
	}

	public void checkLoginInfo(JSONObject versionObject) {

		showNoticeDialog(versionObject);
	}

	/**
	 * 显示登录失效提示对话框
	 */
	private void showNoticeDialog(JSONObject versionObject) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.skey_failure_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		noticeDialog = builder.create();
		noticeDialog.show();
		
		noticeDialog.setOnKeyListener(keylistener);
		noticeDialog.setCancelable(false);
		// The layout goes onto the window after show(), because AlertDialog builds its own content
		// when first shown and would replace a view set earlier.
		noticeDialog.getWindow().setContentView(view);
		noticeDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		
		TextView tv_msg=(TextView) view.findViewById(R.id.tv_msg);
		String msg=versionObject.optString("errMessage");
		if(!TextUtils.isEmpty(msg)){
			tv_msg.setText(msg);
		}else{
			tv_msg.setText("您的账号已在其他设备登录");
		}
		TextView bt_ok = (TextView) view.findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				noticeDialog.dismiss();
				AppManager.getAppManager().finishAllActivity();
				Intent intent = new Intent(mContext.getApplicationContext(), LoginActivity.class);
				mContext.startActivity(intent);
			}
		});
	}

	DialogInterface.OnKeyListener keylistener=new DialogInterface.OnKeyListener() {
		
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Consumes the first back press; repeats fall through, and setCancelable(false) still
			// keeps the dialog open.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				return true;
			}
			return false;
		}
	};
}
