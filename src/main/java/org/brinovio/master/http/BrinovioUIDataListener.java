package org.brinovio.master.http;

import com.android.volley.Response;

/**
 * UI主线程请求成功时的接口
 * 
 */
public interface BrinovioUIDataListener<T> extends Response.Listener<T>,Response.ErrorListener{
	
}
