/*
 * Wraps a native streaming source that hands media and file data to an AliOSSSourceCB. The
 * constructor registers a weak reference to itself with native code, then setMetaData and start
 * configure and begin the fetch, and stop both halts and releases the native side. Media and file
 * payloads go through the _on..._ methods straight to the callback on the thread that invokes
 * them. Data-rate and end events instead go through postEventFromNative and are delivered on the
 * handler's looper thread.
 */
package glnk.cloud;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class AliOSSSource {

    /**
     * Holds a native-side value; the Java code here only zeroes it in the constructor.
     */
    private long mNativeContext;
    private EventHandler mEventHandler;
    /**
     * Event codes matched against msg.what in EventHandler.handleMessage; messages with any other
     * code are ignored.
     */
    private static final int ALI_OSS_SOURCE_ONDATARATE = 10;
    private static final int ALI_OSS_SOURCE_ONENDS = 20;

    private AliOSSSourceCB callback;

    public AliOSSSource(AliOSSSourceCB cb) {
        mNativeContext   = 0;
        mEventHandler    = null;
        Looper looper;
        this.callback = cb;

        // Prefers the constructing thread's looper so onDataRate and onEnds run there, and falls
        // back to the main looper. With neither, the handler stays null and postEventFromNative
        // drops those events.
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }

        // The weak reference lets postEventFromNative reach this object without keeping it
        // reachable; once it is collected, events are dropped.
        native_setup(new WeakReference<AliOSSSource>(this));
    }

    public int setMetaData(String bucketName,String objectName,String token,boolean ifLive){
        return native_setMetaData(bucketName,objectName,token,ifLive);
    }

    public int start(){
        return native_start();
    }
    /**
     * Stop precedes release, and nothing here sets the native side up again afterwards, since
     * native_setup runs only in the constructor.
     */
    public void stop(){
        native_stop();
        native_release();
    }

    /**
     * Requires a non-null callback: the payload methods call it directly, unlike EventHandler,
     * which checks for null first.
     */
    private void _onAVStreamFormat_(byte[]data){
        callback.onAVStreamFormat(data);
    }

    private void _onAudioData_(byte[]data,int dataSize){
        callback.onAudioData(data,dataSize);
    }

    private void _onVideoData_(byte[]data,int dataSize,int prediction,int codec){
        callback.onVideoData(data,dataSize,prediction,codec);
    }

    private void _onFileLength_(int length){
        callback.onFileLength(length);
    }

    private void _onFileData_(byte []data){
        callback.onFileData(data);
    }

    private final native int native_setMetaData(String bucketName,String objectName,String token, boolean ifLive);

    private final native void native_release();

    private final native void native_setup(Object alisource_this);

    private final native int native_start();

    private final native void native_stop();

    private static class EventHandler extends Handler
    {
        private AliOSSSource mSource;

        public EventHandler(AliOSSSource source, Looper looper) {
            super(looper);
            mSource = source;
        }

        @Override
        public void handleMessage(Message msg) {

            switch(msg.what) {
                case ALI_OSS_SOURCE_ONDATARATE:
                {
                    if(mSource.callback != null)
                        mSource.callback.onDataRate(msg.arg1);
                }
                break;
                case ALI_OSS_SOURCE_ONENDS:
                {
                    if(mSource.callback != null)
                        mSource.callback.onEnds(msg.arg1);
                }
                break;
            }

        }
    }

    /**
     * Unwraps the reference given to native_setup and returns quietly if the object is gone or has
     * no handler. Otherwise it queues what, arg1, arg2 and obj so that handleMessage runs on the
     * looper thread. For example, what 20 with arg1 set ends in callback.onEnds(arg1).
     */
    private static void postEventFromNative(Object alisource_ref,
                                            int what, int arg1, int arg2, Object obj)
    {
        AliOSSSource source = (AliOSSSource)((WeakReference)alisource_ref).get();
        if (source == null) {
            return;
        }

        if (source.mEventHandler != null) {
            Message m = source.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            source.mEventHandler.sendMessage(m);
        }
    }

}
