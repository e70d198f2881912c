/*
 * Performs HTTP GET and POST over HttpURLConnection. It can block the caller's thread and return
 * the body, or run an AsyncTask whose result reaches a listener on the main thread. Both paths use
 * getConnection, which sets headers and timeouts and then connects. They then use request, which
 * writes any POST body, reads the reply and turns any exception into a fixed JSON error with re
 * "-7". Async calls queue their listener before starting a task, and each finished task hands its
 * result to the oldest queued listener. One lazily created instance is shared, so the timeout
 * setting applies to every caller.
 */
package com.sydefen.net;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

public class HttpUtil {
    /**
     * Milliseconds: 25 * 1000 = 25000. It serves as both the connect and read timeout until
     * setServerTimeout changes it.
     */
    public static final int SERVER_TIMEOUT_DEFAULT = 25 * 1000;
    private static HttpUtil httpUtil;

    public static HttpUtil getInstance() {
        if (httpUtil == null)
            httpUtil = new HttpUtil();
        return httpUtil;
    }

    final private String FORM = "form";
    final private String JSON = "json";
    final private String POST = "POST";
    final private String GET = "GET";

    private HttpUtil() {
    }

    /**
     * getConnection reads serverTimeout on every call, so a new value affects only connections
     * opened afterwards, for all users of the shared instance.
     */
    public void setServerTimeout(int severTimeout) {
        this.serverTimeout = severTimeout;
    }

    int serverTimeout = SERVER_TIMEOUT_DEFAULT;

    public interface IGetHttpResult {
        void onGetHttpResult(String httpResultStr);
    }

    /**
     * Listeners waiting for async results, in the order their requests were issued. onPostExecute
     * takes from and removes the head.
     */
    private LinkedList<IGetHttpResult> getResultList = new LinkedList<>();

    public void post(String url, byte[] data, IGetHttpResult l) {
        Log.v("postData", url + "  " + data);
        getResultList.addLast(l);
        // new String(data) decodes the bytes with the platform charset, and writeData later
        // re-encodes the text as UTF-8.
        new HttpTask().execute(POST, url, new String(data), FORM);
    }


    public void post(String url, String data, IGetHttpResult l) {
        Log.v("postData", url + "  " + data);
        getResultList.addLast(l);
        new HttpTask().execute(POST, url, new String(data), FORM);
    }

    public void funcPost(String url, String data, IGetHttpResult l) {
        Log.v("postData", url + "  " + data);
        getResultList.addLast(l);
        new HttpTask().execute(POST, url, new String(data), FORM);
    }

    public void get(String url, IGetHttpResult l) {
        getResultList.addLast(l);
        // GET carries no body. The empty string is ignored because request writes only for POST.
        new HttpTask().execute(GET, url, "", FORM);
    }

    /**
     * The blocking variants run on the calling thread and return only once the reply is fully read
     * or a timeout fires.
     */
    public byte[] post(String url, byte[] data) {
        return request(POST, url, data, FORM);
    }


    public String post(String url, String data) {
        return request(POST, url, data, FORM);
    }

    /**
     * Unlike post, this sends JSON Accept and Content-Type headers.
     */
    public String funcPost(String url, String data) {
        return request(POST, url, data, JSON);
    }

    public String get(String url) {
        return request(GET, url, "", FORM);
    }

    private HttpURLConnection getConnection(String method, String url, String type) throws Exception {

        URL realUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();


        conn.setDoInput(true);
        // Output must be enabled before writeData calls getOutputStream, or HttpURLConnection
        // refuses to send a body.
        if (method.equalsIgnoreCase("POST"))
            conn.setDoOutput(true);
        conn.setRequestMethod(method); //POST 或GET
        conn.setRequestProperty("Accept-Charset", "utf-8");
        // Only the JSON type adds content headers; form requests set none explicitly.
        if (type.equalsIgnoreCase(JSON)) {
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");
        }

        conn.setConnectTimeout(serverTimeout);
        conn.setReadTimeout(serverTimeout);

        conn.setInstanceFollowRedirects(true);

        // Every request property must be set above this line, because HttpURLConnection rejects
        // header changes after connect.
        conn.connect();

        return conn;

    }

    private String request(String method, String url, String data, String dataType) {
        HttpURLConnection conn = null;
        int len = 0;
        byte[] buf = new byte[4096];
        StringBuffer sb = new StringBuffer();
        try {
            conn = getConnection(method, url, dataType);

            //write;
            if (method.equalsIgnoreCase("POST")) {
                writeData(conn, data);
            }
            //read
            InputStream is = conn.getInputStream();

            // Reads until read signals end of stream. Each chunk of up to 4096 bytes is decoded as
            // UTF-8 and appended.
            while ((len = is.read(buf)) > 0) {
                sb.append(new String(buf, 0, len, "utf-8"));
            }

            is.close();
            is = null;

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure (bad URL, timeout, or a 4xx/5xx status thrown by getInputStream)
            // discards partial output. The caller gets a fixed JSON body with re "-7" instead of
            // an exception.
            sb = new StringBuffer("{\"re\":\"-7\",\"msg\":\"请求超时,请检查网络\"}");
        } finally {
            // Runs on both success and failure, so the connection is released either way.
            if (conn != null) {
                conn.disconnect();
                conn = null;
            }
        }
        return sb.toString();
    }

    private byte[] request(String method, String url, byte[] data, String dataType) {
        HttpURLConnection conn = null;
        int len = 0;
        byte[] buf = new byte[1024 * 4];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            conn = getConnection(method, url, dataType);
            //write;
            if (method.equalsIgnoreCase("POST")) {
                writeData(conn, data);
            }
            //read
            InputStream is = conn.getInputStream();

            while ((len = is.read(buf)) > 0) {
                baos.write(buf, 0, len);
            }

            is.close();
            is = null;

        } catch (Exception e) {
            e.printStackTrace();
            // The byte variant returns the same error JSON, encoded with the platform charset.
            return "{\"re\":\"-7\",\"msg\":\"请求超时,请检查网络\"}".getBytes();
        } finally {
            if (conn != null) {
                conn.disconnect();
                conn = null;
            }
        }
        return baos.toByteArray();
    }

    private void writeData(HttpURLConnection conn, byte[] data) throws IOException {
        DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
        dos.write(data);
        dos.flush();
        // Closing the stream finishes the request body before request asks for the input stream.
        dos.close();
    }

    private void writeData(HttpURLConnection conn, String data) throws IOException {
        DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
        dos.write(data.getBytes("utf-8"));
        dos.flush();
        dos.close();
    }

    enum RequestType {
        GET,
        POST
    }

    /**
     * The params must be, in order: method, URL, body and data type. doInBackground runs request
     * off the main thread.
     */
    private class HttpTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return request(params[0], params[1], params[2], params[3]);
        }

        @Override
        protected void onPostExecute(String s) {
            // Passes "" in place of null, and removes the listener only after its callback
            // returns.
            if (getResultList != null && getResultList.size() > 0) {
                IGetHttpResult result = getResultList.getFirst();
                result.onGetHttpResult(s == null ? "" : s);
                getResultList.removeFirst();
            }
            super.onPostExecute(s);
        }

    }
}
