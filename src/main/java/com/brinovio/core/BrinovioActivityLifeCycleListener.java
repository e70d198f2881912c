/*
 * Tracks whether the app's activities are visible and, once none has stayed started for ten
 * seconds, broadcasts "EP_ACTION_GO_BACKGROUND" inside the process. A single shared instance
 * counts activity starts and stops. When the count drops to zero, a countdown starts, and any
 * later start cancels it, so only an unbroken ten-second gap reaches onFinish. isForeground
 * answers from resume and pause alone, not from the count.
 */
package com.brinovio.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brinovio.eapilpanorama.core.EPApplication;

public class BrinovioActivityLifeCycleListener implements Application.ActivityLifecycleCallbacks{

    /**
     * Created lazily in getInstance; the lock on the class object makes concurrent first calls
     * share one instance.
     */
    private static BrinovioActivityLifeCycleListener _instance;
    /**
     * Set on every pause and cleared on every resume, so moving from one activity to the next
     * reads as background only between those two calls.
     */
    private boolean isBackground = false;
    private BrinovioBackgroundTimer backgroundTimer;
    /**
     * Number of activities started but not yet stopped; it rises in onActivityStarted and falls in
     * onActivityStopped.
     */
    private int countActivity = 0;

    private BrinovioActivityLifeCycleListener(){
    };

    public static BrinovioActivityLifeCycleListener getInstance() {
        synchronized(BrinovioActivityLifeCycleListener.class){
            if(_instance == null){
                _instance = new BrinovioActivityLifeCycleListener();
            }
            return _instance;
        }
    }

    public boolean isForeground() {
        return !isBackground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        countActivity ++;
        // A countdown left pending by the last stop is cancelled, so coming back within ten
        // seconds sends no broadcast.
        if(countActivity > 0 && backgroundTimer != null) {
            backgroundTimer.cancel();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        isBackground = false;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        isBackground = true;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        countActivity --;
        // Stopping the last started activity starts the countdown; the timer is made once and
        // reused, and start() counts again from the full duration.
        if(countActivity <= 0) {
            if(backgroundTimer == null) {
                // Total time and tick interval are both 10,000 ms.
                backgroundTimer = new BrinovioBackgroundTimer(10*1000, 10*1000);
            }
            backgroundTimer.start();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {


    }

    /**
     * Countdown whose only effect is the broadcast in onFinish; onTick does nothing.
     */
    private class BrinovioBackgroundTimer extends CountDownTimer {

        BrinovioBackgroundTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            // Sent through LocalBroadcastManager, so only receivers registered in this app's
            // process for that action get it.
            LocalBroadcastManager.getInstance(EPApplication.getInstance()).sendBroadcast(new Intent("EP_ACTION_GO_BACKGROUND"));
        }
    }
}
