/*
 * Countdown that, on finishing, calls onStreamCountFinish on the play activity it was given,
 * unless that activity has been collected or is finishing. Holding the activity through a weak
 * reference keeps a pending timer from holding the activity alive.
 */
package com.brinovio.core;

import android.os.CountDownTimer;

import com.brinovio.eapilpanorama.ui.EPRemotePlayActivity;

import java.lang.ref.WeakReference;

public class BrinovioStreamCountDownTimer extends CountDownTimer {

    private WeakReference<EPRemotePlayActivity> mWeakRef;

	public BrinovioStreamCountDownTimer(long millisInFuture, long countDownInterval, EPRemotePlayActivity remotePlayActivity) {
		super(millisInFuture, countDownInterval);
        mWeakRef = new WeakReference<EPRemotePlayActivity>(remotePlayActivity);
	}

	@Override
	public void onFinish() {
        if(mWeakRef.get() != null && !mWeakRef.get().isFinishing()) {
            mWeakRef.get().onStreamCountFinish();
        }
	}

	@Override
	public void onTick(long millisUntilFinished) {

	}
}
