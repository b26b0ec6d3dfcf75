/*
 * Lets a panel be dragged vertically by setting its bottom margin between 0 (open) and minus 70 dp
 * (collapsed). On release it snaps to the nearer end and calls one of two empty hooks meant for
 * subclasses. downY and downMargin hold the start of the current gesture.
 */
package com.quatetro.vehicleclient.wheelview;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 底部滑动面板的拖动：面板跟随手指上下移动，松手后收起或展开，并通知更换把手图片
 */
public class TouchListener implements View.OnTouchListener {

	private float downY;
	private int downMargin;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The view's layout params must be MarginLayoutParams, or this cast throws.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
		// 面板收起时向下偏移70dp
		int range = (int) (70 * v.getResources().getDisplayMetrics().density);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getRawY();
			downMargin = params.bottomMargin;
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging up by d pixels raises the margin by d, clamped to [-range, 0]. For example,
			// with range 210 and a start margin of 0, a 300-pixel drag down gives -300, clamped to
			// -210.
			params.bottomMargin = Math.max(-range, Math.min(0, downMargin + (int) (downY - event.getRawY())));
			v.setLayoutParams(params);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Snaps at the halfway point. With range 210, a margin above -105 opens the panel;
			// -105 or lower collapses it.
			boolean open = params.bottomMargin > -range / 2;
			params.bottomMargin = open ? 0 : -range;
			v.setLayoutParams(params);
			if (open) {
				changeHandlerImgDown();
			} else {
				changeHandlerImgUp();
			}
			break;
		}
		// Consuming every event keeps the gesture's MOVE and UP events coming to this listener.
		return true;
	}

	/** 面板已收起 */
	public void changeHandlerImgUp() {
	}

	/** 面板已展开 */
	public void changeHandlerImgDown() {
	}
}
