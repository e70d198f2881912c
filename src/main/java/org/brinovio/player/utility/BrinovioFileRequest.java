/*
 * Volley request that GETs a URL and passes the raw response bytes, unparsed, to its success
 * listener. Shared JSON Accept and Content-Type defaults plus an Authorization token are built
 * once when the class loads; each instance copies them and chooses its Authorization value from
 * the type argument. Parsing is serialized across all instances by one static lock.
 */
package org.brinovio.player.utility;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;

public class BrinovioFileRequest extends Request<byte[]>
{

    private final Response.Listener<byte[]> mListener;
    private final HashMap<String, String> mHeaders;
    /**
     * Default headers shared by every request: each constructor copies them and sets
     * Authorization on its own copy.
     */
    private static HashMap<String, String> headers = new HashMap<>();
    // 使用它来序列化解析，确保不会并行执行。
    private static final Object sDecodeLock = new Object();

    static
    {
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json; charset=UTF-8");
        try
        {
            // If token encoding fails here the map gets no Authorization entry, and no instance
            // will add one, since constructors only replace an existing entry.
            headers.put("Authorization", EPUtilsClass.getEncodeToken());
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
    }

    public BrinovioFileRequest(String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener, int type)
    {
        super(Method.GET, url, errorListener);

        mHeaders = new HashMap<>(headers);
        if (mHeaders.containsKey("Authorization"))
        {
            mHeaders.remove("Authorization");
            try
            {
                // Types 0 and 3 get a freshly encoded token; every other type gets a fixed Basic
                // credential. A failure while encoding leaves the request without Authorization,
                // since the old entry was already removed.
                if (type == 0 || type == 3)
                    mHeaders.put("Authorization", EPUtilsClass.getEncodeToken());
                else
                    mHeaders.put("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        mListener = listener;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response)
    {

        // parseNetworkResponse runs on Volley's network threads, so the lock lets only one
        // response at a time be handled; an OutOfMemoryError becomes a ParseError delivered to the
        // error listener.
        synchronized (sDecodeLock)
        {
            try
            {
                return doParse(response);
            }
            catch (OutOfMemoryError e)
            {
                VolleyLog.e("Caught OOM for %d byte image, url=%s", response.data.length, getUrl());
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * ネットワーク応答のデータをそのまま返す。データがなければエラー。
     */
    private Response<byte[]> doParse(NetworkResponse response)
    {
        byte[] data = response.data;
        if (data == null)
        {
            return Response.error(new ParseError(response));
        }
        // The cache entry derived from the response headers lets Volley's own cache store and
        // reuse the bytes.
        return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response)
    {
        mListener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        return mHeaders;
    }

}
