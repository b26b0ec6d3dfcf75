/*
 * Wraps a SeekBar in a five-stop selector. A drag snaps to the nearest of progress 0, 25, 50, 75
 * or 100, and a quick tap near one of five screen positions is reported as a selection. The touch
 * listener runs before the SeekBar's own handling and sets isClick. The end-of-tracking callback
 * then reads isClick to decide whether to report changeTo and whether moveTo is delayed. Progress
 * changes recolor three TextView markers and, at exact stops, swap in a thumb image scaled to the
 * parent's height; the listener can be given at construction or later through
 * setSeekBarChangedListener.
 */
package com.quatetro.vehicleclient.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;

public class SeekBarFrameLayout extends FrameLayout {
    private OnSeekChangedListener listener;
    private TextView seekBarBackground;

    private TextView tv_baoxian;
    private TextView tv_shangmenxiche;
    private TextView tv_daijia;
    /**
     * Full display width in pixels; onClick places the tap stops at odd tenths of it and compares
     * them with raw screen x.
     */
    private float screenWidth;
    /**
     * Half-width of each tap zone: 30dp truncated to whole pixels, e.g. 90 px at density 3.
     */
    private float range;
    private DisplayMetrics dm;

    public enum ChangeTo {ONE, TWO, THREE, FOUR, FIVE}

    public interface OnSeekChangedListener {
        void changeTo(ChangeTo to);

        void moveTo(MoveTo to);
    }

    public enum MoveTo {ONE, TWO, THREE, FOUR, FIVE}

    /**
     * Set by a qualifying tap on ACTION_UP and cleared at the end of onStopTrackingTouch, so it
     * lasts for one gesture.
     */
    private boolean isClick;
    /**
     * Delay in milliseconds before moveTo is forwarded after a tap.
     */
    private long DEFAULT_CLICK_DELAY = 1000L;
    private Handler mHandler = new Handler();


    public SeekBarFrameLayout(Context context) {
        this(context, null, null);
    }

    public SeekBarFrameLayout(Context context, AttributeSet att) {
        this(context, att, null);
    }


    /**
     * Longest press still counted as a tap: the pressed-state duration plus the tap timeout.
     */
    private int mClickTimeout;
    private int mTouchSlop;
    private float mFirstDownX;
    private float mFirstDownY;
    private SeekBar seekBar;

    public SeekBarFrameLayout(Context context, AttributeSet att, OnSeekChangedListener listener) {
        super(context, att);
        this.listener = listener;
        LayoutInflater.from(context).inflate(R.layout.seekbar_framelayout, this);
        seekBar = (SeekBar) findViewById(R.id.main_activity_seekBar);
        seekBarBackground = (TextView) findViewById(R.id.main_activity_seekBar_back);
        tv_baoxian = (TextView) findViewById(R.id.main_seekbar_baoxiantuangou);
        tv_shangmenxiche = (TextView) findViewById(R.id.main_seekbar_shangmenxiche);
        mClickTimeout = ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        range = (int) (30 * getResources().getDisplayMetrics().density);
        tv_daijia = (TextView) findViewById(R.id.main_seekbar_daijia);
        dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        LayoutParams param = (LayoutParams) seekBar.getLayoutParams();
        // Integer division floors width/10 first: on a 1080 px screen at density 3 this gives 600
        // + 108*8 = 1464 px.
        param.width = (int) (200 * getResources().getDisplayMetrics().density + width / 10 * 8);
        seekBar.setLayoutParams(param);
        LayoutParams param1 = (LayoutParams) seekBarBackground.getLayoutParams();
        // Insets the background track on each side by one tenth of the width minus 20dp, e.g. 108
        // - 60 = 48 px at 1080 px and density 3.
        param1.setMargins((int) (width / 10 - getResources().getDisplayMetrics().density * 20), 0, (int) (width / 10 - getResources().getDisplayMetrics().density * 20), 0);
        seekBarBackground.setLayoutParams(param1);
        // As a touch listener it sees each event before the SeekBar does, and because it returns
        // false the SeekBar still handles the drag.
        seekBar.setOnTouchListener(mTouchListener);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Snaps to the stop whose band holds the value: 0-13 to 0, 14-38 to 25, 39-63 to
                // 50, 64-88 to 75, above 88 to 100; e.g. 40 lands on 50 and reports MoveTo.THREE.
                int value = bar.getProgress();
                if (value <= 13) {
                    seekBar.setProgress(0);
                    moveTo(MoveTo.ONE);
                } else if (value <= 38) {
                    seekBar.setProgress(25);
                    moveTo(MoveTo.TWO);
                } else if (value <= 63) {
                    seekBar.setProgress(50);
                    moveTo(MoveTo.THREE);
                } else if (value <= 88) {
                    seekBar.setProgress(75);
                    moveTo(MoveTo.FOUR);
                } else {
                    seekBar.setProgress(100);
                    // Only the last stop reports changeTo on a drag; a tap has already reported
                    // its stop from onClick, so isClick suppresses a second report here.
                    if (SeekBarFrameLayout.this.listener != null && !isClick) {
                        SeekBarFrameLayout.this.listener.changeTo(ChangeTo.FIVE);
                    }
                    moveTo(MoveTo.FIVE);
                }
                // Runs after snapping so the markers and thumb match the final stop.
                changeSeekBarStyle(bar.getProgress());
                // Cleared last, after moveTo has read it to choose the delayed path.
                isClick = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {
                // Runs for every progress change, including the setProgress snaps in
                // onStopTrackingTouch.
                changeSeekBarStyle(progress);
            }
        });

        // The thumb is sized from the parent's height, which is zero until layout has run. The
        // first thumb is therefore set on the first layout pass, and the listener then removes
        // itself so later layouts do not reset it.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            public void onGlobalLayout() {
                changeThumb(R.drawable.seek_thumb3);
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    OnTouchListener mTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            final int action = event.getAction();
            final float x = event.getX();
            final float y = event.getY();

            // Distances from the last ACTION_DOWN position; they are only used on ACTION_UP, after
            // a down has stored the origin.
            final float deltaX = Math.abs(x - mFirstDownX);
            final float deltaY = Math.abs(y - mFirstDownY);

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mFirstDownX = x;
                    mFirstDownY = y;
                    break;
                case MotionEvent.ACTION_UP:
                    // Elapsed press time; a tap needs this under mClickTimeout and movement under
                    // the touch slop on both axes.
                    long relaseTime = event.getEventTime() - event.getDownTime();
                    if (deltaY < mTouchSlop && deltaX < mTouchSlop && relaseTime < mClickTimeout) {
                        onClick(event.getRawX());
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
            }

            return false;
        }

        // Maps a tap's screen x to the nearest of the five stops (at 1/10, 3/10, ... 9/10 of the width)
        private void onClick(float rawX) {
            // Set even when the tap falls outside every zone, so the following end of tracking
            // still takes the delayed moveTo path.
            isClick = true;
            // Each zone spans its stop plus or minus range; with 1080 px and range 90, the first
            // is 18-198 px and the third 450-630 px. Taps in the gaps between zones report
            // nothing.
            if (rawX <= screenWidth / 10 + range && rawX >= screenWidth / 10 - range) {
                if (listener != null) {
                    listener.changeTo(ChangeTo.ONE);
                }
            } else if (rawX <= 3 * screenWidth / 10 + range && rawX >= 3 * screenWidth / 10 - range) {
                if (listener != null) {
                    listener.changeTo(ChangeTo.TWO);
                }
            } else if (rawX <= 5 * screenWidth / 10 + range && rawX >= 5 * screenWidth / 10 - range) {
                if (listener != null) {
                    listener.changeTo(ChangeTo.THREE);
                }
            } else if (rawX <= 7 * screenWidth / 10 + range && rawX >= 7 * screenWidth / 10 - range) {
                if (listener != null) {
                    listener.changeTo(ChangeTo.FOUR);
                }
            } else if (rawX >= 9 * screenWidth / 10 - range && rawX <= 9 * screenWidth / 10 + range) {
                if (listener != null) {
                    listener.changeTo(ChangeTo.FIVE);
                }
            }
        }
    };

    public void setSeekBarChangedListener(OnSeekChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Forwards the stop to the listener. After a tap it is posted 1 s later on the Handler created
     * with the view; after a drag it is called at once. Without a listener nothing is sent.
     */
    private void moveTo(final MoveTo to) {
        if (listener != null) {
            if (isClick) {
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        listener.moveTo(to);

                    }
                }, DEFAULT_CLICK_DELAY);
            } else {
                listener.moveTo(to);
            }
        }
    }

    /**
     * Puts the bar on the middle stop (50) and reports MoveTo.THREE without any changeTo.
     */
    public void resetSeekBar() {
        seekBar.setProgress(50);
        moveTo(MoveTo.THREE);
    }

    /**
     * Lights the markers up to the progress: below 25 none, from 25 the first, from 50 two, from
     * 75 all three. The thumb image changes only at an exact stop, so mid-drag it keeps the last
     * stop's image.
     */
    private void changeSeekBarStyle(int pro) {
        if (pro >= 0 && pro < 25) {
            tv_baoxian.setBackgroundResource(R.drawable.seekbar_of_thumb);
            tv_shangmenxiche.setBackgroundResource(R.drawable.seekbar_of_thumb);
            tv_daijia.setBackgroundResource(R.drawable.seekbar_of_thumb);
            if (pro == 0) {
                changeThumb(R.drawable.seek_thumb1);
            }
        } else if (pro >= 25 && pro < 50) {
            tv_baoxian.setBackgroundResource(R.drawable.seekbar_of_thumb_color);
            tv_shangmenxiche.setBackgroundResource(R.drawable.seekbar_of_thumb);
            tv_daijia.setBackgroundResource(R.drawable.seekbar_of_thumb);
            if (pro == 25) {
                changeThumb(R.drawable.seek_thumb2);
            }
        } else if (pro >= 50 && pro < 75) {
            tv_baoxian.setBackgroundResource(R.drawable.seekbar_of_thumb_color);
            tv_shangmenxiche.setBackgroundResource(R.drawable.seekbar_of_thumb_color);
            tv_daijia.setBackgroundResource(R.drawable.seekbar_of_thumb);
            if (pro == 50) {
                changeThumb(R.drawable.seek_thumb3);
            }
        } else if (pro >= 75 && pro <= 100) {
            tv_baoxian.setBackgroundResource(R.drawable.seekbar_of_thumb_color);
            tv_shangmenxiche.setBackgroundResource(R.drawable.seekbar_of_thumb_color);
            tv_daijia.setBackgroundResource(R.drawable.seekbar_of_thumb_color);
            if (pro == 75) {
                changeThumb(R.drawable.seek_thumb4);
            } else if (pro == 100) {
                changeThumb(R.drawable.seek_thumb5);
            }
        }
    }

    private void changeThumb(int drawable) {
        FrameLayout parent = (FrameLayout) seekBar.getParent();
        // The thumb is a square whose side is the parent height minus 10dp.
        int height = (int) (parent.getHeight() - 10 * getResources().getDisplayMetrics().density);
        Bitmap afterMap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), drawable), height,
                height, true);
        Drawable d = new BitmapDrawable(getResources(), afterMap);
        seekBar.setThumb(d);
    }

}
