package com.brivitro.object.viewutils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * 显示上传进度的图片：上传中（setIsUpload(true)）时在图上盖一层半透明遮罩，
 * 遮罩随进度从下往上退去，中间写“进度%”，失败时前面加上失败提示。
 */
public class ProcessImageView extends ImageView {
	private int progress = 0;
	private String fail = "";
	private boolean isUpload = false;
	private final Paint maskPaint = new Paint();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ProcessImageView(Context context) {
		super(context);
		init();
	}

	public ProcessImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ProcessImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		maskPaint.setColor(Color.parseColor("#80000000"));
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
	}

	/** 上传进度 0-100 */
	public void setProgress(int progress) {
		// postInvalidate lets these setters be called from an upload thread as well as the UI
		// thread.
		this.progress = progress;
		postInvalidate();
	}

	/** 失败提示，成功或上传中传空串 */
	public void setFail(String fail) {
		this.fail = fail;
		postInvalidate();
	}

	/** 是否在上传（上传中才显示遮罩和进度） */
	public void setIsUpload(boolean isUpload) {
		this.isUpload = isUpload;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The image is drawn first, so the mask and text always sit on top of it.
		super.onDraw(canvas);
		if (!isUpload) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		// 未完成的部分保持遮住
		canvas.drawRect(0, 0, width, height * (100 - progress) / 100f, maskPaint);
		// Moving the baseline by half of descent + ascent centres the glyphs vertically instead of
		// resting them on the midline.
		float textY = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
		// With fail empty, this draws only "30%".
		canvas.drawText(fail + progress + "%", width / 2f, textY, textPaint);
	}
}
