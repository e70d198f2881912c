/*
 * Requests the camera list from the server through the application's shared Volley queue and
 * reports the outcome to the caller's Handler as a Message. run only builds and enqueues the
 * request, so it returns before any reply arrives. ResponseListener later turns either the HTTP
 * error or the JSON body into a single message.
 */
package com.brinovio.eapilpanorama.services;

import android.os.Handler;
import android.os.Message;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.JaldeZoCameraInfoDaoList;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.network.EPStringRequest;

import org.brinovio.master.http.BrinovioUIDataListener;

/**
 * Runnable that queues the camera list request; results reach the handler as 1634 with the parsed
 * list in obj, 1636 for HTTP 401, and 26209 for every other failure.
 */
public class EPPullCameraInfoLTService implements Runnable {

    /**
     * Receives every outcome: run sends to it when the token cannot be encoded, and the listener
     * sends to it for every reply.
     */
    private Handler mHandler;
    /**
     * One Gson instance, reused for all response parsing by this runnable.
     */
    private Gson formatGson;


    public EPPullCameraInfoLTService(Handler handler) {
        mHandler = handler;
        formatGson = new Gson();
    }

    @Override
    public void run() {
        // Encoding the token can throw NoSuchAlgorithmException, and Runnable.run cannot throw
        // checked exceptions, so the exception is turned into the generic failure code instead.
        try {
            PullDeviceInfo();
        } catch (NoSuchAlgorithmException e) {
            Message message = Message.obtain();
            message.what = 26209;
            mHandler.sendMessage(message);
            e.printStackTrace();
        }
    }

    private void PullDeviceInfo() throws NoSuchAlgorithmException {

        Map<String, String> token = new HashMap<>();
        // The encoded token is sent as the Authorization header, and this map is passed as the
        // request's headers.
        token.put("Authorization", EPUtilsClass.getEncodeToken());
        EPStringRequest request = new EPStringRequest(EPConstantValue.EP_BASE_URL + "/user/getCameraInfoWithShare", new ResponseListener(), token);
        // Enqueueing is asynchronous, so the reply arrives later on ResponseListener rather than
        // here.
        EPApplication.getInstance().getRequestQueue().add(request);
    }

    private class ResponseListener implements BrinovioUIDataListener<String> {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            Message message = Message.obtain();
            // A null error, or one with no HTTP response attached, has no status code to check and
            // falls through to the generic failure code.
            if (volleyError != null) {
                if (volleyError.networkResponse != null) {
                    if (volleyError.networkResponse.statusCode == 401) {
                        // token失效
                        message.what = 1636;
                    } else {
                        message.what = 26209;
                    }
                } else {
                    message.what = 26209;
                }
            } else {
                message.what = 26209;
            }
            mHandler.sendMessage(message);
        }

        @Override
        public void onResponse(String t) {
            JaldeZoCameraInfoDaoList result;
            // Gson throws on malformed JSON; catching that here reports a bad body as the generic
            // failure before the code check is reached.
            try {
                result = formatGson.fromJson(t, JaldeZoCameraInfoDaoList.class);
            } catch (Exception e) {
                Message message = Message.obtain();
                message.what = 26209;
                mHandler.sendMessage(message);
                return;
            }
            // Success needs both a parsed object and code 0; any other code, for example 1, sends
            // the generic failure without the list.
            if (result != null && result.getCode() == 0) {
                Message message = Message.obtain();
                message.what = 1634;
                // The parsed list object itself travels in obj, and the handler casts it back.
                message.obj = result;
                mHandler.sendMessage(message);
            } else {
                Message message = Message.obtain();
                message.what = 26209;
                mHandler.sendMessage(message);
            }
        }
    }
}
