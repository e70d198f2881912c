/*
 * Robolectric tests that drive the account's personal-info screen and the screens its rows open,
 * against the CloudServer returned by Flow.reset. Each test signs in through open, triggers the
 * screen's error toast first, then completes the change. returnFrom then feeds the closed screen's
 * result back into the personal info, so each test checks both the refreshed text there and the
 * user row the app stored.
 */
package com.brinovio.eapilpanorama;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.brinovio.eapilpanorama.dao.UserInfoDao;
import com.brinovio.eapilpanorama.ui.EPActivityBindPhone;
import com.brinovio.eapilpanorama.ui.EPActivityChangeBindPhone;
import com.brinovio.eapilpanorama.ui.EPBindMailActivity;
import com.brinovio.eapilpanorama.ui.EPChangeBindEmailActivity;
import com.brinovio.eapilpanorama.ui.EPChangePassWordActivity;
import com.brinovio.eapilpanorama.ui.EPChangeUserNameActivity;
import com.brinovio.eapilpanorama.ui.EPLoginActivity;
import com.brinovio.eapilpanorama.ui.EPUserInfoSetActivity;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import standin.CloudServer;

import static com.brinovio.eapilpanorama.Flow.await;
import static com.brinovio.eapilpanorama.Flow.click;
import static com.brinovio.eapilpanorama.Flow.next;
import static com.brinovio.eapilpanorama.Flow.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The personal-info screen of the account tab and the screens it opens to change the password,
 * the name, the e-mail address and the phone number.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
    private CloudServer cloud;
    private EPUserInfoSetActivity info;

    @Before
    public void setUp() throws Exception {
        // Each test starts from Flow.reset with one account that has a phone, an e-mail and the
        // password open signs in with; tests that need a different account add it themselves.
        cloud = Flow.reset();
        cloud.addUser("13800000001", "ann@example.com", "ann", Flow.md5("secret1"));
    }

    @Test
    public void changePassword() throws Exception {
        EPChangePassWordActivity screen = open("ann", R.id.epl_user_info_password, EPChangePassWordActivity.class);
        type(screen, R.id.ep_edit_first_pwd, "secret2");
        type(screen, R.id.ep_edit_new_pwd, "newpass12");
        type(screen, R.id.ep_edit_again_pwd, "newpass12");
        click(screen.findViewById(R.id.ep_btn_change_password_ok));
        // With a wrong old password the screen stays open and shows its old-password error; only
        // the right one lets it finish.
        await(() -> screen.getString(R.string.ep_old_pwd_vertify_error).equals(toast()));

        type(screen, R.id.ep_edit_first_pwd, "secret1");
        click(screen.findViewById(R.id.ep_btn_change_password_ok));
        await(screen::isFinishing);
        assertEquals(screen.getString(R.string.change_success), toast());
        // Signing in with the new password on a fresh login screen confirms the cloud accepted the
        // change.
        Flow.logIn(Robolectric.buildActivity(EPLoginActivity.class).setup().get(), "ann", "newpass12");
    }

    @Test
    public void changeName() throws Exception {
        // This second account already holds the name tried first, so that rename must be refused
        // with the name-exists toast.
        cloud.addUser(null, "bob@example.com", "bobby", Flow.md5("secret1"));
        EPChangeUserNameActivity screen = open("ann", R.id.epl_user_info_name, EPChangeUserNameActivity.class);
        // The e-mail and phone shown on the personal info come from sign-in, before any change.
        assertEquals("ann@example.com", shown(R.id.ep_tx_user_info_email));
        assertEquals("13800000001", shown(R.id.ep_tx_user_info_phone));
        EditText name = screen.findViewById(R.id.ep_et_username);
        assertEquals("ann", name.getText().toString());

        name.setText("bobby");
        click(screen.findViewById(R.id.ep_btn_change_username));
        await(() -> screen.getString(R.string.ep_change_user_name_exits).equals(toast()));

        name.setText("annie");
        click(screen.findViewById(R.id.ep_btn_change_username));
        // The header changes only after returnFrom delivers the result, so the assertions come
        // after it.
        returnFrom(screen);
        assertEquals("annie", shown(R.id.ep_tx_user_info_name));
        assertEquals("annie", storedUser().getUsername());
    }

    @Test
    public void bindEmail() throws Exception {
        // This account has a phone but no e-mail, so the e-mail row opens the bind screen; in
        // changeEmail the same row opens the change screen for an account that has an e-mail.
        cloud.addUser("13800000002", null, "pat1", Flow.md5("secret1"));
        EPBindMailActivity screen = open("pat1", R.id.epl_user_info_email, EPBindMailActivity.class);
        type(screen, R.id.ep_edit_bind_mail, "pat@example.com");
        click(screen.findViewById(R.id.ep_btn_mail_vertify_send));
        await(() -> screen.getString(R.string.ep_confirm_send_code_success).equals(toast()));
        // lastCode reads the code the cloud sent to that address; the altered code from Flow.wrong
        // must bring the verification error.
        type(screen, R.id.ep_mail_vertify_code, Flow.wrong(cloud.lastCode("pat@example.com")));
        click(screen.findViewById(R.id.ep_btn_bind_mail_ok));
        await(() -> screen.getString(R.string.ep_mail_vertify_error).equals(toast()));

        type(screen, R.id.ep_mail_vertify_code, cloud.lastCode("pat@example.com"));
        click(screen.findViewById(R.id.ep_btn_bind_mail_ok));
        returnFrom(screen);
        assertEquals("pat@example.com", shown(R.id.ep_tx_user_info_email));
        assertEquals("pat@example.com", storedUser().getEmail());
    }

    @Test
    public void changeEmail() throws Exception {
        EPChangeBindEmailActivity screen = open("ann", R.id.epl_user_info_email, EPChangeBindEmailActivity.class);
        type(screen, R.id.ep_edit_first_mail, "someone@example.com");
        type(screen, R.id.ep_edit_new_mail, "ann2@example.com");
        click(screen.findViewById(R.id.ep_btn_new_mail_vertify_send));
        // An old address that does not match the account stops the request with its error before
        // any code is sent.
        await(() -> screen.getString(R.string.first_maile_error).equals(toast()));

        type(screen, R.id.ep_edit_first_mail, "ann@example.com");
        click(screen.findViewById(R.id.ep_btn_new_mail_vertify_send));
        await(() -> screen.getString(R.string.ep_confirm_send_code_success).equals(toast()));
        type(screen, R.id.ep_new_mail_vertify_code, cloud.lastCode("ann2@example.com"));
        click(screen.findViewById(R.id.ep_btn_changge_bind_mail_ok));
        returnFrom(screen);
        assertEquals("ann2@example.com", shown(R.id.ep_tx_user_info_email));
        assertEquals("ann2@example.com", storedUser().getEmail());
    }

    @Test
    public void bindPhone() throws Exception {
        cloud.addUser(null, "eve@example.com", "eve1", Flow.md5("secret1"));
        EPActivityBindPhone screen = open("eve1", R.id.epl_user_info_phone, EPActivityBindPhone.class);
        type(screen, R.id.ep_edit_bind_phone, "13900000003");
        // A code typed before any was sent gives the same error toast as a wrong code.
        type(screen, R.id.ep_phone_vertify_code, "1234");
        click(screen.findViewById(R.id.ep_btn_bind_phone_ok));
        await(() -> screen.getString(R.string.ep_confirm_code_error_or_format).equals(toast()));
        click(screen.findViewById(R.id.ep_btn_phone_vertify_send));
        await(() -> screen.getString(R.string.ep_confirm_send_code_success).equals(toast()));
        type(screen, R.id.ep_phone_vertify_code, Flow.wrong(cloud.lastCode("13900000003")));
        click(screen.findViewById(R.id.ep_btn_bind_phone_ok));
        await(() -> screen.getString(R.string.ep_confirm_code_error_or_format).equals(toast()));

        type(screen, R.id.ep_phone_vertify_code, cloud.lastCode("13900000003"));
        click(screen.findViewById(R.id.ep_btn_bind_phone_ok));
        returnFrom(screen);
        assertEquals("13900000003", shown(R.id.ep_tx_user_info_phone));
        assertEquals("13900000003", storedUser().getPhone());
    }

    @Test
    public void changePhone() throws Exception {
        EPActivityChangeBindPhone screen = open("ann", R.id.epl_user_info_phone, EPActivityChangeBindPhone.class);
        type(screen, R.id.ep_edit_first_phone, "13800000009");
        type(screen, R.id.ep_edit_new_phone, "13900000004");
        click(screen.findViewById(R.id.ep_btn_new_phone_vertify_send));
        // An old number that does not match the account's gives the number-format error, and no
        // code is sent.
        await(() -> screen.getString(R.string.ep_tx_orgin_phone_number_fformat_error).equals(toast()));

        type(screen, R.id.ep_edit_first_phone, "13800000001");
        click(screen.findViewById(R.id.ep_btn_new_phone_vertify_send));
        await(() -> screen.getString(R.string.ep_confirm_send_code_success).equals(toast()));
        type(screen, R.id.ep_new_phone_vertify_code, cloud.lastCode("13900000004"));
        // The new-number field is changed after the code went out, yet the assertions below expect
        // the number the code was sent to.
        type(screen, R.id.ep_edit_new_phone, "13900000005");
        click(screen.findViewById(R.id.ep_btn_change_bind_phone_ok));
        returnFrom(screen);
        assertEquals("13900000004", shown(R.id.ep_tx_user_info_phone));
        assertEquals("13900000004", storedUser().getPhone());
    }

    /**
     * Signs in, opens the personal info and there the screen of the given row.
     */
    private <T extends Activity> T open(String name, int row, Class<T> screen) throws InterruptedException {
        // Every account in these tests uses the same password, so only the name varies.
        info = Flow.personalInfo(Flow.loggedIn(name, "secret1"));
        assertEquals(name, shown(R.id.ep_tx_user_info_name));
        click(info.findViewById(row));
        // next hands back the screen that the row's click started, as the given class.
        return next(info, screen);
    }

    /**
     * Waits until the screen closed and hands its result to the personal info, as the system does.
     */
    private void returnFrom(Activity screen) throws InterruptedException {
        await(screen::isFinishing);
        // Robolectric does not deliver results by itself; receiveResult matches the screen's
        // intent to the pending request and passes the screen's result code and data to the
        // personal info.
        shadowOf(info).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }

    private String shown(int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * The signed-in user as the app reads it back: the first stored row.
     */
    private static UserInfoDao storedUser() {
        // get(0) throws if the app stored no user row.
        return EPUtilsClass.getDb().findAll(UserInfoDao.class).get(0);
    }
}
