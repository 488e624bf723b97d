package com.brivitro.object.viewflow;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向轮播的广告栏：条目来自适配器（适配器的条数可以很大，按图片数循环），
 * 左右拖动切换，也可按 setTimeSpan 的间隔自动翻到下一张，圆点指示器跟着走。
 * 同时只放当前条目和左右各一个条目的 View。
 */
public class ViewFlow extends ViewGroup {
	/**
	 * Snap animation length in milliseconds.
	 */
	private static final int SNAP_DURATION = 400;

	private Adapter mAdapter;
	private int mCurrentAdapterIndex = 0;// 当前显示的条目位置
	private int mSideBuffer = 1;// 实际轮播的图片数，指示器的圆点数
	private CircleFlowIndicator mIndicator;
	private ViewGroup mViewGroup;// 外层可滚动的容器，横向拖动时不让它抢事件
	private long mTimeSpan = 3000;
	private boolean mAutoFlow = false;

	private final List<Integer> mPositions = new ArrayList<Integer>();// 每个子 View 对应的条目位置
	private final Scroller mScroller;
	private final int mTouchSlop;
	private float mDownX, mDownY, mLastMotionX;
	private boolean mDragging = false;
	/**
	 * -1 means no snap is pending.
	 */
	private int mNextScreen = -1;// 正在滑向的子 View 下标

	/** 翻页动画：每帧按 Scroller 移动，结束后以新条目为中心重新放子 View */
	private final Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			// The adapter index changes only after the animation ends. Resetting mNextScreen makes
			// that branch run once.
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postOnAnimation(this);
			} else if (mNextScreen != -1) {
				mCurrentAdapterIndex = mPositions.get(mNextScreen);
				mNextScreen = -1;
				resetViews();
			}
		}
	};

	private final Handler mHandler = new Handler();
	private final Runnable mAutoFlowRunnable = new Runnable() {
		@Override
		public void run() {
			// At the last loaded child the +1 is clamped in snapToScreen, so nothing moves.
			if (getChildCount() > 1) {
				snapToScreen(getCurrentScreen() + 1);
			}
			// It reposts itself every time; only removeCallbacks (touch down, detach) stops it.
			mHandler.postDelayed(this, mTimeSpan);
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		// Index 0 has no previous child, so paging backwards needs a later setSelection.
		mCurrentAdapterIndex = 0;
		resetViews();
	}

	/** 跳到某个条目（不带动画） */
	public void setSelection(int position) {
		// The pending snap is cancelled first, so its runnable cannot overwrite the index set
		// here.
		mScroller.forceFinished(true);
		removeCallbacks(mScrollRunnable);
		mNextScreen = -1;
		mCurrentAdapterIndex = position;
		resetViews();
	}

	/** 实际轮播的图片数（指示器画几个圆点） */
	public void setSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
		if (mIndicator != null) {
			mIndicator.requestLayout();
			notifyIndicator();
		}
	}

	int getViewsCount() {
		return mSideBuffer;
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		mIndicator = indicator;
		mIndicator.setViewFlow(this);
		notifyIndicator();
	}

	/** 拖动时要让它别拦截事件的外层滚动容器 */
	public void setViewGroup(ViewGroup viewGroup) {
		mViewGroup = viewGroup;
	}

	/** 自动翻页的间隔（毫秒） */
	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	/** 开始自动翻页 */
	public void startAutoFlowTimer() {
		mAutoFlow = true;
		// Removed before posting, so repeated calls never stack timers.
		mHandler.removeCallbacks(mAutoFlowRunnable);
		mHandler.postDelayed(mAutoFlowRunnable, mTimeSpan);
	}

	private int getCurrentScreen() {
		// Returns -1 when the current index has no child, for example with no adapter or an empty
		// one.
		return mPositions.indexOf(mCurrentAdapterIndex);
	}

	private void notifyIndicator() {
		if (mIndicator != null && mSideBuffer > 0) {
			// For example, index 7 with 3 images lights dot 1.
			mIndicator.onSwitched(mCurrentAdapterIndex % mSideBuffer);
		}
	}

	/** 按当前条目重新放子 View：前一个、当前、后一个；用不到的旧 View 交给适配器复用 */
	private void resetViews() {
		// Old views and positions are captured before removal so that views still inside the
		// window are reused. For example, moving from 5 to 6: children [4,5,6] become [5,6,7], 5
		// and 6 are kept, and 4's view is converted for 7.
		List<View> oldViews = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			oldViews.add(getChildAt(i));
		}
		List<Integer> oldPositions = new ArrayList<Integer>(mPositions);
		removeAllViewsInLayout();
		mPositions.clear();
		if (mAdapter != null && mAdapter.getCount() > 0) {
			int first = Math.max(0, mCurrentAdapterIndex - 1);
			int last = Math.min(mAdapter.getCount() - 1, mCurrentAdapterIndex + 1);
			List<View> recycle = new ArrayList<View>();
			for (int i = 0; i < oldPositions.size(); i++) {
				if (oldPositions.get(i) < first || oldPositions.get(i) > last) {
					recycle.add(oldViews.get(i));
				}
			}
			for (int position = first; position <= last; position++) {
				int old = oldPositions.indexOf(position);
				View child;
				if (old >= 0) {
					child = oldViews.get(old);
				} else {
					child = mAdapter.getView(position, recycle.isEmpty() ? null : recycle.remove(0), this);
				}
				LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				}
				// This does not request a layout per child; a single requestLayout follows below.
				addViewInLayout(child, -1, lp, true);
				mPositions.add(position);
			}
		}
		// -1 is clamped to 0. The current child sits at index 0 only when it is the first item;
		// otherwise it is at one width.
		scrollTo(Math.max(0, getCurrentScreen()) * getWidth(), 0);
		requestLayout();
		invalidate();
		notifyIndicator();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Every child gets exactly this view's width, matching onLayout placing child i at
		// i*width.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec) : maxHeight;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Leaves the scroll alone while snapping or dragging, so a relayout does not make it jump.
		if (mScroller.isFinished() && !mDragging) {
			scrollTo(Math.max(0, getCurrentScreen()) * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastMotionX = ev.getX();
			mDownY = ev.getY();
			// A touch during a snap animation is intercepted at once, so the moving page can be
			// caught.
			mDragging = !mScroller.isFinished();
			mHandler.removeCallbacks(mAutoFlowRunnable);
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			restartAutoFlow();
			break;
		default:
			break;
		}
		return mDragging;
	}

	/** 横向移动超过阈值才算拖动，这时外层容器别再拦截 */
	private void checkStartDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		// Only a mostly horizontal move past the slop counts as a drag. Vertical moves stay with
		// the outer container.
		if (!mDragging && dx > mTouchSlop && dx > dy) {
			mDragging = true;
			mLastMotionX = ev.getX();
			if (mViewGroup != null) {
				// Android clears this request on the next ACTION_DOWN.
				mViewGroup.requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastMotionX = ev.getX();
			mDownY = ev.getY();
			mHandler.removeCallbacks(mAutoFlowRunnable);
			// Returning true is needed to receive the moves that follow.
			return true;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(ev);
			if (mDragging) {
				if (!mScroller.isFinished()) {
					// 拖动打断了翻页动画：仍以原条目为准
					mScroller.abortAnimation();
					removeCallbacks(mScrollRunnable);
					mNextScreen = -1;
				}
				// A finger moving left gives a positive dx and scrolls toward the next child.
				int dx = (int) (mLastMotionX - ev.getX());
				mLastMotionX = ev.getX();
				// Clamped to the loaded children, so dragging stops at the first or last one.
				int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
				scrollTo(Math.max(0, Math.min(maxScroll, getScrollX() + dx)), 0);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				// 拖过四分之一宽就翻页，否则弹回
				int current = getCurrentScreen();
				int offset = getScrollX() - current * getWidth();
				// For example, at width 1080 a drag beyond 270 px pages forward, and beyond -270
				// px pages back.
				if (offset > getWidth() / 4) {
					snapToScreen(current + 1);
				} else if (offset < -getWidth() / 4) {
					snapToScreen(current - 1);
				} else {
					snapToScreen(current);
				}
			}
			mDragging = false;
			restartAutoFlow();
			return true;
		default:
			return true;
		}
	}

	private void restartAutoFlow() {
		if (mAutoFlow) {
			mHandler.removeCallbacks(mAutoFlowRunnable);
			mHandler.postDelayed(mAutoFlowRunnable, mTimeSpan);
		}
	}

	/** 滑到第 screen 个子 View */
	private void snapToScreen(int screen) {
		if (getChildCount() == 0) {
			return;
		}
		screen = Math.max(0, Math.min(getChildCount() - 1, screen));
		if (getWidth() == 0) {
			// 还没布局，直接切换
			mCurrentAdapterIndex = mPositions.get(screen);
			resetViews();
			return;
		}
		mNextScreen = screen;
		// Measured from the current scroll, so a released drag finishes from where it stopped.
		int dx = screen * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, dx, 0, SNAP_DURATION);
		removeCallbacks(mScrollRunnable);
		postOnAnimation(mScrollRunnable);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts only if startAutoFlowTimer was called before.
		restartAutoFlow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mHandler.removeCallbacks(mAutoFlowRunnable);
	}
}
