/*
 * Negative-button handler for the dialog: it only dismisses the dialog and leaves the long-press
 * listener it holds untouched.
 */
package com.brivitro.object.activity;

import android.content.DialogInterface;

class CreateVisto1Closure42x2 implements DialogInterface.OnClickListener {
	final CreateVisto1Closure42 listener;

	CreateVisto1Closure42x2(CreateVisto1Closure42 param) {
		this.listener = param;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
