/*
 * Sends a Gson-serialized bean in encoded form and reports the server's numeric re code to an
 * INetResponse. alarmSet posts through netRequest2 with the encode2/decode2 pair, and userAuth
 * sends a GET through netRequest with encode3/decode3. Both go through HttpUtil's async queue, so
 * results arrive on the main thread. A reply counts as success only if it decodes to a JSON object
 * with a non-null re; anything else becomes COMMUNICATE_ERROR. test and getHistoryAlarmFiles
 * instead use LTJNYJBase64_RC4 with HttpUtil's blocking byte post and only log the outcome.
 */
package com.sydefen.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sydefen.LTJNYJBase64_RC4;
import com.sydefen.utils.LogUtil;
import com.sydefen.utils.RC4_Base64_encode_decode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetRequest<T> {
    private static final String TAG = "NetRequest";
    /**
     * volatile lets the double-checked locking in getInstanse publish a fully built instance to
     * other threads.
     */
    private static volatile NetRequest singleton;
    private HttpUtil httpUtil;

    private NetRequest() {
        if (null == httpUtil) {
            httpUtil = HttpUtil.getInstance();
        }
    }

    /**
     * Always returns the single NetRequest<Object>, so beans of any type can be passed to alarmSet
     * and userAuth.
     */
    public static NetRequest<Object> getInstanse() {

        if (singleton == null) {
            synchronized (NetRequest.class) {
                if (singleton == null) {
                    singleton = new NetRequest<>();
                }
            }
        }

        return singleton;
    }

    /**
     * rc4 get
     *
     * @param bean
     * @param url
     * @param response
     */
    private void netRequest(T bean, String url, final INetCallBack response) {
        final Gson gson = new Gson();
        String srcJson = gson.toJson(bean);
        LogUtil.print(null, "HTTP_REQUST", "src json =" + srcJson, srcJson);
        // The same encoder is captured by the callback, so encode3 on the request pairs with
        // decode3 on the reply.
        final RC4_Base64_encode_decode encoder = new RC4_Base64_encode_decode();
        String encodeJsonStr = encoder.encode3(srcJson.toString());
        // The encoded JSON travels as query parameter c. The callback runs later, when HttpUtil's
        // task completes.
        httpUtil.get(url + "?c=" + encodeJsonStr, new HttpUtil.IGetHttpResult() {
            @Override
            public void onGetHttpResult(String httpResult) {
                // HttpUtil passes "" rather than null, so a blank or whitespace-only body is the
                // only empty case to catch.
                if (httpResult.trim().length() < 1) {
                    response.onFailed();
                    return;
                }
                String httpResultDecode = encoder.decode3(httpResult);
                try {
                    JsonElement dataParser = new JsonParser().parse(httpResultDecode);
                    if (!dataParser.isJsonNull() && dataParser.isJsonObject()) {
                        JsonObject jsonObj = dataParser.getAsJsonObject();
                        // getAsInt also accepts numeric strings, so a reply {"re":"6"} yields 6. A
                        // non-numeric re throws and ends in onFailed.
                        if (!jsonObj.isJsonNull() && jsonObj.has("re") && !jsonObj.get("re").isJsonNull()) {
                            int ResultCode = jsonObj.get("re").getAsInt();
                            response.onSucccessed(ResultCode, jsonObj);
                        } else {
                            response.onFailed();
                        }
                    } else {
                        response.onFailed();
                    }
                } catch (Exception e) {
                    // Malformed JSON and an unusable re both land here, so parse problems are
                    // reported as failure rather than thrown on the main thread.
                    e.printStackTrace();
                    response.onFailed();
                }
            }
        });
    }

    /**
     * rc4 post
     *
     * @param bean
     * @param url
     * @param response
     */
    private void netRequest2(T bean, String url, final INetCallBack response) {
        final Gson gson = new Gson();
        String srcJson = gson.toJson(bean);
        LogUtil.print(null, "HTTP_REQUST", "URL =" + url, url);
        LogUtil.print(null, "HTTP_REQUST", "src json =" + srcJson, srcJson);
        final RC4_Base64_encode_decode encoder = new RC4_Base64_encode_decode();
        // In the POST variant, the encode2 output is the whole request body. HttpUtil.post sends
        // it with the form type, so no content headers are set.
        String encodeJsonStr = encoder.encode2(srcJson.toString());
        httpUtil.post(url, encodeJsonStr, new HttpUtil.IGetHttpResult() {
            @Override
            public void onGetHttpResult(String httpResult) {
                if (httpResult.trim().length() < 1) {
                    Log.e(TAG, "result lenth <1");
                    response.onFailed();
                    return;
                }
                // decode2 reverses encode2; the reply is then checked exactly as in netRequest.
                String httpResultDecode = encoder.decode2(httpResult);
                try {
                    JsonElement dataParser = new JsonParser().parse(httpResultDecode);
                    if (!dataParser.isJsonNull() && dataParser.isJsonObject()) {
                        JsonObject jsonObj = dataParser.getAsJsonObject();
                        if (!jsonObj.isJsonNull() && jsonObj.has("re") && !jsonObj.get("re").isJsonNull()) {
                            int ResultCode = jsonObj.get("re").getAsInt();
                            response.onSucccessed(ResultCode, jsonObj);
                        } else {
                            Log.e(TAG, "jsonObj null");
                            response.onFailed();
                        }
                    } else {
                        Log.e(TAG, "jsonObj null");
                        response.onFailed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    response.onFailed();
                }
            }
        });
    }

    /**
     * rc4 post
     *
     * @param bean
     * @param mListener
     */
    public void alarmSet(T bean, final INetResponse mListener) {

        netRequest2(bean, INetResponse.ALARM_SET_URL, new INetCallBack() {
            @Override
            public void onSucccessed(int ResultCode, JsonObject jsonData) {
                // The server's re passes through unchanged, so values outside INetResponse's
                // constants can reach onResult.
                mListener.onResult(ResultCode);
            }

            @Override
            public void onFailed() {
                // Transport, empty-reply and parse failures all collapse to COMMUNICATE_ERROR
                // (-1).
                mListener.onResult(INetResponse.COMMUNICATE_ERROR);
            }
        });
    }

    public void userAuth(T bean, final INetResponse mListener) {
        // Uses the same result mapping as alarmSet, but as an encode3 GET to the AUTH endpoint.
        netRequest(bean, INetResponse.AUTH, new INetCallBack() {
            @Override
            public void onSucccessed(int ResultCode, JsonObject jsonData) {
                mListener.onResult(ResultCode);
            }

            @Override
            public void onFailed() {
                mListener.onResult(INetResponse.COMMUNICATE_ERROR);
            }
        });
    }

    public void test() {
        ReqBean request = new ReqBean();
        request.devId = "bl090c7ea8";
        request.startTime = "1970-01-01 08:00:01";
        request.endTime = "2016-04-25 20:00:02";
        request.id = 1;
        final Gson gson = new Gson();
        String srcJson = gson.toJson(request);
        byte[] encodeData = LTJNYJBase64_RC4.encodeWithRC4(srcJson.toString());
        Log.i(TAG, "encodeData = " + encodeData);

        // Blocking call: the thread waits here for the reply or a timeout before decoding.
        byte[] result = HttpUtil.getInstance().post("http://history.vendor.example:8080/storageweb/GetAlarmCountReq.jsp", encodeData);

        String decodeResult =   LTJNYJBase64_RC4.decodeWithRC4(result);
        Log.i(TAG, "decodeResult = " + decodeResult);


    }

    public void getHistoryAlarmFiles() {
        ArrayList<Long> alarmIds = new ArrayList<>();
        alarmIds.add(new Long(213268));
        alarmIds.add(new Long(213306));
        int id = 1;

        // Builds {"id":1,"alarmIdList":[213268,213306]} with org.json. A put failure is only
        // logged, and whatever was already added is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < alarmIds.size(); i++) {
                jsonArray.put(alarmIds.get(i));
            }

            jsonObject.put("alarmIdList", jsonArray);

        }catch (Exception e){
            e.printStackTrace();
        }

        Log.i(TAG, "---:" + jsonObject.toString());
        byte[] data = LTJNYJBase64_RC4.encodeWithRC4(jsonObject.toString());

        String url = "http://history.vendor.example:8080/storageweb/DownFileInfoReq.jsp";

        byte[] recv = HttpUtil.getInstance().post(url, data);

        // Replies under 2 bytes, including an empty body, are skipped before decoding.
        if (recv.length < 2) {
            return;
        }

        String retuString = LTJNYJBase64_RC4.decodeWithRC4(recv);
        Log.i(TAG, "返回：" + retuString);

    }

    /**
     * Request shape used by test; Gson writes its fields as the keys devId, startTime, endTime and
     * id.
     */
    class ReqBean {
        public String devId;
        public String startTime;
        public String endTime;
        public int id;
    }
}
