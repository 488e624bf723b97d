package com.brivitro.object.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brivitro.object.R;

/**
 * 通用提示框：标题、内容和一个按钮，用 Builder 生成。
 */
public class DefaultDialog extends Dialog {

	public DefaultDialog(Context context) {
		super(context);
	}

	/**
	 * Holds values only. Nothing is applied until create, and each create builds a new dialog.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String negativeText;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/** 按钮文字和点击回调 */
		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public DefaultDialog create() {
			final DefaultDialog dialog = new DefaultDialog(context);
			// The window feature must be requested before setContentView, or the platform throws.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.default_dialog);
			((TextView) dialog.findViewById(R.id.default_dialog_title)).setText(title);
			((TextView) dialog.findViewById(R.id.default_dialog_message)).setText(message);
			Button negative = (Button) dialog.findViewById(R.id.default_dialog_negative);
			negative.setText(negativeText);
			negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener gets the dialog and BUTTON_NEGATIVE. Nothing here dismisses the
					// dialog, so the listener must do it if that is wanted.
					negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
			return dialog;
		}
	}
}
