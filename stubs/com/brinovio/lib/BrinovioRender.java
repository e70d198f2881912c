// Stand-in for the native panorama renderer (not served by Maven Central): only the members the app calls.
package com.brinovio.lib;

import android.graphics.Bitmap;
import android.view.Surface;

import com.brinovio.eapilpanorama.dao.PlayerMatrixState;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One panorama view. It draws nothing: frames are counted, the view mode is kept by name, view
 * states are kept per player type and index, and a screenshot is a blank picture of the surface
 * size.
 */
public class BrinovioRender {

    private static final Map<Integer, BrinovioRender> renders = new HashMap<>();
    private static int nextId = 1;

    private final int id;
    private final List<BrinovioRenderSDK.BrinovioSDKCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Map<Integer, PlayerMatrixState> states = new HashMap<>();
    private volatile int width = 1;
    private volatile int height = 1;
    private volatile int frames;
    private volatile String mode = "ball";

    public BrinovioRender() {
        synchronized (renders) {
            id = nextId++;
            renders.put(id, this);
        }
    }

    /** The live render with this id, or null. */
    public static BrinovioRender getBrinovioRenderWithId(int id) {
        synchronized (renders) {
            return renders.get(id);
        }
    }

    public int getBrinovioRenderId() {
        return id;
    }

    public void addBrinovioSDKCallback(BrinovioRenderSDK.BrinovioSDKCallback callback) {
        callbacks.add(callback);
    }

    public void initRender() {
    }

    public void unInitRender() {
        synchronized (renders) {
            renders.remove(id);
        }
    }

    public void renderPause() {
    }

    public void renderResume() {
    }

    public void renderSetSurfaceView(Surface surface) {
    }

    public void renderSetSurfaceViewSize(int width, int height) {
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
    }

    public void renderSetTemplate(String template) {
    }

    public void renderTranslateYUVData(byte[] yuvData, int width, int height) {
        frames++;
    }

    /** The frames handed over so far. */
    public int frames() {
        return frames;
    }

    /** The view mode set last: ball, four, planet, wide or vr. */
    public String mode() {
        return mode;
    }

    public void renderBallType() {
        mode = "ball";
    }

    public void renderFourScreen() {
        mode = "four";
    }

    public void renderSmallPlant() {
        mode = "planet";
    }

    public void renderWideScreen() {
        mode = "wide";
    }

    public void renderVR() {
        mode = "vr";
    }

    public void renderAutoStrtesh() {
    }

    public void renderResetPlayerState() {
    }

    public void renderLogoVisible(boolean visible) {
    }

    public void renderSetShowSubtitleState(boolean show) {
    }

    public void renderSetBallPosRange(float min, float max, float start) {
    }

    public void renderSetWideScreenYCanMove(int canMove) {
    }

    /** The state last set for this player type and index, or state itself if none was set. */
    public PlayerMatrixState renderGetPlayerMatrixState(PlayerMatrixState state, int playerType, int index) {
        synchronized (states) {
            PlayerMatrixState set = states.get((playerType << 16) | index);
            return set != null ? set : state;
        }
    }

    public void renderSetPlayerMatrixState(PlayerMatrixState state, int playerType, int index) {
        synchronized (states) {
            states.put((playerType << 16) | index, state);
        }
    }

    /**
     * Writes the (blank) screen as a JPEG to path, and a quarter-size copy beside it named
     * "<path without extension>_mini.jpg", then reports onSaveFileSuccess.
     */
    public void renderSaveScreenShot(String path) {
        int w = width;
        int h = height;
        int dot = path.lastIndexOf('.');
        String mini = (dot < 0 ? path : path.substring(0, dot)) + "_mini.jpg";
        boolean ok = writeJpeg(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888), path)
                && writeJpeg(Bitmap.createBitmap(Math.max(1, w / 4), Math.max(1, h / 4), Bitmap.Config.ARGB_8888), mini);
        for (BrinovioRenderSDK.BrinovioSDKCallback c : callbacks) {
            c.onSaveFileSuccess(ok);
        }
    }

    private static boolean writeJpeg(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
