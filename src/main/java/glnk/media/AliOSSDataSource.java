/*
 * Wraps a native data source that is attached to a player through setPlayerDataSource; recording,
 * seeking, tracking, speed, metadata and play-date calls are each forwarded directly to a native
 * method. Native events reach postEventFromNative through the WeakReference given to native_setup.
 * They are re-posted to an EventHandler on the constructing thread's looper, or the main looper,
 * which turns the data-rate and end codes into listener calls.
 */
package glnk.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class AliOSSDataSource extends BaseDataSource
{	
	
	/**
	 * Values for the format argument of startRecordVideo.
	 */
	public final static int	REC_MP4				= 2;	///< 保存成MP4格式
	public final static int	REC_H264			= 1;	///< 保存成H264格式
	public final static int	REC_Original		= 3;
	
	private static final int ALI_OSS_DATASOURCE_ONDATARATE	= 10;
	private static final int ALI_OSS_DATASOURCE_ONENDS		= 20;
	
	private long mNativeContext = 0;
	private EventHandler mEventHandler = null;
	private AliOSSDataSourceListener mAliOSSDataSourceListener = null;
    
	/**
	 * Uses the calling thread's looper when it has one, otherwise the main looper; without either,
	 * native events are dropped.
	 */
	public AliOSSDataSource()
    {
		Looper looper;
		if((looper = Looper.myLooper()) != null){
			mEventHandler = new EventHandler(this, looper);
		}
		else if((looper = Looper.getMainLooper()) != null){
			mEventHandler = new EventHandler(this, looper);
		}
		else{
			mEventHandler = null;
		}
        native_setup(new WeakReference<AliOSSDataSource>(this));
    }
    
    int setPlayerDataSource(long player)
    {
    	return native_setPlayerDataSource(player);
    }
    
    public int setMetaData(String key, String value, String metaType)
    {
    	return native_setMetaData(key, value, metaType);
    }
    
    public void release()
    {
    	native_release();
    }
    
    /**
     * start and stop do nothing here; unlike the base class, which returns -1, start reports
     * success with 0.
     */
    public int start()
    {
    	return 0;
    }
    
    public void stop()
    {
    	
    }
    
    /**
     * The track argument is ignored; only speed reaches native code.
     */
    int speed(int track, int speed)
    {
    	return native_speed(speed);
    }
    
    public int startTracking()
	{
		return native_startTracking();
	}
	
	public void stopTracking()
	{
		native_stopTracking();
	}
    
    /**
     * Arguments reach native code in the order path, format.
     */
    public int startRecordVideo(int format, String path)
    {
    	return native_startRecording(path, format);
    }
    
    public void stopRecordVideo()
    {
    	native_stopRecording();
    }
    
    public boolean isRecording()
    {
    	return native_isRecording();
    }
    
    public void seekTo(int min, int sec, int type)
    {
    	native_seekTo(min, sec, type);
    }
    
    public int setPlayDate(String str)
    {
    	return native_setPlayDate(str);
    }

    /**
     * Reports this source's streaming type as the fixed value 2.
     */
    int getStreamingType()
    {
    	return 2;
    }
    
    /**
     * Returns without effect when the source has been collected or no handler exists; otherwise
     * the event is handled later on the handler's looper.
     */
    private static void postEventFromNative(Object ossds_ref, int what, int arg1, int arg2, Object obj)
    {
    	AliOSSDataSource ossds = (AliOSSDataSource)((WeakReference)ossds_ref).get();
    	if(ossds == null)
    		return;
    	if(ossds.mEventHandler != null)
    	{
    		Message msg = ossds.mEventHandler.obtainMessage(what, arg1, arg2, obj);
    		ossds.mEventHandler.sendMessage(msg);
    	}
    }
    
    public interface AliOSSDataSourceListener
	{
		public void onDataRate(int rate);
		public void onEnds(AliOSSDataSource ossds, int errorcode);
	}
	
	public void setAliOSSDataSourceListener(AliOSSDataSourceListener listener)
	{
		mAliOSSDataSourceListener = listener;
	}
    
    private final native int native_setPlayerDataSource(long player);
    
    private final native int native_setMetaData(String key, String value, String metaType);
    
    private final native void native_setup(Object ossds_ref);
    
    private final native void native_release();
    
    private final native int native_start();
    
    private final native void native_stop();
    
    private final native int native_speed(int speed);
    
    private final native int native_startTracking();
    
    private final native void native_stopTracking();
    
    private final native int native_startRecording(String path, int format);
    
    private final native void native_stopRecording();
    
    private final native boolean native_isRecording();
    
    private final native void native_seekTo(int min, int sec, int type);
    
    private final native int native_setPlayDate(String str);
    
    /**
     * Static nested class holding a strong reference to its source; message codes other than the
     * two below are ignored without logging.
     */
    private static class EventHandler extends Handler
    {
    	private AliOSSDataSource mDataSource;
    	
    	public EventHandler(AliOSSDataSource m, Looper looper)
    	{
    		super(looper);
    		mDataSource = m;
    	}
    	
    	@Override
    	public void handleMessage(Message msg)
    	{
    		switch(msg.what)
    		{
	    		case ALI_OSS_DATASOURCE_ONENDS:
	    		{
	    			if(mDataSource.mAliOSSDataSourceListener != null)
	    			{
	    				// arg1 carries the error code passed to onEnds; arg2 and obj are unused.
	    				mDataSource.mAliOSSDataSourceListener.onEnds(mDataSource, msg.arg1);
	    			}
	    			break;
	    		}
	    		case ALI_OSS_DATASOURCE_ONDATARATE:
	    		{
	    			if(mDataSource.mAliOSSDataSourceListener != null)
	    			{
	    				// arg1 is the rate handed to onDataRate.
	    				mDataSource.mAliOSSDataSourceListener.onDataRate(msg.arg1);
	    			}
	    			break;
	    		}
    		}
    	}
    	
    }
}
