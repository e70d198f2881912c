/*
 * Receives the Aliyun push SDK's callbacks as a MessageReceiver and, like
 * LTAliMessageIntentService, parses each payload into an AlarmMessage for abstract subclass hooks.
 * Payloads are classified by their brackets and split on "|" into sensor, device or prompt
 * layouts. Notification IDs from the extras are used to cancel the shown notification. It also
 * logs every Intent extra and the push channel's connection state, all gated by
 * LTAliPushConfigure.DEBUG_MODE. In onNotification the cancel comes before parsing, while the
 * other callbacks parse first.
 */
package com.jaldezo.ltpushtwo.main;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.jaldezo.ltpushtwo.configure.LTAliPushConfigure;
import com.jaldezo.ltpushtwo.utils.AlarmMessage;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * A concrete subclass supplies the six hooks below. The parsing methods are private, so the
 * payload layouts can only be changed in this class.
 */
public abstract class LTAliMessageReceiver extends MessageReceiver {

    /**
     * Each hook gets an AlarmMessage built by AnalyticInformation, except
     * onLTAliNotificationRemoved, which always gets a new empty one.
     */
    protected abstract void onLTAliNotification(Context context, AlarmMessage alarmMessage);

    protected abstract void onLTAliMessage(Context context, AlarmMessage alarmMessage);

    protected abstract void onLTAliNotificationOpened(Context context, AlarmMessage alarmMessage);

    protected abstract void onLTAliNotificationClickedWithNoAction(Context context, AlarmMessage alarmMessage);

    protected abstract void onLTAliNotificationReceivedInApp(Context context, AlarmMessage alarmMessage);

    protected abstract void onLTAliNotificationRemoved(Context context, AlarmMessage alarmMessage);

    // 调试模式下输出收到的 Intent 附加数据
    @Override
    public void onHandleCall(Context context, Intent intent) {
        // The SDK's own handling runs first; the extras dump that follows is debug-only and
        // changes nothing.
        super.onHandleCall(context, intent);
        if (LTAliPushConfigure.DEBUG_MODE) {
            Bundle bundle = intent.getExtras();

            // getExtras returns null for an Intent without extras, and the loop is then skipped.
            if (bundle != null) {
                Set<String> keySet = bundle.keySet();

                Log.d(REC_TAG, "LTAliMessageReceiver onHandleCall");

                for (String key : keySet) {
                    Log.d(REC_TAG, "key:" + key + " value:"
                            + bundle.get(key));

                    LTAliPushConfigure.sendDebugInfo("key:" + key + " value:"
                            + bundle.get(key));
                }
            }
        }
    }

    // 当前推送通道状态回调
    @Override
    protected void onConnectionStatusChanged(boolean result) {
        // Only logs the new state after the SDK handles it; no subclass hook is told of connection
        // changes.
        super.onConnectionStatusChanged(result);

        if (LTAliPushConfigure.DEBUG_MODE) {
            Log.d(REC_TAG, "LTAliMessageReceiver onConnectionStatusChanged :" + result);

            LTAliPushConfigure.sendDebugInfo("LTMessageReceiver onConnectionStatusChanged :" + result);
        }
    }

    /**
     * Identical to LTAliPushConfigure.TAG and to the service's REC_TAG.
     */
    public static final String REC_TAG = "LTAliPushServices";

    /**
     * Unlike the other callbacks, this one cancels before parsing, so a malformed payload still
     * clears the notification. A missing or non-numeric ID makes parseInt throw, and the hook is
     * then never called. Either failure is caught and printed.
     */
    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        if (LTAliPushConfigure.DEBUG_MODE) {
            Log.d(REC_TAG, "Receive notification, title: " + title + ", summary: " + summary + ", extraMap: " + extraMap);

            LTAliPushConfigure.sendDebugInfo("Receive notification, title: " + title + ", summary: " + summary + ", extraMap: " + extraMap);
        }

        try {
            // 关闭通知
            String mId = extraMap.get("_ALIYUN_NOTIFICATION_ID_");
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(Integer.parseInt(mId));

            onLTAliNotification(context, AnalyticInformation(extraMap.get("pushBody")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 当收到推送消息
     * */
    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        if (LTAliPushConfigure.DEBUG_MODE) {
            Log.d(REC_TAG, "onMessage, messageId: " + cPushMessage.getMessageId() + ", title: "
                    + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());

            LTAliPushConfigure.sendDebugInfo("onMessage, messageId: " + cPushMessage.getMessageId() + ", title: "
                    + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());
        }

        // Message content is parsed by the same bracket rules as notification payloads, and no
        // notification is cancelled for it.
        try {
            onLTAliMessage(context, AnalyticInformation(cPushMessage.getContent()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The extras come as a JSON string here. A missing "pushBody" or ID key raises JSONException,
     * which skips the hook or the cancel accordingly.
     */
    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        if (LTAliPushConfigure.DEBUG_MODE) {
            Log.d(REC_TAG, "onNotificationOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);

            LTAliPushConfigure.sendDebugInfo("onNotificationOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
        }

        try {
            JSONObject jsonObject = new JSONObject(extraMap);

            onLTAliNotificationOpened(context, AnalyticInformation(jsonObject.getString("pushBody")));

            String mId = jsonObject.getString("_ALIYUN_NOTIFICATION_ID_");
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(Integer.parseInt(mId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same order as onNotificationOpened: parse, call the hook, then cancel by the ID from the
     * JSON extras.
     */
    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        if (LTAliPushConfigure.DEBUG_MODE) {
            Log.d(REC_TAG, "onNotificationClickedWithNoAction, title: "
                    + title + ", summary: " + summary + ", extraMap:" + extraMap);

            LTAliPushConfigure.sendDebugInfo("onNotificationClickedWithNoAction, title: "
                    + title + ", summary: " + summary + ", extraMap:" + extraMap);
        }

        try {
            JSONObject jsonObject = new JSONObject(extraMap);
            onLTAliNotificationClickedWithNoAction(context, AnalyticInformation(jsonObject.getString("pushBody")));

            // 关闭通知
            String mId = jsonObject.getString("_ALIYUN_NOTIFICATION_ID_");
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(Integer.parseInt(mId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The open target arguments are only logged. If the hook throws, the cancel below is skipped.
     */
    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary,
                                               Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        if (LTAliPushConfigure.DEBUG_MODE) {
            String logMsg = "onNotificationReceivedInApp, title: " + title + ", summary: " + summary
                    + ", extraMap:" + extraMap + ", openType:" + openType + ", openActivity:" + openActivity + ", openUrl:" + openUrl;
            Log.d(REC_TAG, logMsg);
            LTAliPushConfigure.sendDebugInfo(logMsg);
        }

        try {
            onLTAliNotificationReceivedInApp(context, AnalyticInformation(extraMap.get("pushBody")));

            // 关闭通知
            String mId = extraMap.get("_ALIYUN_NOTIFICATION_ID_");
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(Integer.parseInt(mId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No parsing and no try block here, so an exception from the hook reaches the caller. The
     * messageId appears only in the debug output.
     */
    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        if (LTAliPushConfigure.DEBUG_MODE) {
            Log.d(REC_TAG, "onNotificationRemoved messageId: " + messageId);

            LTAliPushConfigure.sendDebugInfo("onNotificationRemoved messageId: " + messageId);
        }

        onLTAliNotificationRemoved(context, new AlarmMessage());
    }

    /**
     * 分析发送的数据字符串。
     *
     * @param str 数据
     * @return 返回设备推送数据对象。
     */
    private AlarmMessage AnalyticInformation(final String str) {

        AlarmMessage mAlarmMessage;

        // A leading "[" wins over a trailing "]". For example, "[x]|[y]" goes to the sensor
        // parser, "a|b[x]" to the device parser and "t|p|m|r|n" to the prompt parser. A null str
        // throws NullPointerException.
        if (str.startsWith("[")) {

            Log.d(REC_TAG, "show433Notification");

            mAlarmMessage = show433Notification(str);
        } else if (str.endsWith("]")) {

            Log.d(REC_TAG, "showDeviceNotification");

            mAlarmMessage = showDeviceNotification(str);
        } else {

            Log.d(REC_TAG, "showPromptNotification");

            mAlarmMessage = showPromptNotification(str);
        }

        return mAlarmMessage;
    }

    /**
     * 接收到设备推送的数据，解析处理。
     *
     * @param deviceMessage 设备推送数据。
     */
    private AlarmMessage showDeviceNotification(String deviceMessage) {

        // Trace for "c|g|x|t|y|k[name]|[1][type][t0]": "]|[" gives
        // "c|g|x|t|y|k[name|1][type][t0]", and "][" gives "c|g|x|t|y|k[name|1|type|t0]". The lone
        // "[" then turns into "|" and the final "]" is removed, leaving ten fields with "name" at
        // index 6.
        String strMessage = deviceMessage.replace("]|[", "|")
                .replace("][", "|").replace("[", "|").replace("]", "");

        // Fewer than ten fields makes the reads below throw ArrayIndexOutOfBoundsException, which
        // the calling callback catches. Trailing empty fields are dropped by split, and indexes 2
        // and 4 are skipped.
        String[] sArray = strMessage.split("\\|");
        String deviceInfo = "";

        // 设备名称
        String deviceName = sArray[6];

        // 通道
        String channel = sArray[7];

        // 报警类型
        String alarmtype = sArray[8];

        // 报警时间
        String alarmtime = sArray[9];

        deviceInfo = "\nname:" + deviceName + "\nchannel:" + channel
                + "\nalarmtype :" + alarmtype + "\nalarmtime:"
                + alarmtime;

        AlarmMessage mAlarmMessage = new AlarmMessage();

        mAlarmMessage.setOrgAlarmInfo(deviceMessage);
        // 1 is the device-alarm type; sensor data is 0 and prompts are 2.
        mAlarmMessage.setAlarmType(1);
        mAlarmMessage.setAlarminfo(deviceInfo);

        mAlarmMessage.setCompanyID(sArray[0]);
        mAlarmMessage.setGid(sArray[1]);
        mAlarmMessage.setTypeCode(sArray[3]);
        mAlarmMessage.setCertificate(sArray[5]);
        mAlarmMessage.setDeviceName(sArray[6]);
        mAlarmMessage.setChannelId(sArray[7]);
        mAlarmMessage.setTypeName(sArray[8]);
        mAlarmMessage.setAlarmTime(sArray[9]);

        return mAlarmMessage;
    }

    /**
     * 接收到传感器推送的数据，解析处理。
     *
     * @param sensorData 传感器推送的数据。
     */
    private AlarmMessage show433Notification(String sensorData) {
        // All brackets are stripped so the first value lands at index 0. For example,
        // "[n]|[c][t][tm][s][g]" becomes "n|c|t|tm|s|g".
        String strMessage = sensorData.replace("]|[", "|").replace("][", "|")
                .replace("[", "").replace("]", "");

        // At least six fields are needed, or the reads below throw.
        String[] sArray = strMessage.split("\\|");
        String deviceParams = "";

        // 设备名称
        String deviceName = sArray[0];

        // 通道
        String channel = sArray[1];

        // 报警类型
        String alarmtype = sArray[2];

        // 报警时间
        String alarmtime = sArray[3];

        // Only the first four fields appear in the display text; sensor name and gateway ID are
        // stored as properties only.
        deviceParams = "\nname:" + deviceName + "\nchannel:" + channel
                + "\nalarmtype :" + alarmtype + "\nalarmtime:"
                + alarmtime;

        AlarmMessage mAlarmMessage = new AlarmMessage();

        mAlarmMessage.setAlarmType(0);
        mAlarmMessage.setOrgAlarmInfo(sensorData);
        mAlarmMessage.setAlarminfo(deviceParams);

        mAlarmMessage.setDeviceName(sArray[0]);
        mAlarmMessage.setChannelId(sArray[1]);
        mAlarmMessage.setTypeName(sArray[2]);
        mAlarmMessage.setAlarmTime(sArray[3]);
        mAlarmMessage.setSensorName(sArray[4]);
        mAlarmMessage.setGatewayId(sArray[5]);

        return mAlarmMessage;
    }

    /**
     * 接收到发送的推广信息数据，解析处理。
     *
     * @param promptMessage 发送的推广信息。
     */
    private AlarmMessage showPromptNotification(String promptMessage) {
        // The payload has no brackets and is split as is, on an escaped bar because split treats
        // its argument as a regular expression. Fewer than five fields throws
        // ArrayIndexOutOfBoundsException.
        String[] sArray = promptMessage.split("\\|");
        String deviceParams = "";

        String token = sArray[0];

        String ptype = sArray[1];

        String message = sArray[2];

        String remark = sArray[3];

        String pemname = sArray[4];

        deviceParams = "\ntoken:" + token + "\nptype:" + ptype
                + "\nmessage :" + message + "\nremark:"
                + remark + "\npemname:"
                + pemname;

        AlarmMessage mAlarmMessage = new AlarmMessage();

        // 推广信息
        mAlarmMessage.setAlarmType(2);
        mAlarmMessage.setOrgAlarmInfo(promptMessage);
        mAlarmMessage.setAlarminfo(deviceParams);

        // The same five values used for the display text are also stored in separate properties.
        mAlarmMessage.setToken(sArray[0]);
        mAlarmMessage.setPtype(sArray[1]);
        mAlarmMessage.setMessage(sArray[2]);
        mAlarmMessage.setRemark(sArray[3]);
        mAlarmMessage.setPemname(sArray[4]);

        return mAlarmMessage;
    }
}
