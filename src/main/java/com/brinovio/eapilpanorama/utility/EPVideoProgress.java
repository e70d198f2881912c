package com.brinovio.eapilpanorama.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brinovio.eapilpanorama.dao.JaldeZoHisDao;

import java.util.List;

/**
 * The history timeline of the remote player: an EPScaleView spanning the last
 * EPConstantValue.EP_HIS_LONG seconds, to which every call is passed on.
 */
public class EPVideoProgress extends FrameLayout {

    private final EPScaleView scaleView;

    public EPVideoProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleView = new EPScaleView(context);
        // One screen width shows two hours; the centre can travel from the start to now.
        scaleView.setScaleWidth(0);
        scaleView.setMinAndMaxScale(0, EPConstantValue.EP_HIS_LONG);
        addView(scaleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The text view that shows the time under the timeline's centre while it is dragged.
     */
    public void setShowTxView(TextView textView) {
        scaleView.setShowTxt(textView);
    }

    /**
     * Draws the recorded periods: all recordings, and those of motion alarms.
     */
    public void initEPHorizontalScrollView(List<JaldeZoHisDao> normal, List<JaldeZoHisDao> motion) {
        scaleView.setHisDaos(normal, motion);
    }

    public void enableScroll(boolean enable) {
        scaleView.enableScroll(enable);
    }

    /**
     * Centres the timeline on this many seconds after its start.
     */
    public void notifyLocation(int seconds) {
        scaleView.notifyLocation(seconds);
    }

    public void scrollProgressToHis() {
        scaleView.scrollProgressToHis();
    }

    /**
     * Clears the recorded periods.
     */
    public void resetHisVideoBar() {
        scaleView.resetViewState();
    }

    /**
     * Moves the start back for a longer history and recomputes the scale.
     */
    public void resetScaleWidth() {
        scaleView.resetScaleWidth();
    }

    /**
     * The timeline's length in seconds.
     */
    public void setMaxScale(int seconds) {
        scaleView.setMinAndMaxScale(0, seconds);
    }

    public void onConfigurationChanged() {
        scaleView.onConfigurationChanged();
    }

    /**
     * Works out the stretch of recording around the playing time to download for the device gid
     * and broadcasts it locally as "DOWNLOAD_VIDEO".
     */
    public void getDownloadTime(String gid) {
        scaleView.getDownloadTime(gid);
    }
}
