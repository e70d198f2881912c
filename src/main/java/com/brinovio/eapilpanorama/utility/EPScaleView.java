/*
 * Draws a scrollable timeline of recorded video history. It spans EP_HIS_LONG seconds from
 * beginTime at scaleWidth pixels per second, with half-hour labels and bands for normal and motion
 * segments. setHisDaos hands the DAO lists to computeDuration, which builds sorted second ranges,
 * merges the normal ones and starts a one-second timer; that timer slides the window, advances
 * nowPlayMillis and skips gaps. After a drag or fling, scrollRunnable detects that scrolling
 * stopped, and 300 ms later getVideoTime picks a time from the centered second tempScroll,
 * broadcasts JUMP_TO_HIS or BACK_TO_REAL and locks touch. getDownloadTime broadcasts a clip range
 * from a background thread.
 */
package com.brinovio.eapilpanorama.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.EPDownLoadTimeDao;
import com.brinovio.eapilpanorama.dao.EPDownloadVideoTimeDao;
import com.brinovio.eapilpanorama.dao.JaldeZoHisDao;
import com.brinovio.eapilpanorama.utility.utils.EPDateUtils;
import com.brinovio.eapilpanorama.utility.utils.Tools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.brinovio.master.utils.EPDensityUtil;
import org.brinovio.master.utils.Utils;

public class EPScaleView extends View {

    /**
     * Pending one-shot task that runs getVideoTime 300 ms after scrolling goes idle; it is
     * cancelled when a new drag starts.
     */
    private TimerTask timerTask;//更新时间timerTask
    /**
     * Created lazily by whichever of the scroll listener or computeDuration needs it first;
     * computeDuration schedules the per-second task only when it is the one creating it.
     */
    private Timer updateTimer;
    private UpdateTimerTask updateTimerTask;

    //绘制线和数字
    private Paint linePaint;
    /**
     * Optional label that castTime fills with the time under the view's center.
     */
    private TextView showTxView;

    //绘制网格图
    private int startX;//原点位置横坐标
    /**
     * Seconds from millis to the first half-hour boundary after beginTime; onDrawScale starts its
     * labels there.
     */
    private int startIndex;//当前时间的位置当前截图
    private float textHeight;//文字高度

    //缩放时的时间偏移值
    private long millis;//以此时间为准（后台取出的数据忽略此条件），
    private long showTxSecOffset;//当前时间展示后的值
    // 初始首次开始记录的时间
    private Calendar beginTime = null;
    private Calendar updateTime = null;
    /**
     * Second offset from beginTime currently at the view's center; the start value EP_HIS_LONG is
     * the live edge.
     */
    private int tempScroll = EPConstantValue.EP_HIS_LONG;
    private boolean isFirstIn = true;

    protected Scroller mScroller;
    private ScrollViewListener mScrollViewListener;
    private VelocityTracker mVelocityTracker;
    protected int mScrollLastX;//上次点x的坐标

    /**
     * Replaced by setScaleWidth with screenWidth / 7200.
     */
    private float scaleWidth = 30f;//每秒对应的刻度宽度
    private int scaleMaxHeight = 60;//默认刻度线高度

    //最大最小,宽度画布可以显示的
    private float minScale = 70;
    private float maxScale = 830;
    /**
     * Scroll limits for flings and drag release: minLeft centers second 0, and maxRight comes from
     * minScale and maxScale.
     */
    private int maxRight, minLeft;
    private int viewWidth, viewHigth;

    //视频列表
    private CopyOnWriteArrayList<VideoBetween> keyListAll = new CopyOnWriteArrayList<>();
    /**
     * Motion segments sorted by begin; they are only drawn, and are drawn after keyListAll so they
     * sit on top.
     */
    private CopyOnWriteArrayList<VideoBetween> keyListOnlyMotion = new CopyOnWriteArrayList<>();
    private RectF rectF = new RectF();


    //画笔绘制
    private Paint mPaint;
    private int textColor = Color.WHITE;//刻度字体颜色
    private int color1 = Color.parseColor("#99000000");//背景色

    //视频背景色//排除
    private int colorVideo = Color.parseColor("#A047AAD9");//用户排除  全部
    private int mScaledMinimumFlingVelocity;
    private int mScaledMaximumFlingVelocity;


    private boolean isFirstScroll = false;
    private boolean isConfigurationChanged = false;
    private int textTop = EPDensityUtil.dp2px(getContext(), 8f);

    /**
     * Last getScrollX seen by scrollRunnable; the next 50 ms poll compares against it to tell
     * whether scrolling stopped.
     */
    private int currentX = -9999999;

    private List<JaldeZoHisDao> normalHisDao = new ArrayList<>();
    private List<JaldeZoHisDao> motionHisDao = new ArrayList<>();
    /**
     * Scroll x captured before each drag step; on release without a fling it is clamped and handed
     * to mScroller.
     */
    protected int mCountScale = 0;
    /**
     * Pixel x of the window end and of 1000 seconds before it; drawUpdate fills up to the end only
     * when the last band ends between them.
     */
    private int maxScaleWidth;
    private int lowScaleWidth;
    private boolean isIntegar = true;

    /**
     * Touch is ignored while false; each idle jump sets it back to false, so the owner must call
     * enableScroll(true) again.
     */
    private boolean canScroll = false;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Epoch second being played; 0 means unset, and a value at the window end means live.
     */
    private long nowPlayMillis = 0;
    /**
     * Stops a new download computation from being posted while one is running on
     * computeDownloadThread.
     */
    private boolean isCompute = false;
    private HandlerThread computeDownloadThread;
    private Handler downloadHandler;
    /**
     * Created on the constructing thread, so Timer threads post their view work through it.
     */
    private Handler mHandler;
    /**
     * Set by a fling so computeScroll updates the time label once, when the scroller stops.
     */
    private boolean hasFling = false;
    private ScrollType scrollType =ScrollType.IDLE;
    /**
     * Direction of the last drag or fling: LEFT means the finger moved left, toward later times.
     */
    private ScrollTypeOrization scrollTypeOrization = ScrollTypeOrization.LEFT;


    public EPScaleView(Context context) {
        this(context, null);
    }

    public EPScaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EPScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Empties both lists in place, so a caller that passed them to setHisDaos sees them cleared
     * too; the segments are then rebuilt as empty.
     */
    public void resetViewState() {
        normalHisDao.clear();
        motionHisDao.clear();
        computeDuration();
    }

    public void setShowTxt(TextView tv) {
        this.showTxView = tv;
    }

    /**
     * The reference checks only skip reassigning the same list; computeDuration always runs and
     * rebuilds the segments from the lists now held.
     */
    public void setHisDaos(List<JaldeZoHisDao> normal, List<JaldeZoHisDao> motion) {
        if (normal != normalHisDao)
            this.normalHisDao = normal;
        if (motion != this.motionHisDao)
            this.motionHisDao = motion;
        computeDuration();//生成刻度数值
    }

    /**
     * 重置缩放设置的时间
     */
    public void setBeginTime() {
        // Repeat calls reuse the same beginTime instance, first resetting it to the current time,
        // so each call places the window start EP_HIS_LONG seconds (36 hours at first, doubled by
        // each pull of older history) before now.
        if (beginTime == null)
            beginTime = Calendar.getInstance();
        else
            beginTime.setTimeInMillis(System.currentTimeMillis());
        // updateTime copies the shifted start only so that millis can be taken from it.
        updateTime = Calendar.getInstance();
        beginTime.add(Calendar.SECOND, -EPConstantValue.EP_HIS_LONG);
        updateTime.setTimeInMillis(beginTime.getTimeInMillis());
        updateTime.setTimeZone(TimeZone.getTimeZone(Utils.getCurrentTimeZone()));
        beginTime.setTimeZone(TimeZone.getTimeZone(Utils.getCurrentTimeZone()));
        // The window start in epoch seconds; it stays fixed until the next call.
        millis = updateTime.getTimeInMillis() / 1000;
        // Seconds past the hour of beginTime in the current time zone; startIndex becomes the
        // distance to the next :00 or :30. Example: 10:20:15 gives 1215, so startIndex 585 lands
        // on 10:30:00; 10:45:00 gives 2700, and 900 lands on 11:00. At exactly 1800 neither branch
        // runs and startIndex keeps its previous value.
        showTxSecOffset = beginTime.get(Calendar.MINUTE) * 60 + beginTime.get(Calendar.SECOND);
        if (showTxSecOffset - 1800 > 0)
            startIndex = (int) (3600 - showTxSecOffset);
        else if (showTxSecOffset - 1800 < 0)
            startIndex = (int) (1800 - showTxSecOffset);
    }

    /**
     * Builds the paints, the scroller, the fling thresholds, the download thread and the scroll
     * listener; setBeginTime runs first so beginTime exists before any draw or touch.
     */
    private void init(Context context) {
        //广播
        localBroadcastManager = LocalBroadcastManager.getInstance(EPApplication.getInstance().getApplicationContext());
        //重置beginTime时间
        setBeginTime();

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(colorVideo);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);// 防抖动
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(2);
        mPaint.setTextAlign(Paint.Align.CENTER);
        //设置前景图和图形（目标图形）的混合模式
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        //线条
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(textColor);
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);// 防抖动
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(2);
        linePaint.setTextAlign(Paint.Align.CENTER);//文字居中
        linePaint.setTextSize(EPDensityUtil.sp2px(getContext(), 11f));
        textHeight = linePaint.measureText("0");//文字高度等于文字宽度
        startX = 0;


        mScroller = new Scroller(getContext());
        //最小滑动速度
        mScaledMinimumFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        mScaledMaximumFlingVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();//最大滑动速度
        mVelocityTracker = VelocityTracker.obtain();
        mHandler = new Handler();


        // Background looper for getDownloadTime; dispose quits it when the view is detached.
        computeDownloadThread = new HandlerThread(EPScaleView.class.getName());
        computeDownloadThread.start();
        downloadHandler = new Handler(computeDownloadThread.getLooper());

        // Turns scroll state into playback: IDLE schedules a jump 300 ms later, and TOUCH_SCROLL
        // cancels a pending one, so a drag that resumes in time does not trigger it.
        mScrollViewListener = new ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollType type) {
                // The width check skips scheduling before layout has given the view a size.
                if (type == ScrollType.IDLE && getWidth() > 0) {
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // The Timer runs on its own thread, so the jump is posted back to
                            // mHandler before it touches the view.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    getVideoTime(tempScroll);
                                    // Touch stays locked after every jump until enableScroll(true)
                                    // is called.
                                    canScroll = false;
                                }
                            });
                        }
                    };
                    if (updateTimer == null)
                        updateTimer = new Timer();
                    // Timer.schedule throws IllegalStateException once the timer has been
                    // cancelled, as dispose does; that case is logged instead of crashing.
                    try {
                        updateTimer.schedule(timerTask, 300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (type == ScrollType.TOUCH_SCROLL) {
                    if (timerTask != null) {
                        timerTask.cancel();
                        timerTask = null;
                    }
                }
            }
        };
    }


    /**
     * 过程中不许滑动，时间跳动到时间段，或者首页那段不许滑动 / 进入页面的时候也不允许滑动
     *
     * @param canScroll
     */
    public void enableScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    /**
     * Width follows an exact spec and otherwise the previous measured width; height is always
     * scaleMaxHeight * 3, so 180 px with the default 60. The scroll bounds are recomputed here
     * because they depend on viewWidth.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            viewWidth = widthSize;
        } else {
            viewWidth = getMeasuredWidth();
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            getMeasuredHeight();
        }
        viewHigth = scaleMaxHeight * 3;
        setMeasuredDimension(viewWidth, viewHigth);
        // Example in integer mode: the 760 seconds between the defaults 70 and 830, at 0.15 px/s
        // and 1080 px width, give maxRight = 114 + 0 - 540 = -426.
        if (isIntegar())
            maxRight = (int) ((maxScale - minScale) * scaleWidth + startX - viewWidth / 2);
        else
            maxRight = (int) (new BigDecimal(10).multiply(new BigDecimal(maxScale - minScale)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue() * scaleWidth + startX - viewWidth / 2);
        // minLeft puts second 0 at the center: a scroll x of minus half the width shifts the
        // origin to mid-view.
        minLeft = 0 - viewWidth / 2 + startX;
        // After rotation the width has changed, so the centered second tempScroll is restored
        // using the new width.
        if (isConfigurationChanged) {//旋转屏幕
            notifyLocation(tempScroll);
            isConfigurationChanged = false;
        }
        isFirstIn = false;

    }

    /**
     * 绘制刻度线
     */
    private void onDrawScale(Canvas canvas) {
        //开始时间相对于基准时间的偏移秒数
        long scaleSecOffset = beginTime.getTimeInMillis() / 1000 - millis;
        String dash;
        // 绘制刻度,现在是30分钟,展示一个格子
        for (int i = startIndex; i < EPConstantValue.EP_HIS_LONG + 3600; i = i + 1800) {
            dash = EPDateUtils.transferFormatHour(millis + i);
            //先判断与原点的相对位置，再加上偏移值，就是初始起点（零点的位置）的值。
            int scaleX = (int) ((i - scaleSecOffset) * scaleWidth);
            if (scaleX >= 0) {
                canvas.drawText(dash, scaleX, textTop + textHeight / 2f, linePaint);
            }
        }
    }

    /**
     * Paints one band per segment from its begin to its end relative to beginTime, normal segments
     * first and motion ones on top, and tracks the rightmost edge for drawUpdate.
     */
    private void drawArcBg(Canvas mCanvas) {
        rectF.top = 0;
        rectF.bottom = viewHigth;
        long beginSec = beginTime.getTimeInMillis() / 1000;
        float timeWidth = 0;
        // The snapshot keeps one fixed order: all normal segments, then all motion ones.
        CopyOnWriteArrayList<VideoBetween> list = new CopyOnWriteArrayList<>();
        list.addAll(keyListAll);
        list.addAll(keyListOnlyMotion);
        int begin, end;
        for (int i = 0; i < list.size(); i++) {
            //清空beginSec之前的
            begin = (int) (list.get(i).getBegin() - beginSec);//视频开始-时间开始，秒
            end = (int) (list.get(i).getEnd() - beginSec);//视频结束-时间开始，秒
            // Segments starting before the window are clipped to its left edge; those ending
            // before it are skipped.
            if (begin < 0) {
                begin = 0;
            }
            //获取时间差后在算和开始刻度的偏移

            if (end < 0) {
                continue;
            }
            // Example: a begin 600 s after beginTime at 0.15 px/s starts at x 90.
            rectF.left = startX + begin * scaleWidth;
            rectF.right = startX + end * scaleWidth;

            if (rectF.right > timeWidth) {
                timeWidth = rectF.right;
            }
            //只是有移动侦测的时候
            if (list.get(i).isMotion()) {
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                mPaint.setColor(Color.argb(255, 255, 255, 255));
            } else {//供排除-多片才和目标图形有交集//只有单片的颜色
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                mPaint.setColor(Color.argb(153, 86, 200, 255));
                //排除后半部分
                RectF downHalfRectF = new RectF();
                downHalfRectF.top = EPDensityUtil.dp2px(getContext(), 15f);
                downHalfRectF.bottom = viewHigth;
                downHalfRectF.left = rectF.left;
                downHalfRectF.right = rectF.right;
                mCanvas.drawRect(downHalfRectF, mPaint);

            }
            mCanvas.drawRect(rectF, mPaint);
            // Resets the mode so the next segment starts from the default.
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        }
        list.clear();


        if (keyListAll.size() > 0) {
            drawUpdate(mCanvas, timeWidth);
        }
        //默认要滑动到最后去
        if (!isFirstScroll) {
            scrollTo(maxRight, 0);
            isFirstScroll = true;
        }
    }

    /**
     * 绘制最后一截更新中的逻辑
     *
     * @param mCanvas
     * @param timeWidth
     */
    private void drawUpdate(Canvas mCanvas, float timeWidth) {
        if (timeWidth > lowScaleWidth && timeWidth < maxScaleWidth) {
            RectF widthList = new RectF();
            widthList.top = 0;
            widthList.bottom = viewHigth;
            widthList.left = timeWidth;
            widthList.right = maxScaleWidth;
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            mPaint.setColor(Color.argb(153, 86, 200, 255));
            RectF downHalfRectF = new RectF();
            downHalfRectF.top = EPDensityUtil.dp2px(getContext(), 15f);
            downHalfRectF.bottom = widthList.bottom;
            downHalfRectF.left = widthList.left;
            downHalfRectF.right = widthList.right;
            mCanvas.drawRect(downHalfRectF, mPaint);
            mCanvas.drawRect(widthList, mPaint);
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        }
    }

    /**
     * Nothing is drawn unless at least one history list is non-null; the bands go first so the
     * labels are drawn over them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setBackgroundColor(color1);
        if (normalHisDao == null && motionHisDao == null) {//分别是全部和只有移动侦测
            return;
        }
        //分别画出两种录像的覆盖色，如果时间有移动到就用现在的白色移动背景，
        drawArcBg(canvas);
        onDrawScale(canvas);
    }

    /**
     * While mScroller is animating, the view follows it and recomputes tempScroll, clamped at 0.
     * When a fling ends, the label is updated once and hasFling is cleared.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        //先判断mScroller滚动是否完成
        if (mScroller.computeScrollOffset()) {
            //用scrollTo()跟随mScroller的位置滑动，并继续重绘
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();

            // Second at the view's center. Example: currX 5000, width 1080 and 0.15 px/s give
            // (5000 + 540) / 0.15 = 36933.
            tempScroll = (int) Math.rint((double) (mScroller.getCurrX() - startX + viewWidth / 2) / scaleWidth);
            if (tempScroll < 0) {
                tempScroll = 0;
            }
        } else if (hasFling) { //当mScroller的滚动结束后，停止重绘View.
            //表盘滑动停止后，再移动指针来计算上次，
            castTime(getScrollX());
            scrollType = ScrollType.IDLE;
            hasFling = false;
        }
    }

    /**
     * 展示顶部时间的index
     *
     * @param i
     */
    private void castTime(int i) {
         if (beginTime == null)
            return;
        int index = (int) Math.rint((double) (i - startX + viewWidth / 2) / scaleWidth);
        if (index > EPConstantValue.EP_HIS_LONG) {
            return;
        }
        String curTime = EPDateUtils.translateFromatThree(beginTime.getTimeInMillis() + index * 1000);
        if (showTxView != null) {
            if (showTxView.getVisibility() == View.GONE)
                showTxView.setVisibility(VISIBLE);
            showTxView.setText(curTime.trim());
            EPApplication.getInstance().setPlayHisTime(curTime.trim());
          }
    }

    /**
     * Polls every 50 ms after a touch ends. An unchanged getScrollX means scrolling stopped, so
     * IDLE is reported and polling ends; otherwise FLING is reported and the position is recorded
     * for the next poll.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {//getScrollX() scroll的座标值,如果和上次的一样，说明滚动已经停止。
            if (getScrollX() == currentX) {
                scrollType = ScrollType.IDLE;
                if (mScrollViewListener != null) {
                    mScrollViewListener.onScrollChanged(scrollType);
                }
                mHandler.removeCallbacks(this);
            } else {//scroll的座标值与上次记录不同，更新记录的座标值，重新post消息
                scrollType = ScrollType.FLING;
                if (mScrollViewListener != null) {
                    mScrollViewListener.onScrollChanged(scrollType);
                }
                currentX = getScrollX();
                mHandler.postDelayed(this, 50);
            }
        }
    };

    /**
     * IDLE triggers the delayed jump, TOUCH_SCROLL cancels it, and FLING only reports motion.
     */
    enum ScrollType {
        IDLE, TOUCH_SCROLL, FLING
    }

    enum ScrollTypeOrization {
        LEFT, RIGHT
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {//View手动移动时候调用,不是Scroller滚动调用
        // Touches are swallowed entirely while canScroll is false.
        if (!canScroll)
            return true;
        mVelocityTracker.addMovement(event);
        int scrollX = 0;
        int x = (int) event.getX();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN://每次手动滑动
                if (mScroller != null && !mScroller.isFinished()) {//移动时停止
                    mScroller.abortAnimation();
                }
                // Returning true on DOWN is what keeps MOVE and UP coming to this view.
                mScrollLastX = x;
                return true;

            case MotionEvent.ACTION_MOVE:
                // Position before this step; UP uses it when there is no fling, and castTime shows
                // it.
                mCountScale = getScrollX();//节点是否要定位
                scrollX = mScrollLastX - x;
                // A 2 px dead zone keeps the last direction when the finger jitters.
                if (scrollX > 2) {
                    scrollTypeOrization = ScrollTypeOrization.LEFT;
                } else if (scrollX < -2) {
                    scrollTypeOrization = ScrollTypeOrization.RIGHT;
                }
                scrollBy(scrollX, 0);//scrollBy 会由系统去调用scrollTo scrollY是一直为0，onDraw而已
                mScrollLastX = x;
                invalidate();
                scrollType = ScrollType.TOUCH_SCROLL;
                mScrollViewListener.onScrollChanged(scrollType);
                // Stops idle polling while the finger moves, so only UP restarts it.
                mHandler.removeCallbacks(scrollRunnable);
                castTime(mCountScale);
                break;

            case MotionEvent.ACTION_UP:
                // Velocity in px per second, capped at the platform maximum.
                mVelocityTracker.computeCurrentVelocity(1000, mScaledMaximumFlingVelocity);
                scrollX = (int) mVelocityTracker.getXVelocity();
                mVelocityTracker.clear();
                if (Math.abs(scrollX) > mScaledMinimumFlingVelocity) {
                    // The velocity is negated because scrolling moves opposite to the finger; the
                    // fling stays within minLeft..maxRight.
                    mScroller.fling(getScrollX(), 0, -scrollX, 0, minLeft, maxRight, 0, 0);
                    if (-scrollX > 2) {
                        scrollTypeOrization = ScrollTypeOrization.LEFT;
                    } else if (-scrollX < 0) {
                        scrollTypeOrization = ScrollTypeOrization.RIGHT;
                    }
                    scrollType = ScrollType.FLING;
                    hasFling = true;
                } else {
                    // tempScroll is refreshed only in computeScroll from mScroller, so the clamped
                    // drag position is handed to the scroller as its final x.
                    if (mCountScale < minLeft) {
                        mCountScale = minLeft;
                    } else if (mCountScale > maxRight) {
                        mCountScale = maxRight;
                    }
                    mScroller.setFinalX(mCountScale);

                }
                postInvalidate();
                // Starts idle detection, which ends in the delayed getVideoTime call.
                mHandler.post(scrollRunnable);
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setIntegar(boolean isIntegar) {//默认整数倍
        this.isIntegar = isIntegar;
        invalidate();
    }

    public boolean isIntegar() {
        return isIntegar;
    }

    /**
     * 设置数轴上最大和最小值
     *
     * @param minScale
     * @param maxScale
     */
    public void setMinAndMaxScale(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
        // The bounds depend on viewWidth, so they are recomputed only after the first onMeasure;
        // before that, onMeasure computes them itself.
        if (!isFirstIn) {
            if (isIntegar()) {
                maxRight = (int) ((this.maxScale - this.minScale) * scaleWidth + startX - viewWidth / 2);
            } else {
                maxRight = (int) (new BigDecimal(10).multiply(new BigDecimal(this.maxScale - this.minScale)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue() * scaleWidth + startX - viewWidth / 2);
            }
            minLeft = 0 - viewWidth / 2 + startX;
        }
        invalidate();
    }

    /**
     * 设置字体大小
     *
     * @param textSize
     */
    public void setTextSize(float textSize) {
        mPaint.setTextSize(textSize);
        invalidate();
    }

    /**
     * 设置刻度线最大高度   设为高度不变，刻度线短了值小
     *
     * @param scaleMaxHeight
     */
    public void setScaleMaxHeight(int scaleMaxHeight) {
        // Takes effect at the next onMeasure, where height is three times this value; no layout is
        // requested here.
        this.scaleMaxHeight = scaleMaxHeight;
    }

    /**
     * 按屏幕宽度设置每秒的刻度宽度，参数未使用
     */
    public void setScaleWidth(int width) {
        // 7200 seconds span the screen width; for example, 1080 px gives 0.15 px/s and 270 px
        // between half-hour labels. maxScaleWidth and lowScaleWidth are derived from the new
        // value, so they are only valid after this runs.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        scaleWidth = (screenWidth / 7200f);
        maxScaleWidth = (int) (EPConstantValue.EP_HIS_LONG * scaleWidth);
        lowScaleWidth = (int) ((EPConstantValue.EP_HIS_LONG - 1000) * scaleWidth);
        postInvalidate();
    }

    /**
     * Restarts the window at now minus EP_HIS_LONG, then rescales.
     */
    public void resetScaleWidth() {
        setBeginTime();
        setScaleWidth(0);
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    /**
     * Stores into the hosting Activity's private preferences with a synchronous commit; the cast
     * fails if the view's context is not an Activity.
     */
    private void savePathConfig(String key, String defaultValues) {
        Activity activity = (Activity) this.getContext();
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, defaultValues);
        edit.commit();
    }

    /**
     * Reads the same Activity preferences, returning defaultValues when the key is absent.
     */
    private String restorePathConfig(String key, String defaultValues) {
        Activity activity = (Activity) this.getContext();
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        String string = preferences.getString(key, defaultValues);
        return string;
    }


    /**
     * 生成视频时间段
     */
    private synchronized void computeDuration() {
        // If either list is null, the previous segments stay in place.
        if (normalHisDao == null || motionHisDao == null)
            return;
        keyListAll.clear();
        keyListOnlyMotion.clear();


        List<VideoBetween> delete = new ArrayList<>();
        List<VideoBetween> update = new ArrayList<>();
        for (int i = 0; i < normalHisDao.size(); i++) {
            VideoBetween videoBetween = new VideoBetween();
            videoBetween.setBegin(normalHisDao.get(i).getStartTime().getTimeInMillis() / 1000);
            videoBetween.setEnd(normalHisDao.get(i).getEndTime().getTimeInMillis() / 1000);
            videoBetween.setMotion(false);
            delete.add(videoBetween);
        }
        Collections.sort(delete);
        for (int i = 0; i < motionHisDao.size(); i++) {
            VideoBetween videoBetween = new VideoBetween();
            videoBetween.setBegin(motionHisDao.get(i).getStartTime().getTimeInMillis() / 1000);
            videoBetween.setEnd(motionHisDao.get(i).getEndTime().getTimeInMillis() / 1000);
            videoBetween.setMotion(true);
            update.add(videoBetween);
        }
        Collections.sort(update);
        int tempI = 0;
        // Walks adjacent pairs of the sorted normal list; tempI only advances once the pair is
        // finished.
        while (tempI < delete.size() - 1) {//同一个,比较两次的值
            VideoBetween videoBetween = delete.get(tempI);
            VideoBetween videoBetween2 = delete.get(tempI + 1);
            // Example: 100–200 and 201–300 become 100–300, and continue re-checks the merged
            // segment against its new neighbour.
            if (videoBetween2.getBegin() - videoBetween.getEnd() <= 1) {//相邻片段连接在一起则合并
                videoBetween.setEnd(Math.max(videoBetween.getEnd(), videoBetween2.getEnd()));//最右边一端多
                delete.remove(videoBetween2);
                continue;
            }
            // Examples with the pair 100–200 and 300–400: motion 250–260, padded to 248–262,
            // inserts 248–262 between them; 195–250 (193–252) stretches the first to 252; 290–310
            // (288–312) moves the second's begin to 288; 190–310 (188–312) merges everything into
            // 100–400.
            for (int i = 0; i < update.size(); i++) {//现在找第二组，范围更大一点的地方去排除
                VideoBetween video2 = update.get(i);
                long item2Begin = video2.getBegin() - 2;
                long item2End = video2.getEnd() + 2;

                //其余都符合，多余两秒去排除，判断排除
                if (item2End < videoBetween.getEnd() || item2Begin > videoBetween2.getBegin()) {//不在范围内
                    continue;
                }
                if (item2Begin > videoBetween.getEnd() && item2End < videoBetween2.getBegin()) {
                    //情况1,二截在第一组数据中间
                    VideoBetween newVideo = new VideoBetween();
                    newVideo.setBegin(item2Begin);
                    newVideo.setEnd(item2End);
                    delete.add(tempI + 1, newVideo);
                    // The inserted range now sits next to the first segment, and the motion entry
                    // is flipped to non-motion, so drawArcBg paints it in the normal color.
                    video2.isMotion = false;
                } else if (item2Begin < videoBetween.getEnd() && item2End < videoBetween2.getBegin()) {

                    //情况2  第一截和第二截有交集。　一段区域，一段时间，保留，影响第一截的末尾点
                    videoBetween.setEnd(item2End);
                } else if (item2Begin > videoBetween.getEnd() && item2End > videoBetween2.getBegin()) {
                    //情况3           二截和第一截有交集　一段区域，一段时间，保留，影响第二截的起始点
                    videoBetween2.setBegin(item2Begin);
                } else if (item2Begin <= videoBetween.getEnd() && item2End >= videoBetween2.getBegin()) {
                    //情况4    二截包括第一截        一段区域，出现一段时间，保留，框大小就是后面一截的大小
                    videoBetween.setEnd(videoBetween2.getEnd());//最右边一端多
                    delete.remove(videoBetween2);//相减的和第二条一致后就直接删除第二条
                    // tempI-- cancels the increment below, so the merged segment is checked
                    // against its new neighbour.
                    tempI--;
                    break;
                }
            }
            tempI++;
        }
        keyListAll.addAll(delete);
        keyListOnlyMotion.addAll(update);

        // The first rebuild starts playback at the live edge.
        if (nowPlayMillis == 0) {
            nowPlayMillis = beginTime.getTimeInMillis() / 1000 + EPConstantValue.EP_HIS_LONG;
        }
        if (updateTimerTask == null)
            updateTimerTask = new UpdateTimerTask();
        // Only the call that creates the timer schedules the one-second task.
        if (updateTimer == null) {
            updateTimer = new Timer();
            updateTimer.schedule(updateTimerTask, 1000, 1000);
        }

    }

    /**
     * Expects a list sorted by begin. It keeps an anchor i and drops each later entry that starts
     * before the anchor ends or duplicates it; an entry starting at or after the anchor's end
     * becomes the new anchor. Example: 0–10, 5–8, 10–20 loses 5–8.
     */
    private void clearDirtyData(List<VideoBetween> source) {
        if (source == null || source.size() < 2)
            return;
        List<VideoBetween> dirty = new ArrayList<>();
        for (int i = 0, j = 1; j < source.size(); ) {
            VideoBetween videoBetweenI = source.get(i);
            VideoBetween videoBetweenJ = source.get(j);
            if (videoBetweenJ.getBegin() == videoBetweenI.getBegin()
                    && videoBetweenJ.getEnd() == videoBetweenI.getEnd()
                    && videoBetweenJ.isMotion() == videoBetweenI.isMotion()) {
                dirty.add(videoBetweenJ);
                j++;
                continue;
            } else if (videoBetweenJ.getBegin() >= videoBetweenI.getEnd()) {
                i = j;
                j++;
                continue;
            }
            dirty.add(videoBetweenJ);
            j++;
        }
        source.removeAll(dirty);

    }

    /**
     * 根据秒数去定位，重绘刻度
     *
     * @param seek
     */
    public void notifyLocation(int seek) {
        // Inverse of the tempScroll formula: puts second seek after beginTime at the view's
        // center. Example: 36000 s at 0.15 px/s and 1080 px width gives scroll x 5400 - 540 =
        // 4860.
        scrollTo((int) (seek * scaleWidth + startX - viewWidth / 2), 0);
    }

    public void scrollProgressToHis() {
        // end is the window start in epoch seconds; re-centering and republishing happen only
        // while nowPlayMillis lies strictly inside the window.
        long end = beginTime.getTimeInMillis() / 1000;
        long seek = nowPlayMillis - end;
        if (seek > 0 && seek < EPConstantValue.EP_HIS_LONG) {
            String curTime = EPDateUtils.translateFromatThree(nowPlayMillis * 1000);
            EPApplication.getInstance().setPlayHisTime(curTime.trim());
            notifyLocation((int) seek);
        }

    }

    public void onConfigurationChanged() {
        // Only sets a flag; the next onMeasure re-centers on tempScroll with the new width.
        isConfigurationChanged = true;
    }

    /**
     * 自动滚动
     */
    private void scrollVideoIndex() {
        // Runs each second from UpdateTimerTask. It does nothing while live or while nowPlayMillis
        // is inside a normal segment; otherwise it jumps to the first segment starting later,
        // which is the nearest one because keyListAll is sorted. If none starts later, nothing
        // changes.
        if (nowPlayMillis >= beginTime.getTimeInMillis() / 1000 + EPConstantValue.EP_HIS_LONG)
            return;
        boolean isPlay = false;
        long noPlayTime = this.nowPlayMillis;
        for (VideoBetween item : keyListAll) {
            if (item.getBegin() <= noPlayTime && item.getEnd() >= noPlayTime) {
                isPlay = true;
                break;
            }
        }
        //移动
        if (!isPlay) {
            for (VideoBetween player : keyListAll) {
                if (player.getBegin() <= noPlayTime) {
                    continue;
                }
                //跳到下一个视频段的开始
                int index = (int) (player.getBegin() - beginTime.getTimeInMillis() / 1000);
                nowPlayMillis = player.getBegin();
                notifyLocation(index);
                break;
            }
        }
    }

    private void notifyLocationWithVideoBeginLimitTime(VideoBetween videoBetween) {
        // Plays at most the last 60 s of a segment: 1000–1300 starts at 1240, and 1000–1030 starts
        // at 1000.
        long beginTime = videoBetween.getBegin();
        if (videoBetween.getEnd() - videoBetween.getBegin() > 60) {
            beginTime = videoBetween.getEnd() - 60;
        }
        notifyLocationWithTime(beginTime);
    }

    private void notifyLocationWithTime(long videoTime) {
        //展示时间
        Intent intent = new Intent();
        if (videoTime <= beginTime.getTimeInMillis() / 1000 + EPConstantValue.EP_HIS_LONG - 5) {
            nowPlayMillis = videoTime;
            String curTime = EPDateUtils.translateFromatThree(nowPlayMillis * 1000);
            EPApplication.getInstance().setPlayHisTime(curTime.trim());
            intent.setAction("JUMP_TO_HIS");
            intent.putExtra("his_time", videoTime);
        } else {
            nowPlayMillis = beginTime.getTimeInMillis() / 1000 + EPConstantValue.EP_HIS_LONG;
            intent.setAction("BACK_TO_REAL");
        }
        int seek = (int) (nowPlayMillis - beginTime.getTimeInMillis() / 1000);
        notifyLocation(seek);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Chooses what to play once a scroll settles at second tempScroll of the window. Near live or
     * with no history, playback goes live; at or before the start, it plays the first segment;
     * inside a segment, it plays there. In a gap, LEFT plays the next later segment, RIGHT plays
     * the last minute of the earlier one, and anything unmatched goes live.
     */
    private void getVideoTime(long tempScroll) {
        // click is the epoch second under the view's center.
        long click = beginTime.getTimeInMillis() / 1000 + tempScroll;
        Log.e("brinovio", "0.开始计算滑动时间段:" + Tools.longToDate("yyyy-MM-dd HH:mm:ss", click * 1000));
        if (tempScroll >= EPConstantValue.EP_HIS_LONG - 5 || keyListAll.size() == 0) {
            Log.e("brinovio", "1.位置太靠近当前时间，或者没有历史:回到直播");
            notifyLocationWithTime(beginTime.getTimeInMillis() / 1000 + EPConstantValue.EP_HIS_LONG);
            return;
        } else if (tempScroll <= 0) {
            Log.e("brinovio", "2. 滑到最早时间:播第一个");
            notifyLocationWithTime(keyListAll.get(0).getBegin());
            return;
        }
        for (int i = 0; i < keyListAll.size(); i++) {
            if (keyListAll.get(i).getBegin() <= click && keyListAll.get(i).getEnd() >= click) {
                Log.e("brinovio", "3. 滑到中间位置且在有效视频段内:播放");
                notifyLocationWithTime(click);
                return;
            }
        }
        //说明点击的地方没有视频
        if (scrollTypeOrization == ScrollTypeOrization.LEFT) {
            for (int i = 0; i < keyListAll.size(); i++) {
                VideoBetween video = keyListAll.get(i);
                // The list is sorted, so the first later begin is the nearest one.
                if (video.getBegin() > click) {
                    Log.e("brinovio", "4.1.1 往左滑,右边有视频:用右边的播:" + Tools.longToDate(video.getBegin() * 1000));
                    notifyLocationWithTime(video.getBegin());
                    return;
                }
            }
            //右边没有
            if (click > keyListAll.get(keyListAll.size() - 1).getEnd()) {
                Log.e("brinovio", "4.1.2往左滑到右边没视频了，回到直播");
                notifyLocationWithTime(beginTime.getTimeInMillis() / 1000 + EPConstantValue.EP_HIS_LONG);
                return;
            }
        } else if (scrollTypeOrization == ScrollTypeOrization.RIGHT) {
            // Example: with segments 100–200 and 300–400, a click at 250 while scrolling right
            // plays from 140, the last 60 s of 100–200.
            for (int i = 0; i < keyListAll.size() - 1; i++) {
                if (click > keyListAll.get(i).getEnd() && keyListAll.get(i + 1).getBegin() > click) {
                    Log.e("brinovio", "4.2.1 往右滑，左右两边都有视频");
                    notifyLocationWithVideoBeginLimitTime(keyListAll.get(i));
                    return;
                }
            }
            //往右做，右边没有，最左边index是0，走
            if (keyListAll.get(0).getBegin() >= click) {
                Log.e("brinovio", "4.2.1 往右滑，左右两边都有视频");
                notifyLocationWithTime(keyListAll.get(0).getBegin());
                return;
            } else if (keyListAll.get(keyListAll.size() - 1).getEnd() <= click) {//大于最后一个
                Log.e("brinovio", "4.2.3往右滑,右边左边两边都没数据了");
                notifyLocationWithVideoBeginLimitTime(keyListAll.get(keyListAll.size() - 1));
                return;
            }
        }
        Log.e("brinovio", "5.都未匹配到，回到直播");
        notifyLocationWithTime(beginTime.getTimeInMillis() / 1000 + EPConstantValue.EP_HIS_LONG);
    }

    /**
     * 计算下载的时间段并广播出去
     */
    public void getDownloadTime(final String gid) {
        // isCompute is set only once the task runs on downloadHandler, so it blocks calls made
        // while a computation is underway.
        if (isCompute)//正在计算时不重复计算
            return;

        if (downloadHandler != null)
            downloadHandler.post(new Runnable() {
                @Override
                public void run() {
                    isCompute = true;

                    // Clip length in seconds comes from the stored EPDownLoadTimeDao for gid, and
                    // is 30 when none is stored.
                    EPDownLoadTimeDao item = EPUtilsClass.getDb().findById(gid, EPDownLoadTimeDao.class);
                    int videoTotalTime = 30;
                    if (item == null) {
                    } else {
                        videoTotalTime = item.getTime();
                    }
                    // Being within 5 s of the window end, or beyond it, counts as live.
                    boolean isLive = (nowPlayMillis - (beginTime.getTimeInMillis() / 1000 + EPConstantValue.EP_HIS_LONG)) >= -5;//millis
                    long now = nowPlayMillis;
                    Log.e("brinovio", "0.开始计算下载时间段:" + Tools.longToDate("yyyy-MM-dd HH:mm:ss", now * 1000));
                    boolean isVideo = false;
                    VideoBetween videoBetween = null;

                    for (int i = 0; i < keyListAll.size(); i++) {//找到当前直播所在点
                        if (keyListAll.get(i).getBegin() <= now && keyListAll.get(i).getEnd() >= now) {
                            isVideo = true;
                            videoBetween = keyListAll.get(i);
                            Log.e("brinovio", "1.找到正在播放的视频段");
                            break;
                        }
                    }

                    //说明当前时间点没有视频，可能没有视频，或者大于presetTime
                    if (!isVideo && isLive && keyListAll.size() > 0) {
                        Log.e("brinovio", "2.没找到视频段，认为是直播");
                        if (now - keyListAll.get(keyListAll.size() - 1).getEnd() < 30 * 60) {//空档期半小时
                            videoBetween = keyListAll.get(keyListAll.size() - 1);
                            now = videoBetween.getEnd();
                        }
                    }

                    // Both stay 0 when no segment was found, and that empty range is still
                    // broadcast.
                    long left = 0, right = 0;
                    if (videoBetween != null) {
                        Log.e("brinovio", "3.获取时长，注释假设30," + Tools.longToDate("yyyy-MM-dd HH:mm:ss", videoBetween.begin * 1000) + "," + Tools.longToDate("yyyy-MM-dd HH:mm:ss", videoBetween.end * 1000) + "," + (videoBetween.end - videoBetween.begin));
                        //now在这两个地方
                        long toEnd = videoBetween.getEnd();
                        long toBegin = videoBetween.getBegin();

                        long preL = now - videoBetween.getBegin();
                        long prevR = videoBetween.getEnd() - now;

                        long total = videoBetween.getBegin() - videoBetween.getEnd();
                        total = Math.min(total, videoTotalTime);//先和视频对比

                        //1.左右两段判断
                        if (preL >= videoTotalTime / 2 && prevR >= videoTotalTime / 2) {
                            //左右两边按照 见上－两半进行分配
                            left = now - videoTotalTime / 2;
                            right = now + videoTotalTime / 2;
                        } else if (preL >= videoTotalTime / 2 && prevR <= videoTotalTime / 2) {
                            //左边多分一点给右边
                            left = now - Math.min(preL, videoTotalTime - prevR);
                            right = toEnd;
                        } else if (preL <= videoTotalTime / 2 && prevR >= videoTotalTime / 2) {
                            //右边多分点给左边
                            right = now + Math.min(prevR, videoTotalTime - preL);
                            left = toBegin;
                        } else if (preL <= videoTotalTime / 2 && prevR <= videoTotalTime / 2) {//情况4完全方向不够，就是总长度小于－生成时间
                            left = toBegin;
                            right = toEnd;
                        } else {
                            left = right = 0;
                        }
                    }

                    Log.e("brinovio", "4.广播出去:" + Tools.longToDate("yyyy-MM-dd HH:mm:ss", left * 1000) + "-" + Tools.longToDate("yyyy-MM-dd HH:mm:ss", right * 1000) + "=" + (right - left));
                    EPDownloadVideoTimeDao EPDownloadVideoTimeDao = new EPDownloadVideoTimeDao();
                    EPDownloadVideoTimeDao.setBeginDownloadTime(left);
                    EPDownloadVideoTimeDao.setEndDownloadTime(right);
                    // Receivers read the range, in epoch seconds, from the download extra of the
                    // DOWNLOAD_VIDEO intent.
                    Intent intent = new Intent("DOWNLOAD_VIDEO");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("download", EPDownloadVideoTimeDao);
                    intent.putExtras(bundle);
                    if (localBroadcastManager != null)
                        localBroadcastManager.sendBroadcast(intent);
                    // Cleared on the download thread, which lets the next call through.
                    isCompute = false;
                }
            });

    }

    /**
     * A time range in epoch seconds with a motion flag; equality needs all three fields to match,
     * while ordering uses begin only.
     */
    private class VideoBetween implements Comparable<VideoBetween> {
        private long begin;
        private long end;
        private boolean isMotion;

        private long getBegin() {
            return begin;
        }

        private void setBegin(long begin) {
            this.begin = begin;
        }

        private long getEnd() {
            return end;
        }

        private void setEnd(long end) {
            this.end = end;
        }

        private boolean isMotion() {
            return isMotion;
        }

        private void setMotion(boolean motion) {
            isMotion = motion;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null)
                return false;
            if (this == obj)
                return true;
            if (!(obj instanceof VideoBetween))
                return false;
            VideoBetween videoBetween = (VideoBetween) obj;
            return videoBetween.isMotion() == this.isMotion()
                    && videoBetween.getBegin() == this.getBegin()
                    && videoBetween.getEnd() == this.getEnd();

        }

        @Override
        public int compareTo(VideoBetween o) {//进行小到大排列 左边小右边大
            if (o == null)
                return 1;
            return (int) (this.getBegin() - o.getBegin());//返回现在的-前一个的
        }
    }

    /**
     * Each second on the Timer thread it moves the window one second forward, advances the play
     * position, skips gaps through scrollVideoIndex and requests a redraw with postInvalidate,
     * which may be called off the UI thread.
     */
    private class UpdateTimerTask extends TimerTask {

        @Override
        public void run() {
            beginTime.add(Calendar.SECOND, 1);
            nowPlayMillis++;
            scrollVideoIndex();
            postInvalidate();
        }
    }

    /**
     * Receives scroll state changes from the touch handling and from scrollRunnable.
     */
    public interface ScrollViewListener {

        void onScrollChanged(ScrollType scroll);
    }


    /**
     * Stops the pending jump, the per-second task, the shared timer and the download looper.
     */
    private void dispose() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (updateTimerTask != null) {
            updateTimerTask.cancel();
        }
        if (updateTimer != null) {
            updateTimer.cancel();
        }
        if (computeDownloadThread != null) {
            computeDownloadThread.getLooper().quit();
        }
    }

    /**
     * Detaching from the window is the only point where dispose runs.
     */
    @Override
    protected void onDetachedFromWindow() {
        dispose();
        super.onDetachedFromWindow();
    }
}
