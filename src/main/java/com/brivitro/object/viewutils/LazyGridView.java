package com.brivitro.object.viewutils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.brivitro.object.R;

/**
 * 图片/学生网格：在 ScrollView 或列表项里（高度不受限）显示全部行；
 * 自己能滚动时，滚到最后一个条目停下会通知 OnScrollBottomListener。
 * setVisiableLine(true) 时在格子之间画分隔线。
 */
public class LazyGridView extends GridView implements AbsListView.OnScrollListener {
	private OnScrollBottomListener onScrollBottomListener;
	private OnScrollListener onScrollListener;// 调用者自己的滚动监听
	private boolean visiableLine = false;
	private Paint linePaint;

	public LazyGridView(Context context) {
		super(context);
		init();
	}

	public LazyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LazyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// super is used because this class's own setOnScrollListener only stores the caller's
		// listener. This view stays the real listener.
		super.setOnScrollListener(this);
		linePaint = new Paint();
		linePaint.setColor(getResources().getColor(R.color.gray_cc));
		linePaint.setStrokeWidth(1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// Same as MeasureGridView: when height is unbounded, all rows are shown.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** 是否画格子间的分隔线 */
	public void setVisiableLine(boolean visiableLine) {
		this.visiableLine = visiableLine;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!visiableLine) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// 每个格子画右边线和下边线
			canvas.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), linePaint);
			canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), linePaint);
		}
	}

	public void setOnScrollBottomListener(OnScrollBottomListener listener) {
		this.onScrollBottomListener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		this.onScrollListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && onScrollBottomListener != null
				&& getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
			onScrollBottomListener.onScrollBottom();
		}
		// The caller's listener still receives every event after the bottom check.
		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (onScrollListener != null) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/** 滚到底部的回调 */
	public interface OnScrollBottomListener {
		void onScrollBottom();
	}
}
