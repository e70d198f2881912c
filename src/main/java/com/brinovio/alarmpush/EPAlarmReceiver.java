/*
 * Receives push messages through LTAliMessageReceiver and turns each alarm notification into an
 * in-app toast and a system notification that opens the motion page for the camera's gid. An alarm
 * is shown only if its gid matches a camera in the application's global list, which also supplies
 * the camera name used in the text. Each gid gets a slot in the static notificationKeys map. Its
 * position there serves as both the notification id and the PendingIntent request code, so repeat
 * alarms from one camera replace its earlier notification. Opening a notification clears the
 * application's new-reminder flag, which a shown alarm sets.
 */
package com.brinovio.alarmpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brinovio.core.BrinovioActivityLifeCycleListener;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.JaldeZoCameraInfoDao;
import com.brinovio.eapilpanorama.toast.ToastUtils;
import com.brinovio.eapilpanorama.ui.EPActivityMotionPage;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.jaldezo.ltpushtwo.main.LTAliMessageReceiver;
import com.jaldezo.ltpushtwo.utils.AlarmMessage;

import com.brinovio.eapilpanorama.R;
import org.brinovio.master.core.EPActivityManager;

import java.util.List;

public class EPAlarmReceiver extends LTAliMessageReceiver {
    /**
     * Shared by all receiver instances for the life of the process. Entries are only ever added,
     * so each gid keeps its position.
     */
    private static SparseArray<String> notificationKeys = new SparseArray<>();
    /**
     * Stays null until the first matched alarm, so the EP_ACTION_ALARM broadcast and the
     * new-reminder flag are sent once per receiver instance.
     */
    private Intent intent = null;

    @Override
    protected void onLTAliNotification(Context context, AlarmMessage alarmMessage) {
        Log.e("EPAlarmReceiver", "receive alarm notify message");
        displayReceiveMessage(context, alarmMessage);
    }

    @Override
    protected void onLTAliMessage(Context context, AlarmMessage alarmMessage) {
        // 接收推送的自定义消息,不让界面弹出消息提示
        Log.e("EPAlarmReceiver", "receive alarm message");
    }

    @Override
    protected void onLTAliNotificationClickedWithNoAction(Context context, AlarmMessage alarmMessage) {
        //消息点击没有进行相应点击时
    }

    @Override
    protected void onLTAliNotificationOpened(Context context, AlarmMessage alarmMessage) {
        //通知被打开后清除新提醒标记
        if (EPApplication.getInstance() != null) {
            EPApplication.getInstance().setHasNewReminder(false);
        }
    }

    @SuppressWarnings("deprecation")
    private void displayReceiveMessage(Context context, AlarmMessage alarmMessage) {
        // Messages without a gid or an alarm time are ignored, since both are needed for the
        // camera lookup and the message text.
        if (alarmMessage == null || alarmMessage.getGid() == null || alarmMessage.getAlarmTime() == null) {
            return;
        }

        List<JaldeZoCameraInfoDao> jaldeZoCameraInfoDaoList = EPApplication.getInstance().getGlobalInfoList();//获取全部设备
        String devicesName = null;
        for (JaldeZoCameraInfoDao _jaldeZoCameraInfoDao : jaldeZoCameraInfoDaoList) {
            // Gids are compared after trimming both sides, and the first matching camera wins. A
            // gid that is not in the list returns below without showing anything.
            if (_jaldeZoCameraInfoDao.getGid().trim().equals(alarmMessage.getGid().trim())) {
                devicesName = _jaldeZoCameraInfoDao.getName();
                break;
            }
        }
        if (devicesName == null) {
            return;
        }
        if (intent == null) {
            intent = new Intent("EP_ACTION_ALARM");
            LocalBroadcastManager.getInstance(EPApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
            EPApplication.getInstance().setHasNewReminder(true);
        }

        if (indexOfGid(alarmMessage.getGid()) < 0) {
            int size = notificationKeys.size();
            // The key is size + 1, so the first gid goes under key 1 and the second under key 2.
            // Because keys rise with size, each new gid lands at the end, and the first gid keeps
            // position 0.
            notificationKeys.put(size + 1, alarmMessage.getGid());
        }

        // When the motion page is the current foreground screen, the method stops here, before any
        // toast or notification.
        if (BrinovioActivityLifeCycleListener.getInstance().isForeground()) {
            if (EPActivityManager.getActivityManager() != null && EPActivityManager.getActivityManager().getCurrentActivity() instanceof EPActivityMotionPage) {
                return;
            }
        }

        ToastUtils.getInstance().showWithCustomIcon(EPApplication.getInstance().getApplicationContext(), devicesName + " " + EPCommonMethod.getAlarmTime(alarmMessage.getAlarmTime()) + " " + context.getResources().getString(R.string.ep_tx_get_motion_push));

        // This local intent shadows the field. It targets only the motion page, carrying the gid
        // as an extra.
        Intent intent = new Intent(EPApplication.getInstance().getApplicationContext(), EPActivityMotionPage.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("gid", alarmMessage.getGid());
        // The request code is the gid's position, so each camera keeps its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its extras on later alarms. FLAG_IMMUTABLE stops whoever
        // receives the intent from changing it.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, indexOfGid(alarmMessage.getGid()), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // As above, no notification is posted while the motion page is in front; in the background
        // one is, whichever screen was last.
        if (EPActivityManager.getActivityManager() == null || BrinovioActivityLifeCycleListener.getInstance().isForeground() && EPActivityManager.getActivityManager().getCurrentActivity() instanceof EPActivityMotionPage) {
            return;
        } else {
            // Both branches build the same notification, except that this one also marks it
            // VISIBILITY_PRIVATE, which hides its content on a secure lock screen.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notify = new Notification.Builder(context)
                        .setSmallIcon(R.mipmap.icon)
                        .setVisibility(Notification.VISIBILITY_PRIVATE)
                        .setContentTitle(context.getString(R.string.ep_tx_push_notification))
                        .setAutoCancel(true)
                        .setContentText(devicesName + " " + EPCommonMethod.getAlarmTime(alarmMessage.getAlarmTime()) + " " + context.getResources().getString(R.string.ep_tx_get_motion_push))
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setContentIntent(pendingIntent)
                        .build();
                // Using the gid's position as the id replaces the previous alarm notification for
                // the same camera instead of adding another.
                mNotifyManager.notify(indexOfGid(alarmMessage.getGid()), notify);
            } else {
                NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notify = new Notification.Builder(context)
                        .setSmallIcon(R.mipmap.icon)
                        .setContentTitle(context.getString(R.string.ep_tx_push_notification))
                        .setAutoCancel(true)
                        .setContentText(devicesName + " " + EPCommonMethod.getAlarmTime(alarmMessage.getAlarmTime()) + " " + context.getResources().getString(R.string.ep_tx_get_motion_push))
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setContentIntent(pendingIntent)
                        .build();
                mNotifyManager.notify(indexOfGid(alarmMessage.getGid()), notify);
            }
        }
    }

    private static int indexOfGid(String gid) {
        for (int i = 0; i < notificationKeys.size(); i++) {
            if (gid.equals(notificationKeys.valueAt(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onLTAliNotificationRemoved(Context context, AlarmMessage alarmMessage) {

    }

    @Override
    protected void onLTAliNotificationReceivedInApp(Context context, AlarmMessage alarmMessage) {

    }
}
