/*
 * Drives a sign-up screen in two network stages, where the user registers with either a phone
 * number or an email address. First, the send-code button validates the input, starts a 60-second
 * countdown, remembers the input in tempPhone and posts a send-code request; a code-0 reply stores
 * a token in tempToken. Then the create button checks the rights checkbox, the entered code, that
 * the input still matches tempPhone, and the password rules. It posts the code with that token as
 * the Authorization header; on code 0 the returned token authorizes the final registration
 * request, which carries the MD5 of the password. Each failure path hides the loading overlay and
 * re-enables the buttons.
 */
package org.brinovio.player.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.brinovio.anplayer.R;
import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.BrinovioUtilsClass;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;
import org.brinovio.master.ui.EPPercentRelativeLayout;
import org.brinovio.player.component.EPClearEditText;
import org.brinovio.player.core.EPApplication;
import org.brinovio.player.dao.LoginDao;
import org.brinovio.player.dao.MailVertifyDao;
import org.brinovio.player.dao.PhoneNumberDao;
import org.brinovio.player.dao.PhoneVertifyDao;
import org.brinovio.player.dao.ResultTypeDao;
import org.brinovio.player.dao.VertifyCodeDao;
import org.brinovio.player.utility.EPCommonMethod;
import org.brinovio.player.utility.EPUtilsClass;
import org.brinovio.player.utility.ShowToast;
import org.brinovio.player.utility.utils.EPNavHelpUtils;
import org.brinovio.player.utility.utils.EPNoFastClickUtils;

public class EPCreateAccountActivity extends BrinovioActivity{


	@ViewInject(id = R.id.ep_btn_vertift_send)
	Button btn_code_send;
	@ViewInject(id = R.id.ep_tx_last_send_time)
	TextView tx_send_time;
	@ViewInject(id = R.id.ep_edit_vertify_password)
	EPClearEditText eidti_vertify_password;
	@ViewInject(id = R.id.ep_edit_phone_number)
	EPClearEditText edit_phone_number;
	@ViewInject(id = R.id.ep_edit_vertify_code)
	EPClearEditText edit_vertify_code;
	@ViewInject(id = R.id.ep_tx_account_exist)
	TextView tx_btn_exists;
	@ViewInject(id = R.id.ep_btn_create_account)
	Button btn_register_send;
	@ViewInject(id = R.id.epr_create_loading)
	EPPercentRelativeLayout epr_loading;
	@ViewInject(id = R.id.ep_lr_user_info_back)
	RelativeLayout tx_btn_back;
	@ViewInject(id = R.id.ep_check_user_rights)
	CheckBox check_user_rights;
	@ViewInject(id = R.id.ep_tx_common_title)
	TextView tx_title;
	@ViewInject(id = R.id.ep_img_create_password_see)
	private ImageView img_pwd_see;

	/**
	 * Created anew on each accepted send-code click and cancelled by several failure callbacks, so
	 * it is expected to exist before any response listener runs.
	 */
	private SendCountDownTimer timer;
	/**
	 * Set from the input box on both button clicks; the confirm and register steps read this
	 * value, not the box, so edits after the click are not sent.
	 */
	private String phoneNumber;
	private String vertifyPassword;
	private String vertifyCode;
	/**
	 * Input that the last code request was sent for; null until a request is made and reset to
	 * null on a network error, which makes the later account check reject the input.
	 */
	private String tempPhone = null;
	/**
	 * Cleared before each code request, filled by a code-0 send reply, then replaced by the token
	 * from a code-0 confirm reply; sent as the Authorization header.
	 */
	private String tempToken = null;



	/**
	 * One listener serves every clickable view and dispatches on the view id.
	 */
	private View.OnClickListener OnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ep_btn_vertift_send:
				// The button is swapped for the countdown text before validation; SendVertifyPhone
				// swaps them back if the input is rejected.
				btn_code_send.setVisibility(View.GONE);
				tx_send_time.setVisibility(View.VISIBLE);
				SendVertifyPhone();
				break;
			case R.id.ep_img_create_password_see:
				EPCommonMethod.getPasswordVisiliblty(eidti_vertify_password);
				break;
			case R.id.ep_btn_create_account:
				// Refreshed here because the confirm and registration steps read the field, not
				// the edit box.
				phoneNumber = edit_phone_number.getText().toString().trim();
				// The checkbox state is read at click time; its own click handler below only
				// restyles the button, so unchecking it does not disable registration.
				if (check_user_rights.isChecked()) {
					// A numeric input is tried as a phone before the email check runs, so an input
					// that passes both goes down the phone route.
					if (EPCommonMethod.isNumeric(phoneNumber)) {
						confirmVertifyCode();               //手机注册
					}else if(EPCommonMethod.checkEmail(phoneNumber)){
						confirmEmailVertifyCode();          //邮箱注册
					}else {
						ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_phone_or_mail_error, 2000, R.style.anim_view,false);
					}
				}else {
						ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_not_agree_user_rights, 2000, R.style.anim_view,false);
				}
				break;
			// Only colours change here; the create button stays clickable whether or not the box
			// is checked.
			case R.id.ep_check_user_rights:
				if(check_user_rights.isChecked()){
					btn_register_send.setBackground(getResources().getDrawable(R.drawable.ep_drawable_connect_btn));// 设置背景
					btn_register_send.setTextColor(getResources().getColor(R.color.ep_theme_color));
				}else{
					btn_register_send.setBackground(getResources().getDrawable(R.drawable.shape_ep_connect_disabled));// 设置背景
					btn_register_send.setTextColor(getResources().getColor(R.color.ep_small_text_color));
				}
				break;
			case R.id.ep_tx_account_exist:
				// Rapid repeat taps are ignored so that only one screen is opened.
				if(!EPNoFastClickUtils.isFastClick()){
					Intent intent = new Intent(EPCreateAccountActivity.this, EPActivityUserRights.class);
					startActivity(intent);
				}
				break;
				case R.id.ep_lr_user_info_back:
					EPCreateAccountActivity.this.finish();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ep_activity_create_account);
		// Views are wired only after the layout is set, since the injected fields are read here.
		EPNavHelpUtils.initState(this);
		tx_title.setText(getString(R.string.ep_register));
		btn_code_send.setOnClickListener(OnClickListener);
		btn_register_send.setOnClickListener(OnClickListener);
		tx_btn_back.setOnClickListener(OnClickListener);
		tx_btn_exists.setOnClickListener(OnClickListener);
		img_pwd_see.setOnClickListener(OnClickListener);
		check_user_rights.setOnClickListener(OnClickListener);
		// The password box gets the input filter returned by EPCommonMethod.addFilter.
		InputFilter[] filters={EPCommonMethod.addFilter()};
		eidti_vertify_password.setFilters(filters);


	}

	/**
	 * This and the lifecycle overrides after it only call the superclass.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 设置注册和发送验证码按钮是否可点击
	 */
	public void disableClick(boolean enable){
		btn_register_send.setClickable(enable);
		btn_code_send.setClickable(enable);
	}
	/**
	 * 进行验证码输入合法性验证
	 */
	private boolean checkVertifyCode(){
		// Also stores the trimmed code in vertifyCode, which the confirm requests read later.
		vertifyCode = edit_vertify_code.getText().toString().trim();
		boolean flag = false;
		if(vertifyCode.isEmpty()){
			ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_confirm_code_error_or_format, 0, R.style.anim_view,false);
			btn_code_send.setVisibility(View.VISIBLE);
			tx_send_time.setVisibility(View.GONE);
			disableClick(true);
		}else {
			// A token exists only after a successful send-code reply, so a user who types a code
			// without requesting one is rejected here.
			if((tempToken != null) && (!tempToken.isEmpty())){
				epr_loading.setVisibility(View.VISIBLE);
				// On success the overlay stays up and the buttons stay blocked; every later
				// failure path must undo both.
				disableClick(false);
				flag = true;
			}else {
				ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_confirm_code_error_or_format, 0, R.style.anim_view,false);
				btn_code_send.setVisibility(View.VISIBLE);
				tx_send_time.setVisibility(View.GONE);
				disableClick(true);
			}
		}
		return flag;
	}


	/**
	 * 手机验证码
	 */

	private void confirmVertifyCode() {
		// The code check runs first and shows the overlay; checkEmailPassWordorPhone hides it
		// again when it fails.
		if (checkVertifyCode()){
			if(checkEmailPassWordorPhone()){
				VertifyCodeDao verifyCodeDao;
				try{
					verifyCodeDao = new VertifyCodeDao();
					verifyCodeDao.setVerifycode(vertifyCode);
					String jsonLogin = EPUtilsClass.ObjectToJson(verifyCodeDao);
					sendConfirm(jsonLogin);
				}catch (Exception e){
					// Serialization failure only restores the overlay and buttons; no toast is
					// shown.
					System.out.print(e.getMessage());
					epr_loading.setVisibility(View.GONE);
					disableClick(true);
				}

			}
		}
	}

	private void sendConfirm(String confirmjson){
		Map<String,String> map = new HashMap<String,String>();
		// The token from the send-code reply authorizes the confirmation.
		map.put("Authorization",tempToken);
		BrinovioGsonRequest<PhoneVertifyDao> brinovioJsonRequest = new BrinovioGsonRequest<PhoneVertifyDao>(Request.Method.POST, "http://203.0.113.10:8800/user/confirmverifycode", confirmjson , PhoneVertifyDao.class,
				new ConfirmResponseListener(), map);
		EPApplication.getInstance().getRequestQueue().add(brinovioJsonRequest);

	}

	/**
	 * 手机验证码确认结果响应
	 */
	private class ConfirmResponseListener implements BrinovioUIDataListener<PhoneVertifyDao> {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_error_network, 0, R.style.anim_view,false);
			epr_loading.setVisibility(View.GONE);
			disableClick(true);
		}
		@Override
		public void onResponse(PhoneVertifyDao t) {
			int isSuccess = t.getCode();
			if(isSuccess == 0){
				// The confirm reply replaces the send-code token, and sendCreateAccount then uses
				// this new one.
				tempToken = t.getToken();
				sendCreateAccount();
			}else if(isSuccess == 100007){
				ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_vertify_overdue, 0, R.style.anim_view,false);
				epr_loading.setVisibility(View.GONE);
				disableClick(true);
			}else {
				ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_vertify_overdue, 0, R.style.anim_view,false);
				epr_loading.setVisibility(View.GONE);
				disableClick(true);
			}
		}
	}


	/**
	 * 调用接口发送手机或邮箱验证码
	 */
	private void SendVertifyPhone(){
		phoneNumber = edit_phone_number.getText().toString().trim();
		// Empty or malformed input restores the send button but starts no timer and sends nothing.
		if (phoneNumber.isEmpty()) {
			ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_phone_or_mail_error, 0, R.style.anim_view,false);
			btn_code_send.setVisibility(View.VISIBLE);
			tx_send_time.setVisibility(View.GONE);
		} else if (!EPCommonMethod.isNumeric(phoneNumber) && !EPCommonMethod.checkEmail(phoneNumber)) {
			ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_phone_or_mail_error, 0, R.style.anim_view,false);
			btn_code_send.setVisibility(View.VISIBLE);
			tx_send_time.setVisibility(View.GONE);
		} else{
			// A running countdown is cancelled first so that two timers never update the same text
			// view.
			if(timer!=null){
				timer.cancel();
				timer=null;
			}
			// Counts 60000 ms in 1000 ms ticks; the UI returns to the button when it finishes.
			timer = new SendCountDownTimer(60000,1000);
			timer.start();
			// Recorded before the request, so a later register click must use exactly this input.
			tempPhone = phoneNumber;
			String phoneJson = "";
			// Email is checked before numeric here, the reverse of the order used on the create
			// click.
			if (EPCommonMethod.checkEmail(phoneNumber)){
				MailVertifyDao verifyEmailDao = new MailVertifyDao();
				verifyEmailDao.setCmd("bind");
				verifyEmailDao.setEmail(phoneNumber);
				phoneJson = EPUtilsClass.ObjectToJson(verifyEmailDao);
				verifyEmail(phoneJson);
			}else if (EPCommonMethod.isNumeric(phoneNumber)){
				PhoneNumberDao phoneNumberDao = new PhoneNumberDao();
				phoneNumberDao.setCmd("register");
				phoneNumberDao.setPhone(phoneNumber);
				phoneJson = EPUtilsClass.ObjectToJson(phoneNumberDao);
				verifyPhone(phoneJson);			//发送手机验证码
			}
		}
	}


	/**
	 * 点击发送验证码响应
	 */
	private class VertifyPhoneListener implements BrinovioUIDataListener<PhoneVertifyDao> {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_error_network, 0, R.style.anim_view,false);
			timer.cancel();
			btn_code_send.setVisibility(View.VISIBLE);
			tx_send_time.setVisibility(View.GONE);
			// Forgetting the input forces a fresh send before registration can pass the tempPhone
			// match.
			tempPhone = null;
		}
		@Override
		public void onResponse(PhoneVertifyDao t) {
			int isSuccess = t.getCode();
			// Code 0 keeps the countdown running, so the button stays hidden until the timer ends.
			if(isSuccess == 0){
				tempToken = t.getToken();
				ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_confirm_send_code_success, 0, R.style.anim_view,true);
			}else if(isSuccess == 100004){
				timer.cancel();
				btn_code_send.setVisibility(View.VISIBLE);
				tx_send_time.setVisibility(View.GONE);
				ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.phone_or_email_is_exist, 0, R.style.anim_view,false);
			} else {
				timer.cancel();
				btn_code_send.setVisibility(View.VISIBLE);
				tx_send_time.setVisibility(View.GONE);
				ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_confirm_send_code_error, 0, R.style.anim_view,false);
			}
		}
	}


	/**
	 * 邮箱注册验证码
	 */
	private void verifyEmail(String emailJson){
		// Clearing first means a token left over from an earlier request cannot authorize this
		// one.
		tempToken = null;
		BrinovioGsonRequest<PhoneVertifyDao> brinovioJsonRequest = new BrinovioGsonRequest<PhoneVertifyDao>(Request.Method.POST, "http://203.0.113.10:8800/user/sendCodeToEmail", emailJson, PhoneVertifyDao.class,
				new VertifyEmailListener(), null);
		EPApplication.getInstance().getRequestQueue().add(brinovioJsonRequest);
	}


	/**
	 * 邮箱注册发送验证码响应
	 */

	private class VertifyEmailListener implements BrinovioUIDataListener<PhoneVertifyDao> {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_error_network, 0, R.style.anim_view,false);
			timer.cancel();
			btn_code_send.setVisibility(View.VISIBLE);
			tx_send_time.setVisibility(View.GONE);
			tempPhone = null;
		}
		@Override
		public void onResponse(PhoneVertifyDao emailVertifyDao) {
			int code = emailVertifyDao.getCode();
			if(code == 0){
				tempToken = emailVertifyDao.getToken();
				ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_confirm_send_code_success, 0, R.style.anim_view,true);
			}else if(code == 100027){
				ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.phone_or_email_is_exist, 0, R.style.anim_view,false);
				timer.cancel();
				btn_code_send.setVisibility(View.VISIBLE);
				tx_send_time.setVisibility(View.GONE);
			}else {
				timer.cancel();
				btn_code_send.setVisibility(View.VISIBLE);
				tx_send_time.setVisibility(View.GONE);
				ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_confirm_send_code_error, 0, R.style.anim_view,false);
			}
		}
	}




	/**
	 * 邮箱注册验证码
	 */

	private void confirmEmailVertifyCode(){
		// Mirrors confirmVertifyCode but builds and posts the request inline, without a try block.
		if(checkVertifyCode()){
			if(checkEmailPassWordorPhone()){
				VertifyCodeDao verifyCodeDao = new VertifyCodeDao();
				verifyCodeDao.setVerifycode(vertifyCode);
				String jsonEmailLogin = EPUtilsClass.ObjectToJson(verifyCodeDao);
				Map<String,String> map = new HashMap<String,String>();
				map.put("Authorization",tempToken);
				BrinovioGsonRequest<PhoneVertifyDao> brinovioJsonRequest = new BrinovioGsonRequest<PhoneVertifyDao>(Request.Method.POST, "http://203.0.113.10:8800/user/confirmEmailcode", jsonEmailLogin, PhoneVertifyDao.class,
						new ConfirmEmailCodeListener(), map);
				EPApplication.getInstance().getRequestQueue().add(brinovioJsonRequest);

			}
		}

	}


	/**
	 * 点击确认验证码响应
	 */
	private class ConfirmEmailCodeListener implements BrinovioUIDataListener<PhoneVertifyDao> {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_error_network, 0, R.style.anim_view,false);
			epr_loading.setVisibility(View.GONE);
			disableClick(true);
		}
		@Override
		public void onResponse(PhoneVertifyDao PhoneVertifyDao) {
			int code = PhoneVertifyDao.getCode();
			Log.e("tag","ConfirmEmailCodeListener--->"+code);
			if(code == 0){
				// The confirm token replaces the send-code token before the email account request
				// is built.
				tempToken = PhoneVertifyDao.getToken();
				sendCreateEmailAcount();
			}else{
				ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_confirm_code_error, 0, R.style.anim_view,false);
				epr_loading.setVisibility(View.GONE);
				disableClick(true);
			}
		}

	}


	/**
	 * 邮箱注册处理
	 */
	private void  sendCreateEmailAcount(){
		LoginDao loginDao;
		try {
			loginDao = new LoginDao();
			loginDao.setEmail(phoneNumber);
			// Only the MD5 digest of the password is sent; the hash call can throw
			// NoSuchAlgorithmException, which resets the whole screen, countdown included.
			String password = BrinovioUtilsClass.getMD5(vertifyPassword);
			loginDao.setPassword(password);
			String jsonLogin = EPUtilsClass.ObjectToJson(loginDao);
			CreateEmaileAcount(jsonLogin);

		} catch (NoSuchAlgorithmException e) {
			epr_loading.setVisibility(View.GONE);
			timer.cancel();
			btn_code_send.setVisibility(View.VISIBLE);
			tx_send_time.setVisibility(View.GONE);
			disableClick(true);
			ShowToast.makeTextAnim(this, R.string.ep_tx_unknow, 0, R.style.anim_view, false);
			e.printStackTrace();
		}
	}


	/**
	 * 发送邮箱注册请求
	 */

	private void CreateEmaileAcount(String emailJson) {
		Map<String,String> map = new HashMap<String,String>();
		// The token returned by the email confirmation authorizes registration.
		map.put("Authorization",tempToken);
		BrinovioGsonRequest<ResultTypeDao> brinovioJsonRequest = new BrinovioGsonRequest<ResultTypeDao>(Request.Method.POST, "http://203.0.113.10:8800/user/emailReg", emailJson, ResultTypeDao.class,
				new ResponseEmailListener(), map);
		EPApplication.getInstance().getRequestQueue().add(brinovioJsonRequest);
	}

	/**
	 * 邮箱注册结果响应
	 */
	private class ResponseEmailListener implements BrinovioUIDataListener<ResultTypeDao> {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_error_network, 0, R.style.anim_view, false);
			epr_loading.setVisibility(View.GONE);
			timer.cancel();
			btn_code_send.setVisibility(View.VISIBLE);
			tx_send_time.setVisibility(View.GONE);
			disableClick(true);
		}
		@Override
		public void onResponse(ResultTypeDao resultTypeDao) {
			int code = resultTypeDao.getCode();

			if(code == 0){
				ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_register_success, 0, R.style.anim_view,true);
				// Result code 5 is handed back to the calling screen before this screen closes.
				setResult(5);
				epr_loading.setVisibility(View.GONE);
				finish();
			}else{
				ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_register_error, 0, R.style.anim_view,false);
				epr_loading.setVisibility(View.GONE);
				timer.cancel();
				btn_code_send.setVisibility(View.VISIBLE);
				tx_send_time.setVisibility(View.GONE);
				disableClick(true);
			}
		}
	}


	//创建可控制时间的计时器
	private class SendCountDownTimer extends CountDownTimer {

		SendCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			String sAgeFormat = getResources().getString(R.string.ep_time_last);
			// Whole seconds remain after integer division; for example 59400 ms gives 59, which is
			// formatted into the ep_time_last string.
			int last = (int) (millisUntilFinished / 1000);
			String sFinalAge = String.format(sAgeFormat,last);
			tx_send_time.setText(sFinalAge);
		}

		@Override
		public void onFinish() {
			// Runs once the 60 seconds expire, restoring the send button so a new code can be
			// requested.
			btn_code_send.setVisibility(View.VISIBLE);
			tx_send_time.setVisibility(View.GONE);
		}
	}


	/**
	 * 校验输入的账号和密码
	 */
	private boolean checkEmailPassWordorPhone(){
		String emailNumber = edit_phone_number.getText().toString().trim();
		// Stores the trimmed password in vertifyPassword, which the registration builders hash
		// later.
		vertifyPassword = eidti_vertify_password.getText().toString().trim();
		boolean flag = false;
		// Both operands test the same box, so this only rejects empty input.
		if (!emailNumber.isEmpty() && !emailNumber.isEmpty()){
			// Compares the phoneNumber field set on the create click with the input the code was
			// sent for; for example, a code sent for one number and then typed against another
			// fails here.
			if (tempPhone!=null && phoneNumber.equals(tempPhone)) {
				// Since tempPhone equals phoneNumber at this point, this rejects input that is
				// neither numeric nor an email.
				if(!(EPCommonMethod.isNumeric(tempPhone))&&!(EPCommonMethod.checkEmail(phoneNumber))){
					ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_phone_or_mail_error, 0, R.style.anim_view,false);
					epr_loading.setVisibility(View.GONE);
					disableClick(true);
				}else {
					// Checks run in order: all digits, then the isLetter test, then length 8 to 16
					// inclusive, then checkPwdSure; the first failure sets its toast and stops.
					// For example, a 7-character password reaches the over-length toast.
					if(EPCommonMethod.checkPwdAllNumic(vertifyPassword)){
						ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_pwd_no_number, 0, R.style.anim_view,false);
						epr_loading.setVisibility(View.GONE);
						disableClick(true);
					}else if(EPCommonMethod.isLetter(vertifyPassword)){
						ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_pwd_no_letter, 0, R.style.anim_view,false);
						epr_loading.setVisibility(View.GONE);
						disableClick(true);
					}else if(vertifyPassword.length()>=8 && vertifyPassword.length()<=16){
						if(!(EPCommonMethod.checkPwdSure(vertifyPassword))){
							ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_pwd_illegal, 0, R.style.anim_view,false);
							epr_loading.setVisibility(View.GONE);
							disableClick(true);
						}else {
							flag = true;
						}
					}else {
						ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_pwd_over_length, 2000, R.style.anim_view,false);
						epr_loading.setVisibility(View.GONE);
						disableClick(true);
					}
				}
			}else {
				ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_phone_or_mail_error, 0, R.style.anim_view,false);
				epr_loading.setVisibility(View.GONE);
				disableClick(true);
			}
		}else {
			ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_phone_or_mail_error, 0, R.style.anim_view,false);
			disableClick(true);
			epr_loading.setVisibility(View.GONE);
		}
		return flag;
	}
	/**
	 * 申请手机验证码
	 */

	private void verifyPhone(String verifyjason) {
		// Clears any old token so that only a successful reply to this request can enable
		// confirmation.
		tempToken = null;
		BrinovioGsonRequest<PhoneVertifyDao> brinovioJsonRequest = new BrinovioGsonRequest<PhoneVertifyDao>(Request.Method.POST, "http://203.0.113.10:8800/user/applyverifycode", verifyjason, PhoneVertifyDao.class,
				new VertifyPhoneListener(), null);
		EPApplication.getInstance().getRequestQueue().add(brinovioJsonRequest);
	}
	private void sendCreateAccount(){
		LoginDao loginDao;
		try {
			loginDao = new LoginDao();
			// Phone registration puts the input in the username field, while the email route uses
			// the email field.
			loginDao.setUsername(phoneNumber);
			String password = BrinovioUtilsClass.getMD5(vertifyPassword);
			loginDao.setPassword(password);
			String jsonLogin = EPUtilsClass.ObjectToJson(loginDao);
			createAccount(jsonLogin);

		} catch (NoSuchAlgorithmException e) {
			epr_loading.setVisibility(View.GONE);
			timer.cancel();
			btn_code_send.setVisibility(View.VISIBLE);
			tx_send_time.setVisibility(View.GONE);
			disableClick(true);
			ShowToast.makeTextAnim(this, R.string.ep_tx_unknow, 0, R.style.anim_view, false);
		}
	}

	/**
	 * 验证码通过后发送手机注册请求
	 */

	private void createAccount(String jsonStr) {
		Map<String,String> map = new HashMap<String,String>();
		// Uses the token returned by the phone confirmation, not the send-code token.
		map.put("Authorization",tempToken);
		BrinovioGsonRequest<ResultTypeDao> brinovioJsonRequest = new BrinovioGsonRequest<ResultTypeDao>(Request.Method.POST, "http://203.0.113.10:8800/user/registerverify", jsonStr, ResultTypeDao.class,
				new ResponseListener(), map);
		EPApplication.getInstance().getRequestQueue().add(brinovioJsonRequest);
	}

	/**
	 * 手机注册结果响应
	 */
	private class ResponseListener implements BrinovioUIDataListener<ResultTypeDao> {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_error_network, 0, R.style.anim_view, false);
			epr_loading.setVisibility(View.GONE);
			timer.cancel();
			btn_code_send.setVisibility(View.VISIBLE);
			tx_send_time.setVisibility(View.GONE);
			disableClick(true);
		}
		@Override
		public void onResponse(ResultTypeDao t) {
			int isSuccess = t.getCode();

			if(isSuccess == 0){
				ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_register_success, 0, R.style.anim_view,true);
				// Success hands result 5 back, as on the email route, then closes the screen.
				setResult(5);
				epr_loading.setVisibility(View.GONE);
				finish();
			}else{
				// A non-zero code resets the countdown and re-enables the buttons, so the user
				// must request a new code.
				ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_register_error, 0, R.style.anim_view,false);
				epr_loading.setVisibility(View.GONE);
				timer.cancel();
				btn_code_send.setVisibility(View.VISIBLE);
				tx_send_time.setVisibility(View.GONE);
				disableClick(true);
			}
		}
	}

}
