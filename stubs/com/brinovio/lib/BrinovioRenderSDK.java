// Stand-in for the native panorama renderer (not served by Maven Central): only the members the app calls.
package com.brinovio.lib;

import com.brinovio.eapilpanorama.dao.BrinovioPanoMarkerDao;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide part of the renderer: auto-calibration and the panorama marker. Nothing is drawn or
 * analysed here: a calibration given a frame gives the template of its size, and a marker picture
 * comes back as null.
 */
public class BrinovioRenderSDK {

    private static final BrinovioRenderSDK instance = new BrinovioRenderSDK();
    private final List<BrinovioSDKCallback> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean hasFinishAutoCal = true;
    private volatile boolean calibrating;

    public static BrinovioRenderSDK getInstace() {
        return instance;
    }

    public void initRenderSDK() {
    }

    public void addListener(BrinovioSDKCallback callback) {
        listeners.add(callback);
    }

    public boolean isHasFinishAutoCal() {
        return hasFinishAutoCal;
    }

    public void setHasFinishAutoCal(boolean hasFinishAutoCal) {
        this.hasFinishAutoCal = hasFinishAutoCal;
    }

    public void renderAutoBeginProcess(int deviceType) {
        calibrating = true;
    }

    public void autoCalibrateTeminateProcess() {
        calibrating = false;
    }

    /**
     * The first frame of a running calibration ends it with onAutoCalSuccess: the template is that
     * of a dual-lens frame of this size, "width,height" then centre x, centre y and radius of each
     * lens circle, the circles filling the frame's halves (nothing is analysed here).
     */
    public void autoCalibrateTransData(byte[] yuvData, int width, int height) {
        if (calibrating) {
            calibrating = false;
            int r = Math.min(width / 4, height / 2);
            String template = width + "," + height + "," + width / 4 + "," + height / 2 + "," + r
                    + "," + width * 3 / 4 + "," + height / 2 + "," + r;
            for (BrinovioSDKCallback l : listeners) {
                l.onAutoCalSuccess(template);
            }
        }
    }

    /** The camera type named by a video template; none is recognised here, so -1. */
    public int renderGetVideoCameraType(String template) {
        return -1;
    }

    public void initPanoMakerRender() {
    }

    public void renderPanoMakerSetBallPosRange(float min, float max, float start) {
    }

    public void renderPanoMakerSetRotateFov(float rotateX, float rotateY, float fov) {
    }

    public void renderPanoMakerSetOutputPicture(int width, int height) {
    }

    public void renderPanoMakerTransRGBAData(byte[] rgbaData, int width, int height) {
        for (BrinovioSDKCallback l : listeners) {
            l.onMarkerCallback(null);
        }
    }

    public interface BrinovioSDKCallback {

        void onAutoCalSuccess(String template);

        void onAutoCallFailed();

        void onMarkerCallback(BrinovioPanoMarkerDao markerDao);

        void onSaveFileSuccess(boolean isSuccess);
    }
}
