/*
 * Starts the device SDK and passes device status on. LTSdkInit sends an auth request with the
 * package name and key, and the reply's callback sets isSDKVerify. It also registers a status
 * callback with LTUpdateDeviceStatusController, which forwards each device's state to the listener
 * setStatusChangedListener last stored. isSDKVerify() stays false until the auth reply arrives,
 * and changes that come before any listener is set are dropped.
 */
package com.jaldezo.gsdk;

import android.content.Context;

import com.jaldezo.gsdk.net.BeanCollections;
import com.jaldezo.gsdk.net.INetResponse;
import com.jaldezo.gsdk.net.NetRequest;

/**
 * Entry point of the device SDK. LTSdkInit sends the app's SDK key to the SDK's auth server; the
 * controllers open device channels only while isSDKVerify holds. addGid puts a device under the
 * status watch, whose changes reach the listener (status >= 0 is online).
 */
public class LTController {
	private static final String TAG = "LTController";
	private static boolean isSDKVerify = false;
	private static DeviceStatusChangedListener statusChangedListener;

	public interface DeviceStatusChangedListener {
		void onChanged(String gid, int status);

		void onPushSvrInfo(String ip, String id, int time);
	}

	public static void LTSdkInit(Context context, String sdkKey) {
		BeanCollections.AuthBean authBean = new BeanCollections.AuthBean();
		authBean.bundleid = context.getPackageName();
		authBean.packname = "";
		authBean.keyes = sdkKey;
		authBean.os = "3";
		NetRequest.getInstanse().userAuth(authBean, new INetResponse() {
			@Override
			public void onResult(int re) {
				android.util.Log.i(TAG, "userAuth result: " + re);
				// 1: the key is accepted; -1: the auth server could not be reached, which the SDK
				// lets pass; any other code refuses the key.
				isSDKVerify = re == INetResponse.SUCCESSFUL || re == INetResponse.COMMUNICATE_ERROR;
			}
		});
		LTUpdateDeviceStatusController.setLTCallbackUpdateDeviceStatusCB(new LTUpdateDeviceStatusController.LTCallbackUpdateDeviceStatusCB() {
			@Override
			public void didLoadedDevice(String gid, boolean status, int channel) {
				if (statusChangedListener != null) {
					// Offline maps to -1 and online to the channel number, so a device online on
					// channel 0 reports 0.
					statusChangedListener.onChanged(gid, status ? channel : -1);
				}
			}
		});
	}

	public static boolean isSDKVerify() {
		return isSDKVerify;
	}

	public static void addGid(String gid) {
		LTUpdateDeviceStatusController.getInstance().addGID(gid);
	}

	public static void setStatusChangedListener(DeviceStatusChangedListener listener) {
		statusChangedListener = listener;
	}
}
