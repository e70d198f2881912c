/*
 * Lets the user rename a camera identified by the "uuid" extra. Type 0 is naming right after
 * setup; type 1 is a rename that starts from the "devName" extra. Submit checks the trimmed name,
 * then posts it from the application's executor through NamedRunnable. ResponseListener updates
 * the matching entry in the global camera list and signals ResultHandler, which restores the
 * buttons and closes the screen. Back or skip in type 0 posts the default name "Camera" without
 * waiting for a reply. The TextWatcher methods back up the text before each edit and restore it
 * when an inserted chunk of three or more characters fails the pattern.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.brinovio.core.BrinovioWeakHandler;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.component.EPClearEditText;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.JaldeZoCameraInfoDao;
import com.brinovio.eapilpanorama.dao.JaldeZoCameraNameDao;
import com.brinovio.eapilpanorama.dao.ResultTypeDao;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.utils.EPNavHelpUtils;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.core.EPActivityManager;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;

public class EPNamedCUActivity extends BrinovioActivity implements TextWatcher {
    /**
     * 返回按钮
     */
    @ViewInject(id = R.id.ep_lr_qr_left,click = "OnCancelClick")
    RelativeLayout btn_back;
    /**
     * 中间标题
     */
    @ViewInject(id = R.id.ep_tx_chodev_middle)
    TextView tx_middle_title;
    /**
     * 右边按钮
     */
    @ViewInject(id = R.id.ep_btn_qr_right)
    TextView btn_cancel;
    /**
     * 确定按钮
     */
    @ViewInject(id = R.id.ep_btn_named_pano_submit,click = "OnSubmitClick")
    Button btn_named_submit;
    /**
     * 命名
     */
    @ViewInject(id = R.id.ep_edit_pano_name)
    EPClearEditText eidt_pano_name;
    /**
     * Message codes sent from ResponseListener to ResultHandler.
     */
    private static final int TAG_UPDATE_SUCCESS = 0x01 ;
    private static final int TAG_UPDATE_FAILED = 0x02 ;
    /**
     * Created in onCreate; network callbacks reach the UI through it, and its owner may be gone by
     * the time a message arrives.
     */
    private ResultHandler mHandler ;
    private String uuid ;
    /**
     * 类型
     */
    private int type ;

    /**
     * 提交等待
     */
    @ViewInject(id = R.id.epr_named_pano_loading)
    RelativeLayout ep_named_pano_loading;

    @ViewInject(click = "OnCancelClick",id = R.id.ep_lr_qr_right)
    RelativeLayout lr_cancel ;
    /**
     * gson解析器
     */
    private Gson formatGson = new Gson();
    /**
     * Name most recently sent. ResponseListener and ResultHandler read it after the reply, so it
     * must be set before the request is queued.
     */
    private String updateName = null ;
    private IntentFilter filter ;

    /**
     * 正则校验之前用户输入的备份
     */
    private String tmp;

    /**
     * True while a rejected edit is being undone, so beforeTextChanged does not overwrite the
     * backup with the rejected text.
     */
    private boolean resetText;
    /**
     * 正则表达式
     */
    private final String reg = "^([a-z]|[A-Z]|[0-9]|[\u2e80-\u9fff]){3,}|@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?|[wap.]{4}|[www.]{4}|[blog.]{5}|[bbs.]{4}|[.com]{4}|[.cn]{3}|[.net]{4}|[.org]{4}|[http://]{7}|[ftp://]{6}$";

    /**
     * Compiled once per screen and reused for every checked insertion.
     */
    private Pattern pattern = Pattern.compile(reg);

    /**
     * The first rejected insertion is left in place rather than undone. For type 1 that insertion
     * is the devName prefill from onCreate, if it is three or more characters.
     */
    private boolean isFirstIn = true ;

    /**
     * Selection end taken before an edit, which is where the inserted text starts in
     * onTextChanged.
     */
    private int cursorPos;

    /**
     * Carries only uuid and type; devName is not set here, so a screen opened this way starts with
     * no prefilled name.
     */
    private static Intent newIntent(Context context,String uuid,int type){
        Intent intent = new Intent(context,EPNamedCUActivity.class);
        intent.putExtra("uuid",uuid);
        intent.putExtra("type",type);
        return intent ;
    }

    public static void intentTo(Context context,String uuid,int type){
        context.startActivity(newIntent(context,uuid,type));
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
    public void onResume(){
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_name_pano);
        // The listener is attached before the type 1 prefill, so that setText also passes through
        // onTextChanged.
        eidt_pano_name.addTextChangedListener(this);
        EPNavHelpUtils.initState(this);
        mHandler = new ResultHandler(this) ;
        uuid = getIntent().getStringExtra("uuid");
        // Missing type defaults to 0, the first-time naming flow.
        type = getIntent().getIntExtra("type",0);
        tx_middle_title.setText(R.string.ep_tx_pano_renamed);
        if(type == 1){
            String nameDev = getIntent().getStringExtra("devName");
            eidt_pano_name.setText(nameDev);
            btn_cancel.setVisibility(View.GONE);
        }else {
            btn_cancel.setText(this.getString(R.string.step));
        }
        filter = new IntentFilter();
        filter.addAction("pull_device_info");
        filter.addAction("update_device_argument");
    }

    @Override
    public void onCreate (Bundle savedInstanceState, PersistableBundle persistentState){
        super.onCreate(savedInstanceState,persistentState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Handles both the left back row and the right skip row.
     */
    public void OnCancelClick(View view){
        switch (view.getId()){
            // 返回
            case R.id.ep_lr_qr_left :
                // Type 1 just cancels with no change. Type 0 still gives the camera the default
                // name before closing, without waiting for the server.
                if (type == 1){
                    Intent intent = new Intent();
                    setResult(RESULT_CANCELED,intent);
                }else {
                    String defaultName = "Camera";
                    updateName = defaultName ;
                    // 请求服务器
                    RenameCUWithoutWaitting(defaultName,uuid);
                }
                finish();
                break;
            // 跳转一步
            case R.id.ep_lr_qr_right:
                String defaultName = "Camera";
                // 请求服务器
                updateName = defaultName ;
                RenameCUWithoutWaitting(defaultName,uuid);
                // Skip clears the back stack down to the device chooser, as a successful type 0
                // submit does.
                EPActivityManager.getActivityManager().popAllActivityExceptOne(EPChooseDeviceActivity.class);
                finish();
                break;
        }
    }

    public void OnSubmitClick(View view){
        // Disabled to block double submits; re-enabled on each validation failure below and by
        // ResultHandler once a reply arrives.
        btn_named_submit.setClickable(false);
        String pano_name = eidt_pano_name.getText().toString().trim();
        if(pano_name.isEmpty()){
            ShowToast.makeTextAnim(EPNamedCUActivity.this, R.string.ep_tx_pano_wrong_name, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            btn_named_submit.setClickable(true);
            return;
        }
        // The limit counts trimmed characters. Example: "  Living room  " trims to 11 characters
        // and passes, while a 16-character name is rejected with the same toast as an empty one.
        if(pano_name.length() > 15){
            ShowToast.makeTextAnim(EPNamedCUActivity.this,R.string.ep_tx_pano_wrong_name,2000,R.style.anim_view,R.drawable.ep_shape_toast__bg);
            btn_named_submit.setClickable(true);
            return;
        }
        updateName = pano_name ;
        // The request is built on a worker thread; the reply comes back through ResponseListener.
        EPApplication.getInstance().getExecutor().execute(new NamedRunnable(updateName,uuid)); ;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Skipped during a restore so the backup keeps the last accepted text.
        if (!resetText) {
            cursorPos = eidt_pano_name.getSelectionEnd();
            tmp = s.toString();
        }

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only insertions of three or more characters are checked, so typing one character at a
        // time is never tested. Example: pasting "abc" at cursor 2 of "xy" gives s "xyabc", and
        // the checked slice is subSequence(2, 5), which is "abc". The length test keeps the slice
        // inside the text.
        if (count >= 3 && cursorPos + count <= s.length()) {
            CharSequence inputStr = s.subSequence(cursorPos, cursorPos + count);
            Matcher matcher = pattern.matcher(inputStr.toString());
            if (!matcher.matches()) {
                resetText = true;
                if(isFirstIn){
                    isFirstIn=false;
                    return;
                }
                eidt_pano_name.setText(tmp);
                eidt_pano_name.invalidate();
            } }
        resetText = false;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 处理改名结果
     */
    private static class ResultHandler extends BrinovioWeakHandler<EPNamedCUActivity> {

        ResultHandler(EPNamedCUActivity owner){
            super(owner);
        }

        @Override
        public void handleMessage(Message message){
            // Null once the activity is gone, in which case the message is dropped.
            EPNamedCUActivity named = getOwner() ;
            if(null == named) return;
            // 恢复提交按钮【解决用户界面】
            named.btn_named_submit.setClickable(true);
            // Runs before the switch so both success and failure restore the button and hide the
            // loading view.
            named.ep_named_pano_loading.setVisibility(View.GONE);
            switch (message.what){
                case TAG_UPDATE_SUCCESS :
                    // Type 0 returns to the device chooser. Type 1 returns the new name under
                    // "dev" with RESULT_OK.
                    if(named.type == 0){
                        EPActivityManager.getActivityManager().popAllActivityExceptOne(EPChooseDeviceActivity.class);
                        named.finish();
                    }else{
                        if (named.type == 1){
                            Intent intent = new Intent();
                            intent.putExtra("dev",named.updateName);
                            named.setResult(RESULT_OK,intent);
                            named.finish();
                        }
                    }
                    break ;
                case TAG_UPDATE_FAILED :
                    break ;
            }
            super.handleMessage(message);
        }
    }

    private class ResponseListener implements BrinovioUIDataListener<ResultTypeDao>{

        @Override
        public void onErrorResponse(VolleyError error) {
            // An HTTP 401 forces a logout and sends no message to the handler. Any other error
            // shows a network toast and reports failure.
            if(error != null && error.networkResponse != null&& error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPNamedCUActivity.this,R.string.ep_tx_error_network,2000,R.style.anim_view,R.drawable.ep_shape_toast__bg);
                mHandler.sendEmptyMessage(TAG_UPDATE_FAILED);
            }
        }

        @Override
        public void onResponse(ResultTypeDao response) {
            // A code of 0 counts as success. Only the first global entry with the same uuid is
            // renamed in place, so other screens reading that list see the new name.
            if(response != null && response.getCode() == 0){
                List<JaldeZoCameraInfoDao> globalList = EPApplication.getInstance().getGlobalInfoList();
                for (JaldeZoCameraInfoDao infoDao : globalList){
                    if(infoDao.getUuid().equals(uuid)){
                        infoDao.setName(updateName);
                        break ;
                    }
                }
                Message msg = Message.obtain();
                msg.what = TAG_UPDATE_SUCCESS ;
                mHandler.sendMessage(msg);
            }else{
                Message msg = Message.obtain() ;
                msg.what = TAG_UPDATE_FAILED ;
                mHandler.sendMessage(msg);
            }
        }
    }

    private class NamedRunnable implements Runnable {
        private String name ;
        private String uuid ;
        /**
         * Name and uuid are captured when the runnable is created, so a later change to updateName
         * does not alter this request.
         */
        NamedRunnable(String name,String uuid){
            this.name = name ;
            this.uuid=uuid ;
        }
        @Override
        public void run() {
            Map<String, String> params = new HashMap<String, String>();
            try {
                // If token encoding fails, the header is left out and the request is still sent.
                params.put("Authorization", EPUtilsClass.getEncodeToken());
            } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
            }
            JaldeZoCameraNameDao nameCUDao = new JaldeZoCameraNameDao();
            nameCUDao.setName(this.name);
            nameCUDao.setUuid(this.uuid);

            // Body is the JSON form of a name and uuid pair.
            String ep_lt_body = formatGson.toJson(nameCUDao);
            try {
                ep_lt_body = new String(ep_lt_body.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // POST to the base URL plus "/user/updatecameraName", with replies going to
            // ResponseListener.
            BrinovioGsonRequest<ResultTypeDao> ep_lt_cu_named_request = new BrinovioGsonRequest<ResultTypeDao>(Request.Method.POST,
                    EPConstantValue.EP_BASE_URL+"/user/updatecameraName", ep_lt_body, ResultTypeDao.class, new ResponseListener(), params);
            EPApplication.getInstance().getRequestQueue().add(ep_lt_cu_named_request);
        }
    }

    /**
     * 异步回调处理【不关心响应数据】
     * @param name
     * @param uuid
     */
    private void RenameCUWithoutWaitting(String name,String uuid){
        // Builds the same request as NamedRunnable, but on the calling thread and with a null
        // listener, so the caller never sees the outcome.
        Map<String, String> params = new HashMap<String, String>();
        try {
            params.put("Authorization", EPUtilsClass.getEncodeToken());
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }
        JaldeZoCameraNameDao nameCUDao = new JaldeZoCameraNameDao();
        nameCUDao.setName(name);
        nameCUDao.setUuid(uuid);

        String ep_lt_body = formatGson.toJson(nameCUDao);
        try {
            ep_lt_body = new String(ep_lt_body.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BrinovioGsonRequest<ResultTypeDao> ep_lt_cu_named_request = new BrinovioGsonRequest<ResultTypeDao>(Request.Method.POST,
                EPConstantValue.EP_BASE_URL+"/user/updatecameraName", ep_lt_body, ResultTypeDao.class, null, params);
        EPApplication.getInstance().getRequestQueue().add(ep_lt_cu_named_request);
    }
}
