/*
 * Shows who one camera is shared with, lets the owner create an invitation code, send it through a
 * ShareSDK channel (SMS, WeChat or QQ), and remove existing shares. The camera is chosen by the
 * "uuid" intent extra, and every onResume reloads its share list through initShare. ListResponse
 * fills camareList and the adapter, writes the "n/2" counter, and disables the add button once two
 * shares exist. Adding a share runs onShareClick, then ApplyResponse, the code dialog,
 * CodeClickListener, the channel popup and finally onClick. Deleting runs DelListener, the confirm
 * dialog, doFirst, delShareQuit and ResponseListener, which reloads the list on success; a local
 * "EP_SHARE_CODE_HAS_USED" broadcast also reloads it while the screen is resumed.
 */
package org.brinovio.player.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brinovio.anplayer.R;
import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;
import org.brinovio.player.core.EPApplication;
import org.brinovio.player.dao.ApplyShareCodeDao;
import org.brinovio.player.dao.EPShareCaremaInfo;
import org.brinovio.player.dao.EPShareCode;
import org.brinovio.player.dao.ResultTypeDao;
import org.brinovio.player.dao.UserInfoDao;
import org.brinovio.player.utility.EPCommonMethod;
import org.brinovio.player.utility.EPUtilsClass;
import org.brinovio.player.utility.ShowToast;
import org.brinovio.player.utility.dialog.EPAppleDialog;
import org.brinovio.player.utility.dialog.EPDeviceLoadingDialog;
import org.brinovio.player.utility.dialog.EPNotifyCommonDialog;
import org.brinovio.player.utility.dialog.EPShareInvationCodeWindow;
import org.brinovio.player.utility.network.EPStringRequest;
import org.brinovio.player.utility.utils.EPNoFastClickUtils;

/**
 * Implements View.OnClickListener so the activity itself can be handed to the invitation popup as
 * the handler for its channel buttons.
 */
public class EPActivityVidioShare extends BrinovioActivity implements View.OnClickListener {
    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView tx_ep_title;
    @ViewInject(id = R.id.ep_list_share_vidio)
    private ListView list_share;
    /**
     * The click value names the public method onShareClick, which is also named on the back area
     * below; keep that string in step with the method if it is renamed.
     */
    @ViewInject(click = "onShareClick",id = R.id.ep_btn_add_share)
    private Button btn_add_share;
    @ViewInject(id = R.id.ep_tx_share_viedio_count)
    private TextView tx_share_count;// 分享设备
    @ViewInject(id = R.id.ep_btn_nav_share)
    private ImageButton btn_share;// 该按钮只是做占位用，没有实际操作意义；
    @ViewInject(click = "onShareClick",id = R.id.ep_lr_nav_local_back)
    private RelativeLayout epl_back;
    /**
     * Created lazily on the first successful list response, so it stays null until then.
     */
    private EPShareCameraAdapter adapter;


    private LocalBroadcastManager localBroadcastManager;
    private IntentFilter intentFilter;
    private ShareUsedBrocastReceiver brocastReceiver;

    /**
     * Backing list given to the adapter; each successful list load clears it and refills it in
     * place rather than replacing the reference.
     */
    private List<EPShareCaremaInfo.ShareCaremaInfo> camareList;
    private Gson gson;
    private EPNotifyCommonDialog appleDialog;//  删除分享对话框
    private EPAppleDialog codeDialog;// 分享码对话框
    private EPDeviceLoadingDialog loadingDialog;// 对话框

    private EPShareInvationCodeWindow popupwindow;// 邀请码
    /**
     * Filled from the latest successful applysharecode response and read by onClick to build the
     * message text; it is null until the first code arrives.
     */
    private String sharecode;// 邀请码

    private String uuid;
    /**
     * Share code of the row whose delete button was tapped last; doFirst reads it once the user
     * confirms.
     */
    private String delCode;
    /**
     * Taken from the first stored UserInfoDao row, and left null when no row exists.
     */
    private String username;
    /**
     * Not reassigned anywhere in this class, so leaving through the title-bar back area always
     * reports true to the caller.
     */
    private boolean isClose =true;// 判断设备是否需要关闭

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epvidio_share);
        loadingDialog = new EPDeviceLoadingDialog(this);
        camareList = new ArrayList<EPShareCaremaInfo.ShareCaremaInfo>();
        gson = new Gson();
        // Used as the cameraid query parameter of both the list request and the apply-code
        // request.
        uuid =getIntent().getStringExtra("uuid");
        List<UserInfoDao> infoDaos = EPUtilsClass.getDb().findAll(UserInfoDao.class);
        if (infoDaos != null && !infoDaos.isEmpty()){
            username = infoDaos.get(0).getUsername();
        }
        tx_ep_title.setText(R.string.ep_tx_viedio_share);
        btn_share.setVisibility(View.GONE);
        // The receiver and filter are built once here, but registration happens only between
        // onResume and onPause, so broadcasts sent while the screen is paused are not received.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        intentFilter = new IntentFilter("EP_SHARE_CODE_HAS_USED");
        brocastReceiver = new ShareUsedBrocastReceiver();
    }
    /**
     * 每次回到界面时重新向服务器请求分享列表；
     * */
    @Override
    protected void onResume() {
        // Puts the screen into a zero-share state while the request runs; ListResponse later
        // overwrites the counter with the real count.
        btn_add_share.setVisibility(View.VISIBLE);
        tx_share_count.setVisibility(View.VISIBLE);
        tx_share_count.setText(getResources().getString(R.string.ep_tx_ongoing_sharing) + "（0/2)");
        initShare();
        // Registered on every resume and paired with the unregister call in onPause; the two must
        // stay balanced or the manager holds a stale registration.
        localBroadcastManager.registerReceiver(brocastReceiver,intentFilter);

        super.onResume();
    }

    @Override
    protected void onPause() {
        localBroadcastManager.unregisterReceiver(brocastReceiver);
        super.onPause();
    }


    /**
     * 获取分享设备列表
     * */
    private void initShare(){
        Map<String, String> token = new HashMap<String, String>();
        // If the token hashing algorithm is unavailable, the exception is only printed and the
        // request goes out without an Authorization header.
        try {
            token.put("Authorization", EPUtilsClass.getEncodeToken());
        }catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }
        // ListResponse dismisses this dialog in both its success and its error callback.
        loadingDialog.show();
        // The body is fetched as a raw string and parsed with Gson in ListResponse, rather than
        // through a typed request.
        EPStringRequest request = new EPStringRequest(Request.Method.GET, "http://203.0.113.10:8800/user/queryCameraShareInfo?cameraid="+uuid,new ListResponse(),token);
        EPApplication.getInstance().getRequestQueue().add(request);
    }


    /**
     * 界面控件点击事件
     * */
    public void onShareClick(View view){
        // Both views annotated with click="onShareClick" arrive here, and they are told apart by
        // view id.
        switch (view.getId()){
            case R.id.ep_btn_add_share:// 添加分享按钮
                // ApplyResponse dismisses this loader on both its paths.
                loadingDialog.show();
                ApplyShareCodeDao shareCodeDao = new ApplyShareCodeDao();
                shareCodeDao.setCameraid(uuid);
                // The camera id travels both as this JSON body and in the query string of the GET
                // request below.
                String codeDao = EPUtilsClass.ObjectToJson(shareCodeDao);
                Map<String, String> token = new HashMap<String, String>();
                try {
                    token.put("Authorization", EPUtilsClass.getEncodeToken());
                }catch (NoSuchAlgorithmException e){
                    e.printStackTrace();
                }
                BrinovioGsonRequest request = new BrinovioGsonRequest<ApplyShareCodeDao>(Request.Method.GET,"http://203.0.113.10:8800/user/applysharecode?cameraid="+uuid,codeDao,ApplyShareCodeDao.class,new ApplyResponse(),token);
                EPApplication.getInstance().getRequestQueue().add(request);
                break;
            case R.id.ep_lr_nav_local_back:// 标题栏返回按钮
                // The caller receives RESULT_OK with the isClose flag before the activity
                // finishes.
                Intent intent = new Intent();
                intent.putExtra("isClose",isClose);
                setResult(RESULT_OK,intent);
                finish();
                break;
        }
    }
    // 邀请码分享
    @Override
    public void onClick(View v) {

        // Built before the switch so that every channel sends the same text: prefix string, share
        // code, a comma, the user name, then the suffix string.
        String content =getResources().getString(R.string.ep_invation_make_pano)+ sharecode +"," + username+ getResources().getString(R.string.ep_invation_pano);
        switch (v.getId()){
            case R.id.ep_btn_msg://短信
                // The popup is closed before handing off to the share SDK, so it is not left over
                // the screen afterwards.
                if (popupwindow != null) {
                    if (popupwindow.isShowing()) {
                        popupwindow.dismiss();
                    }
                }
                ShortMessage.ShareParams msgPs = new ShortMessage.ShareParams();
                msgPs.setText(content);
                Platform platform = ShareSDK.getPlatform(ShortMessage.NAME);
                // The listener is attached before share() is called, so the success or failure
                // toast is wired up for this share.
                platformListener(platform);
                platform.share(msgPs);
                break;
            case R.id.ep_btn_wechat://微信：
                if (popupwindow != null) {
                    if (popupwindow.isShowing()) {
                        popupwindow.dismiss();
                    }
                }
                Wechat.ShareParams wechatPs = new Wechat.ShareParams();
                wechatPs.setText(content);
                wechatPs.setShareType(Platform.SHARE_TEXT);
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                platformListener(wechat);
                wechat.share(wechatPs);

                break;
            case R.id.ep_btn_qq://qq


                if (popupwindow != null) {
                    if (popupwindow.isShowing()) {
                        popupwindow.dismiss();
                    }
                }
                QQ.ShareParams qqPs = new QQ.ShareParams();
                // QQ sharing here takes a file path for the image, so the app icon is decoded and
                // saved through saveBitmap, and the returned path is passed on.
                Bitmap bitmap_icon= BitmapFactory.decodeResource(getResources(), R.drawable.icon);// 获取bitmap；
                String path = EPCommonMethod.saveBitmap(this,bitmap_icon);
                qqPs.setTitle(getResources().getString(R.string.ep_tx_panorama_share_code));
                qqPs.setText(content);
                qqPs.setTitleUrl("http://www.share-site.example");
                qqPs.setImagePath(path);
                qqPs.setShareType( Platform.SHARE_TEXT);
                Platform qqplat = ShareSDK.getPlatform(QQ.NAME);
                platformListener(qqplat);
                qqplat.share(qqPs);

                break;
        }

    }

    /**
     * 注册分享成功失败监听
     * */
    private void platformListener(Platform platform){
        // Only completion and error show a toast; a cancelled share does nothing.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Toast.makeText(EPActivityVidioShare.this,R.string.ep_tx_share_success,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Toast.makeText(EPActivityVidioShare.this,R.string.ep_tx_share_fail,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
    }


    /**
     * 分享邀请码方式
     * */
    private void showPopuwindow() {

        // Created once and reused; passing this activity as the listener routes the SMS, WeChat
        // and QQ buttons to onClick.
        if (popupwindow == null) {
            popupwindow = new EPShareInvationCodeWindow(this, this,"share_code");
        }

        // Anchored to the add-share button's window and shown at the bottom, horizontally centred.
        popupwindow.showAtLocation(findViewById(R.id.ep_btn_add_share),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 删除分享设备；
     * */
    public void delShareQuit(String code){
        Map<String, String> token = new HashMap<String, String>();
        List<EPShareCode> listShareCode = new ArrayList<EPShareCode>();
        try {
            token.put("Authorization", EPUtilsClass.getEncodeToken());
        }catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }
        EPShareCode shareCode = new EPShareCode();
        shareCode.setSharecode(code);
        listShareCode.add(shareCode);
        String json = EPUtilsClass.ObjectToJson(listShareCode);
        BrinovioGsonRequest<ResultTypeDao> request = new BrinovioGsonRequest<ResultTypeDao>(Request.Method.POST, "http://203.0.113.10:8800/user/removeShareCamera",json, ResultTypeDao.class,new ResponseListener(),token);
        EPApplication.getInstance().getRequestQueue().add(request);
    }


    /**
     * class 删除设备按钮监听事件
     * */
    class DelListener implements EPShareCameraAdapter.EPOnDevDeleteListener{
        private List<String> delShareList =new ArrayList<String>();
        private List<Integer> delShareCode =new ArrayList<Integer>();
        @Override
        public void onDevDelClickListener(int position ,String usetname) {

            // 防止多次触发；
            if (!(EPNoFastClickUtils.isFastClick())){

                // The code is stored on the activity because the confirm dialog's callback has no
                // access to the row.
                delCode = adapter.getItem(position).getSharecode();

                // The dialog is built once and reused; later taps only replace its message.
                if (appleDialog == null)  {

                    appleDialog = new EPNotifyCommonDialog(EPActivityVidioShare.this,R.string.ep_tx_del_share,R.string.ep_tx_yes,R.string.cancel,R.color.red,R.color.ep_color_common_first);
                    appleDialog.setCancelable(false);
                    appleDialog.setCanceledOnTouchOutside(false);
                    appleDialog.setClicklistener(clickListenerInterface);
                }
                String message = EPApplication.getInstance().getResources().getString(R.string.ep_tx_del_share);
                // ep_tx_del_share is used as a format string, with the row's user name as its
                // single argument.
                message = String.format(message,usetname);
                appleDialog.setNotifyMessage(message);
                appleDialog.show();
            }
        }
    }

    /**
     * Confirm and cancel handlers shared by every use of the delete dialog.
     */
    private EPNotifyCommonDialog.ClickListenerInterface clickListenerInterface = new EPNotifyCommonDialog.ClickListenerInterface() {
        // 确定
        @Override
        public void doFirst() {
            if (appleDialog !=null){
                appleDialog.dismiss();
            }
            if (loadingDialog !=null){
                if (!loadingDialog.isShowing()){
                    loadingDialog.show();
                }
            }
            // A null or empty code sends no delete request.
            if (delCode==null || delCode.isEmpty()){
                return;
            }
            delShareQuit(delCode);

        }
        // 取消
        @Override
        public void doSecond() {

            if (appleDialog !=null){
                appleDialog.dismiss();
            }
        }
    };

    /**
     * 删除分享成功的回调,需要重新获取分享列表；
     * */
    class ResponseListener implements BrinovioUIDataListener<ResultTypeDao>{

        @Override
        public void onErrorResponse(VolleyError volleyError) {

            if (loadingDialog !=null){

                if (loadingDialog.isShowing()){

                    loadingDialog.dismiss();
                }
            }
            if (popupwindow !=null){

                if (popupwindow.isShowing()){

                    popupwindow.dismiss();
                }
            }
            // 登陆时效过期
            if ( volleyError !=null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401 ){

                ShowToast.makeTextAnim(EPActivityVidioShare.this,R.string.ep_tx_account_login_error, 3000, R.style.anim_view,false);
                EPUtilsClass.forceToLogout();

                return;
            }
            ShowToast.makeTextAnim(EPActivityVidioShare.this,R.string.ep_tx_error_network, 2000, R.style.anim_view,false);

        }

        @Override
        public void onResponse(ResultTypeDao resultTypeDao) {
            if (loadingDialog !=null){

                loadingDialog.dismiss();
            }

            int code = resultTypeDao.getCode();
            // A server code of 0 means the delete succeeded; the list is then fetched again, which
            // shows the loader once more.
            if (code == 0){

                ShowToast.makeTextAnim(EPActivityVidioShare.this,R.string.ep_tx_delete_share_success, 2000, R.style.anim_view,true);
                   // 重新获取分享列表
                initShare();

            }else {
                ShowToast.makeTextAnim(EPActivityVidioShare.this,R.string.ep_tx_delete_share_failed, 2000, R.style.anim_view,false);
            }
        }
    }

    /**
     * 请求分享码的监听
     * */
    class ApplyResponse implements BrinovioUIDataListener<ApplyShareCodeDao>{

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (loadingDialog !=null && loadingDialog.isShowing()){

                loadingDialog.dismiss();
            }
            // 登陆时效过期
            if ( volleyError !=null && volleyError.networkResponse!=null && volleyError.networkResponse.statusCode==401 ){

                ShowToast.makeTextAnim(EPActivityVidioShare.this,R.string.ep_tx_account_login_error, 3000, R.style.anim_view,false);
                EPUtilsClass.forceToLogout();

                return;

                // 其他错误提示
            }else {

                ShowToast.makeTextAnim(EPActivityVidioShare.this,R.string.ep_tx_error_network, 2000, R.style.anim_view,false);
            }
        }

        @Override
        public void onResponse(ApplyShareCodeDao t) {
            // A nonzero server code only dismisses the loader, and no dialog or message is shown.
            loadingDialog.dismiss();
            int code  = t.getCode();
            if (code ==0){
                sharecode = t.getSharecode();
                // Any earlier code dialog is closed and dropped, so only one code dialog exists at
                // a time.
                if (codeDialog != null) {
                    if (codeDialog.isShowing()) {
                        codeDialog.dismiss();

                    }
                    codeDialog = null;
                }
                codeDialog = new EPAppleDialog(EPActivityVidioShare.this,sharecode,R.string.ep_invation_code_is,R.string.ep_invation_code_share,R.string.ep_tx_cancel,"share");
                // A fresh CodeClickListener is attached to each new dialog, and its callbacks act
                // on the codeDialog field as it stands.
                codeDialog.setClicklistener(new CodeClickListener());
                codeDialog.setCanceledOnTouchOutside(false);
                codeDialog.setCancelable(false);
                codeDialog.show();
            }
        }
    }

    /**
     * 设备列表请求结果的监听
     * */
    class ListResponse implements BrinovioUIDataListener<String>{

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (loadingDialog !=null){

                if (loadingDialog.isShowing()){

                    loadingDialog.dismiss();
                }
            }
            if (popupwindow !=null){

                if (popupwindow.isShowing()){

                    popupwindow.dismiss();
                }
            }
            // 登陆时效过期
            if ( volleyError !=null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401 ){

                ShowToast.makeTextAnim(EPActivityVidioShare.this,R.string.ep_tx_account_login_error, 3000, R.style.anim_view,false);
                EPUtilsClass.forceToLogout();

                return;
            }
            ShowToast.makeTextAnim(EPActivityVidioShare.this,R.string.ep_tx_error_network, 2000, R.style.anim_view,false);
        }

        @Override
        public void onResponse(String result) {

            if (loadingDialog !=null && loadingDialog.isShowing()){

                loadingDialog.dismiss();
            }
            if (result !=null){

                // A code of 0 replaces the list contents; any other code leaves the previous rows
                // on screen.
                EPShareCaremaInfo dao = gson.fromJson(result,EPShareCaremaInfo.class);
                int code = dao.getCode();
                if (code == 0){

                    camareList.clear();
                    camareList.addAll(dao.getUsergroup());

                    // The adapter is created only once, together with the DelListener that drives
                    // deletion.
                    if (adapter == null){
                        adapter = new EPShareCameraAdapter(EPActivityVidioShare.this,camareList,new DelListener());
                        list_share.setAdapter(adapter);
                    }
                    adapter.setData(camareList);
                    adapter.notifyDataSetChanged();

                }
                // The count is read back from the ListView after the update, so a nonzero code
                // keeps the count of the previous data; for example, two rows give "(2/2)", store
                // 2 and grey out and disable the add button, while one row gives "(1/2)" and
                // leaves it enabled.
                int shareCount = list_share.getCount();
                tx_share_count.setText(getResources().getString(R.string.ep_tx_ongoing_sharing) +"("+list_share.getCount()+"/2)");
                    // 设置共享数量
                EPUtilsClass.setShareCount(shareCount);
                if (shareCount >=2) {
                    btn_add_share.setEnabled(false);
                    btn_add_share.setBackgroundResource(R.drawable.shape_ep_connect_disabled);
                    btn_add_share.setTextColor(getResources().getColor(R.color.ep_small_text_color));

                }else {
                    btn_add_share.setBackgroundResource(R.drawable.ep_drawable_connect_btn);
                    btn_add_share.setTextColor(getResources().getColor(R.color.ep_color_blue));
                    btn_add_share.setEnabled(true);
                }

            }
        }
    }

    // 设备分享按钮监听；
    class CodeClickListener implements EPAppleDialog.ClickListenerInterface{

        @Override
        public void doConfirm() {

            codeDialog.dismiss();
        }

        @Override
        public void doCancel() {

            codeDialog.dismiss();
            showPopuwindow();
        }
    }
    /**
     * Any broadcast matching the filter triggers a full reload of the share list.
     */
    private class ShareUsedBrocastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // 成功添加的分享的设备；
            // 重新初始化列表；
            initShare();
        }
    }
}
