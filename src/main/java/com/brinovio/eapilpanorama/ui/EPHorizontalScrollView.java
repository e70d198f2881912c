/*
 * Turns a finished horizontal scroll into a playback time and sends it out as a local broadcast.
 * Touches are swallowed until enableScroll() is called. When the finger lifts, scrollRunnable
 * reads getScrollX() every 50 ms until two reads match, then reports IDLE to the listener. The
 * listener schedules a TimerTask for 1500 ms later. That task maps the view's centre to seconds,
 * broadcasts "EP_INTENT_PULL_HISTORY" with a "time" extra and locks scrolling again. A new finger
 * move cancels both the pending task and the polling.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brinovio.eapilpanorama.core.BrinovioWeakHandler;

import java.util.Timer;
import java.util.TimerTask;

public class EPHorizontalScrollView extends HorizontalScrollView {
    private static final String TAG = "EPHorizontalScrollView";
    //定时器
    private Timer timer;
    //定时器任务
    private TimerTask timerTask;

    /**
     * One Intent is reused for every broadcast, so each send replaces the previous "time" extra.
     */
    private LocalBroadcastManager localBroadcastManager;
    private Intent intent;
    private float videoLength;
    //读完历史文件后无法进行操作
    private boolean canScroll;

    //手指停止滑动后已经2例画面停止 即为IDLE
    private int currentX = -9999999;

    public EPHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        canScroll = false;
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        timer = new Timer();
        intent = new Intent();
        intent.setAction("EP_INTENT_PULL_HISTORY");
        // 14 hours expressed in seconds (50400), the span the full scroll range maps onto.
        videoLength = 14*60*60;
        mHandler = new BrinovioWeakHandler();

        // All scroll-state changes pass through this listener: IDLE starts the delayed time
        // broadcast, TOUCH_SCROLL cancels it, and FLING does nothing here.
        mScrollViewListener = new ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollType scrollType) {
                if (scrollType == ScrollType.IDLE) {
                    if (EPHorizontalScrollView.this != null && getWidth() > 0) {
                        //滑动停止后才触发
                        //每个小时的位置 还有获取到当前位置
                        //导入任务，继续滑动不会执行
                        timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                // Runs on the Timer's background thread, not the UI thread.
                                float viewAblePercent;
                                //屏幕宽度 7个小时的
                                //当前位置
                                float f = getWidth() * 1.0f * 7;
                                float f1 = currentX * 1.0f;
                                float f2 = getWidth() * 1.0f / 2;
                                // Ratio of the view's centre point to a content width of 7 view
                                // widths; e.g. width 1000 and currentX 2000 gives (2000+500)/7000
                                // ≈ 0.357, so time = 50400 − 0.357·50400 = 32400.
                                viewAblePercent = (f1 + f2) / (float) (f);

                                //换算成时间
                                float f4 = videoLength - viewAblePercent * videoLength;
                                // The time counts backwards from videoLength, so scrolling right
                                // gives a smaller time.
                                intent.putExtra("time", f4);
                                localBroadcastManager.sendBroadcast(intent);
                                // From here on onTouchEvent swallows every touch until
                                // enableScroll() is called again.
                                canScroll = false;
                            }
                        };
                        //停止刷新,等待读取结束，视频已经在读，所以需要
                        timer.schedule(timerTask, 1500);
                    }

                }
                //手指滑动要取消任务
                if (scrollType == ScrollType.TOUCH_SCROLL) {
                    // Cancelling here stops a time broadcast that is still waiting out its 1500 ms
                    // delay.
                    if (timerTask != null) {
                        timerTask.cancel();
                        timerTask = null;
                    }
                }
            }
        };

    }

    /**
     * Must be called before the view reacts to touches; it starts out locked and locks again after
     * each broadcast.
     */
    public void enableScroll() {
        canScroll = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Recreates the Timer that onDetachedFromWindow cancelled and set to null, so a reattached
        // view can schedule again.
        if (timer == null) {
            timer = new Timer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the polling loop and the timer first, so neither keeps running after the view
        // leaves the window.
        mHandler.removeCallbacks(scrollRunnable);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timerTask = null;
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the event without passing it to the scroll view, so nothing
        // scrolls while locked.
        if(!canScroll) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                //滑动中直接取消检测
                scrollType = ScrollType.TOUCH_SCROLL;
                mScrollViewListener.onScrollChanged(scrollType);
                // A move while a fling is being polled stops the polling, so IDLE can only fire
                // after the next finger-up.
                mHandler.removeCallbacks(scrollRunnable);
            }
            break;
            case MotionEvent.ACTION_UP:
                //启动定时器
                mHandler.post(scrollRunnable);
                break;
        }
        return super.onTouchEvent(event);
    }

    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Two equal readings 50 ms apart count as stopped; currentX starts at -9999999, so the
            // first check after creation never matches.
            if (getScrollX() == currentX) {
                //停止滚动了
                scrollType = ScrollType.IDLE;
                if (mScrollViewListener != null) {
                    mScrollViewListener.onScrollChanged(scrollType);
                }
                mHandler.removeCallbacks(this);
                return;
            }
            scrollType = ScrollType.FLING;
            if (mScrollViewListener != null) {
                mScrollViewListener.onScrollChanged(scrollType);
            }
            currentX = getScrollX();
            //50毫秒刷新一次
            mHandler.postDelayed(this,50);
        }
    };

    /**
     * Scroll states passed to ScrollViewListener.
     */
    enum ScrollType {
        IDLE,
        TOUCH_SCROLL,
        FLING
    }

    private ScrollType scrollType = ScrollType.IDLE;

    private ScrollViewListener mScrollViewListener;
    private BrinovioWeakHandler mHandler;

    public interface ScrollViewListener {
        void onScrollChanged(ScrollType scrollType);
    }

}
