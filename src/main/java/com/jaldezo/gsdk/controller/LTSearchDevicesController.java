/*
 * Wraps LanSearchIndep to find devices on the local network, passing each found device id and IP
 * and the end of the search to an LTSearchResultCallback. setTransparentCallback builds the
 * searcher, so it must run before startSearch, and release discards it.
 */
package com.jaldezo.gsdk.controller;

import android.content.Context;
import android.util.Log;

import glnk.client.OnLanSearchListener;
import glnk.client.indep.LanSearchIndep;

public class LTSearchDevicesController {
	private static final String TAG = LTSearchDevicesController.class.getName();
	private LanSearchIndep lanSearcher = null;
	private LTSearchResultCallback callBack = null;
	private Context mContext = null;
	private LTSearchDevicesController(Context context) {
		mContext = context;
	}

	public static LTSearchDevicesController newInstance(Context context) {
		return new LTSearchDevicesController(context);
	}

	/**
	 * Each call builds a new LanSearchIndep bound to a listener that reads callBack at event time.
	 * Exceptions thrown by the callback are logged so they do not reach the searcher.
	 */
	public LTSearchDevicesController setTransparentCallback(LTSearchResultCallback callback) {
		this.callBack = callback;
		OnLanSearchListener llb = new OnLanSearchListener() {

			@Override
			public void onSearched(String gid, String ip) {
				try {
					LTSearchDevicesController.this.callBack.onSearched(gid, ip);
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}

			@Override
			public void onSearchFinish() {
				try {
					LTSearchDevicesController.this.callBack.onSearchFinish();
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}

			// This second search event is ignored and never reaches the callback.
			@Override
			public void onSearched2(String info2, String info) {
				
			}
		};
		lanSearcher = new LanSearchIndep(mContext,llb);
		return this;
	}

	public interface LTSearchResultCallback {
		public void onSearched(String gid, String ip);
		public void onSearchFinish();
	}
	
	/**
	 * Returns the searcher's own start result unchanged.
	 */
	public int startSearch(){
		return lanSearcher.start();
	}
	public void stop(){
		try{
			lanSearcher.stop();
		}catch(Exception ex){
			Log.e(TAG,ex.toString());
		}
	}
	/**
	 * After release the searcher is null, so setTransparentCallback must run again before another
	 * search.
	 */
	public void release(){
		try{
			lanSearcher.release();
			lanSearcher = null;
		}catch(Exception ex){
			Log.e(TAG,ex.toString());
		}
		
	}

}
