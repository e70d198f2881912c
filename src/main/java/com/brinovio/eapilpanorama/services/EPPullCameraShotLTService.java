/*
 * Fetches a live thumbnail from a camera and sends an unbind command to it, reporting the results
 * to one bound client through OnDownloadCallback. A client binds, gets the service through
 * EPPullCameraShotBinder, sets a callback and then calls startDownloadImage or unbindDevice.
 * onBind must come first, because the string buffer, Gson and the handler are only created there.
 * A thumbnail reply arrives in chunks that are joined in imageBuilder and parsed on the
 * application executor into a scaled bitmap, which is posted back through the handler. Each SDK
 * controller is paired with a boolean that records whether it has an active request, and onUnbind
 * stops whatever is still running.
 */
package com.brinovio.eapilpanorama.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.core.BrinovioWeakHandler;
import com.brinovio.eapilpanorama.dao.CameraSettingDao;
import com.brinovio.eapilpanorama.dao.EPLTCamerShotDao;
import com.brinovio.eapilpanorama.dao.JaldeZoResultDao;
import com.brinovio.eapilpanorama.extendview.EPVideoImageManager;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.google.gson.Gson;
import com.jaldezo.gsdk.controller.LTTransparentDataController;
import com.jaldezo.gsdk.controller.LTTransparentDataDualController;

/**
 * 拉去摄像头截图服务
 */

public class EPPullCameraShotLTService extends Service {
    private static final String TAG = EPPullCameraShotLTService.class.getName();
    /**
     * Created once per service instance and returned by every onBind, so all clients reach the
     * same service object.
     */
    private EPPullCameraShotBinder mBinder = new EPPullCameraShotBinder();
    /**
     * Set from startDownloadImage until it is stopped; it is recreated whenever a previous request
     * has already gone out.
     */
    private LTTransparentDataDualController dualController;
    private LTTransparentDataController deleteTFCardController;
    private LTTransparentDataController unBindtransparentDataController;
    private OnDownloadCallback callback;
    private Gson gson;
    /**
     * True only after the thumbnail request has actually been sent in onAllowSendData.
     */
    private boolean isStarted;
    private boolean isDelete;
    private boolean isUnBind;
    /**
     * Shared across onIOCtrlByManu calls: it holds the reply chunks received so far until a chunk
     * containing the closing "}}" arrives.
     */
    private StringBuilder imageBuilder;
    private String gid;
    /**
     * Built lazily on the first startDownloadImage and reused for every later thumbnail request.
     */
    private CameraSettingDao settingDao;
    private BrinovioWeakHandler handler;

    /**
     * Every bind replaces the buffer, Gson and handler, so any partial reply held in the old
     * buffer is discarded.
     */
    @Override
    public IBinder onBind(Intent intent) {
        imageBuilder = new StringBuilder();
        gson = new Gson();
        handler = new BrinovioWeakHandler();
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The callback is dropped first so that late results from stopping controllers reach no
        // client. The thumbnail controller is stopped whenever it exists, as it may still be
        // connecting; the others only if their flag shows they were started.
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

    public class EPPullCameraShotBinder extends Binder {
        public EPPullCameraShotLTService getService() {
            return EPPullCameraShotLTService.this;
        }
    }

    public interface OnDownloadCallback {
        void onDownloadSuccess(Bitmap data);

        void onDownloadFailed();

        void onDeleteSuccess();

        void onDeleteFailed();

        void onClearTFRsult(boolean isClear);
    }

    /**
     * 设置回调接口
     */
    public void setCallback(OnDownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * 开始接收截图数据
     */
    public void startDownloadImage(String gid) {
        this.gid = gid;
        if (isStarted) {
            isStarted = false;
            Log.e(TAG, "startDownloadImage dualController stop");
            if (dualController != null) {
                dualController.stop();
                dualController = null;
            }
        }
        if (dualController == null) {
            dualController = LTTransparentDataDualController.newInstanse();
            dualController.setTransparentCallback(new LTDownloadShotListener());
        }
        dualController.startTransformData(gid, "admin", "admin", 0);
        // Only the first call builds the command; later calls send the same get_realtime_thumb
        // object.
        if (settingDao == null) {
            settingDao = new CameraSettingDao();
            settingDao.setCMD("get_realtime_thumb");
            settingDao.setPAR("");

        }
    }

    private class LTDownloadShotListener implements LTTransparentDataDualController.LTTransparentDataDualCallback {


        @Override
        public void onAllowSendData() {
            // The request is sent on the handler's thread, not on the SDK callback thread.
            // isStarted is set only after the send, so startDownloadImage stops the controller
            // only once a request has gone out.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dualController != null) {
                            dualController.sendManuData(gson.toJson(settingDao, CameraSettingDao.class).getBytes());
                            isStarted = true;
                        }
                    }
                });
            }


        }

        @Override
        public void onIOCtrlByManu(byte[] data) {

            String result = new String(data);
            if (result.contains("\"CODE\":")) {
                imageBuilder.delete(0, imageBuilder.length());
                if (result.indexOf("}}") > 0) {
                    imageBuilder.append(result);
                    // toString hands the runnable a snapshot, so a following reply that clears the
                    // buffer does not change the text being parsed.
                    EPApplication.getInstance().getExecutor().execute(new EPCamerShotCastRunnable(imageBuilder.toString(), gid));
                } else {
                    imageBuilder.append(result);
                }
            } else {
                if (result.indexOf("}}") > 0) {
                    imageBuilder.append(result);
                    EPApplication.getInstance().getExecutor().execute(new EPCamerShotCastRunnable(imageBuilder.toString(), gid));
                } else {
                    imageBuilder.append(result);
                }
            }
        }

        @Override
        public void onTransformDataFailed(int error) {
            if (callback != null) {
                callback.onDownloadFailed();
            }
        }

        @Override
        public void onIOCtrl(int eventType, byte[] data) {

        }
    }

    /**
     * Returns null whenever Gson throws. Callers treat null the same as a non-zero CODE.
     */
    private JaldeZoResultDao parseResult(String result) {
        try {
            return gson.fromJson(result, JaldeZoResultDao.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 清除TF卡的返回接口
     */
    private class DeviceClearTFCallbackListener implements LTTransparentDataController.LTTransparentDataCallback {

        @Override
        public void onTransformDataFailed(int i) {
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

        @Override
        public void onIOCtrlByManu(byte[] bytes) {
            String result = new String(bytes);
            JaldeZoResultDao resultDao = parseResult(result);
            // CODE 0 is the only value counted as success. An unparsable reply is reported as
            // false.
            if (resultDao != null && resultDao.getCODE() == 0) {
                if (callback != null) {
                    callback.onClearTFRsult(true);
                }
            } else if (callback != null) {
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

        @Override
        public void onIOCtrl(int i, byte[] data) {

        }
    }

    /**
     * Unlike the thumbnail path, the command is passed with startTransformManuData itself and is
     * not sent from an onAllowSendData callback. A request still in flight is stopped, but its
     * controller instance is kept and started again.
     */
    public void unbindDevice(String gid) {
        if (isUnBind && unBindtransparentDataController != null) {
            isUnBind = false;
            Log.e(TAG, "unbindDevice unBindtransparentDataController stop");
            unBindtransparentDataController.stop();
        }
        if (unBindtransparentDataController == null) {
            unBindtransparentDataController = LTTransparentDataController.newInstanse();
            unBindtransparentDataController.setTransparentCallback(new LTDownloadCameraShotListener());
        }
        CameraSettingDao dao = new CameraSettingDao();
        dao.setCMD("unbind_device");
        dao.setPAR("");
        // The credentials are the same literal pair used by startDownloadImage.
        unBindtransparentDataController.startTransformManuData(gson.toJson(dao, CameraSettingDao.class).getBytes(), gid, "admin", "admin", 0);
        // isUnBind is set as soon as the start call returns, so a second call or onUnbind will
        // stop this request.
        isUnBind = true;
    }

    /**
     * 解绑设备的返回接口
     */
    private class LTDownloadCameraShotListener implements LTTransparentDataController.LTTransparentDataCallback {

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

        @Override
        public void onIOCtrlByManu(byte[] bytes) {
            String result = new String(bytes);
            JaldeZoResultDao resultDao = parseResult(result);
            // The success rule matches the clear-TF listener: only a parsed reply with CODE 0.
            if (resultDao != null && resultDao.getCODE() == 0) {
                if (callback != null) {
                    callback.onDeleteSuccess();
                }
            } else if (callback != null) {
                callback.onDeleteFailed();
            }
            // The controller is stopped on the handler thread and kept, so the next unbindDevice
            // reuses it without stopping it again, since isUnBind is already false.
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
        public void onIOCtrl(int i, byte[] data) {

        }
    }

    /**
     * 处理图像多线程
     */
    private class EPCamerShotCastRunnable implements Runnable {
        /**
         * A full reply captured when the runnable was created, together with the gid that was
         * current at that moment.
         */
        private String data;
        private String gid;

        EPCamerShotCastRunnable(String data, String gid) {
            this.data = data;
            this.gid = gid;
        }

        @Override
        public void run() {
            try {
                EPLTCamerShotDao cameraShotDao = gson.fromJson(data, EPLTCamerShotDao.class);
                if (cameraShotDao != null) {
                    // A reply without DESC throws here and is reported by the catch block as a
                    // download failure.
                    byte[] datas = EPCommonMethod.hexStringToBytes(cameraShotDao.getDESC().getData());
                    Bitmap rc = BitmapFactory.decodeByteArray(datas, 0, datas.length);
                    EPConstantValue.DeviceInfoType deviceInfoType = EPApplication.getInstance().getGidToDevInfo().get(gid);
                    // A gid with no entry in the device map is scaled as EPNC1.
                    Bitmap smallMap = EPVideoImageManager.getInstance().getSmallBitmap(rc, gid, false, deviceInfoType == null ? EPConstantValue.DeviceInfoType.EPNC1 : deviceInfoType);
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    // A null scaled bitmap is reported as a failure, not passed to
                                    // onDownloadSuccess.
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

    /**
     * The callback is left in place, and the next startDownloadImage builds a fresh controller
     * because this field is null.
     */
    public void stopDualController() {

        isStarted = false;
        if (dualController != null) {
            Log.e(TAG, "dualController postDestory stop");
            dualController.stop();
            dualController = null;
        }
    }

}
