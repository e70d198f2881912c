/*
 * Abstract base for video output: a subclass must supply the displayed view and its release logic,
 * and may override the other hooks, whose defaults do nothing or report failure (-1), zero size or
 * no frame.
 */
package glnk.media;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

public abstract class VideoRenderer {
	public static final int RENDERER_SURFACE = 1;
	public static final int RENDERER_VIEW = 2;
	/**
	 * Null until a caller registers a listener; subclasses read it to report new video dimensions.
	 */
	protected OnVideoSizeChangedListener mOnVideoSizeChangedListener;

	public abstract View getView();
	public abstract void release();
	public int start(){return -1;}
	public void stop(){}
	public void clearScreen(){}
	public int getVideoHeight(){return 0;}
	public int getVideoWidth(){return 0;}
	public void setDirection(int dir){}
	public void setCruise(boolean on){}
	public Bitmap getFrame(){return null;}

	public interface OnVideoSizeChangedListener
	{
		public void onVideoSizeChanged(VideoRenderer videoview, int paramInt1, int paramInt2);
	}

	public void setOnVideoSizeChangedListener(VideoRenderer.OnVideoSizeChangedListener onVideoSizeChangedListener)
	{
		this.mOnVideoSizeChangedListener = onVideoSizeChangedListener;
	}

	int setPlayerRenderer(long nPlayerHandler){return -1;}
	int lockRenderer(){return -1;}
	int unlockRenderer(){return -1;}

	public boolean isSupportYuyan()
	{
		return false;
	}
	public void setSupportYuyan(boolean bSupport, int nAuth)
	{
		
	}
	/**
	 * Only logs the value at error level; nothing is stored.
	 */
	public void setYuyanAuth(int nAuth)
	{
		Log.e("java VideoRenderer", "nAuth = " + nAuth);
	}
	public void releaseYuyan()
	{
		
	}

}
