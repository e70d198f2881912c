/*
 * Runs on a worker thread and asks EPCommonMethod.doCutImage for an image path for the render id.
 * It waits for that image's "_mini.jpg" thumbnail to become decodable, then reports to the
 * Handler. On success it sends what=1 with an EPCutImageDao holding the full path and the
 * thumbnail bitmap; if an exception escapes, it sends what=2 with no payload.
 */
package com.brinovio.eapilpanorama.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.EPCutImageDao;

public class EPImageRunnable implements Runnable {

    private Handler mHandler;
    private int brinovioRenderId;
    public EPImageRunnable(Handler mHandler,int renderId) {
        this.mHandler = mHandler;
        brinovioRenderId = renderId;
    }

    @Override
    public void run() {
        String tempPath = EPCommonMethod.doCutImage(this.brinovioRenderId);
        String filename =
                EPApplication.getInstance().getImageFileDirOut() + tempPath;
        EPCutImageDao cutImageDao = new EPCutImageDao();
        Bitmap bitmap = null;

        // Drops everything from the last dot onward, e.g. "/x/a.jpg" gives "/x/a" and then
        // "/x/a_mini.jpg".
        String path = filename.substring(0, filename.lastIndexOf("."));
        String miniPath = path + "_mini.jpg";

        try {
            try {
                // Gives the cutting step a second before polling starts; an interrupt only cuts
                // the wait short.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Polls with no pause between tries, because decodeFile returns null while the
            // thumbnail is missing or can't be decoded yet.
            while (bitmap == null) {
                bitmap = BitmapFactory.decodeFile(miniPath);
            }

            cutImageDao.setFilePath(filename);
            cutImageDao.setBitmap(bitmap);
            Message message = Message.obtain();
            message.what = 1;
            message.obj = cutImageDao;
            mHandler.sendMessage(message);
        } catch (Exception e) {
            Message message = Message.obtain();
            message.what = 2;
            mHandler.sendMessage(message);
        }

    }
}
