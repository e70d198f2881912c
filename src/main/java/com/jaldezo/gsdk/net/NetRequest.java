/*
 * Sends bean objects to the server as Gson JSON encoded by RC4_Base64_encode_decode, through the
 * shared HttpUtil's asynchronous GET or POST, and turns the reply into callbacks. Replies are
 * decoded with the same helper, parsed with JsonParser, and accepted only when they form a JSON
 * object with a non-null "re" member, whose integer value goes to onSucccessed. Empty replies,
 * non-object replies, a missing re, or any exception during decoding or parsing go to onFailed
 * instead. userAuth adapts this to an INetResponse result code.
 */
package com.jaldezo.gsdk.net;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldezo.gsdk.utils.RC4_Base64_encode_decode;

/**
 * 网络请求接口
 */
public class NetRequest<T> {
	private static final String TAG = "NetRequest";
	/**
	 * volatile lets the double-checked locking in getInstanse publish a fully built instance to
	 * other threads.
	 */
	private static volatile NetRequest singleton = null;

	private NetRequest() {
		if (httpUtil == null) {
			httpUtil = HttpUtil.getInstance();
		}
	}

	public static NetRequest<Object> getInstanse() {
		if (singleton == null) {
			synchronized (NetRequest.class) {
				if (singleton == null) {
					singleton = new NetRequest<Object>();
				}
			}
		}
		return singleton;
	}

	private HttpUtil httpUtil;

	/**
	 * 网络请求接口
	 * @param _bean  请求对象
	 * @param url   网络地址
	 * @param response  回调接口
	 */
	private void netRequest(final T _bean, final String url,
			final INetCallBack response) {
		Gson gson = new Gson();
		String json = gson.toJson(_bean);
		final RC4_Base64_encode_decode encode_decode = new RC4_Base64_encode_decode();
		// Uses encode3 without a key; the encoded JSON travels as the query parameter c of a GET.
		final String encode3 = encode_decode.encode3(json.toString());
		httpUtil.get(url + "?c="+encode3, new HttpUtil.IGetHttpResult() {
			@Override
			public void onGetHttpResult(String result) {
				// Empty or whitespace-only replies fail without being decoded.
				if (result.trim().length() < 1) {
					response.onFailed();
				} else {
					final String decode3 = encode_decode.decode3(result);
					try {
						JsonParser jsonParser = new JsonParser();
						JsonElement jsonElement = jsonParser.parse(decode3);
						// A JSON null, array or primitive reply is rejected; for example, a reply
						// of [1] fails here.
						if (jsonElement.isJsonNull() || !jsonElement.isJsonObject()) {
							response.onFailed();
							return;
						}
						JsonObject jsonObject =  jsonElement.getAsJsonObject();
						if(jsonObject.isJsonNull()||!jsonObject.has("re")||jsonObject.get("re").isJsonNull()){
							response.onFailed();
							return;
						}
						// getAsInt throws for a non-numeric re, which the catch turns into
						// onFailed; a string re such as "-7" still parses to -7.
						int errReson = jsonObject.get("re").getAsInt();
						// onSucccessed runs inside the try, so an exception thrown by the callback
						// also triggers onFailed.
						response.onSucccessed(errReson,jsonObject);
					} catch (Exception e) {
						e.printStackTrace();
						response.onFailed();
						return;
					}

				}
			}
		});

	}

	
	private void netRequest2(final T _bean, final String url,
			final INetCallBack response,final String KEY) {
		Gson gson = new Gson();
		String json = gson.toJson(_bean);
		System.out.println("src json ="+json);
		final RC4_Base64_encode_decode encode_decode = new RC4_Base64_encode_decode();
		// Same flow as netRequest, but the body is encoded with the caller's KEY and sent by POST,
		// and the reply must decode with that same KEY.
		final String encode3 = encode_decode.encode3(json.toString(),KEY);
		httpUtil.post(url, encode3, new HttpUtil.IGetHttpResult() {

			@Override
			public void onGetHttpResult(String result) {
				if (result.trim().length() < 1) {
					response.onFailed();
				} else {
					final String decode3 = encode_decode.decode3(result,KEY);
					try{
						JsonParser jsonParser = new JsonParser();
					    JsonElement jsonElement = jsonParser.parse(decode3);
						if (jsonElement.isJsonNull() || !jsonElement.isJsonObject()) {
							response.onFailed();
							return;
						}
						JsonObject jsonObject = jsonElement.getAsJsonObject();
						if(jsonObject.isJsonNull()||!jsonObject.has("re")||jsonObject.get("re").isJsonNull()){
							response.onFailed();
							return;
						}
						int errReson = jsonObject.get("re").getAsInt();
						response.onSucccessed(errReson,jsonObject);
					}catch(Exception e){
						e.printStackTrace();
						response.onFailed();
					}
					
				}
			}
		});	
	}
	
	/**
	 * *********网络请求接口*************
	 */
	/**
	 * 用户授权
	 * 
	 * @param _bean
	 * @param response
	 */
	public void userAuth(final T _bean, final INetResponse response) {
		// Sends the bean to AUTH by GET with keyless encoding.
		netRequest(_bean, INetResponse.AUTH,
				new INetCallBack() {
					@Override
					public void onSucccessed(int re, final JsonObject jsonObject) {
						response.onResult(re);
					}

					@Override
					public void onFailed() {
						// Any failure maps to COMMUNICATE_ERROR, -1, so callers get a result code
						// on both paths.
						response.onResult(INetResponse.COMMUNICATE_ERROR);

					}
				});
	}
	
	
	/**
	 * Only public entry for keyed POST requests; the reply reaches response on the main thread,
	 * after AsyncTask completes.
	 */
	public void postRequest(final T _bean,final String url,final INetCallBack response,final String KEY){
		netRequest2(_bean, url, response,KEY);
	
	}

}
