package org.brinovio.player.utility;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Calendar;
import java.util.List;

import org.brinovio.anplayer.R;
import org.brinovio.player.dao.JaldeZoHisDao;

/**
 * Wraps the inflated seek-bar layout and forwards every call to the EPHorizontalScaleScrollView
 * inside it.
 */
public class EPVideoProgress extends FrameLayout{
	private View view;
	private EPHorizontalScaleScrollView horizontalScaleScrollView;
	
	private Context context;

	
	public EPVideoProgress(Context context) {
		super(context);
		this.context = context;
		initView();
		
	}

	public EPVideoProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public EPVideoProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}
	@TargetApi(21)
	public EPVideoProgress(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.context = context;
		initView();
	}
	
	/**
	 * inflate with this as root attaches the layout and returns this view, so the lookup searches
	 * this view.
	 */
	private void initView(){
		view = LayoutInflater.from(context).inflate(R.layout.ep_seekbar_video, this);
		horizontalScaleScrollView = (EPHorizontalScaleScrollView) view.findViewById(R.id.ep_hs_scale);
	}
	
	public void onConfigurationChanged(){
		horizontalScaleScrollView.onConfigurationChanged();
	}
	
	public void dispose(){
		horizontalScaleScrollView.dispose();
	}
	
	public void initEPHorizontalScrollView(Calendar currentCalendar,Calendar startCalendar,Calendar endCalendar,List<JaldeZoHisDao> taoFiles){
		horizontalScaleScrollView.setScaleView(currentCalendar,startCalendar,endCalendar,taoFiles);
	}
	
	public void enableScroll(){
		horizontalScaleScrollView.enableScroll();
	}
	
	public void notifyLocation(int x){
		horizontalScaleScrollView.notifyLocation(x);
	}
	
	/**
	 * Intentionally empty; calling it has no effect.
	 */
	public void drawText(Calendar current){
		
	}
	
	/**
	 * Delegates to the scale view; every method here assumes initView found ep_hs_scale in the
	 * layout.
	 */
	public boolean hasVideo(int location){
		return horizontalScaleScrollView.hasVideo(location);
	}
}
