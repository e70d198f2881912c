/*
 * Drives the app under Robolectric from the launcher's local tab to a photo's play screen and on
 * to its share screen, then checks what the cloud server and the chosen platform end up with. Each
 * test starts from a freshly reset cloud holding one user and one snapshot photo. The helpers
 * play, shareScreen and platforms must run in that order, each taking the screen the previous one
 * returned. The cloud stores an upload under the lowercase hex MD5 of the file's bytes, so md5 and
 * cloudImage together tell whether exactly those bytes arrived. The Facebook platform object
 * reports the link the app shared.
 */
package com.brinovio.eapilpanorama;

import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.ui.EPLocalPlayActivity;
import com.brinovio.eapilpanorama.ui.EPLoginActivity;
import com.brinovio.eapilpanorama.ui.EPMainActivity;
import com.brinovio.eapilpanorama.ui.EPViedioFilectivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicBoolean;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import standin.CloudServer;

import static com.brinovio.eapilpanorama.Flow.await;
import static com.brinovio.eapilpanorama.Flow.click;
import static com.brinovio.eapilpanorama.Flow.next;
import static com.brinovio.eapilpanorama.Flow.toast;
import static com.brinovio.eapilpanorama.LocalScreen.groups;
import static com.brinovio.eapilpanorama.LocalScreen.noon;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing a photo from the play screen: the cloud keeps the picture, a platform gets its link.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareMediaTest {
    /**
     * Replaced in every setUp by LocalScreen.reset, so no user or upload carries over from one
     * test to the next. Its baseUrl also builds the image links the tests expect.
     */
    private CloudServer cloud;
    /**
     * Path of the photo file on disk. The tests hash it, compare its bytes with the cloud's copy
     * and, in one test, rewrite it.
     */
    private String photo;

    @Before
    public void setUp() throws Exception {
        cloud = LocalScreen.reset();
        // The stored password is Flow.md5 of the same plain text the tests later type when signing
        // in as ann, whether by name or by mail address.
        cloud.addUser("13800000001", "ann@example.com", "ann", Flow.md5("secret1"));
        // The play helper looks for this photo under a fixed group key, so the value passed to
        // noon here and that key must stay in step.
        photo = LocalScreen.snapshot(noon(1));
    }

    /**
     * The photo's play screen, opened from the local tab of the given launcher.
     */
    private static EPLocalPlayActivity play(EPMainActivity main) throws InterruptedException {
        main.findViewById(R.id.ep_lr_local).performClick();
        // The map may not hold the group right after the tab is clicked. Reading it at once would
        // give null, and the get(0) below would throw.
        await(() -> groups(main).containsKey("2024/03/01"));
        // The first entry of the group is the only photo setUp made.
        return LocalScreen.play(main, groups(main).get("2024/03/01").get(0));
    }

    /**
     * The share screen of the photo, once it has made its preview.
     */
    private static EPViedioFilectivity shareScreen(EPLocalPlayActivity play) throws InterruptedException {
        click(play.findViewById(R.id.ep_lr_local_video_nav_share));
        EPViedioFilectivity share = next(play, EPViedioFilectivity.class);
        // The preview is made while a dialog shows, so the share button is only used after that
        // dialog has closed.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        return share;
    }

    /**
     * Clicks share and waits for the list of platforms.
     */
    private static ViewGroup platforms(EPViedioFilectivity share) throws InterruptedException {
        // The popup shown before the click is kept so the wait below can tell the new platform
        // list from one opened earlier, as on the second call in shareAPhotoToAPlatform.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(share.findViewById(R.id.ep_btn_vedio_share));
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        // The list of platforms is the recycler inside the new popup's content view, and its
        // children are the platform entries.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ep_recycle_share);
    }

    private static String md5(String path) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Each of the 16 digest bytes becomes two lowercase hex digits, with the byte read
        // unsigned: -1 gives "ff" and 10 gives "0a". The result is 32 characters long, as in the
        // cloud's image names.
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(Path.of(path)))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private byte[] cloudImage(String hash) throws Exception {
        // The image is fetched from the cloud's /share/image/<hash>.jpg path, the same link the
        // app is expected to hand to the platform.
        HttpURLConnection connection = (HttpURLConnection) new URL(cloud.baseUrl() + "/share/image/" + hash + ".jpg").openConnection();
        // Any status other than 200 counts as absent, so a test can assertNull for a hash the
        // cloud never received.
        if (connection.getResponseCode() != 200) {
            return null;
        }
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void shareAPhotoToAPlatform() throws Exception {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.facebook.katana";
        // Registers the Facebook app's package so the app finds it installed, which leads to the
        // question dialog answered below.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        EPViedioFilectivity share = shareScreen(play(Flow.loggedIn("ann", "secret1")));
        ((EditText) share.findViewById(R.id.ep_et_title)).setText("Harbour");

        ViewGroup list = platforms(share);
        // By the time the platform list shows, the upload has finished and the cloud holds, byte
        // for byte, the file on disk under its hash.
        assertArrayEquals(Files.readAllBytes(Path.of(photo)), cloudImage(md5(photo)));
        int facebook = 0;
        // Walks the list by index until an entry's text equals the Facebook label, reading every
        // child as a TextView.
        while (!share.getString(R.string.ep_tx_facebook).equals(((TextView) list.getChildAt(facebook)).getText().toString())) {
            facebook++;
        }
        click(list.getChildAt(facebook));
        // Asked whether to open the platform's app.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ep_btn_sport_setting_wifi));
        String link = cloud.baseUrl() + "/share/image/" + md5(photo) + ".jpg";
        // ShareSDK.getPlatform returns one object per name, so this is the same Platform the app
        // shared through, and its last shared link can be read from it.
        Platform platform = ShareSDK.getPlatform(Facebook.NAME);
        await(() -> link.equals(platform.getSharedUrl()));

        // The cloud already holds it the second time, so it is not uploaded again.
        platforms(share);
        // The latest toast is compared with the app's own string resource, so a change of wording
        // in the resources doesn't break the test.
        assertEquals(share.getString(R.string.ep_tx_feil_exist), toast());
    }

    @Test
    public void uploadRefusedWhenThePictureChangesOnTheWay() throws Exception {
        EPViedioFilectivity share = shareScreen(play(Flow.loggedIn("ann", "secret1")));
        // Taken before the click, while the photo is still unchanged.
        String hash = md5(photo);
        // The hash is taken when share is clicked, and the file is sent once the cloud has answered
        // that it doesn't hold that hash, on the main thread. A picture written in between no
        // longer matches the hash.
        AtomicBoolean asked = new AtomicBoolean();
        // Turns asked true once the verifyExist request is queued. compareAndSet(false, ...) only
        // acts while asked is false, so later events can't turn it back.
        EPApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> asked.compareAndSet(false,
                event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().endsWith("/share/verifyExist")));
        click(share.findViewById(R.id.ep_btn_vedio_share));
        // Polls every 20 ms and gives up after 500 tries, about 10 seconds.
        for (int i = 0; !asked.get(); i++) {
            assertTrue("timed out", i < 500);
            Thread.sleep(20);
        }
        // Rewrites the photo between the hash check and the upload, so its bytes no longer hash to
        // hash.
        LocalScreen.jpeg(photo, 128);
        await(() -> share.getString(R.string.ep_tx_update_picture).equals(toast()));
        // The cloud holds no image under the hash taken before the change.
        assertNull(cloudImage(hash));
        // The share button is clickable again after the refusal, so the user can try once more.
        assertTrue(share.findViewById(R.id.ep_btn_vedio_share).isClickable());
    }

    @Test
    public void shareWhileSignedOutAsksToSignInFirst() throws Exception {
        EPLocalPlayActivity play = play(Flow.start());
        // While signed out, share opens the login screen instead of the share screen.
        click(play.findViewById(R.id.ep_lr_local_video_nav_share));
        EPLoginActivity login = next(play, EPLoginActivity.class);
        // Logs in by mail address with the password set in setUp.
        Flow.logIn(login, "ann@example.com", "secret1");
        // Back on the play screen, share now goes on.
        shareScreen(play);
    }
}
