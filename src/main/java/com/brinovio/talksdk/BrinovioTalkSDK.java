/*
 * Wraps a native talk session: the constructor creates the native object, open, close and
 * sendAudioPcmData drive it, and native code sends data back through the private onDataAvailable,
 * which hands it to the current DataCallback if one is set.
 */
package com.brinovio.talksdk;

/**
 * The static block loads ijkffmpeg before brinovio_talksdk so that it is already present when the
 * talk library loads.
 */
public class BrinovioTalkSDK {
    static {
        System.loadLibrary("ijkffmpeg");
        System.loadLibrary("brinovio_talksdk");
    }

    private DataCallback mDataCallback = null ;
    /**
     * Handle returned by create; set to 0 only after release in finalize, so the native object
     * lives until garbage collection.
     */
    private long        nativeObj = 0 ;

    public interface DataCallback {
        void onDataAvailable(byte[] data , int size , long pts) ;
    }

    public BrinovioTalkSDK (){
        this(null);
    }

    public BrinovioTalkSDK (DataCallback cb){
        mDataCallback = cb ;
        nativeObj = create();
    }

    private native long create() ;

    public native boolean open(String host, int port, long devId, int audioSource, int audioRate, int audioChannel, int audioSampleSize, boolean bHandPhone899);

    public native void close();

    private native void release() ;

    public native boolean sendAudioPcmData(byte[] data , int size) ;

    public native int getFrameByteCount();

    /**
     * After this, data delivered by native code is dropped until setOnDataCallback installs a new
     * callback.
     */
    public void resetCallback(){
        mDataCallback = null ;
    }

    public void setOnDataCallback(DataCallback cb){ mDataCallback = cb ; }

    // called from native code
    private void onDataAvailable(byte[] data , int size , long pts){
        if (mDataCallback != null){
            mDataCallback.onDataAvailable(data, size, pts);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // release runs before nativeObj is zeroed, so the native side still sees its handle while
        // freeing it.
        release();
        nativeObj = 0 ;
        super.finalize();
    }
}
