/*
 * Renames one device on a server: the user types a name, and it is posted along with the device
 * uuid that the activity was started with. intentTo passes the uuid and a type flag. OnSubmitClick
 * checks the name and hands a NamedRunnable to the application executor, which queues an
 * authorised POST. ResponseListener turns the reply into a message for ResultHandler. That handler
 * restores the UI and either returns to EPMainActivity (type 0) or hands the name back to the
 * caller (type 1).
 */
package org.brinovio.player.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.brinovio.anplayer.R;
import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.core.EPActivityManager;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;
import org.brinovio.player.component.EPClearEditText;
import org.brinovio.player.core.EPApplication;
import org.brinovio.player.dao.JaldeZoCameraNameDao;
import org.brinovio.player.dao.ResultTypeDao;
import org.brinovio.player.utility.EPCommonMethod;
import org.brinovio.player.utility.EPUtilsClass;
import org.brinovio.player.utility.ShowToast;
import org.brinovio.player.utility.utils.EPNavHelpUtils;

import tv.danmaku.ijk.media.eapilplayer.BrinovioWeakHandler;

public class EPNamedCUActivity extends BrinovioActivity{
	@ViewInject(id = R.id.epr_named_pano_loading)
	RelativeLayout ep_named_pano_loading;
	/**
	 * Both views bound to OnCancelClick are told apart by their id inside that method.
	 */
	@ViewInject(click = "OnCancelClick", id = R.id.ep_lr_qr_left)
    RelativeLayout btn_back;
	@ViewInject(click = "OnCancelClick", id = R.id.ep_lr_qr_right)
    RelativeLayout lr_cancel;
	@ViewInject(id = R.id.ep_btn_qr_right)
    TextView btn_cancel;
	@ViewInject(click = "OnSubmitClick", id = R.id.ep_btn_named_pano_submit)
    Button btn_named_submit;
	@ViewInject(id = R.id.ep_edit_pano_name)
	EPClearEditText eidt_pano_name;
	@ViewInject(id = R.id.ep_tx_chodev_middle)
	TextView tx_middle_title;
	private ResultHandler mHandler;
	/**
	 * Message codes sent by ResponseListener and read by ResultHandler; the two must agree.
	 */
	private static final int TAG_UPDATE_SUCCESS=0x01;
    private static final int TAG_UPDATE_FAILED=0x02;
	/**
	 * Set only after the name passes validation, and read by the handler when it builds the type 1
	 * result.
	 */
	private String updateName=null;
	private String uuid;
	/**
	 * Taken from the "type" extra, 0 if absent; 1 makes this screen report its outcome through
	 * setResult.
	 */
	private int type;
	private Gson formatGson=new Gson();
	/**
	 * The extra keys "uuid" and "type" must match those read in onCreate.
	 */
	private static Intent newIntent(Context packageContext,String uuid,int type){
		Intent intent=new Intent(packageContext,EPNamedCUActivity.class);
		intent.putExtra("uuid", uuid);
		intent.putExtra("type", type);
		return intent;
	}
	public static void intentTo(Context packageContext,String uuid,int type){
		packageContext.startActivity(newIntent(packageContext, uuid, type));
	}
	@Override
	protected void onStart() {
		super.onStart();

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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ep_activity_name_pano);
		EPNavHelpUtils.initState(this);
		mHandler=new ResultHandler(this);
		uuid=getIntent().getStringExtra("uuid");
		type=getIntent().getIntExtra("type", 0);
		tx_middle_title.setText(R.string.ep_tx_device_add);
		// With type 1 the right-hand button is hidden, so back is the only way out; any other type
		// shows it labelled with the step string, and it opens EPMainActivity.
		if(type==1){
			btn_cancel.setVisibility(View.GONE);
		}else{
			btn_cancel.setText(getString(R.string.step));
		}
		IntentFilter filter=new IntentFilter();
	    filter.addAction("pull_device_info");
        filter.addAction("update_device_argument");
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {

		super.onCreate(savedInstanceState, persistentState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	public void OnCancelClick(View v){
		switch(v.getId()){
		
		case R.id.ep_lr_qr_left:
			// A type 1 caller receives RESULT_CANCELED with an empty intent, while other types
			// simply finish.
			if(type==1){
				Intent resultIntent=new Intent();
				setResult(RESULT_CANCELED,resultIntent);
			}
			finish();
			break;
		case R.id.ep_lr_qr_right:
			// Opens the main screen without finishing this one.
			Intent activityIntent=new Intent(this,EPMainActivity.class);
			startActivity(activityIntent);
			break;
		}
	}
	
	public void OnSubmitClick(View v){
	    // Disabled first so repeated taps cannot queue duplicate requests. Each rejected path
	    // re-enables it, and after a send the error listener or the handler does so.
	    btn_named_submit.setClickable(false);
		String name=eidt_pano_name.getText().toString().trim();
		
		// The text is trimmed first, so a name of only spaces counts as empty.
		if(name.isEmpty()){
			ShowToast.makeTextAnim(this, R.string.ep_tx_pano_empty_name, Toast.LENGTH_SHORT, R.style.anim_view, false);
			btn_named_submit.setClickable(true);
		}else if(!EPCommonMethod.checkName(name)){
			ShowToast.makeTextAnim(this, R.string.ep_tx_pano_wrong_name, Toast.LENGTH_SHORT, R.style.anim_view, false);
			btn_named_submit.setClickable(true);
		}
		else{
			updateName=name;
			// The request is built and queued on the executor, not in the click handler.
			EPApplication.getInstance().getExecutor().execute(new NamedRunnable(updateName,uuid));
		}
	}
	//Listener
	private class ResponseListener implements BrinovioUIDataListener<ResultTypeDao>{

		@Override
		public void onErrorResponse(VolleyError error) {
			// A 401 forces a logout and leaves the submit button disabled. Any other failure,
			// including a null error or a missing networkResponse, shows the network toast and
			// re-enables it.
			if(error!=null&&error.networkResponse!=null&&error.networkResponse.statusCode==401){	
				ShowToast.makeTextAnim(EPNamedCUActivity.this, R.string.ep_tx_account_login_error, 3000, R.style.anim_view, false);
				EPUtilsClass.forceToLogout();
			}else{
				ShowToast.makeTextAnim(EPNamedCUActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, false);
				btn_named_submit.setClickable(true);
			}
		}

		@Override
		public void onResponse(ResultTypeDao response) {
			// Only a non-null response with code 0 counts as success; for example code 1 or a null
			// body sends TAG_UPDATE_FAILED.
			if(response!=null&&response.getCode()==0){
				Message message=Message.obtain();
				message.what=TAG_UPDATE_SUCCESS;
				mHandler.sendMessage(message);
			}else{
                Message message=Message.obtain();
                message.what=TAG_UPDATE_FAILED;
                mHandler.sendMessage(message);
			}
		}
	}
	private class NamedRunnable implements Runnable{
		private String name;
		private String uuid;
		NamedRunnable(String name,String uuid){
			this.name=name;
			this.uuid=uuid;
		}
		@Override
		public void run() {
			Map<String,String> token=new HashMap<String,String>();
			try {
				// If token encoding throws, the map stays empty and the request is still sent
				// without an Authorization header.
				token.put("Authorization", EPUtilsClass.getEncodeToken());
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			JaldeZoCameraNameDao nameDao=new JaldeZoCameraNameDao();
			nameDao.setName(name);
			nameDao.setUuid(uuid);
			// The body is the JSON form of nameDao, holding the entered name and the uuid.
			String jsonStr=formatGson.toJson(nameDao);
			try {
				jsonStr=new String(jsonStr.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			BrinovioGsonRequest<ResultTypeDao> request=new BrinovioGsonRequest<ResultTypeDao>(Request.Method.POST,
					"http://203.0.113.10:8800/user/updatecameraName", jsonStr, ResultTypeDao.class, new ResponseListener(), token);
			// The queue delivers the outcome to the ResponseListener created above.
			EPApplication.getInstance().getRequestQueue().add(request);
		}
		
	}
	//Handler
	private class ResultHandler extends BrinovioWeakHandler<EPNamedCUActivity>{

        ResultHandler(EPNamedCUActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // getOwner gives null once the activity is gone, and then the message is ignored.
            EPNamedCUActivity activity=(EPNamedCUActivity)getOwner();
            if(activity!=null){
                btn_named_submit.setClickable(true);
                ep_named_pano_loading.setVisibility(View.GONE);
                switch(msg.what){
                    case TAG_UPDATE_SUCCESS:
                        ShowToast.makeTextAnim(EPNamedCUActivity.this, R.string.ep_tx_name_cu_success, Toast.LENGTH_SHORT, R.style.anim_view, true);
                        // Type 0 clears every tracked activity except EPMainActivity and then
                        // closes this one. Type 1 returns the new name under "dev" with RESULT_OK.
                        // Any other type only shows the toast and stays open.
                        if(type==0){
                            EPActivityManager.getActivityManager().popAllActivityExceptOne(EPMainActivity.class);
                            finish();
                        }else if(type==1){
                            Intent resultIntent=new Intent();
                            resultIntent.putExtra("dev",updateName);
                            setResult(RESULT_OK,resultIntent);
                            finish();
                        }
                        break;
                    case TAG_UPDATE_FAILED:
                        ShowToast.makeTextAnim(EPNamedCUActivity.this, R.string.ep_tx_name_cu_failed, Toast.LENGTH_SHORT, R.style.anim_view, false);
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }
}
