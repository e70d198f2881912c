/*
 * Sends a Volley request whose JSON response Gson turns into an instance of the given class. One
 * listener implements both Volley listener interfaces and receives either the parsed result or the
 * error. Headers start from JSON defaults, and caller entries are merged over them; getHeaders
 * returns that map.
 */
package org.brinovio.master.http;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 自定义的http请求；将数据解析成自定义类型,基于GoogleGson解析
 * 
 */
public class BrinovioGsonRequest<T> extends JsonRequest<T>{
	
	/**
	 * Each request has its own map, and getHeaders hands out this map.
	 */
	private HashMap<String, String> headers = new HashMap<String, String>();
	
	/**
     * Receives both the parsed response and errors.
     */
    private final BrinovioUIDataListener<T> mListener;
    
	private Class<T> mClass;
	private Gson mGson = new Gson();
	
	{
		// These run before the constructor body, so caller headers with the same key replace them.
		headers.put("Accept", "application/json");
		headers.put("Content-Type", "application/json; charset=UTF-8");
	}
	
	/**
	 * 带上下文的数据请求的构造方法
	 * @param method 请求方式
	 * @param url
	 * @param requestBody
	 * @param clazz
	 * @param listener
	 * @param headParams
	 */
	public BrinovioGsonRequest(int method, String url, String requestBody,Class<T> clazz, BrinovioUIDataListener<T> listener,Map<String, String> headParams) {
		// The listener is passed twice, once as the success listener and once as the error
		// listener.
		super(method, url,requestBody, listener, listener);
		mClass = clazz;
		mListener = listener;
		// The timeout is 50000 ms with one retry; with multiplier 1.0 Volley doubles the timeout,
		// so the retry waits 100000 ms.
		setRetryPolicy(new DefaultRetryPolicy(50000,1,1.0f));
		
		// 增加http头
		if(headParams != null)
			headers.putAll(headParams);
	}
	
	public BrinovioGsonRequest(String url,Class<T> clazz, String requestBody, BrinovioUIDataListener<T> listener, Map<String, String> headParams)
	{
		// Fixes the method to GET; in this form clazz comes before requestBody.
		this(Method.GET, url, requestBody, clazz, listener, headParams);
	}
	
	
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try 
		{
			// Decodes with the charset given in the response headers, which Volley's parser
			// defaults to ISO-8859-1.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			return Response.success(mGson.fromJson(jsonString, mClass),HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		}
	}
	
	@Override
    protected void deliverResponse(T response) {
		BrinovioUIDataListener<T> listener = mListener;
        if (listener != null) {
            listener.onResponse(response);
        }
    }
	
	@Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        return headers;
    }
}
