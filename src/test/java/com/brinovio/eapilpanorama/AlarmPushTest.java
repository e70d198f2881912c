/*
 * Checks, under Robolectric, that a motion alarm raised on a camera becomes a phone notification
 * once a camera-list screen has registered the phone for that camera with the alarm server. Each
 * test empties the cloud and the cameras, routes HTTP through the JVM proxy properties to the
 * local cloud server, and adds its cameras through a second session of the same account. It then
 * drives the app's screens with the Flow helpers and polls, with the phone's clock ticking, until
 * the alarm server's phone count or the notification list shows the expected state. The proxy
 * properties are cleared after every test.
 */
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
import com.brinovio.eapilpanorama.ui.EPActicityAlarmSetting;
import com.brinovio.eapilpanorama.ui.EPChooseDeviceActivity;
import com.brinovio.eapilpanorama.ui.EPDeviceSettingActivity;
import com.brinovio.eapilpanorama.ui.EPMainActivity;
import com.brinovio.eapilpanorama.ui.EPRemotePlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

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
    /**
     * Second session of the test account, created in setUp once the user exists; the tests add
     * their cameras through it, so the app finds them in the account when it signs in.
     */
    private OtherPhone tablet;

    @Before
    public void setUp() throws Exception {
        // Must come first: reset destroys screens left by earlier tests, signs out, renews the SDK
        // HTTP singletons and empties the cloud server, which would wipe a user added before it.
        CloudServer cloud = Flow.reset();
        Cameras.reset();
        // Set before any screen sends a request, so the alarm hosts the app names reach the local
        // cloud server's port.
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
        // The camera list reports its cameras to the alarm server some time after it opens; the
        // alarm is raised only once the server counts exactly one phone for this camera.
        awaitTicking(() -> AlarmServer.get().phones("ALM-DOOR") == 1);

        Cameras.get("ALM-DOOR").raiseAlarm();
        awaitTicking(() -> notifications().size() == 1);
        // The toast starts with the camera's name and a space and ends with " detected motion";
        // the notification's body is that same text.
        assertTrue(toast().startsWith("ALM-DOOR ") && toast().endsWith(" detected motion"));
        assertEquals(toast(), notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertTrue(((CheckBox) screen.findViewById(R.id.ep_check_reminder)).isChecked());

        // A second alarm of the same camera replaces its notification.
        Notification first = notifications().get(0);
        Cameras.get("ALM-DOOR").raiseAlarm();
        // Stops when a second notification appears or the one shown is a new object; the next
        // assertion then requires a replacement, one notification per camera.
        awaitTicking(() -> notifications().size() > 1 || notifications().get(0) != first);
        assertEquals(1, notifications().size());

        Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(EPActivityMotionPage.class.getName(), open.getComponent().getClassName());
        // Robolectric binds nothing by itself, so the alarm service is made bindable before the
        // page is built.
        Flow.bindable(EPRemoteAlarmService.class);
        ActivityController<EPActivityMotionPage> opened = Robolectric.buildActivity(EPActivityMotionPage.class, open).setup();
        EPActivityMotionPage page = opened.get();
        assertEquals("Motion alarms", ((TextView) page.findViewById(R.id.ep_tx_chodev_middle)).getText().toString());
        awaitTicking(() -> page.findViewById(R.id.ep_lr_motion_loading_video).getVisibility() == View.GONE);

        // The page clears the notifications; sent to the background from it, the app notifies of
        // the next alarm.
        assertTrue(notifications().isEmpty());
        // Pausing and stopping the page sends the app to the background, where the camera's next
        // alarm must notify again.
        opened.pause().stop();
        Cameras.get("ALM-DOOR").raiseAlarm();
        awaitTicking(() -> notifications().size() == 1);
    }

    @Test
    public void alarmAfterLoggingOutAndInAgain() throws Exception {
        tablet.addCamera("ALM-GATE");
        // This cameraList overload takes an existing launcher and, unlike the one taking only
        // credentials, does not make the picture service bindable, so it is done here.
        Flow.bindable(EPPullCameraShotLTService.class);
        EPMainActivity main = Flow.start();
        EPChooseDeviceActivity screen = Flow.cameraList(main, "ann", "secret1");
        awaitTicking(() -> AlarmServer.get().phones("ALM-GATE") == 1);
        // Back on the main screen, an alarm is shown there.
        screen.onBackPressed();
        // backTo destroys the finished list screen over the launcher, then pauses and resumes the
        // launcher.
        Flow.backTo(main);
        Cameras.get("ALM-GATE").raiseAlarm();
        awaitTicking(() -> notifications().size() == 1);
        assertTrue(toast().startsWith("ALM-GATE "));

        // Logging out registers an empty list and clears the notifications.
        main.findViewById(R.id.ep_lr_account).performClick();
        click(main.findViewById(R.id.ep_btn_user_logout));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ep_btn_sport_setting_wifi));
        awaitTicking(() -> AlarmServer.get().phones("ALM-GATE") == 0);
        assertTrue(notifications().isEmpty());

        // Signed in again, the camera list registers the camera anew.
        Flow.logIn(Flow.loginScreen(main), "ann", "secret1");
        click(main.findViewById(R.id.ep_chg_dev_connect));
        next(main, EPChooseDeviceActivity.class);
        awaitTicking(() -> AlarmServer.get().phones("ALM-GATE") == 1);
        Cameras.get("ALM-GATE").raiseAlarm();
        awaitTicking(() -> notifications().size() == 1);
    }

    @Test
    public void pushSwitchOfTheMotionSettings() throws Exception {
        tablet.addCamera("ALM-PATIO");
        EPRemotePlayActivity live = Flow.liveView("ann", "secret1");
        // The gear is pressed only once the live view has read the camera's state into its infoAll
        // field, so the settings start from that state.
        awaitTicking(() -> AlarmServer.get().phones("ALM-PATIO") == 1 && ReflectionHelpers.getField(live, "infoAll") != null);
        EPDeviceSettingActivity settings = Flow.gear(live);

        switchPush(settings, "false");
        Cameras.get("ALM-PATIO").raiseAlarm();
        // Nothing marks that no notification will come, so the test lets the phone's clock run for
        // three seconds of wall time and then checks that none arrived.
        long later = System.currentTimeMillis() + 3000;
        awaitTicking(() -> System.currentTimeMillis() > later);
        assertTrue(notifications().isEmpty());

        switchPush(settings, "true");
        Cameras.get("ALM-PATIO").raiseAlarm();
        awaitTicking(() -> notifications().size() == 1);
    }

    @Test
    public void alarmOfCameraRemovedFromTheList() throws Exception {
        tablet.addCamera("ALM-SHED");
        tablet.addCamera("ALM-YARD");
        EPChooseDeviceActivity screen = Flow.cameraList("ann", "secret1");
        awaitTicking(() -> AlarmServer.get().phones("ALM-SHED") + AlarmServer.get().phones("ALM-YARD") == 2
                && "Online".equals(text(rows(screen).get(0), R.id.ep_tx_device_status)));

        // The shed camera, deleted from the list, stays registered: the phone drops its alarm and
        // shows the yard's, which comes after it.
        delete(rows(screen).get(0));
        awaitTicking(() -> rows(screen).size() == 1);
        Cameras.get("ALM-SHED").raiseAlarm();
        // The shed's alarm is raised first, so a yard notification alone, coming after it, shows
        // the phone passed over the deleted camera's alarm.
        Cameras.get("ALM-YARD").raiseAlarm();
        awaitTicking(() -> !notifications().isEmpty());
        assertEquals(1, notifications().size());
        assertTrue(toast().startsWith("ALM-YARD "));
    }

    /** Turns the push switch of the motion settings to the given state, as the camera then holds. */
    private static void switchPush(EPDeviceSettingActivity settings, String on) throws Exception {
        // The push switch flips whatever its state, so each call must ask for the opposite of what
        // the camera holds; the camera name is fixed to ALM-PATIO, the one camera of the test that
        // uses this helper.
        click(settings.findViewById(R.id.epl_device_motion));
        EPActicityAlarmSetting motion = next(settings, EPActicityAlarmSetting.class);
        motion.findViewById(R.id.ep_tog_alarm_push).performClick();
        click(motion.findViewById(R.id.ep_lr_nav_local_back));
        Flow.returnTo(settings, motion);
        awaitTicking(() -> on.equals(Cameras.get("ALM-PATIO").status("push_alarm")));
    }

    private static List<Notification> notifications() {
        ShadowNotificationManager manager = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
        // Read anew on each call, so the polling conditions see notifications posted or cleared in
        // between.
        return manager.getAllNotifications();
    }
}
