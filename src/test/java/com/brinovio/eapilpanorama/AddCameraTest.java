/*
 * Walks the app through adding a camera, from the camera list's add row through the device-type,
 * Wi-Fi and QR screens to the waiting and naming screens. The QR screen's bitmap is decoded with
 * ZXing into qrText, and a camera from Cameras then reads that text. setUp gives the cloud one
 * user and fakes a connected Wi-Fi named "home", with location turned on, so the Wi-Fi screen can
 * fill in the network name. The helpers build on each other: waitingScreen calls qrScreen, which
 * calls wifiScreen. Each step pauses the screen it leaves through onTop before taking the screen
 * that was started, so a test must reach the QR screen before qrText holds anything.
 */
package com.brinovio.eapilpanorama;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brinovio.eapilpanorama.ui.EPActivityAddDevSound;
import com.brinovio.eapilpanorama.ui.EPActivityChooseDeviceType;
import com.brinovio.eapilpanorama.ui.EPActivityHelpContent;
import com.brinovio.eapilpanorama.ui.EPAddDevQRActivity;
import com.brinovio.eapilpanorama.ui.EPChooseDeviceActivity;
import com.brinovio.eapilpanorama.ui.EPConWiInputSerialActivity;
import com.brinovio.eapilpanorama.ui.EPConWiWattingActivity;
import com.brinovio.eapilpanorama.ui.EPNamedCUActivity;
import com.brinovio.eapilpanorama.utility.dialog.EPDeviceHasBindedDialog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.Cameras;
import standin.CloudServer;

import static com.brinovio.eapilpanorama.Flow.awaitTicking;
import static com.brinovio.eapilpanorama.Flow.click;
import static com.brinovio.eapilpanorama.Flow.next;
import static com.brinovio.eapilpanorama.ListScreen.rows;
import static com.brinovio.eapilpanorama.ListScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a camera: the app shows a QR code with the Wi-Fi and the login, the camera reads it and
 * binds itself in the cloud, which tells the app by push.
 */
@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {
    /**
     * The server that Flow.reset returns for each test; cameraOfAnotherAccount adds a second user
     * to it.
     */
    private CloudServer cloud;
    /** The text of the QR code that the app showed last. */
    private String qrText;

    @Before
    public void setUp() throws Exception {
        cloud = Flow.reset();
        Cameras.reset();
        // The cloud stores the Flow.md5 of the password, while every test logs in with the plain
        // "secret1".
        cloud.addUser("13800000001", "ann@example.com", "ann", Flow.md5("secret1"));
        // The phone is on the Wi-Fi "home", with location on and allowed, so the app can read the
        // network's name.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("home");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The connectivity shadow has to report a connected TYPE_WIFI network as well as the SSID
        // set above; wifiScreen asserts that "home" is already filled in.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both the location switch and the network provider are enabled, not just one of them.
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @Test
    public void addByQrCodeAndName() throws Exception {
        EPChooseDeviceActivity list = Flow.cameraList("ann", "secret1");
        EPConWiWattingActivity waiting = waitingScreen(list);
        // The text carries the SSID from setUp and the password that qrScreen types, then a token
        // whose value is not fixed, so only the prefix is compared; qrText is also the failure
        // message.
        assertTrue(qrText, qrText.startsWith("wifi_ssid:home wifi_psswd:pass1234 token:"));

        // The camera reads the code, joins the Wi-Fi and binds itself to ann's account.
        Cameras.add("ADD-NEW").readQrCode(qrText);
        // The camera reports the network it joined as its "ssid" status, which must be the "home"
        // from setUp.
        assertEquals("home", Cameras.get("ADD-NEW").status("ssid"));
        // The naming screen starts only after the camera has bound itself, which happens off the
        // main thread, so this waits for the start instead of expecting it at once.
        EPNamedCUActivity naming = nextAwaited(waiting, EPNamedCUActivity.class);
        ((EditText) naming.findViewById(R.id.ep_edit_pano_name)).setText("Porch");
        click(naming.findViewById(R.id.ep_btn_named_pano_submit));
        // After submitting, the naming and waiting screens both finish, but the camera list stays
        // open underneath.
        awaitTicking(naming::isFinishing);
        assertTrue(waiting.isFinishing());
        assertFalse(list.isFinishing());

        // Back on the list, which loads the cameras again.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        // The list only shows the new row after the reload that the resume triggers, so this polls
        // instead of reading right away.
        awaitTicking(() -> rows(list).size() == 1);
        assertEquals("Porch", text(rows(list).get(0), R.id.ep_tx_remdevice_name));
    }

    @Test
    public void cameraOfAnotherAccount() throws Exception {
        cloud.addUser("13800000002", "bob@example.com", "bob", Flow.md5("secret2"));
        // Bob binds ADD-BOBS from another phone before ann's session starts, so the camera already
        // belongs to another account when it reads ann's code.
        new OtherPhone("bob", "secret2").addCamera("ADD-BOBS");
        EPChooseDeviceActivity list = Flow.cameraList("ann", "secret1");
        EPConWiWattingActivity waiting = waitingScreen(list);

        // Uses get rather than add, because bob's addCamera already created this camera.
        Cameras.get("ADD-BOBS").readQrCode(qrText);
        awaitTicking(() -> ShadowDialog.getLatestDialog() instanceof EPDeviceHasBindedDialog);
        assertEquals("This camera is already bound to another account.", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.ep_tx_dialog_message_bind)).getText().toString());
        // Confirming the dialog finishes the waiting screen; next then checks that the screen it
        // started is the camera list.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.rl_confirm_bind));
        assertTrue(waiting.isFinishing());
        next(waiting, EPChooseDeviceActivity.class);
    }

    @Test
    public void soundWaveChoice() throws Exception {
        // Goes only as far as the Wi-Fi screen, without typing a password.
        EPConWiInputSerialActivity wifi = wifiScreen(Flow.cameraList("ann", "secret1"));
        click(wifi.findViewById(R.id.ep_tx_sound_wave));
        EPActivityAddDevSound sound = next(wifi, EPActivityAddDevSound.class);
        // Picking the 400-degree model in wifiScreen reaches the sound screen as devType "EPNC1".
        assertEquals("EPNC1", sound.getIntent().getStringExtra("devType"));
        // The next button only becomes clickable once the notice checkbox is checked.
        assertFalse(sound.findViewById(R.id.ep_btn_sound_next).isClickable());
        sound.findViewById(R.id.ep_chk_sound_notice).performClick();
        assertTrue(sound.findViewById(R.id.ep_btn_sound_next).isClickable());
        click(sound.findViewById(R.id.ep_not_sound_notice));
        assertEquals("PANOC_SOUND_WAVE", next(sound, EPActivityHelpContent.class).getIntent().getStringExtra("questType"));
    }

    @Test
    public void theQrAndWaitingScreensOpenTheirHelp() throws Exception {
        EPAddDevQRActivity qr = qrScreen(Flow.cameraList("ann", "secret1"));
        // The help opens on top, while qr stays the screen that the later clicks go to.
        click(qr.findViewById(R.id.ep_not_notice));
        assertEquals(qr.getString(R.string.ep_tx_panoc_quest_add_qr_voice), helpText(next(qr, EPActivityHelpContent.class)));
        // The next button needs the notice checkbox checked first, the same order that
        // waitingScreen uses.
        click(qr.findViewById(R.id.ep_chk_notice));
        click(qr.findViewById(R.id.ep_btn_qr_next));
        EPConWiWattingActivity waiting = onTop(qr, EPConWiWattingActivity.class);
        click(waiting.findViewById(R.id.ep_tx_conn_wifi_help));
        assertEquals(qr.getString(R.string.ep_tx_panoc_quest_wifi_error), helpText(next(waiting, EPActivityHelpContent.class)));
    }

    private static String helpText(EPActivityHelpContent help) {
        return ((TextView) help.findViewById(R.id.ep_tx_help_content)).getText().toString();
    }

    /**
     * From the list's add row to the Wi-Fi screen, for the 400-degree model.
     */
    private static EPConWiInputSerialActivity wifiScreen(EPChooseDeviceActivity list) throws Exception {
        ListView rows = list.findViewById(R.id.ep_list_choose_device);
        // The add row is taken as the list's last child, so this click depends on it staying last
        // whatever rows are above it.
        click(rows.getChildAt(rows.getChildCount() - 1));
        EPActivityChooseDeviceType type = onTop(list, EPActivityChooseDeviceType.class);
        click(type.findViewById(R.id.epl_chose_panoc_400));
        EPConWiInputSerialActivity wifi = onTop(type, EPConWiInputSerialActivity.class);
        // The network name comes from the WifiInfo that setUp put on the WifiManager shadow.
        assertEquals("home", ((TextView) wifi.findViewById(R.id.ep_input_wifi_name)).getText().toString());
        return wifi;
    }

    /**
     * On to the QR code, which it reads into qrText.
     */
    private EPAddDevQRActivity qrScreen(EPChooseDeviceActivity list) throws Exception {
        EPConWiInputSerialActivity wifi = wifiScreen(list);
        ((EditText) wifi.findViewById(R.id.ep_input_wifi_password)).setText("pass1234");
        click(wifi.findViewById(R.id.ep_btn_wifi_ok));
        EPAddDevQRActivity qr = nextAwaited(wifi, EPAddDevQRActivity.class);
        // Assumes the image view holds a BitmapDrawable; any other drawable makes the cast throw.
        qrText = read(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.ep_img_scan_code)).getDrawable()).getBitmap());
        return qr;
    }

    /**
     * On through the QR code to the screen that waits for the camera.
     */
    private EPConWiWattingActivity waitingScreen(EPChooseDeviceActivity list) throws Exception {
        EPAddDevQRActivity qr = qrScreen(list);
        click(qr.findViewById(R.id.ep_chk_notice));
        click(qr.findViewById(R.id.ep_btn_qr_next));
        return onTop(qr, EPConWiWattingActivity.class);
    }

    /**
     * The screen that the given one starts, once it has; the given one goes to the background.
     */
    private static <T extends Activity> T nextAwaited(Activity from, Class<T> screen) throws Exception {
        // Waits for an explicit start, meaning an intent with a component. Peeking leaves the
        // intent in place for onTop's next to take.
        awaitTicking(() -> shadowOf(from).peekNextStartedActivity() != null
                && shadowOf(from).peekNextStartedActivity().getComponent() != null);
        return onTop(from, screen);
    }

    /**
     * Opens the screen that the given one started, which goes to the background as on a phone.
     */
    private static <T extends Activity> T onTop(Activity from, Class<T> screen) {
        // The screen being left is paused first, as on a phone, before next takes the screen it
        // started.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(from);
        return next(from, screen);
    }

    /**
     * The text of a QR code, read as a camera would.
     */
    private static String read(Bitmap code) throws Exception {
        // getPixels fills the array row by row with a stride of the width, so a 300 by 300 code
        // gives 90000 ARGB ints.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels);
        // RGBLuminanceSource turns the pixels into grey levels and HybridBinarizer turns them into
        // black and white. decode throws if it finds no QR code, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
