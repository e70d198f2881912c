/*
 * Walks the create-account screen from the login screen, once by phone and once by e-mail. A taken
 * account is refused when a code is requested, and a wrong code is refused at create time. The
 * code the cloud recorded then creates the account, which signs in with the password set on the
 * form. Each route has its own messages for a taken account and a wrong code, passed in as
 * resource IDs.
 */
package com.brinovio.eapilpanorama;

import android.widget.EditText;

import com.brinovio.eapilpanorama.ui.EPCreateAccountActivity;
import com.brinovio.eapilpanorama.ui.EPLoginActivity;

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
import static org.robolectric.Shadows.shadowOf;

/**
 * Creating an account from the login screen with a code sent by SMS or e-mail, then signing in
 * with it.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = Flow.reset();
        cloud.addUser("13800000001", "ann@example.com", "ann", Flow.md5("secret1"));
    }

    @Test
    public void createAccountByPhoneWithSmsCode() throws Exception {
        // ann's number is taken, so only the second number can receive a code.
        createAccount("13800000001", R.string.ep_tx_phone_exits, "13900000002", R.string.ep_confirm_code_error_or_format);
    }

    @Test
    public void createAccountByEmailWithEmailCode() throws Exception {
        createAccount("ann@example.com", R.string.phone_or_email_is_exist, "bob@example.com", R.string.ep_confirm_code_error);
    }

    /**
     * Asks for a code for a taken account, then for a free one; a wrong code is refused, the code
     * sent creates the account, and the new account signs in.
     */
    private void createAccount(String taken, int takenMessage, String account, int wrongCodeMessage) throws Exception {
        EPLoginActivity login = Flow.loginScreen(Flow.start());
        click(login.findViewById(R.id.ep_tx_create_account));
        EPCreateAccountActivity create = next(login, EPCreateAccountActivity.class);
        EditText name = create.findViewById(R.id.ep_edit_phone_number);
        EditText code = create.findViewById(R.id.ep_edit_vertify_code);
        ((EditText) create.findViewById(R.id.ep_edit_vertify_password)).setText("abcd1234");

        // The password is already filled in, so both sends and the final create use abcd1234.
        name.setText(taken);
        click(create.findViewById(R.id.ep_btn_vertift_send));
        await(() -> create.getString(takenMessage).equals(toast()));

        name.setText(account);
        click(create.findViewById(R.id.ep_btn_vertift_send));
        await(() -> create.getString(R.string.ep_confirm_send_code_success).equals(toast()));
        // cloud.lastCode gives the code sent to this account; the altered code must be refused
        // while the screen stays open.
        code.setText(Flow.wrong(cloud.lastCode(account)));
        click(create.findViewById(R.id.ep_btn_create_account));
        await(() -> create.getString(wrongCodeMessage).equals(toast()));
        assertFalse(create.isFinishing());

        code.setText(cloud.lastCode(account));
        click(create.findViewById(R.id.ep_btn_create_account));
        // Success finishes the screen with result code 5 and a success toast.
        await(create::isFinishing);
        assertEquals(create.getString(R.string.ep_register_success), toast());
        assertEquals(5, shadowOf(create).getResultCode());
        // Signing in shows the account exists with the chosen password.
        Flow.logIn(login, account, "abcd1234");
    }
}
