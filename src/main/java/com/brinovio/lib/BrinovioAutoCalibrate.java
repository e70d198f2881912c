/*
 * Wraps the render SDK's auto-calibration calls in a process-wide singleton that runs them on one
 * dedicated background HandlerThread, so begin, terminate and per-frame data calls reach the SDK
 * in the order they were posted. The SDK's hasFinishAutoCal flag is the shared state. Begin runs
 * only when the flag is true, and it clears the flag. Terminate runs only when the flag is false,
 * and it sets the flag. Results come back through a listener that is registered on the render SDK
 * at construction. Success or failure is re-posted to the main thread and forwarded to the single
 * callback given to setAutoCalibrateCallback.
 */
package com.brinovio.lib;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.brinovio.eapilpanorama.dao.BrinovioPanoMarkerDao;

public final class BrinovioAutoCalibrate {


    /**
     * The class object serves as the lock guarding lazy creation of the single instance.
     */
    private static final Object mWeakLock = BrinovioAutoCalibrate.class;
    private static BrinovioAutoCalibrate _instance;
    private HandlerThread handlerThread = new HandlerThread(BrinovioAutoCalibrate.class.getName());
    private Handler handler;
    private Handler mainHandler;
    private BrinovioRenderSDK.BrinovioSDKCallback callback;

    private BrinovioAutoCalibrate() {
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        // Instance field initializers run before the constructor body, so ownerCallback is already
        // non-null when it is registered here.
        BrinovioRenderSDK.getInstace().addListener(ownerCallback);
    }

    public static BrinovioAutoCalibrate getInstance() {
        synchronized (mWeakLock) {
            if (_instance == null)
                _instance = new BrinovioAutoCalibrate();
        }
        return _instance;
    }

    public void setAutoCalibrateCallback(BrinovioRenderSDK.BrinovioSDKCallback callback) {
        this.callback = callback;
    }


    /**
     * 是否已完成自动标定
     */
    public boolean renderHasFinishAutoCalibrate() {
        boolean hasFinish = BrinovioRenderSDK.getInstace().isHasFinishAutoCal();
        return hasFinish;
    }

    /**
     * 开始自动标定
     */
    public void renderAutoBeginProcess(final int deviceType) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Begin takes effect only when no calibration is running, so a second begin while
                // one is active is dropped on the worker thread.
                if (BrinovioRenderSDK.getInstace().isHasFinishAutoCal()) {
                    BrinovioRenderSDK.getInstace().renderAutoBeginProcess(deviceType);
                    BrinovioRenderSDK.getInstace().setHasFinishAutoCal(false);
                }
            }
        });
    }

    /**
     * 停止自动标定
     */
    public void renderAutoCalibrateTeminateProcess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!BrinovioRenderSDK.getInstace().isHasFinishAutoCal()) {
                    BrinovioRenderSDK.getInstace().autoCalibrateTeminateProcess();
                    BrinovioRenderSDK.getInstace().setHasFinishAutoCal(true);
                }
            }
        });
    }

    /**
     * 传入每一帧数据
     */
    public void renderAutoCalibrateTransData(final byte[] yuvData, final int videoWith, final int videoHeight) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null frame is still posted but is dropped on the worker thread, so it never
                // reaches the SDK.
                if (yuvData == null)
                    return;
                BrinovioRenderSDK.getInstace().autoCalibrateTransData(yuvData, videoWith, videoHeight);
            }
        });
    }


    private BrinovioRenderSDK.BrinovioSDKCallback ownerCallback = new BrinovioRenderSDK.BrinovioSDKCallback() {

        @Override
        public void onMarkerCallback(BrinovioPanoMarkerDao markerDao) {

        }

        @Override
        public void onAutoCallFailed() {
            if (mainHandler != null) {
                // The result is re-posted to the main looper, so the callback runs on the UI
                // thread. The callback field is read when the runnable runs, not when it is
                // posted.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onAutoCallFailed();
                        }
                    }
                });
            }
        }

        @Override
        public void onAutoCalSuccess(final String template) {
            if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onAutoCalSuccess(template);
                        }
                    }
                });
            }
        }

        @Override
        public void onSaveFileSuccess(boolean isSuccess) {
        }
    };

}
