/*
 * Logs the alarm carried by a received broadcast: the AlarmMessage under the extra "Push_Data",
 * with its time, channel and device name.
 */
package com.sydefen.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sydefen.service.AlarmMessage;

public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Throws if the intent has no extras or this key holds no AlarmMessage.
        AlarmMessage message = (AlarmMessage) intent.getExtras().get(
                "Push_Data");
        Log.i("", "---------收到报警--------");
        Log.i("", "时间：" + message.getAlarmTime());
        Log.i("", "通道：" + message.getChannelId());
        Log.i("", "名称：" + message.getDeviceName());
    }
}
