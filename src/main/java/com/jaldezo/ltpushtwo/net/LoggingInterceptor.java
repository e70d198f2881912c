/*
 * Writes a debug line with the method and URL before each OkHttp call goes on, and one with the
 * HTTP status after the reply returns.
 */
package com.jaldezo.ltpushtwo.net;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each push-server request and the status of its reply.
 */
public class LoggingInterceptor implements Interceptor {
    private static final String TAG = "LTAliPushServices";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.d(TAG, "request " + request.method() + " " + request.url());
        // If proceed throws an IOException it propagates, and no response line is logged.
        Response response = chain.proceed(request);
        Log.d(TAG, "response " + response.code() + " " + request.url());
        return response;
    }
}
