/*
 * Covers the two ways a session ends: the user logging out on the account tab, and the app logging
 * itself out when a signed request is refused. For the forced case, a test opens a profile edit
 * screen, resets the server so the session is unknown, submits the edit and waits for an
 * EPNotifyCommonDialog. Both of that dialog's buttons log out; one leads to the login screen and
 * the other back to the launcher. Every path is checked through EPUtilsClass.isLogin and the
 * UserInfoDao table, which logging out empties.
 */
package com.brinovio.eapilpanorama;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brinovio.eapilpanorama.dao.UserInfoDao;
import com.brinovio.eapilpanorama.ui.EPChangePassWordActivity;
import com.brinovio.eapilpanorama.ui.EPChangeUserNameActivity;
import com.brinovio.eapilpanorama.ui.EPLoginActivity;
import com.brinovio.eapilpanorama.ui.EPMainActivity;
import com.brinovio.eapilpanorama.ui.EPUserInfoSetActivity;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.dialog.EPNotifyCommonDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import standin.CloudServer;

import static com.brinovio.eapilpanorama.Flow.await;
import static com.brinovio.eapilpanorama.Flow.click;
import static com.brinovio.eapilpanorama.Flow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Logging out from the account tab, and the forced logout when the cloud no longer accepts the
 * app's sign-in (HTTP 401).
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    /**
     * Kept so dropSignIn can reset the same server the app talks to.
     */
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = Flow.reset();
        cloud.addUser("13800000001", "ann@example.com", "ann", Flow.md5("secret1"));
    }

    @Test
    public void logOutFromTheAccountTab() throws Exception {
        EPMainActivity main = Flow.loggedIn("ann", "secret1");
        View logout = main.findViewById(R.id.ep_btn_user_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());

        // The dialog's second button keeps the user signed in, its first one logs out.
        click(logout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.ep_btn_sport_cancel));
        assertFalse(dialog.isShowing());
        assertTrue(EPUtilsClass.isLogin());

        // The second click must show the same dialog object, since the reference taken before is
        // reused.
        click(logout);
        click(dialog.findViewById(R.id.ep_btn_sport_setting_wifi));
        assertFalse(dialog.isShowing());
        assertFalse(EPUtilsClass.isLogin());
        assertTrue(EPUtilsClass.getDb().findAll(UserInfoDao.class).isEmpty());
        // Once logged out, both the logout button and the personal info block are hidden.
        assertEquals(View.GONE, logout.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.epl_person_info).getVisibility());
        // next fails unless EPLoginActivity was started.
        next(main, EPLoginActivity.class);
    }

    @Test
    public void rejectedSignInThenLogInAgain() throws Exception {
        EPUserInfoSetActivity info = Flow.personalInfo(Flow.loggedIn("ann", "secret1"));
        click(info.findViewById(R.id.epl_user_info_name));
        EPChangeUserNameActivity rename = next(info, EPChangeUserNameActivity.class);
        // The sign-in is dropped only after the rename screen is open, so the rename request is
        // the one refused.
        dropSignIn();
        ((EditText) rename.findViewById(R.id.ep_et_username)).setText("annie");
        click(rename.findViewById(R.id.ep_btn_change_username));
        Dialog dialog = forcedLogoutDialog();

        AtomicBoolean told = new AtomicBoolean();
        // Registered before the button is clicked so the EP_MESSAGE_LOGOUT broadcast is caught;
        // await allows it to arrive after the click returns.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.set(true);
            }
        }, new IntentFilter("EP_MESSAGE_LOGOUT"));
        click(dialog.findViewById(R.id.ep_btn_notify_common_first));
        assertFalse(dialog.isShowing());
        assertFalse(EPUtilsClass.isLogin());
        assertTrue(EPUtilsClass.getDb().findAll(UserInfoDao.class).isEmpty());
        await(told::get);

        // The login screen opens on top; signing in there returns to the launcher.
        EPLoginActivity login = next(rename, EPLoginActivity.class);
        Flow.logIn(login, "ann", "secret1");
        // Signing in again on the login screen leads to EPMainActivity being started.
        next(login, EPMainActivity.class);
    }

    @Test
    public void rejectedSignInThenCancel() throws Exception {
        EPUserInfoSetActivity info = Flow.personalInfo(Flow.loggedIn("ann", "secret1"));
        click(info.findViewById(R.id.epl_user_info_password));
        EPChangePassWordActivity password = next(info, EPChangePassWordActivity.class);
        dropSignIn();
        ((EditText) password.findViewById(R.id.ep_edit_first_pwd)).setText("secret1");
        ((EditText) password.findViewById(R.id.ep_edit_new_pwd)).setText("newpass12");
        ((EditText) password.findViewById(R.id.ep_edit_again_pwd)).setText("newpass12");
        // The current password matches the account, so only the dropped session can make this
        // request fail.
        click(password.findViewById(R.id.ep_btn_change_password_ok));

        // Cancel logs out as well, closes the open screens and goes back to the launcher.
        click(forcedLogoutDialog().findViewById(R.id.ep_btn_notify_common_second));
        assertFalse(EPUtilsClass.isLogin());
        assertTrue(password.isFinishing());
        assertTrue(info.isFinishing());
        // next checks from the password screen that the launcher was started.
        next(password, EPMainActivity.class);
    }

    /**
     * The cloud no longer knows this phone's sign-in, so its signed calls get HTTP 401. (A sign-in
     * on another phone would also push a logout to this one, which is not the path tested here.)
     */
    private void dropSignIn() throws Exception {
        // The reset removes every session along with the users, and re-adding the same user keeps
        // the password valid for logging in again.
        cloud.reset();
        cloud.addUser("13800000001", "ann@example.com", "ann", Flow.md5("secret1"));
    }

    private static Dialog forcedLogoutDialog() throws InterruptedException {
        // Waits for this dialog type specifically, since another dialog may be the latest before
        // it appears.
        await(() -> ShadowDialog.getLatestDialog() instanceof EPNotifyCommonDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
