/*
 * Broadcasts events to registered Android Handlers through one process-wide instance. getInstance
 * creates it lazily on first call, addHandler ignores a Handler already registered, and
 * onEventCallBack sends each registered Handler its own Message carrying the event code and a
 * Bundle with the result string and length.
 */
package tv.danmaku.ijk.media.eapilplayer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * 
 * 该类主要负责分发一系列事件，以及回传的值；
 * 用户可以向该类中增加Handler，以接收回调的事件；
 * 
 */
public class BrinovioCallback{
	
	private static BrinovioCallback mInstance;
	private ArrayList<Handler> mEventHandler = new ArrayList<Handler>();
	
	/**
	 * Event codes passed as the what argument of onEventCallBack and delivered as Message.what.
	 */
	public static final int EP_AUTOCALIBRATE_SUCCESS = 4624;
	public static final int EP_AUTOCALIBRATE_FAILED = 4625;
	public static final int EP_AUTOCALIBRATE_FINISH = 4626;
	
	private BrinovioCallback(){}
	
	public static BrinovioCallback getInstance(){
		
		if(mInstance == null){
			mInstance = new BrinovioCallback();
		}
		
		return mInstance;
	}
	
	/**
	 * 
	 * Eapil事件传递的Handler的添加与接收，如果事件或回传值不需要再使用的话，
	 * 请调用removeHandler(handler),防止内存泄露。
	 */

	public void addHandler(Handler handler){
		
		if(!mEventHandler.contains(handler)){
			mEventHandler.add(handler);
		}
	}
	
	public void removeHandler(Handler handler){
		
		mEventHandler.remove(handler);
	}
	
	/**
	 * 
	 * 将事件发送给所有已添加的Handler
	 * @param result  所对应事件的回传值
	 *                
	 * @param what 事件代码 :该类的常量		
	 * @param length 长度值
	 */
	public void onEventCallBack(String result, int what, int length){
		
		// One Bundle is built per call and attached to every Message sent in the loop.
		Bundle bundle = new Bundle();
        bundle.putString("result", result);
        bundle.putInt("length", length);
		
		for(int i = 0; i < mEventHandler.size(); i++){
			
			Message msg = Message.obtain();
			msg.what = what;
			msg.setData(bundle);
			mEventHandler.get(i).sendMessage(msg);
		}
	}
	

}
