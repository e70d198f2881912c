/*
 * Sends a Volley request whose body is a prebuilt byte array, and decodes the JSON reply into an
 * instance of the given class with Gson. The caller supplies the method, headers, body bytes and a
 * listener. Volley reads getHeaders and getBody when sending. It then runs parseNetworkResponse on
 * a worker thread and passes the parsed object to deliverResponse, which hands it to the listener.
 * The shorter constructor fixes the method to POST.
 */
package org.brinovio.master.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class BrinovioMultiRequest<T> extends Request<T> {
    private Class<T> mClass;
    private final BrinovioUIDataListener<T> mListener;
    private final Gson mGson;
    private final byte[] mMultipartBody;
    private final Map mHeaders;
    
	/* constructor */
    public BrinovioMultiRequest(int method,String url, Class<T> clazz, Map headers,
            	BrinovioUIDataListener<T> listener,byte[] multipartBody)
    {
        // The listener is also passed to Volley as the error listener, so the same object gets
        // both failures and parsed results.
        super(method, url, listener);
        this.mClass = clazz;
        // Kept for this request only; passing null makes getHeaders fall back to the
        // Volley defaults.
        this.mHeaders = headers;
        this.mListener = listener;
        this.mGson = new Gson();
        this.mMultipartBody = multipartBody;
    }
    
	/* constructor */
    public BrinovioMultiRequest(String url, Class<T> clazz, Map headers,
    		BrinovioUIDataListener<T> listener,byte[] multipartBody)
    {
       this(Method.POST, url, clazz, headers, listener,multipartBody);
    }
    
    
    @Override
    public Map getHeaders() throws AuthFailureError {
       return mHeaders != null ? mHeaders : super.getHeaders();
    }
    
    @Override
    public String getBodyContentType(){
       return null;
    }
 
    @Override
    public byte[] getBody() throws AuthFailureError{
       return mMultipartBody;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // HttpHeaderParser takes the charset from the response Content-Type header and falls
            // back to ISO-8859-1 when none is given.
            String json = new String(response.data,
            		HttpHeaderParser.parseCharset(response.headers));
            return Response.success(mGson.fromJson(json, mClass),
            		HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Only an unsupported charset becomes a ParseError here; an exception thrown by Gson
            // on malformed JSON leaves this method uncaught.
            return Response.error(new ParseError(e));
        }
    }
 
    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}
