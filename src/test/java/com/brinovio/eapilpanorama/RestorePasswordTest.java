/*
 * Walks the reset-password screen from the login screen. An unknown account is refused when a code
 * is requested, mismatched passwords are caught on the phone, and a wrong code is refused by the
 * cloud. The code actually sent then sets the new password, which then signs in. The wrong-code
 * message differs by route and is passed in as a resource ID.
 */
package com.brinovio.eapilpanorama;

import android.widget.EditText;

import com.brinovio.eapilpanorama.ui.EPLoginActivity;
import com.brinovio.eapilpanorama.ui.EPRestorePasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudServer;

import static com.brinovio.eapilpanorama.Flow.await;
import static com.brinovio.eapilpanorama.Flow.click;
import static com.brinovio.eapilpanorama.Flow.next;
import static com.brinovio.eapilpanorama.Flow.toast;
import static org.junit.Assert.assertEquals;

/**
 * Setting a new password from the login screen's "forgot password" with a code sent by SMS or
 * e-mail; the new password then signs in.
 */
@RunWith(RobolectricTestRunner.class)
public class RestorePasswordTest {
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = Flow.reset();
        cloud.addUser("13800000001", "ann@example.com", "ann", Flow.md5("secret1"));
    }

    @Test
    public void restoreByPhone() throws Exception {
        // The phone route expects the plain code error, and the e-mail route the code-or-format
        // error.
        restore("13800000009", "13800000001", R.string.ep_confirm_code_error);
    }

    @Test
    public void restoreByEmail() throws Exception {
        restore("nobody@example.com", "ann@example.com", R.string.ep_confirm_code_error_or_format);
    }

    private void restore(String unknown, String account, int wrongCodeMessage) throws Exception {
        EPLoginActivity login = Flow.loginScreen(Flow.start());
        click(login.findViewById(R.id.ep_tx_forget_pwd));
        EPRestorePasswordActivity restore = next(login, EPRestorePasswordActivity.class);
        EditText number = restore.findViewById(R.id.ep_edit_reset_number);
        EditText code = restore.findViewById(R.id.ep_edit_reset_code);
        EditText again = restore.findViewById(R.id.ep_edit_password_number_again);
        ((EditText) restore.findViewById(R.id.ep_edit_password_number)).setText("newpass12");

        number.setText(unknown);
        click(restore.findViewById(R.id.ep_btn_reset_send));
        await(() -> restore.getString(R.string.ep_tx_email_or_phone_no_exist).equals(toast()));

        number.setText(account);
        click(restore.findViewById(R.id.ep_btn_reset_send));
        await(() -> restore.getString(R.string.ep_confirm_send_code_success).equals(toast()));
        code.setText(Flow.wrong(cloud.lastCode(account)));
        // The repeat differs from newpass12, so the first reset tap must stop at the mismatch.
        again.setText("newpass13");
        click(restore.findViewById(R.id.ep_btn_reset_account));
        // Asserted at once without waiting: the mismatch toast is already shown when the click
        // returns.
        assertEquals(restore.getString(R.string.ep_pwd_not_same), toast());
        again.setText("newpass12");
        click(restore.findViewById(R.id.ep_btn_reset_account));
        // Once the passwords match, the wrong code reaches the cloud and is refused.
        await(() -> restore.getString(wrongCodeMessage).equals(toast()));

        code.setText(cloud.lastCode(account));
        click(restore.findViewById(R.id.ep_btn_reset_account));
        await(restore::isFinishing);
        assertEquals(restore.getString(R.string.ep_reset_success), toast());
        // The new password signs in.
        Flow.logIn(login, account, "newpass12");
    }
}
