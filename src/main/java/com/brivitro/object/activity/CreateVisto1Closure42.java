package com.brivitro.object.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivitro.object.thread.ImageBean;
import com.brivitro.object.viewutils.ProcessImageView;

class CreateVisto1Closure42 implements View.OnLongClickListener {
	final CreateVisto1 createVisto1;
	final ProcessImageView view;
	final LinearLayout layout;
	final ImageBean bean;
	final ImageView imageView;

	CreateVisto1Closure42(CreateVisto1 paramCreateVisto1,
			ProcessImageView paramProcessImageView, LinearLayout paramLayout, ImageBean bean, ImageView imageView) {
		this.createVisto1 = paramCreateVisto1;
		this.view = paramProcessImageView;
		this.layout = paramLayout;
		this.bean = bean;
		this.imageView = imageView;
	}

	@Override
	public boolean onLongClick(View paramView) {
		AlertDialog.Builder b = new AlertDialog.Builder(this.createVisto1);
		b.setMessage("是否删除该图片？");
		b.setTitle("提示");
		b.setPositiveButton("确定", new CreateVisto1Closure42x1(this));
		b.setNegativeButton("取消", new CreateVisto1Closure42x2(this));
		b.show();
		return false;
	}
}
