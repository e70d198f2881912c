/*
 * Hosts the history seek bar: each constructor stores the context and calls initView. initView
 * inflates ep_seekbar_video into this layout, finds the EPScaleView with id ep_hs_scale and fixes
 * its range to 0 through EPConstantValue.EP_HIS_LONG seconds. All timeline state lives in that
 * scale view, and the public methods hand their arguments to it unchanged, so none of them may be
 * called before construction finishes.
 */
package com.brinovio.eapilpanorama.utility;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.dao.JaldeZoHisDao;

/**
 * Wraps the inflated seek-bar layout and forwards every call to the EPScaleView inside it: the
 * history timeline of the remote player, spanning the last EPConstantValue.EP_HIS_LONG seconds.
 */
public class EPVideoProgress extends FrameLayout{
	private View view;
	private EPScaleView horizontalScaleScrollView;
	
	private Context context;

	
	public EPVideoProgress(Context context) {
		super(context);
		// context must be set before initView runs, because the inflater is obtained from it.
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
	/**
	 * The four-argument FrameLayout constructor exists only from API 21. The annotation only
	 * silences the lint check, so this overload must not be used on older devices.
	 */
	@TargetApi(21)
	public EPVideoProgress(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.context = context;
		initView();
	}
	
	private void initView(){
		// With a non-null root, the inflater attaches the layout to this view and returns that
		// root. So view is this layout, and the lookup below searches its new children.
		view = LayoutInflater.from(context).inflate(R.layout.ep_seekbar_video, this);
		horizontalScaleScrollView = (EPScaleView) view.findViewById(R.id.ep_hs_scale);
		// One screen width shows two hours; the centre can travel from the start to now.
		horizontalScaleScrollView.setScaleWidth(0);
		horizontalScaleScrollView.setMinAndMaxScale(0, EPConstantValue.EP_HIS_LONG);
	}
	
	public void onConfigurationChanged(){
		horizontalScaleScrollView.onConfigurationChanged();
	}
	
	public void setShowTxView(TextView textView){
		horizontalScaleScrollView.setShowTxt(textView);
	}
	
	public void resetHisVideoBar(){
		horizontalScaleScrollView.resetViewState();
	}
	
	public void initEPHorizontalScrollView(List<JaldeZoHisDao> normal,List<JaldeZoHisDao> motion){
		horizontalScaleScrollView.setHisDaos(normal,motion);
	}
	
	public void enableScroll(boolean enable){
		horizontalScaleScrollView.enableScroll(enable);
	}
	
	public void notifyLocation(int x){
		horizontalScaleScrollView.notifyLocation(x);
	}
	
	public void scrollProgressToHis(){
		horizontalScaleScrollView.scrollProgressToHis();
	}
	
	public void resetScaleWidth(){
		horizontalScaleScrollView.resetScaleWidth();
	}
	
	/**
	 * Replaces the EP_HIS_LONG upper bound set in initView; the lower bound stays 0.
	 */
	public void setMaxScale(int seconds){
		horizontalScaleScrollView.setMinAndMaxScale(0, seconds);
	}
	
	public void getDownloadTime(String gid){
		horizontalScaleScrollView.getDownloadTime(gid);
	}
	
	public void drawText(Calendar current){
		
	}
}
