package com.brinovio.eapilpanorama;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brinovio.eapilpanorama.services.EPRemoteAlarmService;
import com.brinovio.eapilpanorama.ui.EPActivityMotionPage;
import com.brinovio.eapilpanorama.services.EPPullCameraShotLTService;
import com.brinovio.eapilpanorama.ui.EPChooseDeviceActivity;
import com.brinovio.eapilpanorama.ui.EPLoginActivity;
import com.brinovio.eapilpanorama.ui.EPMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import standin.AlarmServer;
import standin.Cameras;
import standin.CloudServer;

import static com.brinovio.eapilpanorama.Flow.awaitTicking;
import static com.brinovio.eapilpanorama.Flow.click;
import static com.brinovio.eapilpanorama.Flow.next;
import static com.brinovio.eapilpanorama.Flow.toast;
import static com.brinovio.eapilpanorama.ListScreen.delete;
import static com.brinovio.eapilpanorama.ListScreen.rows;
import static com.brinovio.eapilpanorama.ListScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Motion alarms of the phone's cameras, pushed by the alarm server once the camera list has
 * registered them. The alarm hosts' names stay in the code; the proxy setting leads them here.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmPushTest {
    private OtherPhone tablet;

    @Before
    public void setUp() throws Exception {
        CloudServer cloud = Flow.reset();
        Cameras.reset();
        Flow.proxyTo(cloud);
        cloud.addUser("13800000001", "ann@example.com", "ann", Flow.md5("secret1"));
        tablet = new OtherPhone("ann", "secret1");
    }

    @After
    public void tearDown() {
        Flow.noProxy();
    }

    @Test
    public void alarmNotifiesAndOpensTheAlarmPage() throws Exception {
        tablet.addCamera("ALM-DOOR");
        EPChooseDeviceActivity screen = Flow.cameraList("ann", "secret1");
        awaitTicking(() -> AlarmServer.get().phones("ALM-DOOR") == 1);

        Cameras.get("ALM-DOOR").raiseAlarm();
        awaitTicking(() -> notifications().size() == 1);
        assertTrue(toast().startsWith("ALM-DOOR ") && toast().endsWith(" detected motion"));
        assertEquals(toast(), notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertTrue(((CheckBox) screen.findViewById(R.id.ep_check_reminder)).isChecked());

        Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(EPActivityMotionPage.class.getName(), open.getComponent().getClassName());
        Flow.bindable(EPRemoteAlarmService.class);
        EPActivityMotionPage page = Robolectric.buildActivity(EPActivityMotionPage.class, open).setup().get();
        assertEquals("Motion alarms", ((TextView) page.findViewById(R.id.ep_tx_chodev_middle)).getText().toString());
        awaitTicking(() -> page.findViewById(R.id.ep_lr_motion_loading_video).getVisibility() == View.GONE);
    }

    @Test
    public void alarmsOfCamerasRemovedOrLoggedOut() throws Exception {
        tablet.addCamera("ALM-SHED");
        tablet.addCamera("ALM-YARD");
        Flow.bindable(EPPullCameraShotLTService.class);
        EPMainActivity main = Flow.start();
        click(main.findViewById(R.id.ep_chg_dev_connect));
        EPLoginActivity login = next(main, EPLoginActivity.class);
        Flow.logIn(login, "ann", "secret1");
        EPChooseDeviceActivity screen = next(login, EPChooseDeviceActivity.class);
        awaitTicking(() -> AlarmServer.get().phones("ALM-SHED") + AlarmServer.get().phones("ALM-YARD") == 2
                && "Online".equals(text(rows(screen).get(0), R.id.ep_tx_device_status)));

        // The shed camera, deleted from the list, stays registered: the phone drops its alarm and
        // shows the yard's, which comes after it.
        delete(rows(screen).get(0));
        awaitTicking(() -> rows(screen).size() == 1);
        Cameras.get("ALM-SHED").raiseAlarm();
        Cameras.get("ALM-YARD").raiseAlarm();
        awaitTicking(() -> !notifications().isEmpty());
        assertEquals(1, notifications().size());
        assertTrue(toast().startsWith("ALM-YARD "));

        // Logging out registers an empty list: no camera's alarms reach the phone any more.
        main.findViewById(R.id.ep_lr_account).performClick();
        click(main.findViewById(R.id.ep_btn_user_logout));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ep_btn_sport_setting_wifi));
        awaitTicking(() -> AlarmServer.get().phones("ALM-YARD") == 0);
        assertTrue(notifications().isEmpty());
    }

    private static List<Notification> notifications() {
        ShadowNotificationManager manager = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
        return manager.getAllNotifications();
    }
}
