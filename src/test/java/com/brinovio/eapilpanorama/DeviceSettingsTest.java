/*
 * Drives, under Robolectric, a camera's settings screen reached from the gear of its live view,
 * and checks each change on screen and where it lands: the camera's status, the cloud server's
 * record, the phone's database or a push queue. setUp empties the cloud and the cameras, creates
 * the account and binds camera SET-1 to it through a second session. Most tests open the screen
 * through settings(), which waits for the live view's camera state before pressing the gear;
 * toggle, pick, reopen and returnTo then step through switches, picker dialogs and child screens,
 * polling with awaitTicking for the camera's answer. Several helpers read private fields by
 * reflection, so those field names tie the tests to the screens.
 */
package com.brinovio.eapilpanorama;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinovio.eapilpanorama.dao.EPDownLoadTimeDao;
import com.brinovio.eapilpanorama.dao.JaldeZoDeviceInfoAll;
import com.brinovio.eapilpanorama.ui.EPActicityAlarmSetting;
import com.brinovio.eapilpanorama.ui.EPActivityVidioShare;
import com.brinovio.eapilpanorama.ui.EPChooseDeviceActivity;
import com.brinovio.eapilpanorama.ui.EPDeviceSettingActivity;
import com.brinovio.eapilpanorama.ui.EPMotionAreaActivity;
import com.brinovio.eapilpanorama.ui.EPMotionTimeActivity;
import com.brinovio.eapilpanorama.ui.EPMotionWeekActivity;
import com.brinovio.eapilpanorama.ui.EPNamedCUActivity;
import com.brinovio.eapilpanorama.ui.EPRemotePlayActivity;
import com.brinovio.eapilpanorama.ui.EPWIFISettingActivity;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.dialog.EPNotifyCommonDialog;
import com.brinovio.eapilpanorama.utility.dialog.EPShareCodeDialog;
import com.brinovio.eapilpanorama.utility.utils.SwipeLayout;

import androidx.test.platform.app.InstrumentationRegistry;

import org.brinovio.master.core.EPActivityManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.Predicate;

import standin.CameraCgi;
import standin.Cameras;
import standin.CloudServer;

import static com.brinovio.eapilpanorama.Flow.await;
import static com.brinovio.eapilpanorama.Flow.awaitTicking;
import static com.brinovio.eapilpanorama.Flow.click;
import static com.brinovio.eapilpanorama.Flow.next;
import static com.brinovio.eapilpanorama.Flow.returnTo;
import static com.brinovio.eapilpanorama.Flow.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera's settings, opened by the gear of its live view: switches, names and pickers, motion
 * detection, Wi-Fi, sharing, the memory card, auto calibration and deleting the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
    /**
     * Kept to add a second user and to read the server's record of the camera.
     */
    private CloudServer cloud;
    private OtherPhone tablet;
    /**
     * The identifier addCamera returns, needed to ask the server for share codes of the camera.
     */
    private String uuid;
    private Cameras.Camera camera;
    /**
     * Set by settings() or a direct Flow.liveView call; reopen, deleteCamera and the calibration
     * tests use it afterwards.
     */
    private EPRemotePlayActivity live;

    @Before
    public void setUp() throws Exception {
        // Runs before addUser, since reset empties the cloud server.
        cloud = Flow.reset();
        Cameras.reset();
        cloud.addUser("13800000001", "ann@example.com", "ann", Flow.md5("secret1"));
        tablet = new OtherPhone("ann", "secret1");
        uuid = tablet.addCamera("SET-1");
        camera = Cameras.get("SET-1");
    }

    @Test
    public void switchesKeptByTheCameraAndWifiShown() throws Exception {
        cloud.addUser("13800000002", "bob@example.com", "bob", Flow.md5("secret2"));
        // A second user joins the camera by a share code the first account's session requests; the
        // sleep switch at the end must then reach that user's phone.
        new OtherPhone("bob", "secret2").call("/user/employtsharecode?sharecode=" + tablet.shareCode(uuid), "");
        // The gear, before the live view has the camera's state: the settings ask the camera.
        live = Flow.liveView("ann", "secret1");
        // The live view holds no camera state yet, so the settings opened next cannot take it from
        // there.
        assertNull(ReflectionHelpers.getField(live, "infoAll"));
        EPDeviceSettingActivity settings = Flow.gear(live);
        assertEquals("SET-1", text(settings, R.id.ep_tx_pano_name_show));
        // The storage line fills in only once the camera's reply arrives, so it is polled.
        awaitTicking(() -> "512.0MB/30.0G".equals(text(settings, R.id.ep_tx_tf_user_content)));
        click(settings.findViewById(R.id.epl_device_setting_rel));
        EPWIFISettingActivity wifi = next(settings, EPWIFISettingActivity.class);
        assertEquals("home", text(wifi, R.id.ep_tx_wifi_name));
        assertEquals("80", text(wifi, R.id.ep_tx_wifi_strength));

        // Each toggle waits for the loading dialog to close, so the next switch starts after the
        // camera answered.
        toggle(settings, R.id.ep_view_toggle_audio);
        toggle(settings, R.id.ep_view_toggle_video);
        toggle(settings, R.id.ep_view_toggle_night);
        // The timestamp switch is read back through EPCommonMethod for the camera's name straight
        // after the click, with no wait for the camera.
        settings.findViewById(R.id.ep_view_toggle_timestamp).performClick();
        assertTrue(EPCommonMethod.getIsShowTimeStamp(settings, "SET-1"));
        // Night vision ends as "color" on the camera; audio and video end as talking_notice and
        // watching_notice_status "off".
        awaitTicking(() -> "color".equals(camera.status("ict_status")));
        assertEquals("off", camera.status("talking_notice"));
        assertEquals("off", camera.status("watching_notice_status"));

        // Back in the live view, which reads the camera's state again, then the settings anew.
        EPDeviceSettingActivity again = reopen(settings, info -> "off".equals(info.getTalking_notice()));
        assertFalse(isOn(again, R.id.ep_view_toggle_audio));
        assertFalse(isOn(again, R.id.ep_view_toggle_video));
        assertFalse(isOn(again, R.id.ep_view_toggle_night));
        // The panorama switch, still on, is the one that puts the camera to sleep below.
        assertTrue(isOn(again, R.id.ep_view_toggle_pano));

        // Sleep: the camera sleeps and the cloud tells those it is shared with.
        toggle(again, R.id.ep_view_toggle_pano);
        awaitTicking(() -> "sleep".equals(camera.status("camera_status")));
        // The cloud's push queue for the second user's phone must receive a message carrying code
        // 8.
        awaitTicking(() -> String.valueOf(cloud.pollPush("phone of bob")).contains("\"code\":8"));
    }

    @Test
    public void renameRotationClipLengthAndSensitivity() throws Exception {
        EPDeviceSettingActivity settings = settings();
        click(settings.findViewById(R.id.epl_device_setting_name));
        EPNamedCUActivity naming = next(settings, EPNamedCUActivity.class);
        ((EditText) naming.findViewById(R.id.ep_edit_pano_name)).setText("Hall");
        // Submitting finishes the naming screen; returnTo then hands its result back so the
        // settings show the new name.
        click(naming.findViewById(R.id.ep_btn_named_pano_submit));
        awaitTicking(naming::isFinishing);
        returnTo(settings, naming);
        assertEquals("Hall", text(settings, R.id.ep_tx_pano_name_show));
        // Element 0 of the server's camera record is its name.
        assertEquals("Hall", cloud.camera("SET-1")[0]);

        click(settings.findViewById(R.id.epl_device_rotation));
        pick(1);
        // Picker position 1 is written into element 1 of the server's record, which then ends in
        // ",1", and shows as "Upside down".
        awaitTicking(() -> cloud.camera("SET-1")[1].endsWith(",1"));
        assertEquals("Upside down", text(settings, R.id.ep_tx_pano_rotation_show));

        click(settings.findViewById(R.id.epl_device_download_time));
        pick(2);
        // Position 2 of the clip-length picker is stored in the phone's database as 120 for SET-1,
        // already when the click returns.
        assertEquals(120, EPUtilsClass.getDb().findById("SET-1", EPDownLoadTimeDao.class).getTime());

        click(settings.findViewById(R.id.epl_device_sensibility));
        pick(2);
        // Position 2 of the sensitivity picker reaches the camera as "3" and shows as "Low".
        awaitTicking(() -> "3".equals(camera.status("sensitivity")));
        assertEquals("Low", text(settings, R.id.ep_tx_pano_sensity));
    }

    @Test
    public void motionDetectionPeriodAndArea() throws Exception {
        EPDeviceSettingActivity settings = settings();
        click(settings.findViewById(R.id.epl_device_motion));
        EPActicityAlarmSetting motion = next(settings, EPActicityAlarmSetting.class);
        click(motion.findViewById(R.id.epl_alarm_motion_time));
        EPMotionTimeActivity period = next(motion, EPMotionTimeActivity.class);
        assertEquals("23:59", text(period, R.id.ep_tx_motion_end_time));
        click(period.findViewById(R.id.epl_motion_time_begin));
        // Positions 8 and 17 of the begin and end pickers become 08:00:00 and 17:00:00 in the
        // period the camera stores.
        pick(8);
        click(period.findViewById(R.id.epl_motion_time_end));
        pick(17);
        click(period.findViewById(R.id.epl_motion_repeat));
        EPMotionWeekActivity week = next(period, EPMotionWeekActivity.class);
        click(week.findViewById(R.id.epl_device_week_sat));
        // Unticking Saturday and Sunday leaves Mon to Fri in the repeat line, and the camera gets
        // 00:00:00-00:00:00 for those days.
        click(week.findViewById(R.id.epl_device_week_sun));
        // Another app in front for a while keeps the ticks.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(week);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(week);
        click(week.findViewById(R.id.ep_lr_nav_local_back));
        // The week screen's result reaches the period screen through returnTo, as the system would
        // pass it.
        returnTo(period, week);
        assertEquals("Mon Tue Wed Thu Fri", text(period, R.id.ep_tx_motion_repeat_time).trim());
        // Saving finishes the period screen, whose result returnTo then hands to the motion
        // screen.
        click(period.findViewById(R.id.ep_lr_sys_setting_save));
        returnTo(motion, period);

        // The area screen shows the camera's picture of the moment; the right area is turned off.
        click(motion.findViewById(R.id.epl_alarm_motion_area));
        EPMotionAreaActivity area = next(motion, EPMotionAreaActivity.class);
        ImageView left = area.findViewById(R.id.ep_circle_view_area_one);
        Drawable placeholder = left.getDrawable();
        // The area screen first shows a placeholder and swaps in the camera's current picture once
        // it arrives.
        awaitTicking(() -> left.getDrawable() != placeholder);
        click(area.findViewById(R.id.ep_circle_view_area_two));
        // This button finishes the area screen, as returnTo's check of isFinishing requires.
        click(area.findViewById(R.id.ep_btn_motion_refresh));
        returnTo(motion, area);
        motion.onBackPressed();
        returnTo(settings, motion);
        // The camera's detecting_area turns to left once the motion screen has closed; the period
        // is read after the same wait.
        awaitTicking(() -> "left".equals(camera.status("detecting_area")));
        String days = camera.status("detecting_period");
        assertTrue(days, days.contains("\"Fri\":\"08:00:00-17:00:00\"") && days.contains("\"Sat\":\"00:00:00-00:00:00\""));
    }

    @Test
    public void shareByInvitationCodeThenStopIt() throws Exception {
        cloud.addUser("13800000002", "bob@example.com", "bob", Flow.md5("secret2"));
        EPActivityVidioShare share = shareScreen();
        ListView users = share.findViewById(R.id.ep_list_share_vidio);
        click(share.findViewById(R.id.ep_btn_add_share));
        // Plain await, without the ticking clock, until the share-code dialog is on top.
        await(() -> ShadowDialog.getLatestDialog() instanceof EPShareCodeDialog);
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        // The code is read from the dialog, then sought in the SMS body and used for the join.
        String code = ((TextView) codeDialog.findViewById(R.id.ep_tx_share_dialog_message)).getText().toString();
        click(codeDialog.findViewById(R.id.ep_btn_share_dialog));
        // The popup the screen keeps in its private popupwindow field offers ways to hand the code
        // on; its message button starts an ACTION_SENDTO intent.
        PopupWindow handOn = ReflectionHelpers.getField(share, "popupwindow");
        click(handOn.getContentView().findViewById(R.id.ep_btn_msg));
        Intent sms = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").contains(code));

        // bob joins by the code; back from the SMS app the list shows him.
        new OtherPhone("bob", "secret2").call("/user/employtsharecode?sharecode=" + code, "");
        // Resuming the screen, as on returning from the SMS app, makes it load the share list
        // again.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(share);
        awaitTicking(() -> users.getChildCount() == 1
                && "bob".equals(((TextView) users.getChildAt(0).findViewById(R.id.ep_tx_share_username)).getText().toString()));
        ((SwipeLayout) users.getChildAt(0).findViewById(R.id.ep_del_share_list_target)).open(false);
        click(users.getChildAt(0).findViewById(R.id.ep_lr_del_share));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ep_btn_notify_common_first));
        awaitTicking(() -> users.getChildCount() == 0);
        // The counter reads shares in use out of a limit of 2.
        assertEquals("Active shares(0/2)", text(share, R.id.ep_tx_share_viedio_count));
    }

    @Test
    public void twoSharesInUseTakeNoMore() throws Exception {
        tablet.shareCode(uuid);
        // Two codes requested and never used already count as two active shares.
        tablet.shareCode(uuid);
        EPActivityVidioShare share = shareScreen();
        awaitTicking(() -> "Active shares(2/2)".equals(text(share, R.id.ep_tx_share_viedio_count)));
        // At 2 of 2 the add button no longer takes clicks.
        assertFalse(share.findViewById(R.id.ep_btn_add_share).isClickable());
    }

    @Test
    public void formatMemoryCard() throws Exception {
        EPDeviceSettingActivity settings = settings();
        click(settings.findViewById(R.id.epl_storage_card_management));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ep_btn_sport_setting_wifi));
        awaitTicking(() -> "Memory card formatted".equals(toast()));
        assertEquals("0.0KB", camera.status("used_space"));
        assertEquals("0MB/29.7G", text(settings, R.id.ep_tx_tf_user_content));
    }

    @Test
    public void noMemoryCard() throws Exception {
        // Both sizes set to 0.0KB before the screen opens mean no card: the storage line says so,
        // and a tap on the card row shows the same words as a toast.
        camera.setStatus("total_space", "0.0KB");
        camera.setStatus("used_space", "0.0KB");
        EPDeviceSettingActivity settings = settings();
        assertEquals("No memory card", text(settings, R.id.ep_tx_tf_user_content));
        click(settings.findViewById(R.id.epl_storage_card_management));
        assertEquals("No memory card", toast());
    }

    @Test
    public void deleteCamera() throws Exception {
        EPDeviceSettingActivity settings = settings();
        click(settings.findViewById(R.id.ep_btn_delete_device));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ep_btn_sport_setting_wifi));
        // The settings finish once the deletion succeeded; the live view under them finishes too.
        awaitTicking(settings::isFinishing);
        assertEquals("Camera deleted", toast());
        assertFalse(camera.isBound());
        assertNull(cloud.camera("SET-1"));
        assertTrue(live.isFinishing());
        // The activity manager's current screen is then the camera list, resumed by hand so it
        // reloads, which must leave it empty.
        EPChooseDeviceActivity list = (EPChooseDeviceActivity) EPActivityManager.getActivityManager().getCurrentActivity();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        awaitTicking(() -> ListScreen.rows(list).isEmpty());
    }

    @Test
    public void commandRefusedThenCameraOffline() throws Exception {
        // The camera refuses the night-vision and viewing-prompt commands; watching_notice_status
        // starts off, so the video switch starts off.
        camera.refuse("set_icr");
        camera.refuse("set_watching_notice");
        camera.setStatus("watching_notice_status", "off");
        EPDeviceSettingActivity settings = settings();
        toggle(settings, R.id.ep_view_toggle_night);
        assertTrue(ShadowToast.showedCustomToast("Failed to set night vision", R.id.ep_tv_toast));
        // On a refusal the switch goes back, here to on, and the camera keeps "auto".
        assertTrue(isOn(settings, R.id.ep_view_toggle_night));
        assertEquals("auto", camera.status("ict_status"));
        toggle(settings, R.id.ep_view_toggle_video);
        assertTrue(ShadowToast.showedCustomToast("Failed to set the viewing prompt", R.id.ep_tv_toast));
        assertFalse(isOn(settings, R.id.ep_view_toggle_video));

        // Offline, the audio and video switches also stay as they were.
        camera.setOnline(false);
        toggle(settings, R.id.ep_view_toggle_audio);
        assertTrue(isOn(settings, R.id.ep_view_toggle_audio));
        toggle(settings, R.id.ep_view_toggle_video);
        assertFalse(isOn(settings, R.id.ep_view_toggle_video));
        click(settings.findViewById(R.id.epl_device_sensibility));
        pick(2);
        // Position 2 gave "Low" while the camera answered; offline the label shows "High" instead.
        awaitTicking(() -> "High".equals(text(settings, R.id.ep_tx_pano_sensity)));
        click(settings.findViewById(R.id.ep_btn_delete_device));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ep_btn_sport_setting_wifi));
        awaitTicking(() -> "Failed to delete the camera".equals(toast()));
        assertTrue(camera.isBound());
        // talking_notice still on shows the audio change never reached the camera.
        assertEquals("on", camera.status("talking_notice"));
    }

    @Test
    public void autoCalibrationOnTheCamerasWifi() throws Exception {
        // The phone is on the same network name as the camera's Wi-Fi, which the first test shows
        // as "home".
        onWifi("home");
        EPDeviceSettingActivity settings = settings();
        click(settings.findViewById(R.id.epl_device_auto));
        awaitTicking(settings::isFinishing);
        // The settings finish with the camera's local address as the localIp result, which
        // returnTo hands to the live view.
        assertEquals(camera.status("localIP"), shadowOf(settings).getResultIntent().getStringExtra("localIp"));
        returnTo(live, settings);

        // The live view, in high resolution, calibrates on the frames.
        awaitTicking(() -> calibrationStep() == 0);
        assertEquals("1920*1080", camera.status("resulotion"));
        click(ReflectionHelpers.<PopupWindow>getField(live, "autoCalDialog").getContentView().findViewById(R.id.ep_btn_auto_know));
        // The first button moves the panel to step 2; saving writes the template that CameraCgi
        // records for the camera's gid.
        awaitTicking(() -> calibrationStep() == 2);
        click(ReflectionHelpers.<PopupWindow>getField(live, "autoCalDialog").getContentView().findViewById(R.id.ep_btn_auto_save));
        awaitTicking(() -> CameraCgi.template(camera.gid()) != null);
        assertEquals("1920,1080,480,540,480,1440,540,480", CameraCgi.template(camera.gid()));
    }

    @Test
    public void autoCalibrationNeedsTheCamerasWifiAndSerial() throws Exception {
        // The camera reports the address at which another camera answers.
        camera.setStatus("localIP", Cameras.add("SET-2").status("localIP"));
        // On another network the button shows the notice that the phone must share the camera's
        // Wi-Fi, and nothing starts.
        onWifi("office");
        EPDeviceSettingActivity settings = settings();
        click(settings.findViewById(R.id.epl_device_auto));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof EPNotifyCommonDialog && notice.isShowing());
        assertEquals(settings.getString(R.string.ep_wifi_must_same),
                ((TextView) notice.findViewById(R.id.ep_tx_dialog_notify_message)).getText().toString());
        click(notice.findViewById(R.id.ep_btn_notify_common_first));

        onWifi("home");
        click(settings.findViewById(R.id.epl_device_auto));
        // On the right network the same notice dialog shows again, as the camera at that address
        // is SET-2, and the settings stay open.
        awaitTicking(notice::isShowing);
        assertFalse(settings.isFinishing());
    }

    /** The step of the auto-calibration panel over the live view, or -1 without one. */
    private int calibrationStep() {
        PopupWindow panel = ReflectionHelpers.getField(live, "autoCalDialog");
        // A panel that exists but is hidden also gives -1.
        return panel != null && panel.isShowing() ? ReflectionHelpers.<Integer>getField(panel, "step") : -1;
    }

    /** The phone joins the Wi-Fi network of that name. */
    private static void onWifi(String ssid) {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(ssid);
        // Replaces the connection info the WifiManager shadow returns, SSID included.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    private EPActivityVidioShare shareScreen() throws Exception {
        EPDeviceSettingActivity settings = settings();
        click(settings.findViewById(R.id.epl_device_video_share));
        return next(settings, EPActivityVidioShare.class);
    }

    /**
     * The settings of the camera, opened by the gear of its live view once the view has the
     * camera's state.
     */
    private EPDeviceSettingActivity settings() throws Exception {
        live = Flow.liveView("ann", "secret1");
        // Without this wait the settings would ask the camera themselves, the case the first test
        // covers.
        awaitTicking(() -> ReflectionHelpers.getField(live, "infoAll") != null);
        return Flow.gear(live);
    }

    /**
     * Closes the settings and opens them anew once the live view read the camera's new state.
     */
    private EPDeviceSettingActivity reopen(EPDeviceSettingActivity settings, Predicate<JaldeZoDeviceInfoAll.JaldeZoInfo> read) throws Exception {
        // Closing finishes the settings; returnTo hands their result to the live view.
        click(settings.findViewById(R.id.ep_lr_sys_setting_close));
        returnTo(live, settings);
        awaitTicking(() -> {
            JaldeZoDeviceInfoAll info = ReflectionHelpers.getField(live, "infoAll");
            return info != null && read.test(info.getDESC());
        });
        // A plain click on the gear, as Flow.gear already made the info service bindable.
        click(live.findViewById(R.id.ep_lr_remote_setting));
        return next(live, EPDeviceSettingActivity.class);
    }

    /** Flips a switch and waits until the camera's answer is in. */
    private static void toggle(Activity screen, int id) throws InterruptedException {
        screen.findViewById(id).performClick();
        // The dialog field is read once, after the click: null means the screen showed none, and
        // the wait ends at once.
        Dialog loading = ReflectionHelpers.getField(screen, "deviceLoadingDialog");
        awaitTicking(() -> loading == null || !loading.isShowing());
    }

    private static boolean isOn(Activity screen, int id) {
        // Reads the switch view's private on field by reflection.
        return ReflectionHelpers.getField(screen.findViewById(id), "on");
    }

    /** Turns the wheel of the picker dialog on top to the entry and confirms it. */
    private static void pick(int position) throws InterruptedException {
        // Expects the dialog content's first child to be a column with the confirm button at index
        // 0 and the NumberPicker at index 1.
        ViewGroup root = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ViewGroup column = (ViewGroup) root.getChildAt(0);
        ((NumberPicker) column.getChildAt(1)).setValue(position);
        click(column.getChildAt(0));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
