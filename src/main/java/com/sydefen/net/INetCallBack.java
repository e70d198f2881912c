/*
 * Receives a decoded reply's re code with its full JSON object, or failure.
 */
package com.sydefen.net;

import com.google.gson.JsonObject;

public interface INetCallBack {
    void onSucccessed(int code, JsonObject jsonData);

    void onFailed();
}
