/*
 * Sends POST requests through one shared OkHttp client and hands decrypted replies to an
 * INetworkResponse. post serializes the parameter object with Gson, encrypts the text with
 * RC4_Base64_encode_decode.encoderJson, and queues the call. When the call completes, it decrypts
 * the reply body with decoderJson before calling back. Callbacks arrive on OkHttp's worker
 * threads, not on the caller's thread. A request may carry a tag so that cancel can stop every
 * queued or running call sharing it.
 */
package com.jaldezo.ltpushtwo.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jaldezo.ltpushtwo.utils.RC4_Base64_encode_decode;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetworkRequest {
    private static final String TAG = "LTAliPushServices";

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private volatile OkHttpClient mOkHttpClient;
    private static NetworkRequest mNetworkRequest;

    /**
     * Seconds, applied separately to the connect, write and read timeouts.
     */
    private static final int DEFAULT_TIMEOUT = 30;


    private OkHttpClient getOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Every call made by this client passes through LoggingInterceptor.
        builder.addInterceptor(new LoggingInterceptor())
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        return builder.build();
    }

    /**
     * 构造函数
     */
    private NetworkRequest() {
        if (mOkHttpClient == null) {
            synchronized (OkHttpClient.class) {
                if (mOkHttpClient == null) {
                    mOkHttpClient = getOkHttpClient();
                }
            }
        }
    }

    /**
     * Returns the single instance, creating it and its OkHttp client on the first call.
     */
    public static NetworkRequest getInstance() {
        if (mNetworkRequest == null) {
            mNetworkRequest = new NetworkRequest();
        }
        return mNetworkRequest;
    }

    /**
     * 根据Tag取消请求
     *
     * @param tag
     */
    public void cancel(final Object tag) {
        // The dispatcher keeps queued and running calls in two lists, so both are scanned; tag
        // must not be null because equals is called on it.
        Dispatcher dispatcher = mOkHttpClient.dispatcher();
        for (Call call : dispatcher.queuedCalls()) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }

        for (Call call : dispatcher.runningCalls()) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }
    }

    /**
     * post请求
     *
     * @param reqUrl
     * @param reqParame
     * @param tag
     * @param callback
     */
    public void post(String reqUrl, Object reqParame, Object tag, final INetworkResponse callback) {
        //加密
        Gson gson = new GsonBuilder().create();
        String reqJson = gson.toJson(reqParame);
        // The request body is the Base64 text of the encrypted JSON, while the content type still
        // says JSON.
        reqJson = RC4_Base64_encode_decode.encoderJson(reqJson);

        RequestBody body = RequestBody.create(JSON, reqJson);
        Request.Builder reqBuild = new Request.Builder().url(reqUrl).post(body);
        if (tag != null) {
            reqBuild.tag(tag);
        }

        //发起请求
        mOkHttpClient.newCall(reqBuild.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(INetworkResponse.ERR_RESULT_FAILURE, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null body is reported through onSucceed with code ERR_ANALYSIS_DATA and the
                // text "data is null", so onSucceed handlers must check reCode.
                if (null == response.body()) {
                    callback.onSucceed(INetworkResponse.ERR_ANALYSIS_DATA, "data is null");
                }else{
                    String respone = response.body().string();

                    // A reply that cannot be decrypted goes to onFailure with ERR_ANALYSIS_DATA
                    // and the cause wrapped in an IOException; the return keeps the success
                    // callback from also running.
                    try{
                        //解密
                        respone = RC4_Base64_encode_decode.decoderJson(respone);
                    }catch (Exception e){
                        e.printStackTrace();
                        callback.onFailure(INetworkResponse.ERR_ANALYSIS_DATA, new IOException(e));
                        return;
                    }
                    //成功回调
                    callback.onSucceed(INetworkResponse.ECODE_RESULT_SUCCEED, respone);
                }
            }
        });
    }
}
