package com.brivitro.object.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brivitro.object.R;

/**
 * 轮播图下面的圆点指示器：圆点数是 ViewFlow 轮播的图片数，当前那张的圆点实心高亮。
 */
public class CircleFlowIndicator extends View {
	private ViewFlow viewFlow;
	private int current = 0;
	private final float radius;
	private final float spacing;
	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		radius = 4 * density;
		spacing = 8 * density;
		activePaint.setColor(getResources().getColor(R.color.blue_1A));
		inactivePaint.setColor(getResources().getColor(R.color.gray_cc));
	}

	void setViewFlow(ViewFlow viewFlow) {
		this.viewFlow = viewFlow;
		requestLayout();
		invalidate();
	}

	/** ViewFlow 切到第 position 张图时调用 */
	void onSwitched(int position) {
		current = position;
		invalidate();
	}

	private int getCount() {
		return viewFlow == null ? 0 : viewFlow.getViewsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// For example, 3 dots at density 2 give radius 8 and spacing 16, so 3×16 + 2×16 = 80 px
		// plus padding. With no ViewFlow it is padding only.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * spacing);
		// The extra pixel keeps a fractional diameter, truncated by the cast, from clipping the
		// dots.
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius) + 1;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		float total = count * 2 * radius + Math.max(0, count - 1) * spacing;
		// Dots are centred in the actual width, which may be larger than the measured one.
		float left = (getWidth() - total) / 2f;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + radius + i * (2 * radius + spacing);
			// current is not range-checked; a value outside 0..count-1 highlights no dot.
			canvas.drawCircle(cx, cy, radius, i == current ? activePaint : inactivePaint);
		}
	}
}
