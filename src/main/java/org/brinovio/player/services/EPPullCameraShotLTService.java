/*
 * Bound service that talks to one camera over transparent data channels for three jobs: pulling a
 * real-time thumbnail, formatting the SD card, and sending an unbind command. Each job has its own
 * controller and in-flight state, and starting a job stops that job's previous run. onUnbind stops
 * whatever is still active. Stops and flag resets triggered from controller callbacks are posted
 * through the handler rather than done inline, and results reach the bound client through
 * OnDownloadCallback. Thumbnail replies arrive in several packets that are joined until a closing
 * marker appears, then decoded into a Bitmap on the application's executor and cached.
 */
package org.brinovio.player.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.jaldezo.gsdk.controller.LTTransparentDataController;
import com.jaldezo.gsdk.controller.LTTransparentDataDualController;

import org.brinovio.player.core.EPApplication;
import org.brinovio.player.core.BrinovioWeakHandler;
import org.brinovio.player.dao.CameraSettingDao;
import org.brinovio.player.dao.EPLTCamerShotDao;
import org.brinovio.player.dao.JaldeZoResultDao;
import org.brinovio.player.extendview.EPVideoImageManager;
import org.brinovio.player.utility.EPCommonMethod;

public class EPPullCameraShotLTService extends Service {

    private static final String TAG = EPPullCameraShotLTService.class.getName();
    /**
     * Request body for the thumbnail command; it is built once in startDownloadImage and sent each
     * time the dual channel allows sending.
     */
    private CameraSettingDao settingDao;
    /**
     * Request body for the SD-card format command, built on first use and then reused.
     */
    private CameraSettingDao deleteDao;
    private LTTransparentDataDualController dualController;
    private LTTransparentDataController deleteTFCardController;
    private OnDownloadCallback callback;
    private Gson gson;
    private BrinovioWeakHandler handler;
    /**
     * Set once the thumbnail request has been sent, and cleared whenever the dual controller is
     * stopped.
     */
    private boolean isStarted;
    /**
     * True while a format request is in flight; it decides whether deleteTFCard and onUnbind must
     * stop the controller first.
     */
    private boolean isDelete;
    /**
     * Serial of the camera whose thumbnail is being pulled; it is passed along with the joined
     * data so the image is cached under it.
     */
    private String gid;
    /**
     * Collects thumbnail packets until one containing the closing marker arrives.
     */
    private StringBuilder imageBuilder;
    private LTTransparentDataController unBindtransparentDataController;
    /**
     * True while an unbind request is in flight; it plays the same role as isDelete, for the
     * unbind controller.
     */
    private boolean isUnBind;

    private EPPullCameraShotBinder mBinder = new EPPullCameraShotBinder();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The builder, Gson and handler are created here rather than in onCreate, so a client must
        // bind before calling the public methods, which use gson and the handler.
        imageBuilder = new StringBuilder();
        gson = new Gson();
        handler = new BrinovioWeakHandler();
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The callback is dropped first so late results cannot reach the departing client; then
        // every active controller is stopped and released.
        callback = null;
        if (dualController != null) {
            dualController.stop();
            isStarted = false;
            dualController = null;
        }
        if (isDelete && deleteTFCardController != null) {
            deleteTFCardController.stop();
            isDelete = false;
            deleteTFCardController = null;
        }
        if (isUnBind && unBindtransparentDataController != null) {
            unBindtransparentDataController.stop();
            isUnBind = false;
            unBindtransparentDataController = null;
        }
        return super.onUnbind(intent);
    }

    public void setCallback(OnDownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * 清空设备上的TF卡
     *
     * @param gid 设备的序列号
     */
    public void deleteTFCard(String gid) {
        // The format command has an empty parameter and never changes, so it is built only once.
        if (deleteDao == null) {
            deleteDao = new CameraSettingDao();
            deleteDao.setCMD("format_sd_card");
            deleteDao.setPAR("");
        }
        if (deleteTFCardController == null) {
            deleteTFCardController = LTTransparentDataController.newInstanse();
            deleteTFCardController.setTransparentCallback(new DeviceClearTFCallbackListener());
        }
        // A format still in flight is stopped so the same controller can start the new request.
        if (deleteTFCardController != null && isDelete) {
            deleteTFCardController.stop();
            isDelete = false;
        }
        // The request bytes are the JSON of deleteDao, and the reply is handled by
        // DeviceClearTFCallbackListener.
        deleteTFCardController.startTransformManuData(gson.toJson(deleteDao).getBytes(),
                gid, "admin", "admin", 0);
        isDelete = true;
    }

    public void startDownloadImage(String gid) {
        this.gid = gid;
        // Any previous pull is torn down, so the check below always finds null and each call opens
        // a fresh dual channel for the new gid.
        if (dualController != null) {
            isStarted = false;
            Log.e(TAG, "startDownloadImage dualController stop");
            dualController.stop();
            dualController = null;
        }
        if (dualController == null) {
            dualController = LTTransparentDataDualController.newInstanse();
            dualController.setTransparentCallback(new LTDownloadShotListener());
        }
        // Opening the channel does not send the command; the command is sent from onAllowSendData
        // once the controller allows it.
        dualController.startTransformData(gid, "admin", "admin", 0);
        // settingDao is built after the channel starts, but it is only read inside the runnable
        // that onAllowSendData posts.
        if (settingDao == null) {
            settingDao = new CameraSettingDao();
            settingDao.setCMD("get_realtime_thumb");
            settingDao.setPAR("");
        }
    }

    public void unbindDevice(String deviceId) {
        // An unbind still in flight is stopped, but the controller is kept and reused.
        if (isUnBind && unBindtransparentDataController != null) {
            isUnBind = false;
            Log.e(TAG, "unbindDevice unBindtransparentDataController stop");
            unBindtransparentDataController.stop();
        }
        if (unBindtransparentDataController == null) {
            unBindtransparentDataController = LTTransparentDataController.newInstanse();
            // This listener handles the unbind reply and reports it through onDeleteSuccess or
            // onDeleteFailed.
            unBindtransparentDataController.setTransparentCallback(new LTDownloadCameraShotListener());
        }
        // This local settingDao shadows the field, so the stored thumbnail command is left
        // unchanged.
        CameraSettingDao settingDao = new CameraSettingDao();
        settingDao.setCMD("unbind_device");
        settingDao.setPAR("");
        unBindtransparentDataController.startTransformManuData(gson.toJson(settingDao, CameraSettingDao.class).getBytes(),
                deviceId, "admin", "admin", 0);
        isUnBind = true;
    }


    private void postDestory() {
        if (handler != null) {
            // The stop is queued through the handler rather than done inside the controller
            // callback that triggers it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    isStarted = false;
                    if (dualController != null) {
                        Log.e(TAG, "dualController postDestory stop");
                        dualController.stop();
                        dualController = null;
                    }
                }
            });
        }
    }


    /**
     * Returns null for malformed JSON, so callers treat an unreadable reply the same as a nonzero
     * code.
     */
    private JaldeZoResultDao parseResult(String result) {
        try {
            return gson.fromJson(result, JaldeZoResultDao.class);
        } catch (Exception e) {
            return null;
        }
    }

    // 分包接收缩略图数据，以"}}"结尾表示接收完毕
    private class LTDownloadShotListener implements LTTransparentDataDualController.LTTransparentDataDualCallback {

        @Override
        public void onAllowSendData() {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The pull may have been stopped between the callback and this runnable;
                        // in that case nothing is sent.
                        if (dualController == null) {
                            return;
                        }
                        dualController.sendManuData(gson.toJson(settingDao, CameraSettingDao.class).getBytes());
                        isStarted = true;
                    }
                });
            }
        }

        @Override
        public void onIOCtrl(int cmd, byte[] outData) {

        }

        @Override
        public void onIOCtrlByManu(byte[] outData) {
            // The bytes are decoded with the platform default charset.
            String tempData = new String(outData);
            // The failure branch is taken for an empty packet or one where the "CODE": "-1" text
            // appears after the first character; because indexOf returns 0 when that text starts
            // the packet, such a packet passes this check.
            if (tempData.length() > 0 && tempData.indexOf("\"CODE\": \"-1\"") <= 0) {
                // A packet with "CODE": "0" starts a new reply, so earlier partial text is
                // discarded. For example, if packet one holds the code and half the hex data and
                // packet two holds the rest ending in "}}", packet one is kept, packet two is
                // appended, and the joined text goes to the executor.
                if (tempData.indexOf("\"CODE\": \"0\"") > 0) {
                    imageBuilder.delete(0, imageBuilder.length());
                    if (tempData.indexOf("\"CODE\": \"0\"") > 0) {
                        if (tempData.indexOf("}}") > 0) {
                            imageBuilder.append(tempData);
                            EPApplication.getInstance().getExecutor().execute(new EPCamerShotCastRunnable(imageBuilder.toString(), gid));
                            // After a complete thumbnail the channel is closed, so one pull yields
                            // one image.
                            postDestory();
                        } else {
                            imageBuilder.append(tempData);
                        }
                    }
                } else {
                    if (tempData.indexOf("}}") > 0) {
                        imageBuilder.append(tempData);
                        EPApplication.getInstance().getExecutor().execute(new EPCamerShotCastRunnable(imageBuilder.toString(), gid));
                        postDestory();
                    } else {
                        imageBuilder.append(tempData);
                    }
                }


            } else {
                // Failure is reported directly from this callback, and the channel is then closed
                // through the handler.
                if (callback != null) {
                    callback.onDownloadFailed();
                }
                postDestory();
            }
        }

        @Override
        public void onTransformDataFailed(int i) {
            // A transport failure ends the pull in the same way as a failure reply.
            if (callback != null) {
                callback.onDownloadFailed();
            }
            postDestory();
        }
    }

    /**
     * Runs on the application's executor to parse and decode one complete thumbnail reply, then
     * hands the result back through the handler.
     */
    private class EPCamerShotCastRunnable implements Runnable {

        /**
         * The complete joined reply, copied out of the builder when the runnable is created, so
         * later packets cannot change it.
         */
        private String data;
        private String gid;

        EPCamerShotCastRunnable(String tempData, String gid) {
            this.data = tempData;
            this.gid = gid;
        }

        @Override
        public void run() {
            try {
                final EPLTCamerShotDao CamerShotDao = gson.fromJson(data, EPLTCamerShotDao.class);
                if (CamerShotDao != null) {
                    // The image bytes arrive as a hex string in DESC's data field and are turned
                    // back into bytes before decoding.
                    byte[] param = EPCommonMethod.hexStringToBytes(CamerShotDao.getDESC().getData());
                    Bitmap bitmap = BitmapFactory.decodeByteArray(param, 0, param.length);
                    final Bitmap smallMap = EPVideoImageManager.getInstance().getSmallBitmap(bitmap, gid, false);
                    // The scaled bitmap is cached under the camera's gid before the client is
                    // notified.
                    EPVideoImageManager.getInstance().cacheBitmap(gid, smallMap);
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    // A null scaled bitmap is reported as a failure rather than
                                    // passed to onDownloadSuccess.
                                    if (smallMap != null) {
                                        callback.onDownloadSuccess(smallMap);
                                    } else {
                                        callback.onDownloadFailed();
                                    }
                                }
                            }
                        });
                    }

                } else {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onDownloadFailed();
                                }
                            }
                        });
                    }
                }

            } catch (Exception e) {
                // Any exception, such as a missing DESC, is reported as a failed download through
                // the handler.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onDownloadFailed();
                            }
                        }
                    });

                }
            }
        }
    }


    private class DeviceClearTFCallbackListener implements LTTransparentDataController.LTTransparentDataCallback {

        @Override
        public void onIOCtrl(int i, byte[] bytes) {

        }

        @Override
        public void onIOCtrlByManu(byte[] bytes) {
            String result = new String(bytes);
            JaldeZoResultDao resultDao = parseResult(result);
            // Only a parsed reply with CODE 0 counts as a successful format; unparsable text or
            // any other code reports false.
            if (resultDao != null && resultDao.getCODE() == 0) {
                if (callback != null) {
                    callback.onClearTFRsult(true);
                }
            } else {
                if (callback != null) {
                    callback.onClearTFRsult(false);
                }
            }
            // The controller is stopped but kept, so the next deleteTFCard reuses it without
            // stopping it again.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isDelete = false;
                        if (deleteTFCardController != null) {
                            deleteTFCardController.stop();
                        }
                    }
                });
            }
        }

        @Override
        public void onTransformDataFailed(int i) {
            // A transport failure reports false and resets the flag the same way.
            if (callback != null) {
                callback.onClearTFRsult(false);
            }
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isDelete = false;
                        if (deleteTFCardController != null) {
                            deleteTFCardController.stop();
                        }
                    }
                });
            }
        }
    }

    private class LTDownloadCameraShotListener implements LTTransparentDataController.LTTransparentDataCallback {

        @Override
        public void onIOCtrl(int i, byte[] bytes) {

        }

        @Override
        public void onIOCtrlByManu(byte[] bytes) {
            String result = new String(bytes);
            JaldeZoResultDao jaldeZoResultDao = parseResult(result);
            // CODE 0 in the unbind reply reports onDeleteSuccess; anything else, including
            // unparsable text, reports onDeleteFailed.
            if (jaldeZoResultDao != null && jaldeZoResultDao.getCODE() == 0) {
                if (callback != null) {
                    callback.onDeleteSuccess();
                }
            } else {
                if (callback != null) {
                    callback.onDeleteFailed();
                }
            }
            // As with the format channel, the controller is stopped but kept for the next
            // unbindDevice call.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isUnBind = false;
                        if (unBindtransparentDataController != null) {
                            Log.e(TAG, "onIOCtrlByManu unBindtransparentDataController stop");
                            unBindtransparentDataController.stop();
                        }
                    }
                });
            }
        }

        @Override
        public void onTransformDataFailed(int i) {
            if (callback != null) {
                callback.onDeleteFailed();
            }
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isUnBind = false;
                        if (unBindtransparentDataController != null) {
                            Log.e(TAG, "onIOCtrlByManu onTransformDataFailed stop");
                            unBindtransparentDataController.stop();
                        }
                    }
                });
            }
        }
    }


    /**
     * 辅助类
     */
    public class EPPullCameraShotBinder extends Binder {

        /**
         * Gives the bound client this service instance so it can call setCallback and the request
         * methods directly.
         */
        public EPPullCameraShotLTService getService() {
            return EPPullCameraShotLTService.this;
        }
    }


    /**
     * 监听回调
     */
    public interface OnDownloadCallback {

        /**
         * Called through the handler with the scaled thumbnail after it has been cached.
         */
        void onDownloadSuccess(Bitmap bitmap);

        /**
         * Called either directly from a controller callback or through the handler, depending on
         * where the pull failed.
         */
        void onDownloadFailed();

        /**
         * Receives true only for a format reply with CODE 0.
         */
        void onClearTFRsult(boolean result);

        /**
         * Reports success of the unbind command sent by unbindDevice.
         */
        void onDeleteSuccess();

        void onDeleteFailed();
    }
}
