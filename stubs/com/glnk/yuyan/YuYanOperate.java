// Stand-in for the glnk SDK's native fisheye de-warp (not served by Maven Central): only the
// members the app calls. It de-warps nothing: imageProc draws the source into the canvas bitmap.
package com.glnk.yuyan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class YuYanOperate {

    private static YuYanOperate instance;
    private Bitmap canvas;
    private int direction;

    public static synchronized YuYanOperate getInstance() {
        if (instance == null) {
            instance = new YuYanOperate();
        }
        return instance;
    }

    public void init(Bitmap canvas, Bitmap.Config cfg, int direction, float ratioY2X) {
        this.canvas = canvas;
        this.direction = direction;
    }

    public Bitmap imageProc(Bitmap src) {
        if (canvas == null) {
            return src;
        }
        new Canvas(canvas).drawBitmap(src, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        return canvas;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int d) {
        direction = d;
    }

    public void setCruiseFlag(boolean b) {
    }

    public void setY2xRatio(float r) {
    }

    public void release() {
        canvas = null;
    }
}
