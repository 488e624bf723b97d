/*
 * Long-press handler for an image view that opens a confirmation dialog. Its positive and negative
 * button listeners are built from this object, so they can reach the activity, the
 * ProcessImageView, the LinearLayout container, the ImageBean and the placeholder held in its
 * fields.
 */
package com.brivitro.object.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivitro.object.thread.ImageBean;
import com.brivitro.object.viewutils.ProcessImageView;

class CreateVisto1Closure42 implements View.OnLongClickListener {
	final CreateVisto activity;
	final ProcessImageView processView;
	final LinearLayout container;
	final ImageBean imageBean;
	final ImageView placeholder;

	CreateVisto1Closure42(CreateVisto paramCreateVisto1,
			ProcessImageView paramProcessImageView, LinearLayout paramLayout, ImageBean bean, ImageView imageView) {
		this.activity = paramCreateVisto1;
		this.processView = paramProcessImageView;
		this.container = paramLayout;
		this.imageBean = bean;
		this.placeholder = imageView;
	}

	@Override
	public boolean onLongClick(View paramView) {
		AlertDialog.Builder b = new AlertDialog.Builder(this.activity);
		b.setMessage("是否删除该图片？");
		b.setTitle("提示");
		b.setPositiveButton("确定", new CreateVisto1Closure42x1(this));
		b.setNegativeButton("取消", new CreateVisto1Closure42x2(this));
		b.show();
		// Returning false leaves the long press unconsumed, so the view can still deliver a normal
		// click.
		return false;
	}
}
