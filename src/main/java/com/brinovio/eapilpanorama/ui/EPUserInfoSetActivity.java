/*
 * Shows the stored user's name, e-mail and phone, and opens the screen that edits each one. The
 * values come from the first UserInfoDao row in the local database. Each edit screen is started
 * for a result under its own request code, and onActivityResult writes the returned value straight
 * into the matching text view, not back into the database.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.dao.UserInfoDao;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;

import java.util.List;

/**
 * 个人信息: the signed-in user's name, e-mail and phone, each opening the screen that changes it,
 * and a row that opens the password change.
 */
public class EPUserInfoSetActivity extends BrinovioActivity {

    /**
     * Request codes keep the three result-returning screens apart in onActivityResult; the
     * password screen is started without one.
     */
    private static final int REQUEST_NAME = 1;
    private static final int REQUEST_EMAIL = 2;
    private static final int REQUEST_PHONE = 3;

    @ViewInject(id = R.id.ep_lr_nav_local_back, click = "onClick")
    private RelativeLayout btn_back;
    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView tv_title;
    @ViewInject(id = R.id.epl_user_info_name, click = "onClick")
    private LinearLayout lr_name;
    @ViewInject(id = R.id.ep_tx_user_info_name)
    private TextView tx_name;
    @ViewInject(id = R.id.epl_user_info_password, click = "onClick")
    private LinearLayout lr_password;
    @ViewInject(id = R.id.epl_user_info_email, click = "onClick")
    private LinearLayout lr_email;
    @ViewInject(id = R.id.ep_tx_user_info_email)
    private TextView tx_email;
    @ViewInject(id = R.id.epl_user_info_phone, click = "onClick")
    private LinearLayout lr_phone;
    @ViewInject(id = R.id.ep_tx_user_info_phone)
    private TextView tx_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_user_info);
        tv_title.setText(R.string.ep_tx_personal_info);
        // Only the first stored user is shown; with an empty table the three fields are left as
        // they are.
        List<UserInfoDao> users = EPUtilsClass.getDb().findAll(UserInfoDao.class);
        if (users.size() > 0) {
            tx_name.setText(users.get(0).getUsername());
            tx_email.setText(users.get(0).getEmail());
            tx_phone.setText(users.get(0).getPhone());
        }
    }

    public void onClick(View v) {
        if (v == btn_back) {
            finish();
        } else if (v == lr_name) {
            Intent intent = new Intent(this, EPChangeUserNameActivity.class);
            // The name is handed over as displayed, so a name already updated by an earlier result
            // is what the edit screen starts with.
            intent.putExtra("username", tx_name.getText().toString());
            startActivityForResult(intent, REQUEST_NAME);
        } else if (v == lr_password) {
            startActivity(new Intent(this, EPChangePassWordActivity.class));
        } else if (v == lr_email) {
            // Without an e-mail the user binds one; with one, the user changes it.
            Class<?> next = TextUtils.isEmpty(tx_email.getText()) ? EPBindMailActivity.class : EPChangeBindEmailActivity.class;
            startActivityForResult(new Intent(this, next), REQUEST_EMAIL);
        } else if (v == lr_phone) {
            // Same choice as for e-mail: an empty phone field opens the bind screen, a filled one
            // the change screen.
            Class<?> next = TextUtils.isEmpty(tx_phone.getText()) ? EPActivityBindPhone.class : EPActivityChangeBindPhone.class;
            startActivityForResult(new Intent(this, next), REQUEST_PHONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The bind-mail screen returns the bound address with result code 1, the others RESULT_OK.
        if (data == null || (resultCode != RESULT_OK && resultCode != 1)) {
            return;
        }
        switch (requestCode) {
            case REQUEST_NAME:
                tx_name.setText(data.getStringExtra("userName"));
                break;
            case REQUEST_EMAIL:
                String email = data.getStringExtra("email");
                // The e-mail is read from "email" first and from "new_email" when that is absent,
                // so both the bind and change screens can answer under REQUEST_EMAIL.
                tx_email.setText(email != null ? email : data.getStringExtra("new_email"));
                break;
            case REQUEST_PHONE:
                // A result without "new_phone" leaves the phone field showing no text.
                tx_phone.setText(data.getStringExtra("new_phone"));
                break;
        }
    }
}
