/*
 * Runs all recording work on one background HandlerThread by posting each request as a Runnable,
 * so calls from any thread are applied one at a time in the order they were posted. initRecord
 * creates the native recorder, pushVideoInfo feeds it frames, addMetaInfo adds tags, uninitRecord
 * closes it, and deleteFile removes the last file. The fields recordSDK, filename, sampleRate and
 * time are written inside those tasks; each public method returns before its task runs.
 */
package com.brinovio.recordsdk;

import android.os.HandlerThread;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import com.brinovio.eapilpanorama.core.BrinovioWeakHandler;

public class BrinovioRecrodThread {
    private final static String TAG = BrinovioRecrodThread.class.getName();
    private final static int EP_RECORD_HANDLER_INIT = 1;
    private final static int EP_RECORD_HANDLER_UNIT = 2;
    private final static int EP_RECORD_HANDLER_ADD_META_INFO = 3;
    private final static int EP_RECORD_HANDLER_PUSH_AV_DATA = 4;
    /**
     * Last result of a video push, -1 when a push found no recorder, and 0 after clearThread; it
     * is written on the worker thread and read by getTime from any thread.
     */
    private int time = 0;
    private HandlerThread handlerThread = null;
    private BrinovioWeakHandler handler = null;
    private BrinovioRecordSDK recordSDK = null;
    private BrinovioRecordInfoDao recordInfoDao = new BrinovioRecordInfoDao();
    private BrinovioMetaDataDao metaDataDao = new BrinovioMetaDataDao();
    private BrinovioRecordVideoDataDao videoDataDao = new BrinovioRecordVideoDataDao();
    /**
     * Audio timestamp scale used by pushVideoInfo; it keeps its old value when an initRecord
     * attempt throws.
     */
    private int sampleRate = 8000;
    public BrinovioRecrodThread() {
        // The handler is bound to this thread's looper, so every posted task runs here and not on
        // the caller's thread.
        handlerThread = new HandlerThread(BrinovioRecrodThread.class.getName());
        handlerThread.start();
        handler = new BrinovioWeakHandler(handlerThread.getLooper());
    }

    /**
     * Set by the initRecord task, so a deleteFile posted after initRecord sees the new name.
     */
    private String filename;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
    /**
     * Queued behind earlier tasks, so it runs only after previously posted pushes and uninit have
     * finished with the file.
     */
    public void deleteFile()
    {
        if (handler != null)
        {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != filename && !filename.isEmpty())
                    {
                        File f = new File(filename);
                        if (f.exists())
                        {
                            f.delete();
                        }
                    }
                }
            });
        }
    }
    /**
     * Returns at once; failures are only printed from the worker thread, and the caller has no
     * result to check.
     */
    public void initRecord(String filename, int v_src_type, int v_src_width, int v_src_height, int a_src_type, int a_src_samplerate, int a_src_bitpersample, int a_src_channel_nb)
    {
        if (handler != null)
        {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BrinovioRecrodThread.this.filename = filename;
                    try {
                        if (null != recordSDK)
                        {
                            // Closes any recorder left from an earlier init before creating a new
                            // one, since brinovioRecordInit would otherwise drop the old handle.
                            recordSDK.brinovioRecordUnInit();
                            recordSDK = null ;
                        }
                        recordSDK = new BrinovioRecordSDK();
                        // glnkToBrinovio.get returns null for an unmapped codec, and unboxing it
                        // throws; the catch below then leaves recordSDK as a new, uninitialised
                        // wrapper. Video bitrate is width*height*4, so 1280x720 gives 3,686,400;
                        // audio bitrate is twice the sample rate, so 8000 gives 16000.
                        recordSDK.brinovioRecordInit(filename, 1, glnkToBrinovio.get(v_src_type), v_src_width, v_src_height,
                                /*v_dst_type*/glnkToBrinovio.get(v_src_type), /*v_dst_fps*/25, /*v_dst_gopsize*/50, /*v_dst_bitrate*/v_src_width * v_src_height * 4,
                                /*a_src_type*/glnkToBrinovio.get(a_src_type), a_src_samplerate, a_src_bitpersample, a_src_channel_nb, /*a_dst_bitrate*/a_src_samplerate * 2);
                        // Set only after init returned, so an unmapped codec that throws leaves
                        // the previous rate in place.
                        sampleRate = a_src_samplerate;
                        Log.e("RecordService", "initRecord");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * Clearing recordSDK makes later pushes set time to -1 rather than write to a closed recorder.
     */
    public void uninitRecord()
    {
        if (handler != null)
        {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        if (null != recordSDK)
                        {
                            recordSDK.brinovioRecordUnInit();
                            Log.e("RecordService", "uninitRecord");
                            recordSDK = null ;
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * The native return value is dropped, so a rejected key leaves no trace beyond the missing
     * tag.
     */
    public void addMetaInfo(String key, String value)
    {
        if (handler != null)
        {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        if (null != recordSDK)
                        {
                            recordSDK.brinovioRecordAddMetaData(key, value);
                            Log.e("RecordService", "addMetaInfo");
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    public void pushVideoInfo(byte[] data, int nLength, long ts, int bAudio, int bKeyFrame)
    {
        if (handler != null)
        {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != recordSDK)
                    {
                        // Converts milliseconds to stream units: audio uses the sample rate, so
                        // 500 ms at 8000 gives 4000, and video uses 25, so 500 ms gives 12.5,
                        // which rounds to 13.
                        int timetemp = recordSDK.brinovioRecordPushAVData(data, nLength, Math.round(ts * (bAudio != 0 ? sampleRate : 25) / 1000.), bAudio, bKeyFrame);
                        // Only video results update time; audio results are discarded.
                        if (bAudio == 0)
                        {
                            time = timetemp;
                        }
                    }
                    else
                    {
                        time = -1;
                    }
                }
            });
        }
    }
    /**
     * quitSafely lets messages already due run but stops the looper, and nulling handler makes
     * every public method skip posting afterwards; a task still running can set time again after
     * the reset to 0.
     */
    public void clearThread()
    {
        if (null != handlerThread)
        {
            handlerThread.getLooper().quitSafely();
            time = 0 ;
            handler = null ;
        }
    }
    // glnk 编码到 BrinovioRecordSDK 格式 ;
    private static Map<Integer, Integer> glnkToBrinovio = new HashMap<>();
    static {
        glnkToBrinovio.put(875967048, 1);
        glnkToBrinovio.put(1448497768, 2);
        glnkToBrinovio.put(31257, 1001);
        glnkToBrinovio.put(31270, 1000);
        glnkToBrinovio.put(31269, 1002);
        // -1 maps to itself, so a caller passing -1 forwards -1 to native init instead of hitting
        // a null lookup.
        glnkToBrinovio.put(-1, -1);
    }
}
