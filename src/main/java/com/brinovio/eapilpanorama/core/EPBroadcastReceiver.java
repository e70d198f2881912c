/*
 * Handles JPush custom-message broadcasts. The message JSON is parsed with Gson into a push model,
 * whose code picks the action. That action either forces a logout, resends device or share data as
 * an in-process local broadcast for app screens, or shows a toast. Codes without a case, and any
 * other broadcast action, are ignored.
 */
package com.brinovio.eapilpanorama.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.dao.EPShareCameraUseDao;
import com.brinovio.eapilpanorama.dao.EPShareCode;
import com.brinovio.eapilpanorama.dao.EPUserLogoutDao;
import com.brinovio.eapilpanorama.dao.BrinovioDeviceStateDao;
import com.brinovio.eapilpanorama.dao.BrinovioPushDao;
import com.brinovio.eapilpanorama.dao.JaldeZoCameraInfoDao;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.google.gson.Gson;

import org.brinovio.master.core.EPActivityManager;

public class EPBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only JPush's message action is handled; other actions fall through with nothing done.
        if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            String message = bundle.getString("cn.jpush.android.MESSAGE");
            if (message == null || message.isEmpty()) {
                return;
            }
            Gson gson = new Gson();
            BrinovioPushDao model = gson.fromJson(message, BrinovioPushDao.class);
            // The model's recvMessage is itself JSON and is parsed a second time, into a
            // case-specific type, inside each case.
            if (model == null || model.getRecvMessage() == null || model.getRecvMessage().isEmpty()) {
                return;
            }
            // Local broadcasts stay inside this process; the app context from the singleton is
            // used.
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(
                    EPApplication.getInstance().getApplicationContext());
            switch (model.getCode()) {
                case 1:
                    EPUserLogoutDao el = gson.fromJson(model.getRecvMessage(), EPUserLogoutDao.class);
                    // The logout runs only when the push carries the current session token, so a
                    // push for an older session is ignored.
                    if (!el.getToken().equals(EPUtilsClass.getToken())) {
                        return;
                    }
                    //强制退出
                    EPUtilsClass.forceToLogout();
                    break;
                case 2:
                    BrinovioDeviceStateDao csm = gson.fromJson(model.getRecvMessage(), BrinovioDeviceStateDao.class);
                    Intent intent2 = new Intent();
                    intent2.setAction("EP_MESSAGE_DEVICE_STATE_CHANGE");
                    intent2.putExtra("uuid", csm.getUuid());
                    // The state extra is taken from the payload's code field, not from the outer
                    // model's code.
                    intent2.putExtra("state", csm.getCode());
                    localBroadcastManager.sendBroadcast(intent2);
                    break;
                case 5:
                    BrinovioDeviceStateDao cd = gson.fromJson(model.getRecvMessage(), BrinovioDeviceStateDao.class);
                    Intent intent6 = new Intent();
                    intent6.setAction("EP_MESSAGE_DEVICE_HAS_BINDED");
                    intent6.putExtra("uuid", cd.getUuid());
                    localBroadcastManager.sendBroadcast(intent6);
                    break;
                case 6:
                    Intent intent5 = new Intent();
                    intent5.setAction("EP_MESSAGE_DEVICE_UNKNOWN");
                    localBroadcastManager.sendBroadcast(intent5);
                    break;
                case 7:
                    Intent intent7 = new Intent();
                    // Sent before the activity check, so listeners get it even when no activity is
                    // current; only the toast depends on a current activity.
                    intent7.setAction("EP_SHARE_CODE_HAS_USED");
                    localBroadcastManager.sendBroadcast(intent7);
                    EPShareCameraUseDao use = gson.fromJson(model.getRecvMessage(), EPShareCameraUseDao.class);
                    Activity ac = EPActivityManager.getActivityManager().getCurrentActivity();
                    if (ac == null) {
                        return;
                    }
                    // The share-stop string is filled with the share code first and the nickname
                    // second.
                    String hint = String.format(EPApplication.getInstance().getString(R.string.ep_tx_share_stop), use.getSharecode(), use.getNickname());
                    ShowToast.makeTextAnim(context, hint, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    break;
                case 8:
                    Intent intent8 = new Intent();
                    intent8.setAction("EP_MESSAGE_STOP_SHARE");
                    EPShareCameraUseDao us = gson.fromJson(model.getRecvMessage(), EPShareCameraUseDao.class);
                    intent8.putExtra("uuid", us.getUuid());
                    intent8.putExtra("nickname", us.getNickname());
                    localBroadcastManager.sendBroadcast(intent8);
                    break;
                case 101014:
                    final EPShareCode eScode = gson.fromJson(model.getRecvMessage(), EPShareCode.class);
                    Intent intent9 = new Intent();
                    intent9.setAction("EP_MESSAGE_REMOVE_FROM_SHARE");
                    intent9.putExtra("sharecode", eScode.getSharecode());
                    intent9.putExtra("uuid", eScode.getUuid());
                    localBroadcastManager.sendBroadcast(intent9);

                    // The camera name is found by share code in the app's global camera list.
                    // Entries with a null code are skipped and the first match wins. If a pushed
                    // code "A1" matches a camera named "Porch", the toast shows "Porch". With no
                    // match the toast is skipped, but the broadcast above has already gone out.
                    String name = "";
                    for (JaldeZoCameraInfoDao camerainfo : EPApplication.getInstance().getGlobalInfoList()) {
                        if (camerainfo.getSharecode() == null || eScode.getSharecode() == null) {
                            continue;
                        }
                        if (camerainfo.getSharecode().equals(eScode.getSharecode())) {
                            name = camerainfo.getName();
                            break;
                        }
                    }
                    if (TextUtils.isEmpty(name)) {
                        return;
                    }
                    ShowToast.makeTextAnim(context, String.format(context.getResources().getString(R.string.ep_tx_share_remove), name), 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    break;
            }

        }
    }
}
