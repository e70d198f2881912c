/*
 * Renders a history timeline as a bitmap: a transparent strip seven screen widths wide and 50
 * density-rounded pixels high, spanning the 14 hours after a shifted begin time, with each
 * record's interval painted as a translucent blue band. Callers share one instance from
 * getInstance, call setBeginTime and setHistoryGroup, then getHisBitmap. getTime turns each
 * record's start and end into seconds from the begin time, which are scaled to pixel columns.
 */
package org.brinovio.player.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.WindowManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.brinovio.eapilpanorama.dao.JaldeZoHisDao;

/**
 * 绘制历史记录的内容
 */

public class EPBitmap {

    private Context context;
    private static final String TAG = EPBitmap.class.getSimpleName();
    private Calendar beginTime;
    private List<JaldeZoHisDao> historyGroup;
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private static Paint paint = new Paint();

    private static EPBitmap instance;
    private EPBitmap(Context ctx){
        context = ctx;
    }
    /**
     * Not synchronized; the first caller's context is kept and later contexts are ignored.
     */
    public static EPBitmap getInstance(Context ctx){
        if(instance == null){
            instance = new EPBitmap(ctx);
        }
        return instance;
    }

    /**
     * 设置起始的时间（向前偏移14小时）
     */
    public void setBeginTime(Calendar begin){
        beginTime = Calendar.getInstance();
        // 50400000 ms is 14 hours (50400 s), the same span getHisBitmap maps across the bitmap
        // width.
        beginTime.setTimeInMillis(begin.getTimeInMillis()-50400000);
    }

    /**
     * 设置历史记录组
     */
    public void setHistoryGroup(List<JaldeZoHisDao> lst){
        historyGroup = lst;
    }

    private Bitmap createBitmap(Context context){
        float mDensity = context.getResources().getDisplayMetrics().density;
        // Density is rounded first, e.g. 2.75 becomes 3, giving a 150-pixel strip.
        int height = Math.round(mDensity)*50;
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = mWindowManager.getDefaultDisplay().getWidth() * 7;
        final int pixelCount = width * height;
        int[] pixData = new int[pixelCount];
        // 0x00FFFFFF has zero alpha, so the empty strip is fully transparent.
        Arrays.fill(pixData,0x00FFFFFF);
        Bitmap bitmap = Bitmap.createBitmap(pixData,width,height, Bitmap.Config.ARGB_8888);
        return bitmap;
    }
    /**
     * 获得历史绘制图
     */
    public Bitmap getHisBitmap(){
        Bitmap hisBitmap = createBitmap(context);
        // Without a history group the blank strip is returned; with one, setBeginTime must already
        // have been called or getTime fails on a null begin time.
        if(historyGroup != null){
            float mDensity = context.getResources().getDisplayMetrics().density;
            int height = Math.round(mDensity)*50;
            WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int width = mWindowManager.getDefaultDisplay().getWidth() * 7;
            final int pixelCount = width * height;
            // A fresh int array is all zeros, so unpainted columns stay transparent.
            int[] pixData = new int[pixelCount];
            // Pixels per second across the 14-hour window; e.g. a 1080-pixel screen gives 7560 /
            // 50400 = 0.15, so a record starting 7200 s after the begin time lands at column 1080.
            float x = width/50400f;
            float y = height;

            for (JaldeZoHisDao startTile : historyGroup) {
                Calendar beginDateTime = startTile.getStartTime();
                Calendar endDateTime = startTile.getEndTime();
                // 某一段时间
                try {
                    int beginState = Math.round( x * getTime(beginDateTime));
                    int endState = Math.round(x * getTime(endDateTime));
                    // Records that round to one column, including those wholly before the begin
                    // time (both clamped to 0), still get a one-pixel band.
                    if(beginState == endState) {
                        endState++;
                    }
                    int historyColor = 0x6A48AAD9;
                    // 将某一段区域的值，填充
                    for (int i = beginState; i < endState && i < width; i++) {
                        for (int j = 0; j < y; j++) {
                            int idx = j*width+i;
                            if(idx >=0 && idx <= height * width - 1){
                                pixData[j*width+i] = historyColor;
                            }
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            hisBitmap = Bitmap.createBitmap(pixData,width,height, Bitmap.Config.ARGB_8888);
        }

        return hisBitmap;
    }

    /**
     * 获得相对起始时间的秒数，早于起始时间按0计
     */
    private long getTime(Calendar dateStr) throws ParseException {
        Calendar m_start = dateStr;
        Calendar m_end = beginTime;
        // 获得开始时间和结束时间的时间戳
        Date getDate = m_start.getTime();
        Date endDate = m_end.getTime();
        if(getDate == null || endDate == null) return -1;
        Calendar tmep = Calendar.getInstance();
        tmep.setTime(getDate);
        long millis1 = tmep.getTimeInMillis();
        tmep.setTime(endDate);
        long millis2 = tmep.getTimeInMillis();

        long time = Math.round((millis1 - millis2) / 1000.0);
        if(time < 0) {
            time = 0;
        }
        return time;
    }

    public static float getFontlength(Paint paint, String str) {
        return paint.measureText(str);
    }
}
