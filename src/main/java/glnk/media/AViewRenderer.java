/*
 * Draws video frames onto an AView canvas, and can first pass them through the YuYanOperate image
 * processor. Frame bitmaps are allocated and recycled by static callbacks that unwrap the
 * WeakReference given to native_setup, and postRender asks the view to redraw. onRender, given a
 * canvas, takes the native render lock and draws the current or processed bitmap through the
 * shared matrix before unlocking. Native events are re-posted to an EventHandler on the
 * constructing thread's looper or the main looper. The lock object guards bitmap swaps and the
 * renderer counter, while nativeLockRender/nativeUnlockRender bracket each read of the frame
 * bitmap in onRender and getFrame.
 */
package glnk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.glnk.yuyan.YuYanOperate;

import java.lang.ref.WeakReference;

public final class AViewRenderer extends VideoRenderer {
	private static final String TAG = "AViewRenderer-java";
	
	private static String TAG_LOG = "AViewRenderer-Java";
	
	public static final int MODE_DEFAULT = 1;
	public static final int MODE_TEST = 2;
	
	public static final int CB_DATA_TYPE_YUV = 1;
	public static final int CB_DATA_TYPE_RGB = 2;
	
	/**
	 * Notified at the end of every onRender pass that reaches the drawing code, including passes
	 * that threw; it is not called when the pass returns early for a clear-screen request or a
	 * failed render lock.
	 */
	public InvalidateCallBack callBack;
	
	/**
	 * Static, so shared by every instance: it becomes true on the first postRender and is reset by
	 * each constructor; while false, onRender shows the test bitmap in place of the frame.
	 */
	private static boolean isRefreshData = false;
	private long lasttime;
	/**=============================EventHandler常量=============================*/
	private static final int SURFACE_RENDER = 1;
	private static final int SURFACE_SET_VIDEO_SIZE = 5;
	
	/**=============================View、Context=============================*/
	private AView mView = null;
	private Bitmap mCanvasBitmap = null;
	private Context mContext = null;
	private EventHandler mEventHandler = null;
	private boolean isClearScreen = false;
	private Matrix matrix; // 播放图像变换矩阵	
	private Paint mPaint;
	private PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
	private PorterDuffXfermode dstoverMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
	private PaintFlagsDrawFilter paintFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG|Paint.ANTI_ALIAS_FLAG);
	
	private int m_nCamDirection = 0;		//摄像头的方向
	
	/**
	 * Zero-length array used only as a monitor; it guards rendererLocker and the swap of
	 * mCanvasBitmap in onPrepareBitmap.
	 */
	private byte[] lock = new byte[0];
	/**
	 * Moved by lockRenderer and unlockRenderer; release sets it to -1.
	 */
	private int rendererLocker = 0;
	public Canvas mCanvas = null;
	
	private boolean bIsRunning = false;		//标识yuyan线程是否继续运行
	
	private int MODE = MODE_DEFAULT;
	private Bitmap testbitmap;
	Handler yuyanHandler = null;
	/**
	 * Started at most once, by setSupportYuyan; it runs its own message loop and may post
	 * flashYuyanCanvas, which invalidates the view, while no onRender pass is in progress and both
	 * a canvas and a frame bitmap exist.
	 */
	Thread yuyanThread = new Thread(new Runnable() {
		
		@Override
		public void run() {
            // The Handler must be created after prepare so it binds to this thread; Looper.loop
            // then blocks until releaseYuyan quits this looper through yuyanHandler.
            Looper.prepare();
			yuyanHandler = new Handler();
			Looper.loop();
			while(bIsRunning){
				if(!bIsBmpCallBack && mCanvas != null && mCanvasBitmap != null){
					yuyanHandler.postAtTime(new Runnable() {
						public void run() {
							flashYuyanCanvas();
						}
					}, 0);
	
					try {
						Thread.sleep(60);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else{
					try {
						Thread.sleep(40);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	});
	
	public void setMODE(int mode){
		MODE = mode;
	}
	
	public int getMODE(){
		return MODE;
	}
	
	private Bitmap yuyanBitmap;
	public boolean iscenter;
	public boolean fillview;
	private boolean yuyaninit = false;
	private int m_w = 0;
	private int m_h = 0;
	private boolean threadstar;
	public boolean isflashYuyan;
	
	
	
	public AViewRenderer(Context context, AView view){
		mContext = context;
		mView = view;
		if(mView != null){
			mView.setAViewRender(this);
		}
		// Native events are delivered on the calling thread's looper when it has one, otherwise on
		// the main looper; with neither, mEventHandler stays null and postEventFromNative drops
		// events.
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
		matrix = new Matrix();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		matrix.reset();
		rendererLocker = 0;
		bSupportYuyan = false;
		isRefreshData = false;
		m_nCamDirection = 1;
		bIsRunning = true;
		mCanvas = null;
		bWebSupportYuyan = false;
		// Only a weak reference reaches native_setup, so the renderer can still be collected; each
		// static callback below returns quietly once get() yields null.
		native_setup(new WeakReference<AViewRenderer>(this));
	}
	
	private int canvasWidth;
	private int canvasHeight;
	private boolean bWebSupportYuyan;
	private boolean bSupportYuyan;
	
	/**
	 * Stores the canvas size and forces YuYanOperate to be re-initialised on the next onRender;
	 * because the division is done in float, a zero width gives an infinite or NaN ratio instead
	 * of throwing.
	 */
	public void onLayoutchange(int width , int height){
		canvasWidth = width;
		canvasHeight = height;
		// Height over width, e.g. a 1080x1920 canvas gives 1920/1080 ≈ 1.78.
		float nRatio_y2x = (float)canvasHeight/(canvasWidth*1.0f);	//y2x
		YuYanOperate.getInstance().setY2xRatio(nRatio_y2x);
		yuyaninit = false;
	}
	
	/**
	 * Ignored entirely unless setYuyanAuth(1) was called first. The support flag is stored before
	 * nDir is checked, so a direction other than 1 or 2 still changes bSupportYuyan but keeps the
	 * previous direction and never starts the thread.
	 */
	public void setSupportYuyan(boolean b, int nDir){
		if(!bWebSupportYuyan) return;
		bSupportYuyan = b;
		
		if(nDir != 1 && nDir != 2) return ;
		m_nCamDirection = nDir;
		// threadstar prevents a second Thread.start, which would throw
		// IllegalThreadStateException.
		if(b == true && threadstar == false){
			yuyanThread.start();																//启动yuyan线程
			threadstar = true;
		}
	}
	
	public void setYuyanAuth(int value){
		if(value == 1){
			bWebSupportYuyan = true;
		}else{
			bWebSupportYuyan = false;
		}
	}
	
	public void setDirection(int con){
		YuYanOperate.getInstance().setDirection(con);
	}
	
	public void setCruise(boolean b){
		YuYanOperate.getInstance().setCruiseFlag(b);
	}
	
	public void flashYuyanCanvas(){
		try{
			if(mView != null){
				mView.invalidate();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	public void setTestBitmap(Bitmap testbitmap2) {
		this.testbitmap = testbitmap2;
	}
	
	public interface InvalidateCallBack{
		void invalidate();
	}
	
	public InvalidateCallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(InvalidateCallBack callBack) {
		this.callBack = callBack;
	}
	
	/**
	 * Each pass first clears the canvas to transparent with the CLEAR mode, then either paints
	 * black once for a pending clear request or, under the native render lock, draws the frame
	 * bitmap through the current matrix.
	 */
	protected void onRender(Canvas canvas){
		lasttime = System.currentTimeMillis();
		if((System.currentTimeMillis() - lasttime) > 150){
			System.gc();
		}
		this.mCanvas = canvas;
		// Kept true for the whole pass so the yuyan thread does not post another invalidate
		// meanwhile; every exit path sets it back to false.
		bIsBmpCallBack = true;
		boolean locked = false;
		try{
			mPaint.setXfermode(clearMode);
			canvas.drawPaint(mPaint);
			mPaint.setXfermode(dstoverMode);
			canvas.setDrawFilter(paintFilter);
			// Served before the native lock is taken and consumed here, so only one pass is
			// blacked out; stop() and clearScreen() set the flag.
			if(isClearScreen) {
				canvas.drawColor(Color.BLACK);
				isClearScreen = false;
				bIsBmpCallBack = false;
				return;
			}
			// A negative result means no frame may be read now, so the pass is skipped without
			// notifying callBack.
			if(nativeLockRender() < 0){
				bIsBmpCallBack = false;
				return;
			}
			locked = true;
	
			// Before the first frame posted through postRender, the test bitmap replaces the
			// current bitmap; in a non-default mode it also fills in while no frame bitmap exists.
			if(!isRefreshData && testbitmap != null){		//测试代码，播放视频之前
				mCanvasBitmap = testbitmap;
			}

			if(MODE != MODE_DEFAULT && mCanvasBitmap == null && testbitmap != null){
				mCanvasBitmap = testbitmap;
			}
			
			if( bSupportYuyan ){			//当前视频是否支持对视角
				if(mCanvasBitmap != null){
					// yuyaninit is cleared by onLayoutchange, so a resize re-initialises the
					// processor with the new height/width ratio.
					if(!yuyaninit){		//只需要初始化一遍即可
						yuyaninit = true;
						float nRatio_y2x = (float)canvasHeight/(canvasWidth*1.0f);	//y2x					//初始化yuyan
						YuYanOperate.getInstance().init(mCanvasBitmap, Bitmap.Config.ARGB_8888, m_nCamDirection, nRatio_y2x);
					}
					
					YuYanOperate mYuyanOperate = YuYanOperate.getInstance();					//yuyan处理图像，获得处理后的bitmap
					yuyanBitmap = mYuyanOperate.imageProc(mCanvasBitmap);
					// 1048576: 填充模式
					if(mYuyanOperate.getDirection() != 1048576){
						Matrix m = getMatrix();						//非填充模式，按画布尺寸缩放
						m.reset();
						// Stretches the processed bitmap to the canvas, e.g. a 540x960 result on a
						// 1080x1920 canvas gives a scale of 2.0 on both axes; m is the shared
						// matrix changed in place.
						m.setScale( (float)canvasWidth/yuyanBitmap.getWidth(), (float)canvasHeight/yuyanBitmap.getHeight());
						matrixChangeTo(m);
					}else if(mYuyanOperate.getDirection() == 1048576 && !iscenter){
						// In fill mode the centring translation is applied only once; iscenter is
						// public and must be reset by the caller to centre again, and
						// postTranslate adds to whatever the matrix already holds.
						iscenter = true;
						Matrix m = getMatrix();						//设定了填充，修改matrix，让图像居中
						// Offsets are clamped at 0, e.g. a 1280x720 image on a 1080x1920 canvas
						// gives translateY (1920-720)/2 = 600 and translateX (1080-1280)/2 = -100,
						// clamped to 0.
						translateY = (canvasHeight - yuyanBitmap.getHeight())/2;
						if(translateY < 0) translateY = 0;
						translateX = (canvasWidth-yuyanBitmap.getWidth())/2;
						if(translateX < 0) translateX = 0;
						m.postTranslate(translateX, translateY);
						matrixChangeTo(m);
					}
					
					canvas.drawBitmap(yuyanBitmap, getMatrix(), null);							//画布上画yuyan处理后的bitmap
				}
			}else{
				if(mCanvasBitmap != null){
					canvas.drawBitmap(mCanvasBitmap, getMatrix(), null);		//播放正常画面，则直接画到画布上															
				}
			}
			// Reached only when no exception was thrown. An exception thrown after the lock is
			// unlocked in the catch block instead.
			nativeUnlockRender();
			bIsBmpCallBack = false;
		}catch(Exception e){
			bIsBmpCallBack = false;
			if(locked){
				nativeUnlockRender();
			}
			e.printStackTrace();
		}
		
		bIsBmpCallBack = false;
		
		if(callBack != null){
			callBack.invalidate();
		}
	}
	
	public int translateX;
	public int translateY;
	
	//替换当前矩阵，返回旧矩阵
	public Matrix matrixChangeTo(Matrix matrix){
		// Returns the matrix that was current before the swap; in onRender the argument is that
		// same instance, already changed in place.
		Matrix temp = getMatrix();
		setMatrix(matrix);
		return temp;
	}
	
	public Matrix getMatrix(){
		return matrix;
	}
	
	public void setMatrix(Matrix m){
		this.matrix = m;
		Log.e("AViewRender", "setMatrix +++++=");
	}
	
	/**
	 * Called from native code to get a frame buffer of w×h. Sizes below 1 return null and leave
	 * the current bitmap untouched. The old bitmap, unless it is the test bitmap, is recycled under
	 * the lock, so it must no longer be read by anything outside that lock.
	 */
	private Bitmap onPrepareBitmap(int w, int h){
		if(w < 1 || h < 1)
			return null;
		this.m_w = w;
		this.m_h = h;
		
		// Allocated outside the lock so only the swap is serialised; m_w and m_h keep the last
		// requested size.
		Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		try{
			synchronized (lock){
				if(mCanvasBitmap != testbitmap){
					onReleaseBitmap(mCanvasBitmap);
				}
				mCanvasBitmap = newBitmap;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return mCanvasBitmap;
		
	}
	
	private void onReleaseBitmap(Bitmap choiceBitmap){
		if(null != choiceBitmap){
			choiceBitmap.recycle();
		}
	}
	
	private AViewRenderer.ValidateYUVCallback validateYUVCallBack = null;
	
	public static interface ValidateYUVCallback{
		public void yuv_Callback(final int w, final int h, byte[] ydata, int yposition, byte[] udata, int uposition, byte[] vdata, int vposition);
	}

	
	public void setValidateYUVCallback(ValidateYUVCallback yuvcb){
		this.validateYUVCallBack = yuvcb;
	}
	
	/**
	 * Forwards the three planes with their start offsets, together with the native video width and
	 * height, only when a listener is set.
	 */
	private void onCallback_yuv(byte[] ydata, int yposition, byte[] udata, int uposition, byte[] vdata, int vposition){
		if (validateYUVCallBack != null ){
			validateYUVCallBack.yuv_Callback(getVideoWidth(), getVideoHeight(), ydata, yposition, udata, uposition, vdata, vposition);
		}
	}
	
	/**
	 * Only flags the request and schedules a redraw with postInvalidate, which may be called from
	 * any thread; the black fill happens in the next onRender.
	 */
	public void clearScreen(){
		isClearScreen = true;
		if(mView != null){
			mView.postInvalidate();
		}
	}
	
	/**
	 * Both methods return the counter's new value under the lock, e.g. from 0 lockRenderer returns
	 * 1 and the matching unlockRenderer returns 0.
	 */
	int lockRenderer(){
		synchronized(lock){
			return ++rendererLocker;
		}
	}
	
	int unlockRenderer(){
		synchronized(lock){
			return --rendererLocker;
		}
	}

	/**
	 * Returns a separate copy of the current frame taken under the native render lock, or null
	 * when the lock fails or the copy throws, for instance while no frame bitmap exists.
	 */
	public Bitmap getFrame(){
		int result = nativeLockRender();
		if(result < 0){
			return null;
		}
		Bitmap tmpbmp = null;
		try{
			tmpbmp = Bitmap.createBitmap(mCanvasBitmap);
		}catch(Exception e){
			e.printStackTrace();
		}
		nativeUnlockRender();
		
		return tmpbmp;
	}

	public Bitmap getYuyanFrame() {
		return yuyanBitmap;
	}
	
	int setPlayerRenderer(long player){
		return native_setPlayerRenderer(player);
	}

	public int start(){
		isClearScreen = false;
		return 0;
	}
	
	public void stop(){
		isClearScreen = true;
	}
	
	/**
	 * Sets the counter to -1 first, then recycles the frame bitmap unless it is the caller-owned
	 * test bitmap, and finally releases the native side.
	 */
	public void release(){
		synchronized(lock){
			rendererLocker = -1;
		}
		if(mCanvasBitmap != null){
			if(mCanvasBitmap != testbitmap){
				mCanvasBitmap.recycle();
			}
			mCanvasBitmap = null;
		}
		native_release();
	   
	}
	
	/**
	 * Releases the processor, clears bIsRunning and quits the yuyan thread's looper so Looper.loop
	 * returns on that thread.
	 */
	public void releaseYuyan(){
		Log.e("AViewRenderer", "releaseYuyan----------");
		YuYanOperate.getInstance().release();
		bIsRunning = false;
		Handler h = yuyanHandler;
		if(h != null){
			h.getLooper().quit();
		}
	}
	
	public AView getView(){
		return mView;
	}
	
	/**
	 * True only while onRender is drawing; the yuyan thread reads it before posting a redraw.
	 */
	private boolean bIsBmpCallBack;
    
    public void setCallBackDataType(int type) {
    	try{
    		native_setCallBackDataType(type);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    private final native void native_setCallBackDataType(int type);
   
    
	private final native int native_setPlayerRenderer(long player);
	
	private final native void native_setup(Object aviewreference);
	
	private final native void native_release();
	
	private final native int nativeLockRender();
	
	private final native void nativeUnlockRender();
	
	public final native int getVideoHeight();
	
	public final native int getVideoWidth();
	
	private long mNativeContext; // accessed by native methods
   
    private VideoRenderer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = null;
    
    public interface InvalidateImgCallback{
    	void imgCallback();
	}
	
	public void setOnVideoSizeChangedListener(VideoRenderer.OnVideoSizeChangedListener listener){
		mOnVideoSizeChangedListener = listener;
	}
	
	/**
	 * prepareBitmap, releaseBitmap, callback_yuv and postRender each unwrap the WeakReference
	 * handed to native_setup and do nothing, or return null, once the renderer has been collected.
	 */
	private static Bitmap prepareBitmap(Object aviewreference_weak,int m_w, int m_h){
		AViewRenderer arender = (AViewRenderer) ((WeakReference)aviewreference_weak).get();
        if (arender == null) {
            return null;
        }
		return arender.onPrepareBitmap(m_w, m_h);
	}
    
	private static void releaseBitmap(Object aviewreference_weak,Bitmap choiceBitmap){
		AViewRenderer arender = (AViewRenderer) ((WeakReference)aviewreference_weak).get();
        if (arender == null) {
            return;
        }
		arender.onReleaseBitmap(choiceBitmap);
	}
	
	private static void callback_yuv(Object aviewreference_weak, byte[] ydata, int yposition, byte[] udata, int uposition, byte[] vdata, int vposition){
		AViewRenderer arender = (AViewRenderer) ((WeakReference)aviewreference_weak).get();
        if (arender == null) {
            return;
        }
		arender.onCallback_yuv(ydata, yposition, udata, uposition, vdata, vposition);
	}
    
    private static void postRender(Object aviewreference_weak, Bitmap choiceBitmap){
    	AViewRenderer arender = (AViewRenderer) ((WeakReference)aviewreference_weak).get();
        if (arender == null) {
            return;
        }
        // The first posted frame sets the static flag for all instances, ending test-bitmap
        // substitution in onRender.
        if (!isRefreshData) {
			isRefreshData = true;
		}
        if(arender.invalidateCallBack != null){
        	arender.invalidateCallBack.imgCallback();
        }
    	// postInvalidate can be called from any thread, unlike invalidate, and asks the view to
    	// redraw on its own thread.
    	AView am = arender.getView();
        if(am != null){
        	am.postInvalidate();
        }
    }
    
    private InvalidateImgCallback invalidateCallBack;
    
    public InvalidateImgCallback getInvalidateCallBack() {
		return invalidateCallBack;
	}

	public void setInvalidateCallBack(InvalidateImgCallback invalidateCallBack) {
		this.invalidateCallBack = invalidateCallBack;
	}

	/**
	 * Turns a native event into a Message on mEventHandler, so listeners run on the looper chosen
	 * in the constructor; events are dropped when no handler exists.
	 */
	private static void postEventFromNative(Object aViewRef_ref, 
    		int what, int arg1, int arg2, Object obj){
    	AViewRenderer aview = (AViewRenderer)((WeakReference)aViewRef_ref).get();
        if (aview == null) {
            return;
        }
        if (aview.mEventHandler != null) {
            Message m = aview.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            aview.mEventHandler.sendMessage(m);
        }
    }

    /**
     * Inner, non-static class: it reads the enclosing renderer's size listener, which belongs to
     * the same object as mRender because the constructor passes this.
     */
    private class EventHandler extends Handler {
    	private AViewRenderer mRender;

        public EventHandler(AViewRenderer render, Looper looper) {
            super(looper);
            mRender = render;
        }

		@Override
        public void handleMessage(Message msg) {
            // Messages are discarded while mNativeContext is 0.
            if (mRender.mNativeContext == 0){
                Log.w(TAG_LOG, "AViewRenderer went away with unhandled events");
                return;
            }
            switch(msg.what) {
            // arg1 and arg2 are passed unchanged to the size listener; SURFACE_RENDER needs no
            // work here and other codes are only logged.
            case SURFACE_SET_VIDEO_SIZE:
                if (mOnVideoSizeChangedListener != null) {
                    mOnVideoSizeChangedListener.onVideoSizeChanged(mRender, msg.arg1, msg.arg2);
                }
                return;
            case SURFACE_RENDER:
            	return;
            default:
                Log.e(TAG_LOG, "Unknown message type " + msg.what);
            }
        }
    }

	@Override
	public boolean isSupportYuyan() {
		return bSupportYuyan;
	}

}
