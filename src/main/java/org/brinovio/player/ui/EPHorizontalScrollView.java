/*
 * Horizontal scroller for a timeline that broadcasts the time under the view's center once a
 * gesture ends and scrolling settles. Touches are swallowed until enableScroll sets canScroll. A
 * finger lift starts scrollRunnable, which samples getScrollX every 50 ms on mHandler until two
 * samples match, then reports IDLE to the listener. The listener schedules a TimerTask for 1.5 s
 * later that sends an "EP_INTENT_PULL_HISTORY" local broadcast with a "time" extra and clears
 * canScroll, so touch stays disabled until enableScroll is called again.
 */
package org.brinovio.player.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import java.util.Timer;
import java.util.TimerTask;

import org.brinovio.player.core.BrinovioWeakHandler;

public class EPHorizontalScrollView extends HorizontalScrollView {
    private boolean canScroll = false;
    /**
     * Starts far outside any real scroll offset, so the first scrollRunnable pass sees movement
     * and samples again.
     */
    private int currentX = -9999999;
    private ScrollViewListener mScrollViewListener;
    private ScrollType scrollType = ScrollType.IDLE;
    private BrinovioWeakHandler mHandler;
    private TimerTask timerTask;
    private Timer timer;
    private LocalBroadcastManager localBroadcastManager;
    private Intent intent = new Intent();
    private float videoLength;

    public EPHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        timer = new Timer();
        intent.setAction("EP_INTENT_PULL_HISTORY");
        // The time reported when the view center sits at offset zero of the timeline; the far end
        // of the timeline maps to zero.
        videoLength = 50400.0f;
        mHandler = new BrinovioWeakHandler();
        mScrollViewListener = new ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollType scrollType) {
                if (scrollType == ScrollType.IDLE && EPHorizontalScrollView.this.getWidth() > 0) {
                    // Runs on the Timer's own thread, not the UI thread, and reads currentX, the
                    // last offset scrollRunnable sampled.
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // The scrollable timeline spans seven view widths; map the view center to a time
                            float num = 7;
                            float len = (EPHorizontalScrollView.this.getWidth() * 1.0f) * num;
                            float point = (EPHorizontalScrollView.this.currentX * 1.0f + (EPHorizontalScrollView.this.getWidth() * 1.0f) / 2) / len;
                            // Example: a width of 100 gives len 700; with currentX 300, point is
                            // (300 + 50) / 700 = 0.5 and time is 50400 - 25200 = 25200.
                            float time = videoLength - videoLength * point;
                            intent.putExtra("time", time);
                            localBroadcastManager.sendBroadcast(intent);
                            canScroll = false;
                        }
                    };
                    // onDetachedFromWindow cancels and nulls the timer, and a cancelled Timer
                    // cannot schedule again, so a fresh one is made here.
                    if (timer == null) {
                        timer = new Timer();
                    }
                    timer.schedule(timerTask, 1500);
                }
                // A new drag within the 1.5 s delay cancels the pending broadcast, so only the
                // last settled position is reported.
                if (scrollType == ScrollType.TOUCH_SCROLL && timerTask != null) {
                    timerTask.cancel();
                    timerTask = null;
                }
            }
        };

    }

    public void enableScroll() {
        canScroll = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(scrollRunnable);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timerTask = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true consumes the event without passing it to HorizontalScrollView, so the
        // view cannot be moved by touch while disabled.
        if (!canScroll) {
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                scrollType = ScrollType.TOUCH_SCROLL;
                mScrollViewListener.onScrollChanged(scrollType);
                // Stops settle polling left over from an earlier lift while the finger is down
                // again.
                mHandler.removeCallbacks(scrollRunnable);
                break;
            case MotionEvent.ACTION_UP:
                mHandler.post(scrollRunnable);
                break;
        }
        return super.onTouchEvent(ev);
    }


    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Two equal samples 50 ms apart mean the fling has stopped.
            if (getScrollX() == currentX) {
                scrollType = ScrollType.IDLE;
                if (mScrollViewListener != null) {
                    mScrollViewListener.onScrollChanged(scrollType);
                }
                mHandler.removeCallbacks(this);
            } else {
                scrollType = ScrollType.FLING;
                if (mScrollViewListener != null) {
                    mScrollViewListener.onScrollChanged(scrollType);
                }
                currentX = getScrollX();
                mHandler.postDelayed(this, 50);
            }
        }
    };


    public interface ScrollViewListener {
        void onScrollChanged(ScrollType scrollType);
    }

    enum ScrollType {
        IDLE,
        TOUCH_SCROLL,
        FLING
    }
}
