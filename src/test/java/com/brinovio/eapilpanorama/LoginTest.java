/*
 * Checks login from the account tab against a CloudServer holding one user. The launcher's login
 * button opens EPLoginActivity, and the test tries empty fields, then a wrong password, then the
 * right one. Success is judged by the login screen finishing, the success toast,
 * EPUtilsClass.isLogin, and the user row stored through UserInfoDao.
 */
package com.brinovio.eapilpanorama;

import android.widget.EditText;

import com.brinovio.eapilpanorama.dao.UserInfoDao;
import com.brinovio.eapilpanorama.ui.EPLoginActivity;
import com.brinovio.eapilpanorama.ui.EPMainActivity;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Logging in from the account tab against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = Flow.reset();
        // The server keeps the password's md5, as computed by Flow.md5.
        cloud.addUser("13800000001", "ann@example.com", "ann", Flow.md5("secret1"));
    }

    @Test
    public void logInWithAccountAndPassword() throws Exception {
        EPMainActivity main = Flow.start();
        main.findViewById(R.id.ep_lr_account).performClick();
        click(main.findViewById(R.id.ep_lr_login));
        EPLoginActivity login = next(main, EPLoginActivity.class);
        EditText name = login.findViewById(R.id.ep_edit_username);
        EditText password = login.findViewById(R.id.ep_edit_password);

        // The empty-field toast is checked at once, while the answers to the two requests below
        // are awaited.
        click(login.findViewById(R.id.ep_btn_login));
        assertEquals(login.getString(R.string.ep_tx_login_input_error), toast());

        // Logs in with the email address rather than the user name.
        name.setText("ann@example.com");
        password.setText("wrong-password");
        click(login.findViewById(R.id.ep_btn_login));
        await(() -> login.getString(R.string.ep_tx_login_error).equals(toast()));
        assertFalse(EPUtilsClass.isLogin());

        password.setText("secret1");
        click(login.findViewById(R.id.ep_btn_login));
        await(login::isFinishing);
        assertEquals(login.getString(R.string.ep_login_success), toast());
        assertTrue(EPUtilsClass.isLogin());
        // The stored row carries the account's user name even though login used the email.
        assertEquals("ann", EPUtilsClass.getDb().findAll(UserInfoDao.class).get(0).getUsername());
    }
}
