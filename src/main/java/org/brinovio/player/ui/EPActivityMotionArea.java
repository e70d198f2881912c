/*
 * Lets the user choose which of two areas, left, right, both or none, are active, shows a live
 * device thumbnail split into two round previews, and returns the choice to the caller. The
 * starting area arrives as the intent extra "area". It sets both toggles and the flags fistOn and
 * secondOn, and the toggle listener keeps those flags current. The refresh button and the back key
 * turn the flags into a "newArea" result. For the thumbnail, onStart shows a loading dialog and
 * opens a controller channel. onAllowSendData then sends the "get_realtime_thumb" command, and
 * onIOCtrlByManu collects the reply chunks in imageBuidler. A background runnable decodes the
 * finished reply and posts both halves to the UI. Every ending path sends message 1 to the
 * handler, which stops and drops the controller, and onStop does the same.
 */
package org.brinovio.player.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.IdRes;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jaldezo.gsdk.controller.LTTransparentDataDualController;

import org.brinovio.anplayer.R;
import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.ui.EPToggleButton;
import org.brinovio.player.core.EPApplication;
import org.brinovio.player.dao.CameraSettingDao;
import org.brinovio.player.dao.EPLTCamerShotDao;
import org.brinovio.player.extendview.EPVideoImageManager;
import org.brinovio.player.utility.EPCircleImageView;
import org.brinovio.player.utility.EPCommonMethod;
import org.brinovio.player.utility.dialog.EPDeviceLoadingDialog;

import tv.danmaku.ijk.media.eapilplayer.BrinovioWeakHandler;

/**
 * 区域设置界面
 */
public class EPActivityMotionArea extends BrinovioActivity{

    private static final String TAG = EPActivityMotionArea.class.getName();

    /**
     * Set to true only once the first command has been sent in onAllowSendData. startDownloadImage
     * checks it before stopping and releasing the controller; onStop and handleMessage stop it
     * either way.
     */
    private boolean isStarted = false;
    // IOCTRL 控制器
    private LTTransparentDataDualController dualController;
    // json解析,用于设备参数的下发
    private Gson gson;
    // 请求设备截图
    private CameraSettingDao settingDao;
    //GID 链接的唯一标识符
    private String uuid;
    //截图所用的字符串,字符链解析成bitmap的依赖组件
    private StringBuilder imageBuidler;

    //指定标题栏
    @ViewInject( id = R.id.ep_tx_sys_setting_title )
    private TextView txTitle;
    //关闭
    @ViewInject( id = R.id.ep_lr_sys_setting_close, click = "onClick")
    private RelativeLayout rlClose;

    //消息处理的handler
    private EPAreaHandler weakHandler;
    //刷新按钮
    @ViewInject(id = R.id.ep_btn_motion_refresh,click = "onClick")
    private Button btn_refresh;

    //调消息提示
    @ViewInject(id = R.id.ep_tx_motion_area_adjust)
    private TextView tv_adjust;
    /**
     * Area code read from the intent extra "area". It must not be null, because switching on a
     * null String throws NullPointerException. A value other than "none", "all", "left" or "right"
     * leaves the toggles untouched and both flags false.
     */
    private String currentArrea;

    //截图界面
    @ViewInject(id = R.id.ep_circle_view_left)
    private EPCircleImageView circleLeft;
    @ViewInject( id = R.id.ep_circle_view_right)
    private EPCircleImageView circleRight;


    //两个switchtoggle
    @ViewInject(id = R.id.ep_view_toggle_area_left)
    private EPToggleButton toggleLeft;
    @ViewInject(id = R.id.ep_view_toggle_area_right)
    private EPToggleButton toggleRight;

    /**
     * 加载等待窗口
     *
     */
    private EPDeviceLoadingDialog deviceLoadingDialog;
    /**
     * loading对话框
     */
    private EPDeviceLoadingDialog loadingDialog;

    /**
     * State of the left and right toggles, read when building the result. For example, left true
     * and right false gives "left".
     */
    boolean fistOn,secondOn;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.ep_activity_motion_area );
        // The device GID, used for every startTransformData call, both on start and when the link
        // text is tapped.
        uuid = this.getIntent().getStringExtra("uuid");
        currentArrea = this.getIntent().getStringExtra("area");
        // Created before initView and onStart, so the controller callbacks and postDismissLoading
        // have a handler to post to.
        weakHandler = new EPAreaHandler(this);
        initView();
    }
    @Override
    protected void onStart() {
        // 下载截图
        showLoadingDialog();
        startDownloadImage(uuid);
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // 停止传输
        if(dualController != null) {
            Log.e(TAG, "dualController postDestory stop");
            // Clearing isStarted together with the controller stops startDownloadImage from
            // calling stop on a null controller.
            isStarted = false;
            dualController.stop();
            // 释放资源
            dualController = null;
        }
        super.onStop();
    }

    public void onClick(View view) {
        // The refresh button maps the flags to "newArea": both on gives "all", only left gives
        // "left", only right gives "right", and neither gives "none". It then sets RESULT_OK and
        // finishes. The close row only finishes.
        switch(view.getId()) {
            case R.id.ep_btn_motion_refresh:
                Intent intent = new Intent();
                if (fistOn && secondOn){
                    intent.putExtra("newArea","all");
                }else if(fistOn && !secondOn){
                    intent.putExtra("newArea","left");
                }else if(!fistOn && secondOn){
                    intent.putExtra("newArea","right");
                }else{
                    intent.putExtra("newArea","none");
                }
                setResult(RESULT_OK,intent);
                finish();
            case R.id.ep_lr_sys_setting_close:
                this.finish();
                break;
        }
    }

    /**
     * 初始化
     */
    private void initView() {
        //根据主界面的传值, 设置开关状态
        switch (currentArrea){
            // Each case sets the toggle visuals and the matching flags together, so the result
            // reflects the incoming area even if the user changes nothing.
            case "none":{
                toggleLeft.setToggleOff();
                toggleRight.setToggleOff();
                fistOn = false;
                secondOn = false;
            }
            break;
            case "all":{
                toggleLeft.setToggleOn();
                toggleRight.setToggleOn();
                fistOn = true;
                secondOn = true;
            }
            break;
            case "left":{
                toggleLeft.setToggleOn();
                toggleRight.setToggleOff();
                fistOn = true;
                secondOn = false;
            }
            break;
            case "right":{
                toggleLeft.setToggleOff();
                toggleRight.setToggleOn();
                fistOn = false;
                secondOn = true;
            }
            break;
        }
        txTitle.setText("区域设置");
        // Both toggles share one listener, which tells them apart by view id.
        toggleRight.setOnToggleChanged(onToggleChanged);
        toggleLeft.setOnToggleChanged(onToggleChanged);

        //对于文本的特定部分进行单独处理, 设置字体颜色并设置监听事件
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.ep_tx_adjust_camera));
        // The clickable range depends on the language. When the language string contains "zh",
        // characters 14 to 15 of ep_tx_adjust_camera are used, otherwise 52 to 59, since the end
        // index is exclusive. These offsets must fit the localized text, because setSpan throws
        // IndexOutOfBoundsException past its length.
        if (EPCommonMethod.getlanguage(EPActivityMotionArea.this).contains("zh")){
            spannableString.setSpan(new ClickObject(),14,16, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }else{
            spannableString.setSpan(new ClickObject(),52,60, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        tv_adjust.setText(spannableString);
        // Without LinkMovementMethod, taps on the ClickableSpan would not reach
        // ClickObject.onClick.
        tv_adjust.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key writes the same "newArea" result as the refresh button, then lets super
        // handle the key, which finishes the activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent();
            if (fistOn && secondOn){
                intent.putExtra("newArea","all");
            }else if(fistOn && !secondOn){
                intent.putExtra("newArea","left");
            }else if(!fistOn && secondOn){
                intent.putExtra("newArea","right");
            }else{
                intent.putExtra("newArea","none");
            }
            setResult(RESULT_OK,intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    //toggle改变之后的事件,左边是首位,右边是副位
    private EPToggleButton.OnToggleChanged onToggleChanged =  new EPToggleButton.OnToggleChanged() {
        @Override
        public void onToggle(boolean on,@IdRes int id) {
            // The id identifies which toggle fired. Left updates fistOn and right updates
            // secondOn.
            if (id == R.id.ep_view_toggle_area_left){
                fistOn = on;
            }
            if (id == R.id.ep_view_toggle_area_right){
                secondOn = on;
            }
        }
    };

    /**
     * 请求设备截图
     */
    public void startDownloadImage(String gid){
        // 请求截图
        if(isStarted) {
            // A controller that has already sent its command is stopped and dropped, so the block
            // below builds a new one. A controller that is still waiting, with isStarted false, is
            // reused.
            isStarted = false;
            dualController.stop();
            // 释放资源
            dualController = null;
        }
        if(dualController == null) {
            dualController = LTTransparentDataDualController.newInstanse();
            dualController.setTransparentCallback(new LTDownloadShotListener());
        }
        // Each request gets a fresh buffer, so chunks from an earlier reply cannot mix into this
        // one.
        imageBuidler = new StringBuilder();
        gson = new Gson();
        // This only opens the channel. The command itself is sent later, in onAllowSendData.
        dualController.startTransformData(gid, "admin", "admin", 0);
        // The command object is built once and reused for every request. onAllowSendData
        // serializes it when its posted runnable runs.
        if(settingDao == null) {
            settingDao = new CameraSettingDao();
            settingDao.setCMD("get_realtime_thumb");
            settingDao.setPAR("");
        }
    }

    private void showLoadingDialog() {
        // The dialog is created once. Cancelling it, for example with back, finishes the whole
        // activity.
        if(deviceLoadingDialog == null) {
            deviceLoadingDialog = new EPDeviceLoadingDialog( this );
            deviceLoadingDialog.setCanceledOnTouchOutside(false);
            deviceLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    finish();
                }
            });
        }
        deviceLoadingDialog.show();
    }
    @Override
    protected void onDestroy() {
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog = null;
        }
        super.onDestroy();
    }

    private void postDismissLoading() {
        // Dismissal is posted through the handler rather than done in place, because the callers
        // include controller callbacks and the executor task.
        if(weakHandler == null) return;
        weakHandler.post(new Runnable() {
            @Override
            public void run() {
                if (deviceLoadingDialog != null) {
                    deviceLoadingDialog.dismiss();
                }
                if(loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * 请求设备截图的监听
     */
    private class LTDownloadShotListener implements LTTransparentDataDualController.LTTransparentDataDualCallback {
        /**
         * Receives the controller events for one thumbnail request. Each ending path, whether
         * success, error code, empty data or failure, sends message 1 so that the controller is
         * stopped.
         */
        @Override
        public void onAllowSendData() {
            // 允许发送传输数据下发控制命令
            if(weakHandler != null) {
                weakHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // onStop or message 1 may have cleared the controller between the post and
                        // this run. In that case nothing is sent and isStarted stays false.
                        if (dualController == null) {
                            return;
                        }
                        dualController.sendManuData(gson.toJson(settingDao, CameraSettingDao.class).getBytes());
                        isStarted = true;
                    }
                });
            }

        }

        @Override
        public void onIOCtrl(int i, byte[] bytes) {
            // 接收到设备传来的IOCTRL
        }

        @Override
        public void onIOCtrlByManu(byte[] bytes) {
            // A reply may arrive across several calls. A chunk containing "CODE": "-1" ends the
            // request as a failure. A chunk with "CODE": "0" clears the buffer and starts a new
            // reply. It is handed to the parser at once if it also contains "}}", otherwise it is
            // kept. Chunks without a CODE are appended, and the one containing "}}" completes the
            // reply. For example, chunks A (with "CODE": "0"), B and C (ending "}}") give A+B+C to
            // the parser. Because indexOf > 0 is used, a match at index 0 does not count.
            String data = new String(bytes);
            if(data.length() > 0) {
                // 通讯错误
                if (data.indexOf("\"CODE\": \"-1\"") > 0) {
                    postDismissLoading();
                    if (weakHandler != null) {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        weakHandler.sendMessage(msg);
                    }
                } else {
                    if (data.indexOf("\"CODE\": \"0\"")>0) {
                        imageBuidler.delete(0, imageBuidler.length());
                        if (data.indexOf("\"CODE\": \"0\"") > 0) {
                            if (data.indexOf("}}") > 0) {
                                imageBuidler.append(data);
                                // The buffer is copied into a string before handoff, so stopping
                                // the controller right after is fine. Hex and bitmap decoding run
                                // on the app executor, off this callback.
                                EPApplication.getInstance().getExecutor().execute(new EPCamerShotCastRunnable(imageBuidler.toString()));
                                if (weakHandler != null) {
                                    Message msg = Message.obtain();
                                    msg.what = 1;
                                    weakHandler.sendMessage(msg);
                                }
                            } else {
                                imageBuidler.append(data);
                            }
                        }
                    }else if (data.indexOf("}}") > 0) {
                        imageBuidler.append(data);
                        EPApplication.getInstance().getExecutor().execute(new EPCamerShotCastRunnable(imageBuidler.toString()));
                        if (weakHandler != null) {
                            Message msg = Message.obtain();
                            msg.what = 1;
                            weakHandler.sendMessage(msg);
                        }
                    }else{
                        imageBuidler.append(data);
                    }
                }
            }else{
                // An empty chunk is handled like a failure: dialogs are dismissed and the
                // controller is stopped.
                postDismissLoading();
                if(weakHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    weakHandler.sendMessage(msg);
                }
            }
        }

        @Override
        public void onTransformDataFailed(int i) {
            // A transfer failure dismisses the dialogs and stops the controller. No image is shown
            // and nothing else reports the error.
            postDismissLoading();
            if(weakHandler != null) {
                Message msg = Message.obtain();
                msg.what = 1;
                weakHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 文本的特定文字的监听事件
     */
    private class ClickObject extends ClickableSpan {

        public ClickObject(){}
        @Override
        public void onClick(View widget) {
            // Tapping the link shows a second dialog, loadingDialog, separate from
            // deviceLoadingDialog, and starts a new request. A controller that had already sent
            // its command is replaced.
            loadingDialog = new EPDeviceLoadingDialog(EPActivityMotionArea.this);
            loadingDialog.show();
            startDownloadImage(uuid);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super applies the standard link styling, and the next line then replaces only the
            // text color.
            super.updateDrawState(ds);
            ds.setColor(0xff48aad9);
        }
    }
    /**
     * 刷新请求下来的图片的显示页面
     */
    private class EPCamerShotCastRunnable implements Runnable {
        /**
         * A snapshot of the complete reply text, which later buffer changes do not affect.
         */
        private String data;
        EPCamerShotCastRunnable(String data) {
            this.data = data;
        }
        @Override
        public void run() {
            try {
                // The JSON is parsed, the hex string in DESC data becomes bytes, those bytes are
                // decoded to a bitmap, and the bitmap is split in two by getSmallBitmap. Any
                // exception, such as bad JSON, a missing DESC or an undecodable image, only
                // dismisses the dialogs.
                EPLTCamerShotDao shotDao = gson.fromJson(data, EPLTCamerShotDao.class);
                if(shotDao != null) {
                    // 十六进制字符串转换成截图数据
                    byte[] byteArray = EPCommonMethod.hexStringToBytes(shotDao.getDESC().getData());
                    Bitmap b = BitmapFactory.decodeByteArray(byteArray, 0 ,byteArray.length);
                    Bitmap[] maps = EPVideoImageManager.getInstance().getSmallBitmap(b);
                    if(weakHandler != null) {
                        weakHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                if (deviceLoadingDialog != null) {
                                    deviceLoadingDialog.dismiss();
                                }
                                // Each half is checked on its own, so one missing half still lets
                                // the other be shown.
                                if (maps[0] != null) {
                                    circleLeft.setImageBitmap(maps[0]);
                                }
                                if (maps[1] != null) {
                                    circleRight.setImageBitmap(maps[1]);
                                }
                            }
                        });
                    }
                } else {
                    postDismissLoading();
                }
            } catch (Exception e) {
                postDismissLoading();
            }
        }
    }

    /**
     * 处理UI刷新的handler
     */
    private class EPAreaHandler extends BrinovioWeakHandler<EPActivityMotionArea> {
        /**
         * Handles stop messages for the controller, and ignores them once getOwner returns null.
         */
        EPAreaHandler(EPActivityMotionArea owner) {
            super(owner);
        }

        @Override
        public EPActivityMotionArea getOwner() {
            return (EPActivityMotionArea) super.getOwner();
        }

        @Override
        public void handleMessage(Message msg) {
            EPActivityMotionArea activity = getOwner();
            if(activity != null) {
                switch (msg.what) {
                    // This is the only message code sent in this class. It stops and releases the
                    // controller after a reply, an error or a failure.
                    case 1:
                        // 停止传输
                        if(dualController != null) {
                            Log.e(TAG, "dualController postDestory stop");
                            isStarted = false;
                            dualController.stop();
                            // 释放资源
                            dualController = null;
                        }
                        break;

                    default:
                        break;

                }
                super.handleMessage(msg);
            }
        }
    }
}
