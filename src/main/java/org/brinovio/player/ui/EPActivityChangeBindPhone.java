/*
 * Walks the user through rebinding the account's phone number with four chained server calls.
 * Tapping send validates both numbers, starts a 60-second countdown and posts the current number.
 * Only a zero code from that call requests a verification code for the new number, and a
 * successful response stores tempToken. Tapping OK posts the typed code with tempToken as the
 * Authorization header, and a zero code from that call sends the bind request. A successful bind
 * updates the session, the token and the stored user row, then returns the new number in the
 * result intent; both back paths also return it once newPhone is set.
 */
package org.brinovio.player.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brinovio.anplayer.R;
import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;
import org.brinovio.player.component.EPClearEditText;
import org.brinovio.player.core.EPApplication;
import org.brinovio.player.dao.ChangeUserNameDao;
import org.brinovio.player.dao.ConfirmEmailCodeDao;
import org.brinovio.player.dao.EPChangePhoneDao;
import org.brinovio.player.dao.MailVertifyDao;
import org.brinovio.player.dao.PhoneNumberDao;
import org.brinovio.player.dao.PhoneVertifyDao;
import org.brinovio.player.dao.UserInfoDao;
import org.brinovio.player.dao.VertifyCodeDao;
import org.brinovio.player.utility.EPCommonMethod;
import org.brinovio.player.utility.EPUtilsClass;
import org.brinovio.player.utility.SendCountDownTimer;
import org.brinovio.player.utility.ShowToast;

public class EPActivityChangeBindPhone extends BrinovioActivity {
	public static final int CHANGE_BIND_MAILE_SUCCESS=1;
	@ViewInject(id = R.id.ep_lr_nav_local_back, click = "onClick")
	private RelativeLayout img_back;
	@ViewInject(id = R.id.ep_local_nav_title)
	private TextView tx_title;
	@ViewInject(id = R.id.ep_btn_nav_share)
	private ImageButton imgbtn_share;
	@ViewInject(id = R.id.ep_edit_first_phone)
	private EPClearEditText edit_first_mail;
	@ViewInject(id = R.id.ep_edit_new_phone)
	private EPClearEditText edit_new_mail;
	@ViewInject(id = R.id.ep_new_phone_vertify_code)
	private EPClearEditText edit_vertify;
	@ViewInject(id = R.id.ep_btn_new_phone_vertify_send, click = "onClick")
	private Button btn_send_vertify;
	@ViewInject(id = R.id.ep_tx_change_phone_last_send_time)
	private TextView tx_send_time;
	@ViewInject(id = R.id.ep_btn_change_bind_phone_ok, click = "onClick")
	private Button btn_ok;
	private MailVertifyDao mailVertifyDao;
	private ConfirmEmailCodeDao confirmEmailCodeDao;
	private SendCountDownTimer timer;
	@ViewInject(id = R.id.ep_loading_bind_phone)
	private RelativeLayout animateView;
	private boolean isCreate=false;
	/**
	 * Null until the apply-code response succeeds. confirmVertifyCode refuses to go on while it is
	 * null, and the confirm response later overwrites it with its own token.
	 */
	private String tempToken;
	/**
	 * Both values are captured when the code is sent. new_phone is the number that is later bound
	 * and stored, so editing the new-number field afterwards does not change what gets bound.
	 */
	private String first_phone;
	private String new_phone;
	private String confirmToken;
	/**
	 * Set only after the bind succeeds. A non-null value makes both back paths return RESULT_OK
	 * with it under the extra "new_phone"; otherwise they return RESULT_CANCELED.
	 */
	private String newPhone=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_bind_phone);
		imgbtn_share.setVisibility(View.GONE);
		tx_title.setText(R.string.ep_tx_change_bind_phone);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ep_btn_new_phone_vertify_send:// 發送驗證碼
			// Each check below shows a toast and returns before any countdown or request starts.
			if (edit_first_mail.getText().toString().trim() == null
					|| edit_first_mail.getText().toString().trim().length() == 0) {
				ShowToast.makeTextAnim(this, R.string.ep_tx_orgin_phone_number_fformat_error, 2000,
						R.style.anim_view, false);
				return;
			}
			// The current number must be at most 11 characters and numeric. For example,
			// "123456789012" has 12 characters and is rejected here.
			if (edit_first_mail.getText().toString().trim().length()>11||!EPCommonMethod.isNumeric(edit_first_mail.getText().toString()
					.trim())) {
				ShowToast.makeTextAnim(this, R.string.ep_tx_orgin_phone_number_fformat_error, 2000,
						R.style.anim_view, false);
				return;
			}

			if (edit_new_mail.getText().toString().trim().length()>11||edit_new_mail.getText().toString().trim() == null
					|| edit_first_mail.getText().toString().trim().length() == 0) {
				ShowToast.makeTextAnim(this, R.string.ep_tx_phone_format_error, 2000,
						R.style.anim_view, false);
				return;
			}

			// The new number must also be numeric, and it gets the new-number format message
			// rather than the original-number one.
			if (!EPCommonMethod.isNumeric(edit_new_mail.getText().toString().trim())) {
				ShowToast.makeTextAnim(this, R.string.ep_tx_phone_format_error, 2000,
						R.style.anim_view, false);
				return;
			}
			sendVertify();
			break;
		// This only validates the fields and starts the confirm call; the bind request is sent
		// later from ConfirmResponseListener.
		case R.id.ep_btn_change_bind_phone_ok:// 確定
			confirmVertify();
			break;
		case R.id.ep_lr_nav_local_back:
			// Returns the new number to the caller only if a bind already succeeded on this
			// screen.
			if(newPhone == null){
				setResult(RESULT_CANCELED);
			}else{
				Intent intent=new Intent();
				intent.putExtra("new_phone", newPhone);
				setResult(RESULT_OK, intent);
			}
			finish();
			break;
		}
	}

	/**
	 * 檢查驗證碼是否正確
	 */
	private void confirmVertify() {
		// All three fields must be non-empty after trimming; only the current number is checked
		// again as numeric here.
		if (edit_first_mail.getText().toString().trim().isEmpty() || edit_new_mail.getText().toString().trim().isEmpty()
				|| edit_vertify.getText().toString().trim().isEmpty()) {
			ShowToast.makeTextAnim(this, R.string.ep_tx_phone_number_or_vertify_is_not_null, 2000,
					R.style.anim_view, false);
			return;
		}

		if (!EPCommonMethod.isNumeric(edit_first_mail.getText().toString().trim())) {
			ShowToast.makeTextAnim(this, R.string.ep_tx_phone_format_error, 2000,
					R.style.anim_view, false);
			return;
		}

		final String vertify=edit_vertify.getText().toString().trim();
		if(vertify.isEmpty()){
			return;
		}
		confirmVertifyCode();
	}

	/**
	 * 發送驗證碼
	 */
	private void sendVertify() {
		// Cancelling the previous timer keeps a second tap from running two countdowns on the same
		// views.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		// 开始计时
		timer = new SendCountDownTimer(60 * 1000, 1000, tx_send_time, btn_send_vertify,
				getResources().getString(R.string.ep_time_last));
		// The timer runs 60 * 1000 = 60000 ms with 1000 ms ticks, which gives 60 updates of
		// tx_send_time. The send button is hidden here and shown again by the failing response
		// branches below.
		timer.start();
		btn_send_vertify.setVisibility(View.GONE);
		tx_send_time.setVisibility(View.VISIBLE);
		first_phone = edit_first_mail.getText().toString().trim();
		new_phone = edit_new_mail.getText().toString().trim();
		verifyOrginPhone(first_phone);

	}

	/**
	 * 發送原手機號碼
	 */
	private void verifyOrginPhone(String first_phone) {
		PhoneNumberDao dao=new PhoneNumberDao();
		dao.setCurrentPhone(first_phone);
		String jsonPhone=EPUtilsClass.ObjectToJson(dao);
		Map<String, String> token = new HashMap<String, String>();
		try {
			// If the token cannot be built, the exception is only printed and the request still
			// goes out without an Authorization header.
			token.put("Authorization", EPUtilsClass.getEncodeToken());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		BrinovioGsonRequest<PhoneVertifyDao> request = new BrinovioGsonRequest<PhoneVertifyDao>(Method.POST,
				"http://203.0.113.10:8800/user/verifyCurrentPhone", jsonPhone,
				PhoneVertifyDao.class, new VertifyOrginPhoneListener(), token);
		EPApplication.getInstance().getRequestQueue().add(request);

	}

	/**
	 * 發送新手機號碼
	 */
	private void SendVertifyPhone(String phoneNumber) {
		// The "change" command is sent with the new number, and verifyPhone queues this request
		// with no headers at all.
		PhoneNumberDao dao = new PhoneNumberDao();
		dao.setCmd("change");
		dao.setPhone(phoneNumber);
		String jsonPhone = EPUtilsClass.ObjectToJson(dao);
		verifyPhone(jsonPhone);
	}

	/**
	 * 验证手机号码
	 */
	private void verifyPhone(String jsonPhone) {
		// 创建请求
		BrinovioGsonRequest<PhoneVertifyDao> request = new BrinovioGsonRequest<PhoneVertifyDao>(Method.POST,
				"http://203.0.113.10:8800/user/applyverifycode", jsonPhone,
				PhoneVertifyDao.class, new VertifyPhoneListener(), null);
		EPApplication.getInstance().getRequestQueue().add(request);
	}

	/**
	 * 确认验证码
	 */
	private void confirmVertifyCode() {
		final String vertifyCode=edit_vertify.getText().toString().trim();

		// Without the token from a successful apply-code response there is nothing to put in the
		// confirm call's Authorization header, so the user sees an error and the overlay is
		// hidden.
		if (tempToken == null) {
			ShowToast.makeTextAnim(this, R.string.ep_mail_vertify_error, 2000,
					R.style.anim_view, false);
			animateView.setVisibility(View.GONE);
			return;
		}
		try {
			VertifyCodeDao dao=new VertifyCodeDao();
			dao.setVerifycode(vertifyCode);
			String jsonLogin = EPUtilsClass.ObjectToJson(dao);
			sendConfirm(jsonLogin);
			// The loading overlay stays visible across the confirm and bind requests. Their
			// failure branches hide it, and so does the bind's success branch.
			animateView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			ShowToast.makeTextAnim(this, R.string.ep_confirm_send_code_error, 2000,
					R.style.anim_view, false);
			animateView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 修改绑定手机号码
	 */
	private void sendChangePhone() {
		EPChangePhoneDao phoneDao=new EPChangePhoneDao();
		// The current number is read from the field again at this point, while the new number
		// comes from the value captured when the code was sent.
		phoneDao.setCurrentPhoneNum(edit_first_mail.getText().toString().trim());
		phoneDao.setNewPhoneNum(new_phone);
		phoneDao.setCmd("change");
		try {
			Map<String, String> map=new HashMap<String, String>();
			// Unlike sendConfirm, this call uses the encoded token rather than tempToken. If
			// building it fails, no bind request is queued and the overlay is left as it is.
			map.put("Authorization", EPUtilsClass.getEncodeToken());
			String jsonstr=EPUtilsClass.ObjectToJson(phoneDao);
			BrinovioGsonRequest<ChangeUserNameDao> request = new BrinovioGsonRequest<ChangeUserNameDao>(Method.POST,
					"http://203.0.113.10:8800/user/bindPhoneNum", jsonstr, ChangeUserNameDao.class,
					 new ChangeResponseListener(), map);
			EPApplication.getInstance().getRequestQueue().add(request); 
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送认证
	 */
	private void sendConfirm(String json) { 
		Map<String, String> map = new HashMap<String, String>();
		// Here tempToken is the value returned by the apply-code response.
		map.put("Authorization", tempToken);
		BrinovioGsonRequest<PhoneVertifyDao> request = new BrinovioGsonRequest<PhoneVertifyDao>(Method.POST,
				"http://203.0.113.10:8800/user/confirmverifycode", json, PhoneVertifyDao.class,
				 new ConfirmResponseListener(), map);
		EPApplication.getInstance().getRequestQueue().add(request);

	}

	private class ChangeResponseListener implements BrinovioUIDataListener<ChangeUserNameDao>{
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			// A 401 logs the user out without showing the error toast. Any other failure,
			// including one with no network response, shows the network error and hides the
			// overlay.
			if(volleyError != null
					&& volleyError.networkResponse != null
					&& volleyError.networkResponse.statusCode == 401){
				EPCommonMethod.logoutNoPush(EPActivityChangeBindPhone.this);
			}else{
				ShowToast.makeTextAnim(EPActivityChangeBindPhone.this, R.string.ep_tx_error_network, 2000,
						R.style.anim_view, false);
				animateView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onResponse(ChangeUserNameDao result) {
			 // Any nonzero code leaves newPhone null, so backing out afterwards still returns
			 // RESULT_CANCELED.
			 if (result.getCode() == 0) {
				ShowToast.makeTextAnim(EPActivityChangeBindPhone.this, R.string.change_success, 2000,
						R.style.anim_view, true); 
				animateView.setVisibility(View.GONE);
				newPhone = new_phone;
				EPUtilsClass.setInputSession(new_phone);
				// The token from the bind response replaces the stored one, so later requests use
				// it.
				EPUtilsClass.setToken(result.getToken());
				List<UserInfoDao> userInfo = EPUtilsClass.getDb().findAll(UserInfoDao.class);
				// Expects the local database to hold at least one UserInfoDao and treats the first
				// one as the signed-in user; an empty list would throw here.
				UserInfoDao userInfoDao = userInfo.get(0);
				userInfoDao.setPhone(newPhone);
				EPUtilsClass.getDb().update(userInfoDao);

				EPUtilsClass.getDb().save(userInfoDao);
				Intent intent=new Intent();
				intent.putExtra("new_phone", newPhone);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				ShowToast.makeTextAnim(EPActivityChangeBindPhone.this, R.string.change_failed, 2000,
						R.style.anim_view, false);
				animateView.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * 确认验证码
	 */
	private class ConfirmResponseListener implements BrinovioUIDataListener<PhoneVertifyDao>{

		@Override
		public void onErrorResponse(VolleyError volleyError) {
			if(volleyError != null
					&& volleyError.networkResponse != null
					&& volleyError.networkResponse.statusCode == 401){
				EPCommonMethod.logoutNoPush(EPActivityChangeBindPhone.this);
			}else{
				ShowToast.makeTextAnim(EPActivityChangeBindPhone.this, R.string.ep_tx_error_network, 2000,
						R.style.anim_view, false);
				animateView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onResponse(PhoneVertifyDao result) {
			 int isSuccess = result.getCode();
			if (isSuccess == 0) {
				// The confirm token replaces tempToken before the bind is sent, although
				// sendChangePhone authorizes with the encoded token instead.
				tempToken = result.getToken();
				sendChangePhone();
				} else if (isSuccess == 100007) {
				ShowToast.makeTextAnim(EPActivityChangeBindPhone.this, R.string.ep_mail_vertify_error, 2000,
						R.style.anim_view, false);
				animateView.setVisibility(View.GONE);
			} else {
				ShowToast.makeTextAnim(EPActivityChangeBindPhone.this, R.string.ep_mail_vertify_error, 2000,
						R.style.anim_view, false);
				animateView.setVisibility(View.GONE);
			}
				}
		
	}
	
	/**
	 * 验证手机号码
	 */
	private class VertifyPhoneListener implements  BrinovioUIDataListener<PhoneVertifyDao>{

		@Override
		public void onErrorResponse(VolleyError volleyError) {
			if(volleyError != null
					&& volleyError.networkResponse != null
					&& volleyError.networkResponse.statusCode == 401){
				EPCommonMethod.logoutNoPush(EPActivityChangeBindPhone.this);
			}else{
				ShowToast.makeTextAnim(EPActivityChangeBindPhone.this, R.string.ep_tx_network_error, 2000,
						R.style.anim_view, false);
				// On a non-401 failure the send button comes back and the countdown text is
				// hidden, so the user can request a code again.
				btn_send_vertify.setVisibility(View.VISIBLE);
				tx_send_time.setVisibility(View.GONE);
			}
		}

		@Override
		public void onResponse( PhoneVertifyDao result) {
			// Every nonzero code restores the send button and hides the countdown text; the
			// branches differ only in the message shown.
			int code = result.getCode();
			if (code == 0) {
				// Storing this token is what lets the OK button go further; until it arrives,
				// confirmVertifyCode rejects the attempt.
				tempToken = result.getToken();
				ShowToast.makeTextAnim(EPActivityChangeBindPhone.this,
						R.string.ep_confirm_send_code_success, 2000, R.style.anim_view, true);

			} else if (code == 100035) {
				ShowToast.makeTextAnim(EPActivityChangeBindPhone.this,
						R.string.ep_tx_phone_format_error, 2000, R.style.anim_view, false);
				btn_send_vertify.setVisibility(View.VISIBLE);
				tx_send_time.setVisibility(View.GONE);
			} else if (code == 100004) {
				ShowToast.makeTextAnim(EPActivityChangeBindPhone.this,
						R.string.ep_tx_phone_exits, 2000, R.style.anim_view, false);
				btn_send_vertify.setVisibility(View.VISIBLE);
				tx_send_time.setVisibility(View.GONE);
			} else if (code == 102008) {
				ShowToast.makeTextAnim(EPActivityChangeBindPhone.this,
						R.string.ep_confirm_send_code_error, 2000, R.style.anim_view, false);
				btn_send_vertify.setVisibility(View.VISIBLE);
				tx_send_time.setVisibility(View.GONE);
			} else {
				ShowToast.makeTextAnim(EPActivityChangeBindPhone.this,
						R.string.ep_confirm_send_code_error, 2000, R.style.anim_view, false);
				btn_send_vertify.setVisibility(View.VISIBLE);
				tx_send_time.setVisibility(View.GONE);
			} 
		}
		
	}
	
	/**
	 * 验证原手机号码
	 */
	private class VertifyOrginPhoneListener implements BrinovioUIDataListener<PhoneVertifyDao>{

		@Override
		public void onErrorResponse(VolleyError volleyError) {
		}

		@Override
		public void onResponse(PhoneVertifyDao phoneVertifyDao) {
			 int code = phoneVertifyDao.getCode();
			// Only a zero code goes on to request a code for the new number, using the value
			// captured in sendVertify.
			if (code == 0) {
				SendVertifyPhone(new_phone);
			} else {
				ShowToast.makeTextAnim(getApplicationContext(),
						R.string.ep_tx_orgin_phone_number_fformat_error, 0, R.style.anim_view, false);
				// On rejection the countdown is cancelled and the send button restored. This toast
				// uses the application context and passes 0 as its duration.
				timer.cancel();
				btn_send_vertify.setVisibility(View.VISIBLE);
				tx_send_time.setVisibility(View.GONE);
			}
			 
		}
		
	}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Sets the same result as the nav back button, then leaves the key itself to the default
	// handling.
	if(keyCode == event.KEYCODE_BACK){
		 if(newPhone == null){
			 setResult(RESULT_CANCELED);
		 }else{
			 Intent intent=new Intent();
			intent.putExtra("new_phone", newPhone);
			setResult(RESULT_OK, intent);
		 }
	}
	return super.onKeyDown(keyCode, event);
}
	
	
}
