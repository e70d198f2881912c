/*
 * Talks to a camera's built-in web server at a given IP. getSnInfo queues a string request on the
 * application's queue and scrapes the gid value from the reply. getDevTemplate, getCGIInfo and
 * setCGIInfo share a lazily created static Volley queue, send a fixed Basic Authorization header,
 * and report any failure to their callbacks as null or false. CGIInfo subclasses supply the get
 * and set URLs and parse the XML reply into their own fields. setDevTemplate instead uploads a
 * text template as a hand-built multipart POST over a raw socket on a background thread.
 */
package com.brinovio.eapilpanorama.core;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.brinovio.eapilpanorama.utility.network.EPStringRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.brinovio.master.BrinovioUtilsClass;
import org.brinovio.master.http.BrinovioUIDataListener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CGI {
    public static final String TAG = "CGI";

    /**
     * Volley request whose response body becomes an XmlPullParser positioned at the start of the
     * document; the listener pulls events itself.
     */
    public static class XMLRequest extends Request<XmlPullParser> {
        private Response.Listener<XmlPullParser> mListener;

        public XMLRequest(int method, String url,
                          Response.Listener<XmlPullParser> listener, Response.ErrorListener errListener) {
            super(method, url, errListener);
            mListener = listener;
        }

        public XMLRequest(int method, String url, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
        }

        @Override
        protected Response<XmlPullParser> parseNetworkResponse(
                NetworkResponse response) {
            try {
                // The charset comes from the Content-Type header, with Volley's default when none
                // is given. Parse failures become a ParseError, which Volley passes to the error
                // listener.
                String xmlString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser xmlPullParser = factory.newPullParser();
                xmlPullParser.setInput(new StringReader(xmlString));
                return Response.success(xmlPullParser,
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (XmlPullParserException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(XmlPullParser response) {
            mListener.onResponse(response);
        }

    }

    /**
     * Shared header map used only by getSnInfo, filled once in the static block with a fixed Basic
     * Authorization value.
     */
    private static HashMap<String, String> headers = new HashMap<>();

    static {
        headers.put("Authorization", "Basic " + Base64.encodeToString(String.format("%s:%s", "admin", "admin").getBytes(), Base64.NO_WRAP));
    }

    /**
     * The result is the raw text or the parsed CGIInfo on success, and null on any failure. The
     * interface is package-private, so only callers in this package can pass one.
     */
    interface OnGetInfoCallback {
        void OnResult(Object object);
    }


    public interface OnGetSnInfoCallback {
        void onSnCallback(String sn);
    }

    /**
     * Fetches the BrinovioInfo group and returns the text between <gid><string> and
     * </string></gid>; a body holding <gid><string>ABC123</string></gid> yields "ABC123". A
     * network error, an empty body or a missing tag yields an empty string, never null.
     */
    public static void getSnInfo(final String ip, final OnGetSnInfoCallback callback) {
        String url = "http://" + ip + "/cgi/sys_get?Group=BrinovioInfo";

        EPStringRequest request = new EPStringRequest(Request.Method.GET, url, new BrinovioUIDataListener<String>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onSnCallback("");
            }

            @Override
            public void onResponse(String response) {
                if (response == null || response.isEmpty()) {
                    callback.onSnCallback("");
                    return;
                }

                String tag = "<gid><string>";
                int pos = response.indexOf(tag);
                if (pos < 0) {
                    callback.onSnCallback("");
                    return;
                }
                // The cut is made after the opening tag first, so the search for the closing tag
                // starts past it.
                String newString = response.substring(pos + tag.length());
                String param = "</string></gid>";
                int end = newString.indexOf(param);
                if (end < 0) {
                    callback.onSnCallback("");
                    return;
                }
                newString = newString.substring(0, end);
                callback.onSnCallback(newString);

            }
        }, headers);
        // Queued on the application's request queue, unlike the other requests here.
        EPApplication.getInstance().getRequestQueue().add(request);
    }


    /**
     * Reads elvisionInfo.txt from port 10081 and passes the raw text to the callback, or null on a
     * network error.
     */
    public static void getDevTemplate(Context context, String ip, final OnGetInfoCallback cb) {
        final String url = "http://" + ip + ":10081/elvisionInfo.txt";
        Request<String> request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // If the callback itself throws, it is called a second time with null.
                    cb.OnResult(s);
                } catch (Exception e) {
                    Log.e(CGI.TAG, "onResponse Exception(" + url + "):" + e.toString());
                    cb.OnResult(null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(CGI.TAG, "onErrorResponse(" + url + "):" + (volleyError == null ? "null" : volleyError.toString()));
                cb.OnResult(null);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Headers are rebuilt on every call with the same fixed Basic value as the static
                // map.
                headers.put("Authorization", "Basic " + Base64.encodeToString(String.format("%s:%s", "admin", "admin").getBytes(), Base64.NO_WRAP));
                return headers;
            }
        };

        RequestQueue volleyRequestQueue;
        // The static queue is built once from the application context, so it does not keep an
        // Activity alive, and later CGI requests reuse it.
        if (mVolleyRequestQueue == null) {
            mVolleyRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
            mVolleyRequestQueue.start();
        }
        volleyRequestQueue = mVolleyRequestQueue;
        volleyRequestQueue.add(request);
    }

    /**
     * Generic read: info builds the URL and parses the XML into itself. The callback receives that
     * same info object when parse returns true, and null when parse returns false, throws, or the
     * request fails.
     */
    public static <T extends CGIInfo> void getCGIInfo(Context context, String ip, final OnGetInfoCallback cb, final T info) {
        CGI.XMLRequest request = new CGI.XMLRequest(Request.Method.GET, info.getGetUrl(ip),
                new Response.Listener<XmlPullParser>() {
                    @Override
                    public void onResponse(XmlPullParser respone) {
                        try {
                            if (info.parse(respone))
                                cb.OnResult(info);
                            else {
                                cb.OnResult(null);
                            }
                        } catch (Exception e) {
                            Log.e(CGI.TAG, "onResponse Exception(" + info.getGetUrl(ip) + "):" + e.toString());
                            cb.OnResult(null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e(CGI.TAG, "onErrorResponse(" + info.getGetUrl(ip) + "):" + (volleyError == null ? "null" : volleyError.toString()));
                        cb.OnResult(null);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Basic " + Base64.encodeToString(String.format("%s:%s", "admin", "admin").getBytes(), Base64.NO_WRAP));
                return headers;
            }
        };
        RequestQueue volleyRequestQueue;
        if (mVolleyRequestQueue == null) {
            mVolleyRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
            mVolleyRequestQueue.start();
        }
        volleyRequestQueue = mVolleyRequestQueue;
        volleyRequestQueue.add(request);
    }

    /**
     * Write counterpart of getCGIInfo: it requests info.getSetUrl with GET and reports true when
     * parse succeeds. A false parse, an exception or a network error gives false.
     */
    public static <T extends CGIInfo> void setCGIInfo(Context context, String ip, final OnSetInfoCallback callback, final T info) {

        XMLRequest request = new XMLRequest(Request.Method.GET, info.getSetUrl(ip), new Response.Listener<XmlPullParser>() {
            @Override
            public void onResponse(XmlPullParser respone) {
                try {
                    if (info.parse(respone))
                        callback.OnResult(true);
                    else {
                        callback.OnResult(false);
                    }
                } catch (Exception e) {
                    Log.e(CGI.TAG, "onResponse Exception(" + info.getSetUrl(ip) + "):" + e.toString());
                    callback.OnResult(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(CGI.TAG, "onErrorResponse(" + info.getSetUrl(ip) + "):" + (volleyError == null ? "null" : volleyError.toString()));
                callback.OnResult(false);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Basic " + Base64.encodeToString(String.format("%s:%s", "admin", "admin").getBytes(), Base64.NO_WRAP));
                return headers;
            }
        };
        RequestQueue volleyRequestQueue;
        if (mVolleyRequestQueue == null) {
            mVolleyRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
            mVolleyRequestQueue.start();
        }
        volleyRequestQueue = mVolleyRequestQueue;
        volleyRequestQueue.add(request);
    }

    public interface OnSetInfoCallback {
        void OnResult(boolean success);
    }


    /**
     * The socket upload blocks, so it runs on a new thread. The callback therefore runs on that
     * background thread, and a UI caller must post back to the main thread before touching views.
     */
    public static void setDevTemplate(Context context, final String ip, String content, final OnSetInfoCallback cb) {
        final String contentBody = content;
        new Thread(new Runnable() {
            public void run() {
                cb.OnResult(setDevTemplateInternal(ip, contentBody));
            }
        }).start();
    }


    // Uploads the template as a raw multipart POST over a socket; success means the reply contains "200"
    private static boolean setDevTemplateInternal(String ip, String content) {
        // success starts true but is set to false before the reply is read; it ends true only if a
        // reply line containing "200" arrives.
        boolean success = true;
        try {
            // The MD5 of the content is sent as the form's md5 field.
            String md5 = BrinovioUtilsClass.getMD5(content);
            Socket s = new Socket();
            OutputStream os = null;
            InputStream is = null;
            InputStreamReader isr = null;
            BufferedReader br = null;
            PrintWriter pw = null;
            try {
                // Connect and read each time out after 5000 ms, so an unreachable device fails in
                // about five seconds per stage instead of hanging.
                s.connect(new InetSocketAddress(ip, 80), 5000);
                s.setSoTimeout(5000);
                os = s.getOutputStream();
                pw = new PrintWriter(os);
                pw.print(getConent(content,md5));
                pw.flush();
                // Half-closing the output tells the server the request is complete, while the
                // input side stays open for the reply.
                s.shutdownOutput();
                is = s.getInputStream();
                isr = new InputStreamReader(is);
                br = new BufferedReader(isr);
                String line = "";
                String responseString = "";
                success = false;
                // Lines are joined and searched for "200" anywhere; a status line "HTTP/1.1 200
                // OK" succeeds on the first line. End of stream with no match leaves false, and a
                // read timeout throws into the catch, which also gives false.
                while ((line = br.readLine()) != null) {
                    responseString += line;
                    if (!responseString.contains("200"))
                        continue;
                    success = true;
                    break;
                }
            } catch (Exception e) {
                Log.e(TAG, "", e);
                success = false;
            } finally {
                // Each reader, stream and the socket are closed in turn with close errors ignored,
                // so a failed close never changes the result.
                if (br != null) try {
                    br.close();
                } catch (IOException localIOException) {
                }
                if (isr != null) try {
                    isr.close();
                } catch (IOException localIOException1) {
                }
                if (is != null) try {
                    is.close();
                } catch (IOException localIOException2) {
                }
                if (os != null) try {
                    os.close();
                } catch (IOException localIOException3) {
                }
                if (pw != null) pw.close();
                if (s != null) try {
                    s.close();
                } catch (IOException localIOException4) {
                }
            }
        } catch (Exception e1) {
            // The outer catch covers failures before the socket work, such as computing the MD5 or
            // creating the socket.
            Log.e(TAG, "", e1);
            success = false;
        }
        return success;
    }

    /**
     * Builds the whole HTTP request as one string. The multipart/form-data body has fields
     * language "cn", type "elinfo2", reset and md5, then a text/plain file part named
     * elvisionInfo.elinfo holding the content. The POST /form/upload headers come before the body.
     */
    private static String getConent(String content,String md5) {
        final String boundary = "---------------------------7e128f71100a";
        final String language = "cn";
        final boolean reset = false;
        final String type = "elinfo2";
        final String fileName = "elvisionInfo.elinfo";
        final String cata = "multipart/form-data";
        final String contentType = "text/plain";

        StringBuilder bodySb = new StringBuilder();
        bodySb.append(boundary).append("\r\n");
        bodySb.append("Content-Disposition: form-data; name=\"language\"").append("\r\n");
        bodySb.append("\r\n").append(language).append("\r\n");
        // Separator lines are the boundary with two extra leading dashes, the delimiter form that
        // multipart uses.
        bodySb.append("-----------------------------7e128f71100a").append("\r\n");

        bodySb.append("Content-Disposition: form-data; name=\"").append("type\"")
                .append("\r\n");
        bodySb.append("\r\n").append(type).append("\r\n");
        bodySb.append("-----------------------------7e128f71100a").append("\r\n");

        bodySb.append("Content-Disposition: form-data; name=").append("\"reset\"")
                .append("\r\n");
        // reset is fixed to false, so this field is always "0".
        bodySb.append("\r\n").append(reset ? "1" : "0").append("\r\n");
        bodySb.append("-----------------------------7e128f71100a").append("\r\n");

        bodySb.append("Content-Disposition: form-data; name=").append("\"md5\"")
                .append("\r\n");
        bodySb.append("\r\n").append(md5).append("\r\n");
        bodySb.append("-----------------------------7e128f71100a").append("\r\n");


        bodySb.append("Content-Disposition: form-data; ").append("name=").append("\"fileName\"")
                .append("; filename=").append(fileName).append("\r\n");
        bodySb.append("Content-Type: ").append(contentType).append("\r\n");
        bodySb.append("\r\n").append(content);

        bodySb.append("\r\n--").append(boundary).append("\r\n");
        String content1 = bodySb.toString();

        StringBuilder sb = new StringBuilder();
        sb.append("POST /form/upload HTTP/1.1\r\n");
        sb.append("Accept: text/html, application/xhtml+xml, */*\r\n");
        sb.append("Content-Type: ").append(cata).append("; ")
                .append("boundary=").append(boundary).append("\r\n");
        // Content-Length is the char count of the body string built above.
        sb.append("Content-Length: ").append(content1.length())
                .append("\r\n");
        sb.append("Connection: keep-alive\r\n");
        // Fixed Basic credentials are sent as a literal here rather than computed like the Volley
        // headers.
        sb.append("Authorization: Basic YWRtaW46\r\n");
        sb.append("\r\n");
        String header = sb.toString();
        return header + content1;
    }

    /**
     * Shared queue for getDevTemplate, getCGIInfo and setCGIInfo; it is null until the first of
     * them runs.
     */
    private static RequestQueue mVolleyRequestQueue;


    /**
     * Base for one CGI settings group: a subclass gives the read and write URLs and fills its
     * fields from the XML reply in parse, returning whether the reply was accepted.
     */
    abstract static class CGIInfo {
        public int code = -1;

        public abstract String getGetUrl(String ip);

        public abstract String getSetUrl(String ip);

        public abstract boolean parse(XmlPullParser parser) throws Exception;

        String getBaseUrl(String ip) {
            String url = "http://" + ip + "/cgi/";
            return url;
        }

        /**
         * Advances the parser to the next <int> start tag (event 2 is START_TAG) and parses the
         * text that follows; <value><int>5</int></value> gives 5. Reaching END_DOCUMENT (event 1)
         * first returns -1. Empty or non-numeric text throws NumberFormatException to the caller.
         */
        int getXmlNextOneIntTagValue(XmlPullParser parser) throws Exception {
            int eventType = -1;
            int int32Value = -1;
            do {
                eventType = parser.next();
                if (eventType == 2 && parser.getName().equals("int")) {
                    parser.next();
                    int32Value = Integer.parseInt(parser.getText());
                    break;
                }
            } while (eventType != 1);

            return int32Value;
        }
    }

}
