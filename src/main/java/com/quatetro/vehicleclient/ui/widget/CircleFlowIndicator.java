/*
 * Draws a row of dots for a ViewFlow, one for each unit of its getSideBuffer count. The dot of the
 * current position is filled white and the rest translucent. The ViewFlow pushes position changes
 * through onSwitched, which triggers a remeasure and a redraw.
 */
package com.quatetro.vehicleclient.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewFlow的圆点指示器：每张图一个圆点，当前图的圆点高亮
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewFlow viewFlow;
	private int current;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Dot radius of 4dp; at density 2 that is 8 pixels.
		radius = 4 * getResources().getDisplayMetrics().density;
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		requestLayout();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		// 圆点只在切换完成后移动
	}

	@Override
	public void onSwitched(View view, int position) {
		current = position;
		requestLayout();
		invalidate();
	}

	private int count() {
		return viewFlow == null ? 0 : viewFlow.getSideBuffer();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot takes four radii: one diameter for the dot and one for the gap.
		int width = (int) (radius * 4 * count()) + getPaddingLeft() + getPaddingRight();
		int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = count();
		float step = radius * 4;
		// Centres the row: for width 96, step 32 and 3 dots, x is 16 and the dots sit at 16, 48
		// and 80.
		float x = (getWidth() - step * (count - 1)) / 2f;
		for (int i = 0; i < count; i++) {
			// The modulo maps positions past the dot count back onto it; with no dots the loop
			// never runs, so it never divides by zero.
			paint.setColor(i == current % count ? Color.WHITE : 0x88FFFFFF);
			canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
		}
	}
}
