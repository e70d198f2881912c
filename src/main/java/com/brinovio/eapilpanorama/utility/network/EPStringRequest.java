/*
 * Builds Volley string requests that send an optional UTF-8 JSON body with JSON headers and hand
 * the raw UTF-8 response text to one listener. Each constructor passes the same
 * BrinovioUIDataListener as both success and error listener and sets a 50-second initial timeout
 * with Volley's default retry count and backoff. Volley calls getHeaders, getBody and
 * getBodyContentType while sending, and parseNetworkResponse on its worker thread when the reply
 * arrives.
 */
package com.brinovio.eapilpanorama.utility.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.brinovio.master.http.BrinovioUIDataListener;

/**
 * @Title: EPStringRequest (包+类名)
 * @Description: String 请求
 */
public class EPStringRequest extends StringRequest {

    protected static final String PROTOCOL_CHARSET = "utf-8";
    private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", PROTOCOL_CHARSET);
    private String mRequestBody;
    /**
     * Each request has its own header map, filled with the defaults and then the headers passed
     * to the constructor. getHeaders returns this map.
     */
    private HashMap<String,String> headers = new HashMap<String,String>();
    {
        headers.put("Accept","application/json");
        headers.put("Content-Type","application/json; charset=UTF-8");
    }

    public EPStringRequest(int method, String url, String requestBody, BrinovioUIDataListener<String> brinovioUIDataListener, Map<String, String> headers) {
        super(method, url, brinovioUIDataListener, brinovioUIDataListener);
        setRetryPolicy(new DefaultRetryPolicy(50000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (headers != null){
            this.headers.putAll(headers);
        }
        mRequestBody = requestBody;
    }

    /**
     * No body is stored here, so getBody returns null for requests built with this or the GET
     * constructor.
     */
    public EPStringRequest(int method, String url, BrinovioUIDataListener<String> brinovioUIDataListener, Map<String, String> headers) {
        super(method,url,brinovioUIDataListener,brinovioUIDataListener);
        setRetryPolicy(new DefaultRetryPolicy(50000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (headers != null){
            this.headers.putAll(headers);
        }
    }

    public EPStringRequest(String url,  BrinovioUIDataListener<String> brinovioUIDataListener, Map<String, String> headers) {
        this(Method.GET, url, brinovioUIDataListener,headers);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            // The body is encoded again on each call; a null body means Volley sends no body at
            // all.
            return mRequestBody == null ? null : mRequestBody.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                mRequestBody, PROTOCOL_CHARSET);
            return null;
        }
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    /**
     * The legacy getPostBody pair delegates to the current methods, so both Volley paths send the
     * same content type and bytes.
     */
    @Override
    public String getPostBodyContentType() {
        return getBodyContentType();
    }

    @Override
    public byte[] getPostBody() {
        try {
            return getBody();
        } catch (AuthFailureError authFailureError) {
            authFailureError.printStackTrace();
        }
        return null;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Always decodes as UTF-8, ignoring any charset in the response headers; if decoding fails
        // the listener still gets a success with null text, and the response's cache headers
        // decide caching.
        String parsed;
        try {
            parsed = new String(response.data, PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            parsed = null;
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

}
