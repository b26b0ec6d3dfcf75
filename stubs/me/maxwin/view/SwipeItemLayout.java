// Small working replacement for the SwipeItemLayout widget: a list row whose menu view sits to the right
// of its content view and is revealed by sliding the row sideways (driven by SwipeListView).
package me.maxwin.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class SwipeItemLayout extends ViewGroup {
    private final View contentView;
    private final View menuView;
    private final Interpolator closeInterpolator;
    private final Interpolator openInterpolator;
    private Scroller scroller;
    private int startX;

    public SwipeItemLayout(View contentView, View menuView, Interpolator closeInterpolator,
                           Interpolator openInterpolator) {
        super(contentView.getContext());
        this.contentView = contentView;
        this.menuView = menuView;
        this.closeInterpolator = closeInterpolator;
        this.openInterpolator = openInterpolator;
        addView(contentView);
        addView(menuView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                getChildMeasureSpec(heightMeasureSpec, 0, contentView.getLayoutParams().height));
        int height = contentView.getMeasuredHeight();
        menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = getMeasuredWidth(), h = getMeasuredHeight();
        contentView.layout(0, 0, w, h);
        menuView.layout(w, 0, w + menuView.getMeasuredWidth(), h);
    }

    void startDrag() {
        if (scroller != null) {
            scroller.abortAnimation();
        }
        startX = getScrollX();
    }

    void drag(float dx) {
        scrollTo(Math.max(0, Math.min(menuView.getWidth(), startX - (int) dx)), 0);
    }

    boolean settle() {
        boolean open = getScrollX() > menuView.getWidth() / 2;
        smoothTo(open);
        return open;
    }

    void smoothTo(boolean open) {
        scroller = new Scroller(getContext(), open ? openInterpolator : closeInterpolator);
        int target = open ? menuView.getWidth() : 0;
        scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 250);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller != null && scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }
}
