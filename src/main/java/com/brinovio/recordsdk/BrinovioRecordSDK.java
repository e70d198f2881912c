/*
 * Wraps a native recorder behind a long handle. brinovioRecordInit opens it, metadata and
 * audio/video frames are pushed into it, and brinovioRecordUnInit closes it and resets the handle.
 * The native methods are static and take the handle explicitly, so all per-recorder state lives in
 * recordHandler.
 */
package com.brinovio.recordsdk;

/**
 * Holds at most one native recorder at a time; every instance method except init checks the handle
 * and returns -1 instead of calling native code when it is 0.
 */
public class BrinovioRecordSDK {
    private final static String TAG = BrinovioRecordSDK.class.getName();

    /**
     * 0 means no open recorder; init stores whatever native returns, so a 0 result leaves the
     * wrapper closed and later calls return -1.
     */
    private long recordHandler = 0;

    public void brinovioRecordInit(String filename, int fileType,
                                int v_src_type, int v_src_width, int v_src_height, int v_dst_type,
                                int v_dst_fps, int v_dst_gopsize, int v_dst_bitrate,
                                int a_src_type, int a_src_samplerate, int a_src_bitpersample, int a_src_channel_nb, int a_dst_bitrate)
    {
        // Overwrites any earlier handle without uninitialising it, so callers must call
        // brinovioRecordUnInit first or that native recorder is never released.
        recordHandler = brinovio_record_init(filename, fileType, v_src_type, v_src_width, v_src_height, v_dst_type,
                v_dst_fps, v_dst_gopsize, v_dst_bitrate, a_src_type, a_src_samplerate, a_src_bitpersample, a_src_channel_nb, a_dst_bitrate);
    }
    /**
     * Returns the native result, or -1 when nothing is open; resetting to 0 makes a second call
     * return -1 instead of passing the same handle to native twice.
     */
    public int brinovioRecordUnInit()
    {
        int nRet = -1 ;
        if (recordHandler != 0)
        {
            nRet = brinovio_record_uninit(recordHandler);
            recordHandler = 0 ;
        }
        return nRet ;
    }
    /**
     * A null or empty key returns -1 without a native call, while sValue is passed through
     * unchecked.
     */
    public int brinovioRecordAddMetaData(String sKey, String sValue)
    {
        int nRet = -1 ;
        if (recordHandler != 0 && null != sKey && !sKey.isEmpty())
            nRet = brinovio_record_add_metadata(recordHandler, sKey, sValue);
        return nRet ;
    }
    /**
     * nLength travels separately from pData, so it may cover less than the whole array; ts and
     * both int flags reach native unchanged.
     */
    public int brinovioRecordPushAVData(byte[] pData, int nLength, long ts, int bAudio, int bKeyFrame)
    {
        int nRet = -1 ;
        if (recordHandler != 0)
            nRet = brinovio_record_push_avdata(recordHandler, pData, nLength, ts, bAudio, bKeyFrame);
        return nRet ;
    }
    /**
     * Static, so it needs no open recorder and reads straight from the given file path.
     */
    public static String brinovioGetVideoTemplate(String filepath)
    {
        return brinovio_record_read_template(filepath);
    }

    private static native long brinovio_record_init(String filename, int fileType,
                                            int v_src_type, int v_src_width, int v_src_height, int v_dst_type,
                                            int v_dst_fps, int v_dst_gopsize, int v_dst_bitrate,
                                            int a_src_type, int a_src_samplerate, int a_src_bitpersample, int a_src_channel_nb, int a_dst_bitrate);
    private static native int brinovio_record_uninit(long recordHandler);
    private static native int brinovio_record_add_metadata(long recordHandler, String sKey, String sValue);
    private static native int brinovio_record_push_avdata(long recordHandler, byte[] pData, int nLength, long ts, int bAudio, int bKeyFrame);
    private static native String brinovio_record_read_template(String filepath);
}
