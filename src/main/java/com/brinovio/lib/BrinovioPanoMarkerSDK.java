/*
 * Singleton front for the render SDK's panorama marker functions. initPanoMarkerSDK, under the
 * class lock, initializes the marker renderer, sets the ball position range and rotate/fov values,
 * and registers a listener. The mIsLibLoaded flag then turns later init calls into no-ops. That
 * listener is the only route for marker results, so setCallback's target receives markers only
 * after initialization. Results are re-posted to the main thread, while calibration and save
 * events are ignored. The output-picture and RGBA-frame methods pass straight through to the
 * render SDK.
 */
package com.brinovio.lib;

import android.os.Handler;
import android.os.Looper;

import com.brinovio.eapilpanorama.dao.BrinovioPanoMarkerDao;

/**
 * 全景标注sdk管理类，封装全景标注sdk所需要的接口
 */

public class BrinovioPanoMarkerSDK {
    private static BrinovioPanoMarkerSDK instance;
    private BrinovioRenderSDK.BrinovioSDKCallback callback;
    private Handler mainHandler;
    private static final Object mWeakLock = BrinovioPanoMarkerSDK.class;
    private static volatile boolean mIsLibLoaded = false;

    private BrinovioPanoMarkerSDK() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static BrinovioPanoMarkerSDK getInstance() {
        synchronized (mWeakLock) {
            if (instance == null)
                instance = new BrinovioPanoMarkerSDK();
        }
        return instance;
    }

    /**
     * 全景标注初始化
     */
    public void initPanoMarkerSDK() {
        synchronized (mWeakLock) {
            // The volatile flag is checked inside the lock, so concurrent first calls run the
            // initialization only once.
            if (!mIsLibLoaded) {
                BrinovioRenderSDK.getInstace().initPanoMakerRender();
                BrinovioRenderSDK.getInstace().renderPanoMakerSetBallPosRange(0.48f, 2f, 1.16f);
                BrinovioRenderSDK.getInstace().renderPanoMakerSetRotateFov(0f, -90f, 120f);
                BrinovioRenderSDK.getInstace().addListener(ownerCallback);
                mIsLibLoaded = true;
            }
        }
    }

    public void setCallback(BrinovioRenderSDK.BrinovioSDKCallback callback) {
        this.callback = callback;
    }

    public void renderPanoMakerSetOutputPicture(int width, int height) {
        BrinovioRenderSDK.getInstace().renderPanoMakerSetOutputPicture(width, height);
    }

    public void renderPanoMakerTransRGBAData(byte[] rgbaData, int videoWidth, int videoHeight) {
        BrinovioRenderSDK.getInstace().renderPanoMakerTransRGBAData(rgbaData, videoWidth, videoHeight);
    }

    private BrinovioRenderSDK.BrinovioSDKCallback ownerCallback = new BrinovioRenderSDK.BrinovioSDKCallback() {
        @Override
        public void onMarkerCallback(final BrinovioPanoMarkerDao markerDao) {
            if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback is read on the main thread when the runnable runs; if it is
                        // null, the marker is dropped.
                        if (callback != null)
                            callback.onMarkerCallback(markerDao);
                    }
                });
            }
        }

        @Override
        public void onAutoCalSuccess(String template) {

        }

        @Override
        public void onAutoCallFailed() {

        }

        @Override
        public void onSaveFileSuccess(boolean isSuccess) {

        }
    };

}
