/*
 * Sends blocking HTTP GET and POST requests through one shared instance whose timeout applies to
 * every later connection. Each public call funnels into a request method that opens the
 * connection, writes the body only for POST, then reads the reply into a String or byte array. Any
 * exception is printed and turned into an empty result, and the connection is always disconnected
 * in finally.
 */
package glnk.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
	private static final int SERVER_TIMEOUT_DEFAULT = 5000;
	
	private final String POST = "POST";
	private final String GET = "GET";

	/**
	 * Used for both the connect and read timeouts, in milliseconds; starts at 5000.
	 */
	private int serverTimeout;
	private final String FORM = "form";
	private final String JSON = "json";
	
	private HttpUtil(){
		serverTimeout = SERVER_TIMEOUT_DEFAULT;
	}
	
	/**
	 * The holder class loads on first call, so the instance is created lazily and exactly once,
	 * with JVM class initialization guarding against races.
	 */
	public static final HttpUtil getInstance(){
		return LazyHolder.INSTANCE;
	}

	private static class LazyHolder {
		private static final HttpUtil INSTANCE = new HttpUtil();
	} 
	
	/**
	 * Changes the timeout for every caller of the singleton, affecting only connections opened
	 * afterwards.
	 */
	public void setServerTimeout(int timeout){
		serverTimeout = timeout;
	}
	
	public byte[] post(String accessUrl, byte[] content){
		return request(POST, accessUrl, content, FORM);
	}
	
	public String post(String accessUrl, String content){
		return request(POST, accessUrl, content, FORM);
	}
	
	/**
	 * Same as the String post but marks the request as JSON, which adds JSON Accept and
	 * Content-Type headers.
	 */
	public String funcPost(String accessUrl, String content){
		return request(POST, accessUrl, content, JSON);
	}
	
	public String get(String accessUrl){
		return request(GET, accessUrl, "", FORM);
	}
	
	private String request(String method, String accessUrl, String content, String sendType){
		HttpURLConnection connection = null;
		try{
			connection = getConnection(method, accessUrl, sendType);
			if(method.equalsIgnoreCase(POST)){
				writeData(connection, content);
			}
			
			StringBuffer strBuff;
			byte[] buff;
			
			// non-200 responses are read from the error stream
			int responseCode = connection.getResponseCode();
			// Both branches read the body the same way, so callers receive error replies as
			// ordinary text and must tell them apart by content.
			if(responseCode == HttpURLConnection.HTTP_OK) {
				InputStream is = connection.getInputStream();
				buff = new byte[4096];
				int read;
				strBuff = new StringBuffer();
				while ((read = is.read(buff)) > 0) {
					strBuff.append(new String(buff, 0, read, "utf-8"));
				}
				is.close();
			}else {
				InputStream is = connection.getErrorStream();
				buff = new byte[4096];
				int read;
				strBuff = new StringBuffer();
				while ((read = is.read(buff)) > 0) {
					strBuff.append(new String(buff, 0, read, "utf-8"));
				}
				is.close();
			}
			
			return strBuff.toString();
		}catch(Exception e){
			e.printStackTrace();
			return "";
		}finally{
			if(connection != null)
				connection.disconnect();
		}
	}
	
	/**
	 * Reads only the normal input stream; HttpURLConnection throws there for error status codes,
	 * so such replies end as an empty array.
	 */
	private byte[] request(String method, String accessUrl, byte[] content, String sendType){
		HttpURLConnection connection = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try{
			connection = getConnection(method, accessUrl, sendType);
			if(method.equalsIgnoreCase(POST)){
				writeData(connection, content);
			}
			
			InputStream is = connection.getInputStream();
			byte[] buff = new byte[4096];
			int read;
			while ((read = is.read(buff)) > 0) {
				baos.write(buff, 0, read);
			}
			is.close();
			return baos.toByteArray();
		}catch(Exception e){
			e.printStackTrace();
			return "".getBytes();
		}finally{
			if(connection != null)
				connection.disconnect();
		}
	}
	
	
	private HttpURLConnection getConnection(String method, String accessUrl, String sendType) throws Exception{
		URL url = new URL(accessUrl);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setDoInput(true);
		if(method.equalsIgnoreCase(POST))
			connection.setDoOutput(true);
		connection.setRequestMethod(method);
		connection.setRequestProperty("Accept-Charset", "utf-8");
		if(sendType.equalsIgnoreCase(JSON)){
			connection.setRequestProperty("Accept", "application/json");
	        connection.setRequestProperty("Content-Type", "application/json");
		}
		connection.setConnectTimeout(serverTimeout);
		connection.setReadTimeout(serverTimeout);
		connection.setInstanceFollowRedirects(true);
		connection.connect();
		return connection;
	}
	
	private void writeData(HttpURLConnection connection, byte[] content) throws IOException{
		DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
		dos.write(content);
		dos.flush();
		dos.close();
	}
	
	private void writeData(HttpURLConnection connection, String content) throws IOException{
		DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
		// writeBytes sends only the low eight bits of each char, so the String body goes out one
		// byte per character, not as UTF-8.
		dos.writeBytes(content);
		dos.flush();
		dos.close();
	}
}
