/*
 * Defines the defaults every player data source inherits: unsupported operations return -1 or
 * false, start returns -1, and subclasses must implement release and getStreamingType.
 */
package glnk.media;

import android.util.Log;

/**
 * Because getStreamingType is abstract and package-private, only classes in glnk.media can extend
 * this.
 */
public abstract class BaseDataSource
{
	public void setPlayer(GlnkPlayer player){
		
	}
    int setPlayerDataSource(long player)
    {
    	return -1;
    }
    
    /**
     * 连接数据源
     */
    public int start()
    {
    	return -1;
    }
    
    /**
     * 断开数据源连接
     */
    public void stop()
    {
    	
    }
    
    /**
     * 释放所有资源
     */
    public abstract void release();
    /**
     * 获得数据源的类型
     */
    abstract int getStreamingType();
    /**
     * 其他接口都预留
     */
    void seekTo(int seekTime)
    {
    	
    }
    int	getDuration()
    {
    	return -1;
    }
    int speed(int track, int speed)
    {
    	return -1;
    }
    int setSpeakerMute(boolean mute)
    {
    	return -1;
    }
    boolean isSpeakerMute()
    {
    	return false;
    }
    int setMicrophoneMute(boolean mute)
    {
    	return -1;
    }
    boolean isMicrophoneMute()
    {
    	return false;
    }
    /**
     * 设置订阅类型
     */
    public void setTrackType(int tracktype){
		// Only logs; the track type is not stored.
		Log.e("BaseDataSource", "setTrackType ....");
	}
    public int setTrackFlag(boolean isSubscribe){
    	return -1;
    }
    
    public boolean getTrackFlag(){
    	return false;
    }
    
    public int setTalkFlag(boolean isTalk){
    	return -1;
    }
    
    public boolean getTalkFlag(){
    	return false;
    }
}
