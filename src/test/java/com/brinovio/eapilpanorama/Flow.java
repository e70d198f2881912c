package com.brinovio.eapilpanorama;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovio.eapilpanorama.dao.UserInfoDao;
import com.brinovio.eapilpanorama.services.EPPullCameraShotLTService;
import com.brinovio.eapilpanorama.services.EPRemoteDeviceInfoService;
import com.brinovio.eapilpanorama.services.EPRemoteSearchService;
import com.brinovio.eapilpanorama.ui.EPChooseDeviceActivity;
import com.brinovio.eapilpanorama.ui.EPDeviceSettingActivity;
import com.brinovio.eapilpanorama.ui.EPLoginActivity;
import com.brinovio.eapilpanorama.ui.EPMainActivity;
import com.brinovio.eapilpanorama.ui.EPRemotePlayActivity;
import com.brinovio.eapilpanorama.ui.EPUserInfoSetActivity;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.jaldezo.gsdk.LTUpdateDeviceStatusController;

import org.brinovio.master.BrinovioUtilsClass;
import org.brinovio.master.core.EPActivityManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URI;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps of a user going through the app's screens.
 */
final class Flow {

    private static final List<ActivityController<?>> screens = new ArrayList<>();

    private Flow() {
    }

    /**
     * A fresh start against an empty cloud: no signed-in user and no screens left open by another
     * test of this process.
     */
    static CloudServer reset() {
        for (ActivityController<?> screen : screens) {
            try {
                screen.destroy();
            } catch (RuntimeException e) {
                // Already gone with its test.
            }
        }
        screens.clear();
        EPActivityManager.getActivityManager().popAllActivity();
        EPUtilsClass.getDb().deleteAll(UserInfoDao.class);
        EPUtilsClass.setToken("");
        // The camera status poller is a singleton that outlives a test, but Robolectric empties
        // the loopers between tests and so stops its polling: start it anew.
        LTUpdateDeviceStatusController.getInstance().release();
        // The SDKs' HTTP singletons hand each answer to the oldest waiting callback. An answer
        // posted after a test's last turn of the looper is dropped with the test, and its callback
        // would take the next test's answers: start with fresh singletons, as a new process does.
        fresh(com.jaldezo.gsdk.net.HttpUtil.class, "httpUtil");
        fresh(com.jaldezo.gsdk.net.NetRequest.class, "singleton");
        fresh(com.sydefen.net.HttpUtil.class, "httpUtil");
        fresh(com.sydefen.net.NetRequest.class, "singleton");
        CloudServer server = CloudServer.get();
        server.reset();
        return server;
    }

    private static void fresh(Class<?> type, String singleton) {
        try {
            Field field = type.getDeclaredField(singleton);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Leads the hosts whose names the code fixes to the cloud stand-in, through the JVM's proxy
     * (see the README); noProxy undoes it.
     */
    static void proxyTo(CloudServer cloud) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(URI.create(cloud.baseUrl()).getPort()));
    }

    static void noProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * The launcher, as the user opens the app.
     */
    static EPMainActivity start() {
        return opened(Robolectric.buildActivity(EPMainActivity.class)).get();
    }

    /**
     * Sets the screen up; it is closed for good at the next reset, so that a screen of an earlier
     * test (its streams, timers and receivers) doesn't act in a later one.
     */
    private static <T extends Activity> ActivityController<T> opened(ActivityController<T> screen) {
        screens.add(screen);
        return screen.setup();
    }

    static String md5(String text) throws NoSuchAlgorithmException {
        return BrinovioUtilsClass.getMD5(text);
    }

    /**
     * Clicks as a user would, apart from the last click, so the screens' double-click guard (on the
     * wall clock) lets it through.
     */
    static void click(View view) throws InterruptedException {
        Thread.sleep(700);
        assertTrue(view.performClick());
    }

    /**
     * Opens the screen that the given one just started, with the intent it was started with.
     */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return opened(Robolectric.buildActivity(screen, intent)).get();
    }

    /**
     * Back on the given screen once the screens opened over it have finished: they are destroyed
     * and it is paused and resumed, as on a phone.
     */
    static void backTo(Activity screen) {
        for (ActivityController<?> opened : screens) {
            if (opened.get() != screen && opened.get().isFinishing() && !opened.get().isDestroyed()) {
                opened.pause().stop().destroy();
            }
        }
        for (ActivityController<?> opened : screens) {
            if (opened.get() == screen) {
                opened.pause().resume();
            }
        }
    }

    /** Hands the result of a closed screen to the screen that opened it, as the system does. */
    static void returnTo(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * Runs the main thread's messages until the condition holds, e.g. a reply from a server.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * As await, but the phone's clock runs with the wall clock, so that the app's timers and
     * delayed tasks, such as the camera status poller, run as on a phone.
     */
    static void awaitTicking(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * A verification code that is not the given one.
     */
    static String wrong(String code) {
        return String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
    }

    /**
     * The text of the last toast shown.
     */
    static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.ep_tv_toast)).getText().toString();
    }

    /**
     * Signs in on the login screen and waits until the screen closed after the cloud accepted it.
     */
    static void logIn(EPLoginActivity login, String name, String password) throws InterruptedException {
        ((EditText) login.findViewById(R.id.ep_edit_username)).setText(name);
        ((EditText) login.findViewById(R.id.ep_edit_password)).setText(password);
        click(login.findViewById(R.id.ep_btn_login));
        await(login::isFinishing);
        assertTrue(EPUtilsClass.isLogin());
    }

    /**
     * Lets the screens bind to the service as on a phone, where the system creates it on the first
     * bindService; Robolectric binds to nothing by itself.
     */
    static void bindable(Class<? extends Service> service) {
        Application app = RuntimeEnvironment.getApplication();
        IBinder binder = Robolectric.buildService(service).create().get().onBind(new Intent(app, service));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service), binder);
    }

    /**
     * The camera list, opened from the launcher's device tab, signing in on the way.
     */
    static EPChooseDeviceActivity cameraList(String name, String password) throws InterruptedException {
        bindable(EPPullCameraShotLTService.class);
        return cameraList(start(), name, password);
    }

    /**
     * The camera list, opened from the device tab of this launcher, signing in on the way.
     */
    static EPChooseDeviceActivity cameraList(EPMainActivity main, String name, String password) throws InterruptedException {
        click(main.findViewById(R.id.ep_chg_dev_connect));
        EPLoginActivity login = next(main, EPLoginActivity.class);
        logIn(login, name, password);
        return next(login, EPChooseDeviceActivity.class);
    }

    /**
     * The live view of the first camera in the list, opened by a tap on its row once it is online,
     * with the storage and microphone permissions that its controls ask for granted.
     */
    static EPRemotePlayActivity liveView(String name, String password) throws InterruptedException {
        EPChooseDeviceActivity screen = cameraList(name, password);
        awaitTicking(() -> !ListScreen.rows(screen).isEmpty()
                && "Online".equals(ListScreen.text(ListScreen.rows(screen).get(0), R.id.ep_tx_device_status)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        bindable(EPRemoteSearchService.class);
        Thread.sleep(700);
        ((ListView) screen.findViewById(R.id.ep_list_choose_device)).performItemClick(ListScreen.rows(screen).get(0), 0, 0);
        return next(screen, EPRemotePlayActivity.class);
    }

    /**
     * The camera's settings, opened by the gear of its live view.
     */
    static EPDeviceSettingActivity gear(EPRemotePlayActivity live) throws InterruptedException {
        bindable(EPRemoteDeviceInfoService.class);
        click(live.findViewById(R.id.ep_lr_remote_setting));
        return next(live, EPDeviceSettingActivity.class);
    }

    /**
     * The login screen, opened from the launcher's account tab.
     */
    static EPLoginActivity loginScreen(EPMainActivity main) throws InterruptedException {
        main.findViewById(R.id.ep_lr_account).performClick();
        click(main.findViewById(R.id.ep_lr_login));
        return next(main, EPLoginActivity.class);
    }

    /**
     * The launcher after signing in from its account tab, back on that tab.
     */
    static EPMainActivity loggedIn(String name, String password) throws InterruptedException {
        ActivityController<EPMainActivity> main = Robolectric.buildActivity(EPMainActivity.class).setup();
        logIn(loginScreen(main.get()), name, password);
        return main.pause().resume().get();
    }

    /**
     * The personal-info screen, opened from the account tab of a signed-in launcher once the
     * storage permissions it asks for are granted.
     */
    static EPUserInfoSetActivity personalInfo(EPMainActivity main) throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(main.findViewById(R.id.epl_person_info));
        return next(main, EPUserInfoSetActivity.class);
    }
}
