/*
 * Shows the share codes of one camera, whose uuid comes from the launching intent, and lets the
 * user add a code, delete one, or send one by SMS, QQ or WeChat. Each onResume, and each downward
 * fling, calls initShare, whose GET reply is parsed by ListResponse into camareList and the
 * adapter; that also updates the "(n/2)" counter and enables or disables the add button. Adding
 * goes onShareClick → ApplyResponse → EPShareCodeDialog → popup → onClick, using the shared
 * sharecode field. Deleting goes DelListener → confirm dialog → delShareQuit → ResponseListener,
 * which calls initShare again.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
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
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.adapter.EPShareCameraAdapter;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.ApplyShareCodeDao;
import com.brinovio.eapilpanorama.dao.EPShareCaremaInfo;
import com.brinovio.eapilpanorama.dao.EPShareCode;
import com.brinovio.eapilpanorama.dao.ResultTypeDao;
import com.brinovio.eapilpanorama.dao.UserInfoDao;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.dialog.EPDeviceLoadingDialog;
import com.brinovio.eapilpanorama.utility.dialog.EPNotifyCommonDialog;
import com.brinovio.eapilpanorama.utility.dialog.EPShareCodeDialog;
import com.brinovio.eapilpanorama.utility.network.EPStringRequest;
import com.brinovio.eapilpanorama.utility.utils.Attributes;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;
import com.google.gson.Gson;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;

/**
 * Describe:分享列表页
 * 视频分享显示页
 */
public class EPActivityVidioShare extends BrinovioActivity implements View.OnClickListener {

    /**
     * Hidden in onCreate; this screen does not use the navigation bar's share button.
     */
    @ViewInject(id = R.id.ep_btn_nav_share)
    private ImageButton btn_share;       //右侧分享按钮
    /**
     * The annotation names onShareClick as the click handler, so this button and the back area
     * both route into that one switch.
     */
    @ViewInject(click = "onShareClick", id = R.id.ep_btn_add_share)
    private Button btn_add_share;    //底部新增分享
    /**
     * Built lazily on the first delete tap and reused for every later deletion.
     */
    private EPNotifyCommonDialog appleDialog;//删除分享确认Dialog
    /**
     * Fed from onTouchEvent so that a downward fling can refresh the list.
     */
    private GestureDetector detector = null;
    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView tx_ep_title;        //标题

    @ViewInject(id = R.id.ep_list_share_vidio)
    private ListView list_share;          //分享中列表

    @ViewInject(id = R.id.ep_tx_share_viedio_count)
    private TextView tx_share_count;     //分享中口令个数区域
    @ViewInject(click = "onShareClick", id = R.id.ep_lr_nav_local_back)
    private RelativeLayout epl_back;  //返回按钮
    /**
     * The same list instance is handed to the adapter, so ListResponse clears and refills it in
     * place rather than replacing it.
     */
    private List<EPShareCaremaInfo.ShareCaremaInfo> camareList;
    private EPShareCameraAdapter adapter;
    private EPShareCodeDialog codeDialog;
    private EPDeviceLoadingDialog loadingDialog;
    private Gson gson;
    private String uuid;                 //摄像头uuid
    private String username;             //获取用户名
    /**
     * Set only when ApplyResponse gets code 0; onClick puts it into the outgoing message text.
     */
    private String sharecode;            //分享邀请码
    /**
     * Written by DelListener before the confirm dialog opens and read by doFirst when the user
     * confirms.
     */
    private String delCode;              //待删除的分享码
    /**
     * File path returned by EPCommonMethod.saveBitmap in onCreate, later passed as the image of a
     * QQ share.
     */
    private String path;                 //logo图片保存路径
    /**
     * Handles the delete confirm dialog: doFirst is the confirm button and starts the removal
     * request, doSecond only closes the dialog.
     */
    private EPNotifyCommonDialog.ClickListenerInterface clickListenerInterface = new EPNotifyCommonDialog.ClickListenerInterface() {
        @Override
        public void doFirst() {
            if (appleDialog != null) {
                appleDialog.dismiss();
            }
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.isShowing();
            }
            // With no code chosen, the dialog closes and no request is sent.
            if (delCode == null || delCode.isEmpty()) {
                return;
            }
            delShareQuit(delCode);
        }

        @Override
        public void doSecond() {
            if (appleDialog != null) {
                appleDialog.dismiss();
            }
        }
    };
    /**
     * Created once by showPopuwindow with this activity as its click listener, so its buttons
     * arrive in onClick.
     */
    private EPShareInvationCodeWindow popupwindow;//邀请码分享弹出窗口

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epvidio_share);
        // Uses the private listener below, in which only onFling acts.
        detector = new GestureDetector(this, new onGestureDetectorListener());
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
        path = EPCommonMethod.saveBitmap(this, logo); //保存logo图片
        loadingDialog = new EPDeviceLoadingDialog(this);
        camareList = new ArrayList<>();
        gson = new Gson();
        // Identifies the camera in every request this screen makes: the list query and the code
        // request both pass it as cameraid.
        uuid = getIntent().getStringExtra("uuid");
        // Takes the username of the first stored user row; it is later cut to 10 characters and
        // put into the share text.
        List<UserInfoDao> list = EPUtilsClass.getDb().findAll(UserInfoDao.class);
        if (list != null) {
            UserInfoDao userInfoDao = list.get(0);
            username = userInfoDao.getUsername();
        }

        tx_ep_title.setText(R.string.ep_tx_viedio_share);      //标题显示
        btn_share.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity only receives touches that no child view consumed; handing them to the
        // detector is what lets onFling start a refresh.
        return detector.onTouchEvent(event);
    }

    @Override
    protected void onResume() {
        // Both views are shown again on every resume, before the list request has answered.
        btn_add_share.setVisibility(View.VISIBLE);
        tx_share_count.setVisibility(View.VISIBLE);
        // The request is asynchronous, so the counter below is built from the rows already in the
        // list; ListResponse rewrites it when the server replies.
        initShare();
        // The "/2" is the limit of two shares; ListResponse disables the add button when the
        // adapter holds exactly two rows.
        tx_share_count.setText(getResources().getString(R.string.ep_tx_ongoing_sharing) + "(" + list_share.getCount() + "/2)");
        EPUtilsClass.setShareCount(list_share.getCount());
        super.onResume();
    }

    /**
     * Queries the camera's current shares; the reply stays a raw String so ListResponse can parse
     * it with Gson.
     */
    private void initShare() {
        Map<String, String> headers = new HashMap<>();
        try {
            // If token encoding throws NoSuchAlgorithmException, the stack trace is printed and
            // the request is still sent, without an Authorization header.
            String authorization = EPUtilsClass.getEncodeToken();
            headers.put("Authorization", authorization);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        EPStringRequest request = new EPStringRequest(Request.Method.GET, EPConstantValue.EP_BASE_URL + "/user/queryCameraShareInfo" + "?cameraid=" + uuid, new ListResponse(), headers);
        EPApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Dispatches the two annotated clicks: the add button asks the server for a new share code,
     * the back area closes the screen.
     */
    public void onShareClick(View view) {
        switch (view.getId()) {
            case R.id.ep_btn_add_share:
                // Closed by ApplyResponse on either a reply or an error.
                loadingDialog.show();
                ApplyShareCodeDao applyShareCodeDao = new ApplyShareCodeDao();
                applyShareCodeDao.setCameraid(uuid);
                String msg = EPUtilsClass.ObjectToJson(applyShareCodeDao);
                Map<String, String> headers = new HashMap<>();
                try {
                    String authorization = EPUtilsClass.getEncodeToken();
                    headers.put("Authorization", authorization);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                // The camera id travels in the query string; the reply is parsed into
                // ApplyShareCodeDao and handled by ApplyResponse.
                BrinovioGsonRequest<ApplyShareCodeDao> request = new BrinovioGsonRequest<>(Request.Method.GET,
                        EPConstantValue.EP_BASE_URL + "/user/applysharecode" + "?cameraid=" + uuid,
                        msg, ApplyShareCodeDao.class, new ApplyResponse(), headers);
                EPApplication.getInstance().getRequestQueue().add(request);
                break;
            case R.id.ep_lr_nav_local_back:
                finish();
                break;
        }
    }

    /**
     * Receives clicks from the share popup's three channel buttons and sends the current sharecode
     * and username through the chosen one.
     */
    @Override
    public void onClick(View v) {
        // The field itself is overwritten, so the cut is permanent: for example "abcdefghijklm"
        // becomes "abcdefghij" and stays that way.
        if (username.length() > 10) {
            username = username.substring(0, 10);
        }
        // The template receives the share code first and the username second.
        String content = String.format(getString(R.string.ep_tx_share_content), sharecode, username);
        switch (v.getId()) {
            case R.id.ep_btn_msg:
                popupwindow.dismiss();
                // "smsto:" with no recipient opens the messaging app so the user picks one; the
                // text goes in the sms_body extra.
                Uri smsToUri = Uri.parse("smsto:");
                Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                mIntent.putExtra("sms_body", content);
                startActivity(mIntent);
                break;
            case R.id.ep_btn_qq:
                popupwindow.dismiss();
                //判断QQ是否安装
                if (EPCommonMethod.isAppInstalled(this, "com.tencent.mobileqq")) {
                    Platform.ShareParams qqParams = new Platform.ShareParams();
                    qqParams.setTitle(getResources().getString(R.string.ep_tx_panorama_share_code));
                    qqParams.setText(content);
                    qqParams.setTitleUrl("#");
                    qqParams.setImagePath(path);
                    // Plain text share; the title, text and saved logo path are set above.
                    qqParams.setShareType(Platform.SHARE_TEXT);//设置分享类型
                    Platform qq = ShareSDK.getPlatform(QQ.NAME);
                    qq.share(qqParams);
                    platformListener(qq);
                } else {
                    ShowToast.makeTextAnim(this, String.format(EPApplication.getInstance().getString(R.string.ep_no_client), getResources().getString(R.string.ep_tx_qq)), 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                }
                break;
            case R.id.ep_btn_wechat:
                popupwindow.dismiss();
                //判断微信是否安装
                if (EPCommonMethod.isAppInstalled(this, "com.tencent.mm")) {
                    Platform.ShareParams wcParams = new Platform.ShareParams();
                    wcParams.setText(content);
                    wcParams.setShareType(Platform.SHARE_TEXT);//设置分享类型
                    Platform wc = ShareSDK.getPlatform(Wechat.NAME);
                    wc.share(wcParams);
                    platformListener(wc);
                } else {
                    ShowToast.makeTextAnim(this, String.format(EPApplication.getInstance().getString(R.string.ep_no_client), getResources().getString(R.string.ep_tx_wechat)), 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the platform's action listener: a success or failure toast is shown, and a cancel
     * shows nothing.
     */
    private void platformListener(Platform platform) {
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Toast.makeText(EPActivityVidioShare.this, getResources().getString(R.string.ep_tx_share_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Toast.makeText(EPActivityVidioShare.this, getResources().getString(R.string.ep_tx_share_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
            }
        });
    }

    /**
     * Anchors the popup at the bottom centre of the window, using the add button as the view the
     * position is given for.
     */
    private void showPopuwindow() {
        if (popupwindow == null) {
            popupwindow = new EPShareInvationCodeWindow(this, this, null, null, "share_code");
        }
        popupwindow.showAtLocation((View) findViewById(R.id.ep_btn_add_share), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Sends the code to remove as a one-element list serialised to JSON in a POST body;
     * ResponseListener handles the reply.
     */
    public void delShareQuit(String shareCode) {
        Map<String, String> headers = new HashMap<>();
        List<EPShareCode> sharecodes = new ArrayList<>();
        try {
            String authorization = EPUtilsClass.getEncodeToken();
            headers.put("Authorization", authorization);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        EPShareCode epShareCode = new EPShareCode();
        epShareCode.setSharecode(shareCode);
        sharecodes.add(epShareCode);
        String msg = EPUtilsClass.ObjectToJson(sharecodes);
        BrinovioGsonRequest<ResultTypeDao> request = new BrinovioGsonRequest<>(Request.Method.POST, EPConstantValue.EP_BASE_URL + "/user/removeShareCamera", msg, ResultTypeDao.class, new ResponseListener(), headers);
        EPApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Handles the removal reply: code 0 reloads the list from the server, any other code shows a
     * failure toast.
     */
    class ResponseListener implements BrinovioUIDataListener<ResultTypeDao> {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
            if (popupwindow != null && popupwindow.isShowing())
                popupwindow.dismiss();
            // A 401 status forces a logout; any other failure, including one with no HTTP response
            // at all, shows the network error toast.
            if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPActivityVidioShare.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }

        @Override
        public void onResponse(ResultTypeDao response) {
            int code = response.getCode();
            if (code == 0) {
                // The list is not edited locally; the removed row disappears only once the fresh
                // query returns.
                initShare();
            } else {
                ShowToast.makeTextAnim(EPActivityVidioShare.this, R.string.ep_tx_delete_share_failed, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }
    }

    /**
     * Given to the adapter when it is created; the adapter reports a row's delete tap here.
     */
    class DelListener implements EPShareCameraAdapter.EPOnDevDeleteListener {

        @Override
        public void onDevDelClickListener(final int shareid, final String sharecode) {
            // Repeated taps that arrive too quickly are dropped before any dialog work.
            if (EPNoFastClickUtils.isFastClick()) {
                return;
            }
            // The code to remove is read from the adapter row at the given position, while the
            // dialog text below uses the sharecode argument.
            delCode = adapter.getItem(shareid).getSharecode();
            // The dialog is built once and then reused. Its message is formatted on every use, so
            // each deletion names the row picked. The click listener
            // reads delCode when pressed, so it always acts on the latest row.
            if (appleDialog == null) {
                appleDialog = new EPNotifyCommonDialog(EPActivityVidioShare.this, R.string.ep_tx_del_share, R.string.ep_tx_yes, R.string.cancel, R.color.red, R.color.ep_color_common_first);
                appleDialog.setCancelable(false);
                appleDialog.setCanceledOnTouchOutside(false);
                appleDialog.setClicklistener(clickListenerInterface);
            }
            String message = String.format(EPApplication.getInstance().getResources().getString(R.string.ep_tx_del_share), sharecode);
            appleDialog.setNotifyMessage(message);
            appleDialog.show();
        }
    }

    /**
     * On the new-code dialog, confirm only closes it, while cancel closes it and opens the channel
     * popup that leads to onClick.
     */
    class CodeClickListener implements EPShareCodeDialog.ClickListenerInterface {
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
     * Handles the reply to the share code request.
     */
    class ApplyResponse implements BrinovioUIDataListener<ApplyShareCodeDao> {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
            // Same 401 logout and toast handling as the other listeners.
            if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPActivityVidioShare.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }

        @Override
        public void onResponse(ApplyShareCodeDao response) {
            loadingDialog.dismiss();
            int code = response.getCode();
            // A non-zero code only closes the loading dialog; no code dialog is shown.
            if (code == 0) {
                sharecode = response.getSharecode();
                // A new dialog is built for every code, and sharecode is saved first so the
                // popup's share text uses it.
                codeDialog = new EPShareCodeDialog(EPActivityVidioShare.this, sharecode);
                codeDialog.setClicklistener(new CodeClickListener());
                codeDialog.setCanceledOnTouchOutside(false);
                codeDialog.show();
            }
        }
    }

    /**
     * Parses the share list reply and refreshes the list, the counter and the add button.
     */
    class ListResponse implements BrinovioUIDataListener<String> {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (popupwindow != null && popupwindow.isShowing())
                popupwindow.dismiss();
            if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPActivityVidioShare.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }

        @Override
        public void onResponse(String response) {
            // Dismissed on every reply before the code is checked.
            loadingDialog.dismiss();
            if (response != null) {
                EPShareCaremaInfo shareCaremaInfo = gson.fromJson(response, EPShareCaremaInfo.class);
                int code = shareCaremaInfo.getCode();
                if (code == 0) {
                    // The shared list is cleared and refilled in place, so the adapter, which
                    // holds the same instance, sees only the new rows.
                    camareList.clear();
                    camareList.addAll(shareCaremaInfo.getUsergroup());
                    // The adapter is created on the first successful reply only, in Single mode,
                    // with DelListener for row deletes; later replies reuse it.
                    if (adapter == null) {
                        adapter = new EPShareCameraAdapter(EPActivityVidioShare.this, camareList, new DelListener());
                        adapter.setMode(Attributes.Mode.Single);
                        list_share.setAdapter(adapter);
                    }
                    adapter.setData(camareList);
                    adapter.notifyDataSetChanged();
                    tx_share_count.setText(getResources().getString(R.string.ep_tx_ongoing_sharing) + "(" + list_share.getCount() + "/2)");
                    // Exactly two rows greys out the add button and makes it unclickable; zero or
                    // one row restores the enabled look and clickability.
                    if (adapter.getCount() == 2) {
                        btn_add_share.setClickable(false);
                        btn_add_share.setBackground(getResources().getDrawable(R.drawable.shape_ep_connect_disabled));
                        btn_add_share.setTextColor(getResources().getColor(R.color.ep_small_text_color));
                    } else {
                        btn_add_share.setClickable(true);
                        btn_add_share.setBackground(getResources().getDrawable(R.drawable.ep_drawable_connect_btn));
                        btn_add_share.setTextColor(getResources().getColor(R.color.ep_color_blue));
                    }
                }
            }
        }
    }

    /**
     * Only onFling acts; every other callback returns false or does nothing.
     */
    private class onGestureDetectorListener implements GestureDetector.OnGestureListener {

        /* ****
         * @param e 按下事件
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        /* ****
         * 手指轻触到触屏会执行该方法
         */
        @Override
        public void onShowPress(MotionEvent e) {

        }

        /* ****
         * 手指放开后执行此方法
         *
         * @param e MotionEvent 的实例,包含点击事件的完整信息，如点击位置的坐标和时间等
         * @return 为true 表示该方法完全处理该事件，为 false 表示没有完全处理，或由系统继续处理。
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        /* ****
         * @param e1          按下到停止前的事件
         * @param e2          停止时的事件
         * @param distanceX   x方向移动的距离
         * @param distanceY   y方向移动的距离
         * @return  true 表示该方法完全处理该事件，false 表示没有完全处理，或由系统继续处理。
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        /* ****
         * 手指按在触屏上时间较长时会调用此方法
         * @param e 长按事件的实例
         */
        @Override
        public void onLongPress(MotionEvent e) {

        }

        /* ****
         * 手指在屏幕上滑动时执行该方法。 此处向下滑动超过120像素时刷新分享列表。
         *
         * @param e1        MotionEvent实例 起点事件
         * @param e2        MotionEvent实例 终点事件
         * @param velocityX x方向的速度
         * @param velocityY y方向的速度
         * @return 返回 true 表示该方法完全处理该事件，false 表示没有完全处理，或由系统继续处理。
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Besides a downward move of more than 120 px, the horizontal velocity must be
            // non-zero; for example, pressing at y=300 and releasing at y=450 gives 150 and
            // reloads the list.
            if ((e2.getY() - e1.getY() > 120) && Math.abs(velocityX) > 0) {
                initShare();
            }
            return false;
        }
    }
}
