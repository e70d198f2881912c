/*
 * A horizontally scrolling timeline ruler drawn as a custom view: one tick per unit after minScale
 * (one per tenth when not integer), labelled as clock times counted from beginTime, over colored
 * spans for minutes covered by recordings. setHisDaos turns each recording's start and end into
 * minute offsets stored in keyList, which onDraw paints before the ticks. Once enableScroll has
 * been called, drags and flings move the view, and computeScroll converts the Scroller position
 * into tempScroll, the minute under the center line. scrollRunnable polls every 50 ms until
 * scrolling stops, then a timer task waits 1.5 s, snaps to the nearest minute with video, sends a
 * local "EP_INTENT_PULL_HISTORY" broadcast and locks scrolling again.
 */
package org.brinovio.player.utility;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.brinovio.player.dao.JaldeZoHisDao;

public class EPScaleView extends View {
	// 刻度的宽度
	private int scaleWidth = 20;
	// 刻度最小的高度
	private int scaleMinHeight = 30;
	// 刻度最大的高度
	private int scaleMaxHeight = 60;
	// 最小刻度 显示起始的值
	private float minScale = 70;
	// 最大刻度
	private float maxScale = 830;

	private int viewWidth;

	private int viewHigth;
	// 第一条刻度显示的位置
	private int startX;
	// 第一条刻度起点的y坐标
	private int startY;
	private Paint mPaint;
	private Paint linePaint;
	private RectF rectF = new RectF();
	// 刻度值的颜色
	private int textColor = 0xffffffff;
	// 背景色
	private int color1 = Color.parseColor("#99000000");
	// 视频区域的颜色
	private int colorVideo = Color.parseColor("#A047AAD9");
	// 是否已经进入过一次
	private boolean isFirstScroll = false;
	// 如果屏幕改变的了，就为true，就表示要重新定位倒正确的位置上
	private boolean isConfigurationChanged = false;
	
	private Calendar beginTime = null;
	
	private Calendar endTime = null;
	
	private Calendar nowTime = null;
	// 滑到右边的最大距离
	private int maxRight;
	// 滑到左边的最大距离
	private int minLeft;
	protected Scroller mScroller;
	// 惯性滑动的最小速度
	private int mScaledMinimumFlingVelocity;
	
	private int mScaledMaximumFlingVelocity;

	protected int mScrollLastX;

	private VelocityTracker mVelocityTracker;
	
	private Intent intent;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Minute index under the horizontal center, starting at 2880 (two days, the ruler's upper
	 * bound); written only by computeScroll and read by the pull task and by the recentering after
	 * a configuration change.
	 */
	private int tempScroll = 24 * 60 * 2;
	private int finalLoc = 0;
	/**
	 * Scroll X seen at the previous poll of scrollRunnable; the large negative start makes the
	 * first poll differ, so it reports FLING and keeps polling.
	 */
	private int currentX = -9999999;
	/**
	 * Scroll X recorded at the start of each drag move, used as the target when a release is too
	 * slow to fling.
	 */
	protected int mCountScale = 0;
	private ScrollViewListener mScrollViewListener;
	private ScrollType scrollType = ScrollType.IDLE;

	/**
	 * 滚动监听
	 */
	private OnScrollListener mScrollListener;
	private List<JaldeZoHisDao> hisDaos;
	/**
	 * 是否是整数
	 */
	private boolean isIntegar = true;
	/**
	 * 显示在上还是下，默认是true，则显示在上面
	 */
	private boolean isShowUp = true;
	
	/**
	 * 是否允许滑动，调用enableScroll后才允许
	 */
	private boolean canScroll = false;
	
	public EPScaleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public EPScaleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EPScaleView(Context context) {
		this(context, null);
	}

	public void setHisDaos(List<JaldeZoHisDao> hisDaos, Calendar beginTime, 
			Calendar endTime, Calendar nowTime) {
		this.hisDaos = hisDaos;
		this.beginTime = beginTime;
		this.endTime = endTime;
		this.nowTime = nowTime;
		computeDuration(); // 这里开始计算要显示的值
	}
	
	public List<JaldeZoHisDao> getHisDaos() {
		return hisDaos;
	}
	/**
	 * 初期化
	 * 
	 * @param context
	 */
	private void init(final Context context) {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(colorVideo);
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(2);
		mPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(textColor);
		linePaint.setAntiAlias(true);
		linePaint.setDither(true);
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setStrokeWidth(2);
		linePaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setTextSize(20);
		// 第一条刻度的位置
		startX = scaleWidth * 3;
		// Y的初始坐标
		startY = 0;
		// Minor ticks are half as tall as major ticks; this is computed once here from
		// scaleMaxHeight.
		scaleMinHeight = scaleMaxHeight / 2;
		mScroller = new Scroller(getContext());
		mScaledMinimumFlingVelocity = ViewConfiguration.get(getContext())
				.getScaledMinimumFlingVelocity();
		mScaledMaximumFlingVelocity = ViewConfiguration.get(getContext())
				.getScaledMaximumFlingVelocity();
		mVelocityTracker = VelocityTracker.obtain();
		
		intent = new Intent();
        intent.setAction("EP_INTENT_PULL_HISTORY");
        mHandler = new Handler();
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        // On IDLE the listener schedules the pull task 1500 ms later; a later TOUCH_SCROLL cancels
        // it, so only a stop that lasts 1.5 s sends a broadcast. getWidth() > 0 skips the request
        // before layout.
        mScrollViewListener = new ScrollViewListener() {

			
			@Override
			public void onScrollChanged(ScrollType scrollType) {
				// 停止滚动后延时发出拉取录像的广播
				if (scrollType == ScrollType.IDLE && EPScaleView.this != null && EPScaleView.this.getWidth() > 0) {
					timerTask = new TimerTask() {
						
						@Override
						public void run() {
							// Timer runs its tasks on its own thread, so the work is posted to
							// mHandler, which belongs to the thread that ran init, before touching
							// the intent or scrolling.
							mHandler.post(new Runnable() {
						@Override
						public void run() {
					        // Sets a first "time" extra; the loop below replaces it under the same
					        // key.
					        if (hasVideo(tempScroll)) {
								intent.putExtra("time", tempScroll);
							} else {
								intent.putExtra("time", -1);
							}
							int beforeTime = tempScroll;
							int afterTime = tempScroll;
							// Widens a window one minute per side per pass, checking the later
							// side first. Example: tempScroll 100 with video only at 97 and 103:
							// passes test 101/99, 102/98, then 103, which is sent and centered.
							// hasVideo reports true from 2880 up, so afterTime ends the search at
							// 2880 at the latest.
							while (true) {// 如果没找到， 就不断的找近似的时间点
								if (!hasVideo(tempScroll) && tempScroll < 24 * 60 * 2) {// 当前的位置没有录像，找个相近的
									if (beforeTime > 0)
										beforeTime--;
									if (afterTime < 24 * 60 * 2)
										afterTime++;
									if (hasVideo(afterTime)) {
										intent.putExtra("time", afterTime);
										notifyLocation(afterTime);
										break;
									} else if (hasVideo(beforeTime)) {
										intent.putExtra("time", beforeTime);
										notifyLocation(beforeTime);
										break;
									} else if (beforeTime <= 0 && afterTime >= 24 * 60 * 2) {
										intent.putExtra("time", -1);
										notifyLocation(24 * 60 * 2);
										break;
									}
								} else {
									intent.putExtra("time", tempScroll);
									break;
								}
							}
							localBroadcastManager.sendBroadcast(intent);
							// Each completed pull locks the ruler again; enableScroll must be
							// called before the next drag.
							canScroll = false;
						}
							});
						}
					};
					// One Timer is created lazily and reused for every later task.
					if (timer == null) {
						timer = new Timer();
					}
					try {
						timer.schedule(timerTask, 1500);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				if (scrollType == ScrollType.TOUCH_SCROLL && timerTask != null) {
					timerTask.cancel();
					timerTask = null;
				}
			}
		};
	}
	
	private Timer timer;
	
	private TimerTask timerTask;
	/**
	 * 启动滑动
	 */
	public void enableScroll() {
		this.canScroll = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// 宽度，这里写的是测量模式下的宽度获取
		if (widthMode == MeasureSpec.EXACTLY) {
			viewWidth = widthSize;
		} else {
			viewWidth = getMeasuredWidth();
		}
		// 测量高度
		if (heightMode != MeasureSpec.EXACTLY) {
			viewHigth = getMeasuredHeight();
		}
		// The measured height is always three times scaleMaxHeight (180 px by default), whatever
		// the height spec asks.
		viewHigth = scaleMaxHeight * 3;
		setMeasuredDimension(viewWidth, viewHigth);
		// 最右边的坐标值，如果是小数，刻度数放大10倍
		if (isIntegar()) {
			// Scroll X that centers the last tick. Defaults 70..830 give 760 intervals; 60 + 760 *
			// 20 - 1080 / 2 = 14720 for a 1080 px wide view.
			maxRight = (int) (startX + (maxScale - minScale) * scaleWidth - viewWidth / 2);
		} else {
			// In decimal mode each tenth gets a tick, so the range is multiplied by 10 and rounded
			// half up to a whole tick count.
			int max = new BigDecimal(10).multiply(new BigDecimal(maxScale - minScale)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
			maxRight = startX + max * scaleWidth - viewWidth / 2;
		}
		// Scroll X that centers the first tick; this and maxRight bound flings and slow releases.
		minLeft = 0 - viewWidth / 2 + startX;
		// viewWidth may have changed, so the view is recentered on the minute it showed before.
		if (isConfigurationChanged) {
			 // 这里强制校准一下位置
			 notifyLocation(tempScroll);
			isConfigurationChanged = false;
		}

	}

	/**
	 * 画刻度
	 * 
	 * @param canvas
	 */
	private void onDrawScale(Canvas canvas) {
		mPaint.setColor(colorVideo);
		linePaint.setColor(textColor);
		float scaleX = 0;
		int max;
		// max is the number of tick intervals; the loop draws max + 1 ticks.
		if (isIntegar) {
			max = (int) (maxScale - minScale);
		} else {
			max = new BigDecimal(10).multiply(new BigDecimal(maxScale - minScale)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		}
		for (int i = 0; i <= max; i++) {
			scaleX = startX + scaleWidth * i;
			float currentScaleHeight = scaleMinHeight;
			int valueTemp;
			if (isIntegar) {
				valueTemp = (int) (minScale + i);
			} else {
				valueTemp = (int) (minScale * 10) + i;
			}
			// The first tick and every value divisible by 30 are full height and labelled; every
			// value divisible by 5 gets a slightly longer tick.
			if (i == 0 || valueTemp % 30 == 0) {
				// 每30个刻度显示时间点
				currentScaleHeight = scaleMaxHeight;
				float value;
				if (isIntegar) {
					 value = minScale + i;
				} else {
					 value = minScale + i / 10.0f;
				}
				// For the first tick, height follows the last digit of its value: 0 is full, 5 is
				// medium, anything else short, and a label is drawn only for digits 0 to 5. With
				// minScale 70 the digit is 0, so a full labelled tick.
				if (i == 0) {
					valueTemp = valueTemp % 10;
					if (valueTemp == 0) {
						currentScaleHeight = scaleMaxHeight;
					} else if (valueTemp == 5) {
						currentScaleHeight = scaleMinHeight + 5;
					} else {
						currentScaleHeight = scaleMinHeight;
					}
					if (valueTemp >= 0 && valueTemp < 6) {
						drawScaleValue(canvas, value, scaleX, scaleMaxHeight);
					}
				} else {
					drawScaleValue(canvas, value, scaleX, currentScaleHeight);
				}
			} else if (valueTemp % 5 == 0) {
				// 每5个刻度稍长一些
				currentScaleHeight = scaleMinHeight + 5;
			} else {
				currentScaleHeight = scaleMinHeight;
			}
			// isShowUp chooses whether ticks hang from the top edge or rise from the bottom edge.
			if (isShowUp) {
				canvas.drawLine(scaleX, startY, scaleX, currentScaleHeight, linePaint);
			} else {
				canvas.drawLine(scaleX, viewHigth, scaleX, viewHigth - currentScaleHeight, linePaint);
			}
		}
	}

	/**
	 * 画背景，表示有没有视频
	 */
	private void drawArcBg(Canvas canvas) {
		rectF.top = 0;
		rectF.bottom = viewHigth;
		// Each entry is one minute: its key is the start tick, its end the tick where the
		// rectangle stops. Key 10 with end 11 fills x 260 to 280 at the defaults; motion minutes
		// get their own color.
		Iterator<Map.Entry<Integer, VideoBetween>> iterator = keyList.entrySet().iterator();
		Map.Entry<Integer, VideoBetween> entryTemp;
		while (iterator.hasNext()) {
			entryTemp = iterator.next();
			if (entryTemp.getValue().isMotion()) {
				mPaint.setColor(Color.parseColor("#A0FFFFFF"));
			} else {
				mPaint.setColor(Color.parseColor("#A047AAD9"));
			}
			int xScale = startX + entryTemp.getKey() * scaleWidth;
			int xScaleEnd = startX + entryTemp.getValue().getEnd() * scaleWidth;
			rectF.left = xScale;
			rectF.right = xScaleEnd;
			canvas.drawRect(rectF, mPaint);
		}
		// The first draw with data scrolls to maxRight, centering the last minute; because onDraw
		// calls this only when hisDaos is set, the jump waits for data.
		if (!isFirstScroll) {
			// 第一次显示时滚动到最右边
			scrollTo(maxRight, 0);
			isFirstScroll = true;
		}
	}
	
	/**
	 * 画刻度尺 里面的值
	 * 
	 * @param canvas
	 * @param value
	 * @param x
	 * @param y
	 */
	private void drawScaleValue(Canvas canvas, float value, float x, float y) {
		// The width of "0" stands in for the text height when placing the label.
		float textHeight = linePaint.measureText("0");
		float textWidth = linePaint.measureText("00:00");
		String drawText;
		if (isIntegar) {
			// value is minutes after beginTime; adding beginTime's minute carries whole hours,
			// wrapped at 24. Example: beginTime 10:45, value 30 gives hour 10 + 75 / 60 = 11 and
			// minute 75 % 60 = 15, so "11:15".
			int hour = Math.round(((int)value + beginTime.get(Calendar.MINUTE)) / 60);
			int minute = (beginTime.get(Calendar.MINUTE) + (int)value) % 60;
			hour = (beginTime.get(Calendar.HOUR_OF_DAY) + hour) % 24;
			drawText = String.format("%02d:%02d", hour,minute);
		} else {
			drawText = "" + value;
		}
		float valueY;
		if (isShowUp) {
			// The label is placed beyond the tick's end, below it when ticks hang from the top and
			// above it otherwise.
			valueY = scaleMinHeight + y + textHeight;
		} else {
			valueY = viewHigth - y - scaleMinHeight;
		}
		canvas.drawText(drawText, x, valueY, linePaint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		setBackgroundColor(color1);
		if (hisDaos != null)
			drawArcBg(canvas);
		// Ticks are skipped until beginTime is set, since labels read it.
		if (beginTime != null)
			onDrawScale(canvas);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
			// 换算出当前中线所在的刻度
			int finalX = mScroller.getCurrX() - startX + viewWidth / 2;
			// Math.rint rounds to the nearest tick, with halves going to the even tick.
			tempScroll = (int) Math.rint((double) finalX / scaleWidth);
			if (tempScroll < 0) {
				tempScroll = 0;
			}
		}
	}

	/**
	 * 滑动一段距离
	 * 
	 * @param dx
	 * @param dy
	 */
	public void smoothScrollBy(final int dx, int dy) {
		// Starts from the Scroller's final position, so repeated calls add up even before an
		// earlier scroll finishes.
		mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx, dy);
	}

	/**
	 * 处理拖动和惯性滑动
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without enableScroll every event is consumed and nothing moves.
		if (canScroll) {
			
			mVelocityTracker.addMovement(event);
			int curX = (int) event.getX();
	
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A touch down stops any running fling so the finger takes over at the current
				// position.
				if (mScroller != null && !mScroller.isFinished()) {
					mScroller.abortAnimation();
				}
				mScrollLastX = curX;
				return true;
			case MotionEvent.ACTION_MOVE:
				mCountScale = getScrollX();
				// Moving the finger left gives a positive delta, scrolling toward later minutes.
				int dataX = mScrollLastX - curX;
				
				scrollBy(dataX, 0);
				mScrollLastX = curX;
				invalidate();
				scrollType = ScrollType.TOUCH_SCROLL;
				// Reporting TOUCH_SCROLL cancels a pending pull, and removing scrollRunnable stops
				// stop-detection while the finger is down.
				mScrollViewListener.onScrollChanged(scrollType);
				mHandler.removeCallbacks(scrollRunnable);
				break;
			case MotionEvent.ACTION_UP:
				// Velocity in pixels per second, capped at the system maximum fling speed.
				mVelocityTracker.computeCurrentVelocity(1000, mScaledMaximumFlingVelocity);
				int xVelocity = (int) mVelocityTracker.getXVelocity();
				mVelocityTracker.clear();
				if (Math.abs(xVelocity) > mScaledMinimumFlingVelocity) {
					// Velocity is negated because content moves opposite to the finger; the fling
					// stays within minLeft and maxRight.
					mScroller.fling(getScrollX(), 0, -xVelocity, 0, minLeft, maxRight, 0, 0);
				} else {
					// A slow release animates to the scroll X of the last move, clamped to the
					// same limits.
					int rightLimite = maxRight;
					int leftLimite = minLeft;
					if (mCountScale < leftLimite) {
						mCountScale = leftLimite;
					} else if (mCountScale > rightLimite) {
						mCountScale = rightLimite;
					}
					mScroller.setFinalX(mCountScale);
				}
				postInvalidate();
				// Starts polling; when the position stops changing, IDLE triggers the delayed
				// pull.
				mHandler.post(scrollRunnable);
				return super.onTouchEvent(event);
			default:
				break;
			}
			return super.onTouchEvent(event);
		}
		return true;
	}

	public void setScrollListener(OnScrollListener scrollListener) {
		this.mScrollListener = scrollListener;
	}

	/**
	 * 刻度时，的滚动回调接口
	 * 
	 *
	 */
	public interface OnScrollListener {
		public void onScaleScroll(float scale);
	}

	public boolean isShowUp() {
		return isShowUp;
	}

	public void setShowUp(boolean isShowUp) {
		this.isShowUp = isShowUp;
	}

	public void setIntegar(boolean isIntegar) {
		this.isIntegar = isIntegar;
		invalidate();
	}

	public boolean isIntegar() {
		return isIntegar;
	}

	public void setMinAndMaxScale(float minScale, float maxScale) {
		this.minScale = minScale;
		this.maxScale = maxScale;
		invalidate();
	}

	public int getScaleMaxHeight() {
		return scaleMaxHeight;
	}

	public void setTextSize(float textSize) {
		this.mPaint.setTextSize(textSize);
		invalidate();
	}

	/**
	 * 设置刻度的长度
	 * 
	 * @param scaleMaxHeight
	 */
	public void setScaleMaxHeight(int scaleMaxHeight) {
		this.scaleMaxHeight = scaleMaxHeight;
	}

	public int getScaleWidth() {
		return scaleWidth;
	}

	/**
	 * 设置比例尺的宽度
	 * 
	 * @param scaleWidth
	 */
	public void setScaleWidth(int scaleWidth) {
		this.scaleWidth = scaleWidth;
		invalidate();
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		invalidate();
	}

	private Handler mHandler = null;

	private int scrollLastX = 0;

	/**
	 * Maps a minute index to the span drawn from it; rebuilt by computeDuration and read by
	 * drawArcBg and hasVideo.
	 */
	private ConcurrentHashMap<Integer, VideoBetween> keyList = new ConcurrentHashMap<Integer, VideoBetween>();

	/**
	 * 计算出每一分钟是否有录像
	 */
	private void computeDuration() {
		try {
			keyList.clear();
			if (beginTime == null || hisDaos == null)
				return;
			// Offsets are built from day-of-year, hour and minute differences. Example: beginTime
			// day 100 at 23:30, a start on day 101 at 00:10 gives 1440 - 23 * 60 - 20 = 40.
			int day = beginTime.get(Calendar.DAY_OF_YEAR);
			int hour = beginTime.get(Calendar.HOUR_OF_DAY);
			int min = beginTime.get(Calendar.MINUTE);
			for (int i = 0; i < hisDaos.size(); i++) {// 考虑跨天的问题
				int dayOffset = hisDaos.get(i).getStartTime().get(Calendar.DAY_OF_YEAR) - day;
				
				int hourOffset = hisDaos.get(i).getStartTime().get(Calendar.HOUR_OF_DAY) - hour;
				int minuteOffset = hisDaos.get(i).getStartTime().get(Calendar.MINUTE) - min;
				int begin = (int) (dayOffset * 24 * 60
						+ hourOffset * 60 + minuteOffset);
				
				int enddayOffset = hisDaos.get(i).getEndTime().get(Calendar.DAY_OF_YEAR) - day;
				int endhourOffset = hisDaos.get(i).getEndTime().get(Calendar.HOUR_OF_DAY) - hour;
				int endminuteOffset = hisDaos.get(i).getEndTime().get(Calendar.MINUTE) - min;
				// The loop excludes the end minute, so an end at minute 59 is moved one further to
				// include that minute.
				if ( hisDaos.get(i).getEndTime().get(Calendar.MINUTE) == 59) {
					endminuteOffset++;
				}
				int end = (int) (enddayOffset * 24 * 60
						+ endhourOffset * 60 + endminuteOffset);
				// Ends past 2880 minutes are cut to the two-day limit.
				if (end > 24 * 60 * 2) { // 最多只显示两天
					end = 24 * 60 * 2;
				}
				boolean isMotion = false;
				// Type 2 marks a motion recording, drawn in a different color.
				if (hisDaos.get(i).getType() == 2) {
					isMotion = true;
				}
				
				// Each minute from begin to end - 1 becomes its own entry ending one minute later.
				for(int j = begin; j<end;++j) { // 起止时间之间的每一分钟都打点
					// A motion recording replaces a plain one at the same minute; otherwise the
					// first entry written for a minute stays.
					if (keyList.containsKey(j)) {// 当这个时间点已经存在了，判断是否是的运动视频，运动视频不能被覆盖
						if (!keyList.get(j).isMotion && isMotion) {// 判断是否需要覆盖
							VideoBetween videoBetween = new VideoBetween();
							if (j >= 24*60*2) {
								videoBetween.setEnd(24 * 60 * 2);
							} else {
								
								videoBetween.setEnd(j+1);
							}
							videoBetween.setMotion(isMotion);
							keyList.put(j, videoBetween);
						}
					} else {// 不存在
						VideoBetween videoBetween = new VideoBetween();
						if (j >= 24*60*2) {
							videoBetween.setEnd(24 * 60 * 2);
						} else {
							
							videoBetween.setEnd(j+1);
						}
						videoBetween.setMotion(isMotion);
						keyList.put(j, videoBetween);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		postInvalidate();
	}

	/**
	 * 通知滚动到指定点
	 */
	public void notifyLocation(int location) {
		// Centers tick location. Example: 760 gives 15200 + 60 - 540 = 14720 at width 1080. It
		// moves the view directly, without the Scroller and without updating tempScroll.
		scrollTo(scaleWidth * location + startX - viewWidth / 2, 0);
	}

	// 每50毫秒检查一次是否停止滚动
	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {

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

	/**
	 * 当屏幕改变后调用
	 */
	public void onConfigurationChanged() {
		isConfigurationChanged = true;
	}

	enum ScrollType {
		IDLE, TOUCH_SCROLL, FLING
	}

	public interface ScrollViewListener {

		void onScrollChanged(ScrollType scrollType);

	}
	
	/**
	 * 内部类用于存储底色的结束位置
	 *
	 */
	private class VideoBetween {
		private boolean isMotion;
		private int end;

		public boolean isMotion() {
			return isMotion;
		}

		public void setMotion(boolean isMotion) {
			this.isMotion = isMotion;
		}

		public int getEnd() {
			return end;
		}

		public void setEnd(int end) {
			this.end = end;
		}

	}
	
	/**
	 * 判断某一个时间点是有录制
	 * @return
	 */
	public boolean hasVideo(int index) {
		// Scans every entry; a minute counts as covered when key <= index <= end, so the minute
		// right after a span also counts. Any index of 2880 or more is treated as covered.
		if (index < 24*60*2) {
			for (Map.Entry<Integer, VideoBetween> entry : keyList.entrySet()) {
				if (entry.getKey() <= index && entry.getValue().getEnd() >= index) {
					return true;
				}
			}
		}else {
			return true;
		}
		return false;
	}
	/**
	 * 销毁滚动条响应的定时任务
	 */
	public void dispose() {
		// Cancels a pending pull task and drops the timer reference; the next stop creates a new
		// Timer.
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		timer = null;
	}
}
