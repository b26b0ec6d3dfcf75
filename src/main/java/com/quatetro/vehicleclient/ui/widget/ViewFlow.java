/*
 * Horizontal pager over an Adapter that keeps at most three child views, for current-1, current
 * and current+1, laid out one width apart around the current one. A drag or the auto timer scrolls
 * the content, and snapTo animates the Scroller toward a neighbour. Once the animation ends,
 * computeScroll moves current, resets the scroll to zero and calls rebuild, so the new current
 * sits at the origin again. rebuild also notifies the FlowIndicator, and sideBuffer only tells the
 * indicator how many dots to show.
 */
package com.quatetro.vehicleclient.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向滑动切换的图片轮播：一次只显示适配器的一项，可手指滑动或定时自动切换，并通知指示器
 */
public class ViewFlow extends AdapterView<Adapter> {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter adapter;
	private int current;
	/** 第一个子视图对应的位置（子视图依次为 current-1, current, current+1） */
	private int first;
	/** 轮播的实际图片数 */
	private int sideBuffer;
	/**
	 * Direction of the running snap (-1, 0 or 1), applied to current only when the Scroller
	 * finishes.
	 */
	private int pendingDir;
	private float lastX, downX;
	/**
	 * autoFlow records that the timer was requested, so a touch release and reattachment restart
	 * it.
	 */
	private boolean dragging, autoFlow;
	private long timeSpan = 3000;
	private final int touchSlop;
	private final Scroller scroller;
	private FlowIndicator indicator;
	private ViewSwitchListener switchListener;
	private final Handler handler = new Handler();

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	private final Runnable flowRunnable = new Runnable() {
		@Override
		public void run() {
			// Advances one item each period; on the last item snapTo turns this into a zero move,
			// so the view stays put while the timer keeps firing.
			snapTo(1);
			handler.postDelayed(this, timeSpan);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// Detaches the observer from the outgoing adapter so its later changes no longer rebuild
		// this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		current = 0;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		rebuild();
	}

	@Override
	public View getSelectedView() {
		// first is current-1 except at position 0, so the selected child is index 1, or index 0
		// for the first item.
		return getChildAt(current - first);
	}

	@Override
	public void setSelection(int position) {
		current = position;
		rebuild();
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		this.switchListener = listener;
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		indicator = flowIndicator;
		indicator.setViewFlow(this);
		indicator.onSwitched(getSelectedView(), current);
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		autoFlow = true;
		handler.removeCallbacks(flowRunnable);
		// Removing first keeps a single pending runnable, so repeated starts never run two chains.
		handler.postDelayed(flowRunnable, timeSpan);
	}

	public void stopAutoFlowTimer() {
		autoFlow = false;
		handler.removeCallbacks(flowRunnable);
	}

	public void setSideBuffer(int sideBuffer) {
		this.sideBuffer = sideBuffer;
		if (indicator != null) {
			// Notified so an indicator that sizes itself by this count, as CircleFlowIndicator
			// does, can remeasure.
			indicator.onSwitched(getSelectedView(), current);
		}
	}

	public int getSideBuffer() {
		return sideBuffer;
	}

	private void rebuild() {
		List<View> old = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			old.add(getChildAt(i));
		}
		int oldFirst = first;
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		// An out-of-range position, including any position when the adapter is empty, falls back
		// to 0.
		if (current >= count) {
			current = 0;
		}
		// With no adapter, count is 0, first 0 and last -1, so no views are built and getView is
		// never called.
		first = Math.max(0, current - 1);
		int last = Math.min(count - 1, current + 1);
		View[] converts = new View[Math.max(0, last - first + 1)];
		for (int p = first; p <= last; p++) {
			// The first pass keeps each position's old view: moving from current 3 to 4 (old first
			// 2) gives positions 3 and 4 the old children 1 and 2.
			int i = p - oldFirst;
			if (i >= 0 && i < old.size()) {
				converts[p - first] = old.set(i, null);
			}
		}
		for (int p = first; p <= last; p++) {
			View convert = converts[p - first];
			// Positions without a matching view take any leftover old view; in that example,
			// position 5 receives position 2's old view. Taken views are nulled in old so none is
			// handed out twice.
			for (int i = 0; convert == null && i < old.size(); i++) {
				convert = old.set(i, null);
			}
			addViewInLayout(adapter.getView(p, convert, this), -1,
					new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
		}
		requestLayout();
		invalidate();
		if (indicator != null) {
			indicator.onSwitched(getSelectedView(), current);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		// Children always get exactly this view's width; in non-exact height modes they may be at
		// most the given height, or unbounded when unspecified.
		int childHeight = heightMode == MeasureSpec.EXACTLY ? heightMeasureSpec
				: MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec),
						heightMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
			height = Math.max(height, getChildAt(i).getMeasuredHeight());
		}
		setMeasuredDimension(width, heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// The current child sits at x 0, the previous one at -width and the next at +width;
			// scrollX then slides between them.
			int left = (first + i - current) * width;
			getChildAt(i).layout(left, 0, left + width, getChildAt(i).getMeasuredHeight());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = lastX = ev.getX();
			// Touching down while a snap animates takes the gesture at once; the timer is paused
			// until release.
			dragging = !scroller.isFinished();
			handler.removeCallbacks(flowRunnable);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
			dragging = true;
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			restartAutoFlow();
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!scroller.isFinished()) {
				break;
			}
			int count = adapter == null ? 0 : adapter.getCount();
			int x = getScrollX() + (int) (lastX - ev.getX());
			// 两端不能再滑
			if ((current == 0 && x < 0) || (current >= count - 1 && x > 0)) {
				// At either end, an outward drag puts the scroll back at the resting offset 0.
				x = 0;
			}
			scrollTo(x, 0);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			// Snaps once a quarter width is passed: at width 1080 the threshold is 270, so scrollX
			// 300 moves to the next item and -100 springs back.
			int threshold = getWidth() / 4;
			snapTo(getScrollX() > threshold ? 1 : getScrollX() < -threshold ? -1 : 0);
			restartAutoFlow();
			break;
		}
		return true;
	}

	private void restartAutoFlow() {
		if (autoFlow) {
			startAutoFlowTimer();
		}
	}

	private void snapTo(int dir) {
		int count = adapter == null ? 0 : adapter.getCount();
		// Ignored while an animation runs or before layout has given a width.
		if (!scroller.isFinished() || getWidth() == 0) {
			return;
		}
		// Out-of-range moves become 0, so the view animates back to its resting offset.
		if (current + dir < 0 || current + dir >= count) {
			dir = 0;
		}
		pendingDir = dir;
		// Travels from the present offset to dir times width over 500 ms: from scrollX 300 at
		// width 1080 with dir 1, the distance is 780.
		scroller.startScroll(getScrollX(), 0, dir * getWidth() - getScrollX(), 0, 500);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		} else if (pendingDir != 0) {
			current += pendingDir;
			pendingDir = 0;
			// Resetting the scroll and rebuilding together put the new current at the origin,
			// where it already appeared on screen.
			scrollTo(0, 0);
			rebuild();
			if (switchListener != null) {
				switchListener.onSwitched(getSelectedView(), current);
			}
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (indicator != null) {
			// Reports the absolute offset across all items: current 2, width 1080 and scrollX 100
			// give 2260.
			indicator.onScrolled(h + (current * getWidth()), v, oldh + (current * getWidth()), oldv);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes only if the timer had been started; detaching clears the pending runnable but
		// keeps autoFlow.
		restartAutoFlow();
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(flowRunnable);
		super.onDetachedFromWindow();
	}
}
