/*
 * Performs HTTP GET and POST through HttpURLConnection, either blocking on the calling thread or
 * on an AsyncTask whose result reaches a callback. Every public method funnels into one of the two
 * request overloads, which open a connection via getConnection, write the body for POST, read the
 * whole response and always disconnect. Asynchronous calls append their callback to a shared queue
 * before starting the task, and each finishing task hands its result to the callback at the head
 * of that queue. Any failure yields a fixed JSON error text instead of an exception.
 */
package com.jaldezo.gsdk.net;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.LinkedList;

/**
 * 网络请求工具类
 */
public class HttpUtil {

	/**
	 * Applied by getConnection to both the connect and the read timeout, in milliseconds.
	 */
	public static final int SERVER_TIMEOUT_DEFAULT = 25000; // 超时时间默认为25秒

	String token;

	private final String FORM = "form";
	private final String JSON = "json";
	private final String POST = "POST";
	private final String GET = "GET";

	public interface IGetHttpResult {
		public void onGetHttpResult(String result);
	}

	enum RequestType {
		GET, POST
	}

	/**
	 * Read each time a connection is opened, so setServerTimeout affects only requests started
	 * afterwards.
	 */
	int serverTimeout = SERVER_TIMEOUT_DEFAULT;

	private HttpUtil() {
		if (getResultList == null) {
			getResultList = new LinkedList<IGetHttpResult>();
		}
	}

	private static HttpUtil httpUtil = null;

	/**
	 * Lazily creates one shared instance; the pending-callback queue lives in it, and every
	 * HttpTask reads the queue of the instance that started it.
	 */
	public static HttpUtil getInstance() {
		if (httpUtil == null) {
			httpUtil = new HttpUtil();
		}
		return httpUtil;
	}

	public void setServerTimeout(int timeout) {
		serverTimeout = timeout;
	}

	/**
	 * Callbacks waiting for asynchronous results, in the order their requests were started;
	 * onPostExecute consumes from the front, so pairing relies on tasks finishing in that same
	 * order.
	 */
	private LinkedList<IGetHttpResult> getResultList = null;

	/**
	 * 以form形式post byte[]
	 * 
	 * @param url
	 * @param bytePostData
	 * @param result
	 */
	public void post(String url, byte[] bytePostData, IGetHttpResult result) {
		// The callback is queued before the task starts so that its queue position matches this
		// request.
		getResultList.addLast(result);
		HttpTask task = new HttpTask();
		// Bytes are widened to chars through ISO-8859-1, one char per byte in the 0-255 range;
		// writeData later writes each char's low eight bits, so the bytes go out unchanged, e.g.
		// byte 0xE4 becomes U+00E4 and is written back as 0xE4.
		task.execute(new String[] { POST, url, new String(bytePostData, Charset.forName("ISO-8859-1")), FORM });
	}

	/**
	 * 以form形式post string
	 * 
	 * @param url
	 * @param postData
	 * @param result
	 */
	public void post(String url, String postData, IGetHttpResult result) {
		getResultList.addLast(result);
		HttpTask task = new HttpTask();
		task.execute(new String[] { POST, url, postData, FORM });
	}

	/**
	 * 以form形式post string
	 * 
	 * @param url
	 * @param postData
	 * @param result
	 */
	public void funcPost(String url, String postData, IGetHttpResult result) {
		// Unlike the blocking funcPost below, this queues the request as FORM, so no JSON headers
		// are set.
		getResultList.addLast(result);
		HttpTask task = new HttpTask();
		task.execute(new String[] { POST, url, postData, FORM });
	}

	/**
	 * 以form形式post byte[]
	 * 
	 * @param url
	 * @param bytePostData
	 * @return
	 */
	public byte[] post(String url, byte[] bytePostData) {
		return request(POST, url, bytePostData, FORM);
	}

	/**
	 * 以form形式post String
	 * 
	 * @param url
	 * @param postData
	 * @return
	 */
	public String post(String url, String postData) {
		return request(POST, url, postData, FORM);
	}

	/**
	 * 功能服务请求 Post
	 * 
	 * @param url
	 * @param postData
	 * @return
	 */
	public String funcPost(String url, String postData) {
		// JSON makes getConnection add Accept and Content-Type headers of application/json.
		return request(POST, url, postData, JSON);
	}

	/**
	 * 异步请求
	 */
	private class HttpTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String resultString = request(params[0], params[1], params[2],
					params[3]);
			return resultString;

		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread; delivers the result to the oldest waiting callback and then
			// removes it, passing a null result on as an empty string.
			if (getResultList != null && getResultList.size() > 0) {
				getResultList.getFirst().onGetHttpResult(
						result == null ? "" : result);
				getResultList.removeFirst();
			}
			super.onPostExecute(result);
		}

	}

	private HttpURLConnection getConnection(String requestType, String url,
			String contentType) throws Exception {
		URL urlObject = new URL(url);
		HttpURLConnection connection = (HttpURLConnection) urlObject
				.openConnection();
		connection.setDoInput(true);
		// Output is enabled only for POST, so a GET never opens a request body.
		if (requestType.equalsIgnoreCase(POST)) {
			connection.setDoOutput(true);
		}

		connection.setRequestMethod(requestType);
		connection.setRequestProperty("Accept-Charset", "utf-8");
		// FORM adds no Content-Type header here.
		if (contentType.equalsIgnoreCase(JSON)) {
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestProperty("Content-Type", "application/json");
		}
		connection.setConnectTimeout(serverTimeout);
		connection.setReadTimeout(serverTimeout);
		connection.setInstanceFollowRedirects(true);
		// The connection is opened here, before writeData obtains its output stream.
		connection.connect();
		return connection;
	}

	/**
	 * request
	 * 
	 * @param requestType
	 * @param url
	 * @param postString
	 * @return
	 */
	private String request(String requestType, String url, String postString,
			String contentType) {
		HttpURLConnection connection = null;
		try {
			connection = getConnection(requestType, url, contentType);
			// GET requests carry no body; the empty string passed by get is never written.
			if (requestType.equalsIgnoreCase(POST)) {
				writeData(connection, postString);
			}
			InputStream inputStream = connection.getInputStream();
			byte[] byteResult = new byte[4096];
			StringBuffer resultString = new StringBuffer();
			int readLen = 0;
			while (true) {
				// Each chunk of up to 4096 bytes is decoded as UTF-8 on its own and appended.
				readLen = inputStream.read(byteResult);// 读到末尾返回-1
				if (readLen > 0) {
					resultString.append(new String(byteResult, 0, readLen,
							"utf-8"));
				} else {
					break;
				}
			}
			inputStream.close();
			return resultString.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a connect or read timeout or an error status that makes
			// getInputStream throw, becomes this fixed JSON with re set to "-7", so callers always
			// receive text.
			return "{\"re\":\"-7\",\"msg\":\"请求超时,请检查网络\"}";
		} finally {
			// Runs on success and failure alike, releasing the connection.
			if (connection != null) {
				connection.disconnect();
			}
		}

	}

	/**
	 * request
	 * 
	 * @param requestType
	 * @param url
	 * @param postData
	 * @return
	 */
	private byte[] request(String requestType, String url, byte[] postData,
			String contentType) {
		HttpURLConnection connection = null;
		// Grows to hold the whole response body in memory.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			connection = getConnection(requestType, url, contentType);
			if (requestType.equalsIgnoreCase(POST)) {
				writeData(connection, postData);
			}
			InputStream inputStream = connection.getInputStream();
			byte[] byteResult = new byte[4096];
			int readLen;
			while ((readLen = inputStream.read(byteResult)) > 0) {
				outputStream.write(byteResult, 0, readLen);
			}
			inputStream.close();
			return outputStream.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			final String errorString ="{\"re\":\"-7\",\"msg\":\"请求超时,请检查网络\"}";  
			// The same error JSON is returned as bytes in the platform default charset, so byte
			// callers get the same text as string callers.
			return errorString.getBytes();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

	}

	// 以Form格式发送http请求
	private void writeData(HttpURLConnection connection, byte[] data)
			throws IOException {
		DataOutputStream dos = new DataOutputStream(
				connection.getOutputStream());
		dos.write(data);
		dos.flush();
		dos.close();
	}

	// 以Form格式发送http请求
	private void writeData(HttpURLConnection connection, String postString)
			throws IOException {
		DataOutputStream dos = new DataOutputStream(
				connection.getOutputStream());
		// writeBytes keeps only the low byte of each char, so the text must stay within 0-255 to
		// go out as given.
		dos.writeBytes(postString);
		dos.flush();
		dos.close();
	}

	/**
	 * GET is always queued with FORM type and an empty body.
	 */
	public void get(String url, IGetHttpResult result) {
		getResultList.addLast(result);
		HttpTask task = new HttpTask();
		task.execute(new String[] { GET, url, "", FORM });
	}

	/**
	 * Blocks the calling thread until the response is read or the request fails.
	 */
	public String get(String url) {
		return request(GET, url, "", FORM);
	}
}
