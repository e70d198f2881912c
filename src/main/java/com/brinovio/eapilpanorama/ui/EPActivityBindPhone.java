/*
 * Android screen that binds a phone number to the logged-in account in three chained network
 * steps. Sending asks the server for a verification code for the typed number, starts a 60-second
 * countdown in place of the send button, and a successful reply stores a token in responseToken.
 * Confirming posts the typed code with that token as Authorization; only a zero result code then
 * calls bindPhone, which posts the number saved at send time with the encoded token. A successful
 * bind writes the number into the first locally stored user record, returns it to the caller as
 * "new_phone" and closes the screen, while an HTTP 401 on any of the three requests forces a
 * logout.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.component.EPClearEditText;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.EPChangePhoneDao;
import com.brinovio.eapilpanorama.dao.PhoneNumberDao;
import com.brinovio.eapilpanorama.dao.PhoneVertifyDao;
import com.brinovio.eapilpanorama.dao.ResultTypeDao;
import com.brinovio.eapilpanorama.dao.UserInfoDao;
import com.brinovio.eapilpanorama.dao.VertifyCodeDao;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.SendCountDownTimer;
import com.brinovio.eapilpanorama.utility.ShowToast;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;

public class EPActivityBindPhone extends BrinovioActivity {

	@ViewInject(id = R.id.ep_local_nav_title)
	private TextView tx_title;
	@ViewInject(id = R.id.ep_btn_nav_share)
	private ImageButton imgbtn_share;
	@ViewInject(id = R.id.ep_lr_nav_local_back, click = "onClick")
	private RelativeLayout img_back;
	@ViewInject(id = R.id.ep_tx_phone_last_send_time)
	private TextView tx_send_time;
	@ViewInject(click = "onClick",id = R.id.ep_btn_phone_vertify_send)
	private Button btn_send_phone_code;
	@ViewInject(click = "onClick",id = R.id.ep_btn_bind_phone_ok)
	private Button btn_ok;
	@ViewInject(id = R.id.ep_edit_bind_phone)
	private EPClearEditText et_phone;
	@ViewInject(id = R.id.ep_phone_vertify_code)
	private EPClearEditText et_vertify_code;

	/**
	 * Countdown that hides the send button and writes into tx_send_time; it is rebuilt on every
	 * send, and failure paths cancel it and show the send button again.
	 */
	private SendCountDownTimer timer;
	/**
	 * Set only by a successful code request; confirming before one has arrived puts a null
	 * Authorization value into the header map.
	 */
	private String responseToken;
	/**
	 * Captured when the code is requested, not when it is confirmed, so editing the phone field
	 * after sending does not change the number that gets bound.
	 */
	private String phoneNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_epbind_phone);
		// The shared navigation bar's share button has no use on this screen.
		imgbtn_share.setVisibility(View.GONE);
		tx_title.setText(R.string.ep_tx_bing_phone);

	}
	// 点击事件监听
    public void onClick(View v) {
        // Reached by name through the click attributes of the ViewInject annotations above, so
        // renaming this method breaks all three buttons.
        switch (v.getId()) {
        	case R.id.ep_lr_nav_local_back:
        		finish();
        		break;
        	case R.id.ep_btn_phone_vertify_send:
        		sendPhoneCode();
        		break;
        	case R.id.ep_btn_bind_phone_ok:
        		confirmVertifyCode();
        		break;
        }
    }
	private void confirmVertifyCode() {
		String code = et_vertify_code.getText().toString().trim();
		// Only emptiness is checked here; whether the code is correct is left to the server's
		// reply in ConfirmCodeResponse.
		if(!code.isEmpty()){
			final VertifyCodeDao dao = new VertifyCodeDao();
			dao.setVerifycode(code);
			String body = EPUtilsClass.ObjectToJson(dao);
			Map<String, String> head = new HashMap<String, String>();
			// Unlike the send and bind requests, this one authorizes with the token returned by
			// the code request rather than with EPUtilsClass.getEncodeToken().
			head.put("Authorization", responseToken);
			BrinovioGsonRequest<ResultTypeDao> request = new BrinovioGsonRequest<ResultTypeDao>(Request.Method.POST,
					EPConstantValue.EP_BASE_URL+"/user/confirmverifycode", body,  
					ResultTypeDao.class,new ConfirmCodeResponse(),head);
			EPApplication.getInstance().getRequestQueue().add(request);
		}else{
			ShowToast.makeTextAnim(this, R.string.ep_confirm_code_error_or_format, 2000, R.style.anim_view,R.drawable.ep_shape_toast__bg);
		}
	}
	/**
	 * 验证验证码正确
	 * 
	 */
	class ConfirmCodeResponse implements BrinovioUIDataListener<ResultTypeDao> {
		@Override
		public void onResponse(ResultTypeDao response) {
			int code = response.getCode();
			// Binding starts only after the server accepts the code, so bindPhone never runs on a
			// rejected code.
			if(code == 0){
				bindPhone();
			}else {
				ShowToast.makeTextAnim(EPActivityBindPhone.this, R.string.ep_confirm_code_error_or_format, 2000,
						R.style.anim_view, R.drawable.ep_shape_toast__bg);
				// The timer is still null if confirm was tapped before any code was sent;
				// cancelling it and showing the send button lets the user request a fresh code at
				// once.
				if (timer != null) {
					timer.cancel();
				}
				btn_send_phone_code.setVisibility(View.VISIBLE);
				tx_send_time.setVisibility(View.GONE);
			}
		}

		@Override
		public void onErrorResponse(VolleyError response) {
			// A failure with no networkResponse, such as no connection, falls through to the same
			// network-error toast as a non-401 status.
			if(response != null && response.networkResponse != null){
				if(response.networkResponse.statusCode==401){
					EPUtilsClass.forceToLogout();
				}else{
					ShowToast.makeTextAnim(EPActivityBindPhone.this, R.string.ep_tx_error_network, 2000, R.style.anim_view,R.drawable.ep_shape_toast__bg);

				}
			}else{
				ShowToast.makeTextAnim(EPActivityBindPhone.this, R.string.ep_tx_error_network, 2000, R.style.anim_view,R.drawable.ep_shape_toast__bg);

			}
		}

	}
	/**
	 * 绑定新的手机号
	 */
	private void bindPhone() {
		EPChangePhoneDao dao = new EPChangePhoneDao();
		dao.setCmd("bind");
		dao.setNewPhoneNum(phoneNum);
		String body = EPUtilsClass.ObjectToJson(dao);
		Map<String, String> head = new HashMap<String, String>();
		// If encoding the token throws, the header is simply left out and the request is still
		// queued.
		try {
			head.put("Authorization", EPUtilsClass.getEncodeToken());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		BrinovioGsonRequest<ResultTypeDao> request = new BrinovioGsonRequest<ResultTypeDao>(Request.Method.POST,
				EPConstantValue.EP_BASE_URL+"/user/bindPhoneNum", body,
				ResultTypeDao.class,new PhoneResponse(),head);
		EPApplication.getInstance().getRequestQueue().add(request);
	}
	 /**
	 * 发送验证码
	 */
	private void sendPhoneCode() {
		phoneNum = et_phone.getText().toString().trim();
		// A number that fails the numeric check returns before the timer starts or the send button
		// is hidden, so the screen stays unchanged.
		if (!EPCommonMethod.isNumeric(phoneNum)) {
			ShowToast.makeTextAnim(this, R.string.ep_tx_phone_format_error, 2000, R.style.anim_view,R.drawable.ep_shape_toast__bg);
			return;
		}
		
		btn_send_phone_code.setVisibility(View.GONE);
		tx_send_time.setVisibility(View.VISIBLE);
		// Cancelling the earlier countdown keeps two timers from writing into tx_send_time at
		// once.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// 60000 ms total ticking every 1000 ms gives 60 updates of tx_send_time; the send button
		// stays hidden for up to one minute unless a failure cancels the timer.
		timer = new SendCountDownTimer(60000, 1000,
				tx_send_time, btn_send_phone_code, getResources().getString(R.string.ep_time_last));
		timer.start();

		PhoneNumberDao dao = new PhoneNumberDao();
		dao.setCmd("register");
		dao.setPhone(phoneNum);
		String body = EPUtilsClass.ObjectToJson(dao);
		Map<String, String> head = new HashMap<String, String>();
		try {
			head.put("Authorization", EPUtilsClass.getEncodeToken());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		BrinovioGsonRequest<PhoneVertifyDao> request = new BrinovioGsonRequest<PhoneVertifyDao>(Request.Method.POST,
				EPConstantValue.EP_BASE_URL+"/user/applyverifycode", body,
				PhoneVertifyDao.class, new VertifyResponse(), head);
		EPApplication.getInstance().getRequestQueue().add(request);
	}
	/**
	 * 获取验证码响应回调
	 * 
	 */
	class VertifyResponse implements BrinovioUIDataListener<PhoneVertifyDao> {
		@Override
		public void onResponse(PhoneVertifyDao response) {
			int code = response.getCode();
			// Only code 0 keeps the countdown running; 100004 and 100035 get their own messages,
			// and every other code gets a generic one, each of them restoring the send button.
			if (code == 0) {
				responseToken = response.getToken();
				ShowToast.makeTextAnim(EPActivityBindPhone.this, R.string.ep_confirm_send_code_success, Toast.LENGTH_SHORT,R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
			} else if (code == 100004) {
				ShowToast.makeTextAnim(EPActivityBindPhone.this, R.string.ep_tx_phone_exits, 2000, R.style.anim_view,R.drawable.ep_shape_toast__bg);
				// timer is non-null here because sendPhoneCode creates it before queuing this
				// request.
				timer.cancel();
				btn_send_phone_code.setVisibility(View.VISIBLE);
				tx_send_time.setVisibility(View.GONE);
			} else if (code == 100035) {
				ShowToast.makeTextAnim(EPActivityBindPhone.this, R.string.ep_tx_phone_format_error, 2000, R.style.anim_view,R.drawable.ep_shape_toast__bg);
				timer.cancel();
				btn_send_phone_code.setVisibility(View.VISIBLE);
				tx_send_time.setVisibility(View.GONE);
			} else {
				timer.cancel();
				btn_send_phone_code.setVisibility(View.VISIBLE);
				tx_send_time.setVisibility(View.GONE);
				ShowToast.makeTextAnim(EPActivityBindPhone.this, R.string.ep_confirm_send_code_error, Toast.LENGTH_SHORT,R.style.anim_view, R.drawable.ep_shape_toast__bg);
			}
		}

		@Override
		public void onErrorResponse(VolleyError response) {
			// Unlike the confirm and bind handlers, non-401 failures here also stop the countdown
			// and bring back the send button, so the user can retry.
			if(response != null && response.networkResponse != null){
				if(response.networkResponse.statusCode==401){
					EPUtilsClass.forceToLogout();
				}else{					
					timer.cancel();
					btn_send_phone_code.setVisibility(View.VISIBLE);
					tx_send_time.setVisibility(View.GONE);
					ShowToast.makeTextAnim(EPActivityBindPhone.this, R.string.ep_tx_error_network, 2000, R.style.anim_view,R.drawable.ep_shape_toast__bg);
				}
			}else{
					timer.cancel();
				btn_send_phone_code.setVisibility(View.VISIBLE);
				tx_send_time.setVisibility(View.GONE);
				ShowToast.makeTextAnim(EPActivityBindPhone.this, R.string.ep_tx_error_network, 2000, R.style.anim_view,R.drawable.ep_shape_toast__bg);

			}
		}

	}
	/**
	 * 绑定手机回调
	 *
	 */
	class PhoneResponse implements BrinovioUIDataListener<ResultTypeDao> {

		@Override
		public void onResponse(ResultTypeDao response) {
			// A non-zero bind code closes nothing and shows an error message, leaving the screen
			// as it was.
			int code = response.getCode();
			if (code == 0) {	
				ShowToast.makeTextAnim(EPActivityBindPhone.this, R.string.ep_tx_phone_bind_success, 2000, R.style.anim_view,R.drawable.ep_shape_toast_green_bg);
				 // Takes the first stored user record, so at least one must exist; list.get(0)
				 // throws on an empty table.
				 List<UserInfoDao> list = EPUtilsClass.getDb().findAll(UserInfoDao.class);
			     UserInfoDao userinfo = list.get(0);
			     userinfo.setPhone(phoneNum);
			     EPUtilsClass.getDb().update(userinfo);
				 EPUtilsClass.getDb().save(userinfo);

                // The caller receives the bound number under "new_phone" together with RESULT_OK.
                Intent intent = new Intent();
                intent.putExtra("new_phone", phoneNum);
                setResult(RESULT_OK, intent);

				finish();
			} else {
				ShowToast.makeTextAnim(EPActivityBindPhone.this, R.string.ep_mail_vertify_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
			}
		}

		@Override
		public void onErrorResponse(VolleyError response) {
			// A 401 means the session is no longer accepted and leads to a forced logout; every
			// other failure only shows a toast and leaves the screen open.
			if(response != null && response.networkResponse != null){
				if(response.networkResponse.statusCode==401){
					EPUtilsClass.forceToLogout();
				}else{
					ShowToast.makeTextAnim(EPActivityBindPhone.this, R.string.ep_tx_error_network, 2000, R.style.anim_view,R.drawable.ep_shape_toast__bg);

				}
			}else{
				ShowToast.makeTextAnim(EPActivityBindPhone.this, R.string.ep_tx_error_network, 2000, R.style.anim_view,R.drawable.ep_shape_toast__bg);

			}
		}

	}
	
}
