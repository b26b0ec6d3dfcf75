// Small working replacement for support-v4's DrawerLayout (absent from support-v4 r7): a FrameLayout whose
// child with layout_gravity start/left is a drawer shown over the content; a touch beside it closes it.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    public static abstract class SimpleDrawerListener implements DrawerListener {
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        public void onDrawerOpened(View drawerView) {
        }

        public void onDrawerClosed(View drawerView) {
        }

        public void onDrawerStateChanged(int newState) {
        }
    }

    private DrawerListener listener;
    private Drawable shadow;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View drawer = findDrawer();
        if (drawer != null) {
            drawer.setClickable(true);
            drawer.setVisibility(GONE);
        }
    }

    private View findDrawer() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int gravity = Gravity.getAbsoluteGravity(((LayoutParams) child.getLayoutParams()).gravity, getLayoutDirection());
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
                return child;
            }
        }
        return null;
    }

    /**
     * In this stub the gravity argument is ignored and the shadow is drawn only beside the single
     * left drawer; support-v4's DrawerLayout keeps a separate shadow for each drawer gravity.
     */
    public void setDrawerShadow(int resId, int gravity) {
        shadow = getResources().getDrawable(resId);
        invalidate();
    }

    public void setDrawerListener(DrawerListener l) {
        listener = l;
    }

    public void openDrawer(View drawerView) {
        setOpen(drawerView, true);
    }

    public void closeDrawer(View drawerView) {
        setOpen(drawerView, false);
    }

    /**
     * In this stub visibility flips at once, onDrawerStateChanged is never called, and a view that
     * is not a drawer is accepted. Support-v4 animates the slide, reports drag states, and throws
     * IllegalArgumentException for a view that is not a drawer.
     */
    private void setOpen(View drawerView, boolean open) {
        if ((drawerView.getVisibility() == VISIBLE) == open) {
            return;
        }
        drawerView.setVisibility(open ? VISIBLE : GONE);
        if (listener != null) {
            listener.onDrawerSlide(drawerView, open ? 1f : 0f);
            if (open) {
                listener.onDrawerOpened(drawerView);
            } else {
                listener.onDrawerClosed(drawerView);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View drawer = findDrawer();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && drawer != null && drawer.getVisibility() == VISIBLE
                && ev.getX() > drawer.getRight()) {
            closeDrawer(drawer);
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View drawer = findDrawer();
        if (shadow != null && drawer != null && drawer.getVisibility() == VISIBLE) {
            shadow.setBounds(drawer.getRight(), drawer.getTop(), drawer.getRight() + shadow.getIntrinsicWidth(),
                    drawer.getBottom());
            shadow.draw(canvas);
        }
    }
}
