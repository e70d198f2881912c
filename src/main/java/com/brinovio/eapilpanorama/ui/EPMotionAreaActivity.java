/*
 * Shows the camera's live thumbnail split into a left and a right circle and lets the user choose
 * which of two motion-detection areas stays selected, returning the choice as the "newArea"
 * result. On creation, the incoming "area" extra sets two flags and the overlay visibility, and a
 * thumbnail download starts over a transparent-data controller. The controller's callbacks put
 * reply chunks together into one JSON text, parse it on the application executor, and post the two
 * cropped bitmaps back through a weak handler. Every controller and dialog field is read and
 * changed on the main thread, except the chunk buffer and the background parse.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.core.BrinovioWeakHandler;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.CameraSettingDao;
import com.brinovio.eapilpanorama.dao.EPLTCamerShotDao;
import com.brinovio.eapilpanorama.extendview.EPVideoImageManager;
import com.brinovio.eapilpanorama.utility.EPCircleImageView;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.dialog.EPDeviceLoadingDialog;
import com.google.gson.Gson;
import com.jaldezo.gsdk.controller.LTTransparentDataDualController;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.ui.EPToggleButton;

public class EPMotionAreaActivity extends BrinovioActivity implements EPToggleButton.OnToggleChanged{

    //标题
    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView tx_title;
    //left
    @ViewInject(id = R.id.ep_circle_view_area_one,click = "onClick")
    private EPCircleImageView circle_are_one;
    //right
    @ViewInject(id = R.id.ep_circle_view_area_two,click = "onClick")
    private EPCircleImageView circle_are_two;
    //调整
    @ViewInject(id = R.id.ep_tx_motion_area_adjust)
    private TextView tv_adjust;
    @ViewInject(id = R.id.ep_img_motion_one)
    private ImageView img_one_area;
    @ViewInject(id = R.id.ep_img_motion_two)
    private ImageView img_two_area;

    @ViewInject(id = R.id.ep_ll_motion_are)
    private LinearLayout ll_area;
    @ViewInject(id = R.id.ep_btn_motion_refresh,click = "onClick")
    private Button btn_refresh;
    //返回
    @ViewInject(id = R.id.ep_lr_nav_local_back,click = "onClick")
    private RelativeLayout img_back;
    @ViewInject(id = R.id.ep_btn_nav_share)
    private ImageButton imgbtn_share;
    /**
     * Weak handler that receives the callback's messages and posted UI work; "what" 1 stops the
     * controller.
     */
    private EPAreaHandler weakHandler;
    private String uuid;
    /**
     * Selection flags for the left and right area; startBack maps them to the returned area name.
     */
    private boolean isOne = true;
    private boolean isTwo = true;
    private LTTransparentDataDualController dualController;
    /**
     * Set to true only after the thumbnail request has been sent in onAllowSendData, so onStop
     * stops a controller only once a request is in flight.
     */
    private boolean isStarted = false;
    /**
     * Holds the reply text, which may arrive in one chunk or in two; it is reset when a chunk
     * carrying CODE 0 starts a new reply.
     */
    private StringBuilder imageBuidler;
    private Gson gson;
    private CameraSettingDao settingDao;
    /**
     * Dialog created by the clickable adjust link, separate from the lazily created
     * deviceLoadingDialog.
     */
    private EPDeviceLoadingDialog loadingDialog;
    private EPDeviceLoadingDialog deviceLoadingDialog;
    private String currentArrea;
    private String area;
    /**
     * Device id from the last startDownloadImage call; the background parse uses it to find the
     * device type.
     */
    private String currentGid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ep_motion_area);
        uuid = getIntent().getStringExtra("uuid");
        // The "area" extra must be present, because the switch in initView dereferences it and a
        // null String there throws NullPointerException.
        currentArrea = getIntent().getStringExtra("area");
        Log.e("tag","area---->"+currentArrea);
        weakHandler = new EPAreaHandler(this);
        initView();
    }

    private void initView() {
        imgbtn_share.setVisibility(View.GONE);
        tx_title.setText(getResources().getString(R.string.ep_tx_motion_area_setting));
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.ep_tx_adjust_camera));

        // The clickable range is given as character offsets into the localized string, one pair
        // per language; for any other language no span is set and the text is not clickable.
        if(EPCommonMethod.getlanguage(this).contains("zh")){
            spannableString.setSpan(new ClickObject(), 14,16, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }else if(EPCommonMethod.getlanguage(this).contains("en")) {
            spannableString.setSpan(new ClickObject(), 52, 60, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }else if(EPCommonMethod.getlanguage(this).contains("ja")) {
            spannableString.setSpan(new ClickObject(), 34, 40, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        tv_adjust.setText(spannableString);
        tv_adjust.setMovementMethod(LinkMovementMethod.getInstance());
        ll_area.setVisibility(View.VISIBLE);
        showLoadingDialog();
        startDownloadImage(uuid);
        // Values other than the four cases leave both flags at their initial true and the overlay
        // visibility unchanged.
        switch (currentArrea){
            case "none":
                img_one_area.setVisibility(View.GONE);
                img_two_area.setVisibility(View.GONE);
                isOne = false;
                isTwo = false;
                break;
            case "left":
                img_one_area.setVisibility(View.VISIBLE);
                img_two_area.setVisibility(View.GONE);
                isOne = true;
                isTwo = false;
                break;
            case "right":
                img_one_area.setVisibility(View.GONE);
                img_two_area.setVisibility(View.VISIBLE);
                isOne = false;
                isTwo = true;
                break;
            case "all":
                img_one_area.setVisibility(View.VISIBLE);
                img_two_area.setVisibility(View.VISIBLE);
                isOne = true;
                isTwo = true;
                break;
        }

    }

    /**
     * Bound through the click attribute of the view annotations; tapping a circle toggles that
     * area's flag together with its overlay, so flag and overlay visibility always match.
     */
    public void onClick(View v) {
        if(v == img_back){
            finish();
        }else if(v == circle_are_one){
            if(isOne){
                isOne = false;
                img_one_area.setVisibility(View.GONE);
            }else {
                isOne = true;
                img_one_area.setVisibility(View.VISIBLE);
            }
        }else if(v == circle_are_two){
            if(isTwo){
                isTwo = false;
                img_two_area.setVisibility(View.GONE);
            }else {
                isTwo = true;
                img_two_area.setVisibility(View.VISIBLE);
            }
        }else if(v == btn_refresh){
            // The result must be set before finish so the caller receives the new area.
            startBack();
            finish();
        }
    }

    /**
     * Turns the two flags into the area name, e.g. isOne true and isTwo false gives "left", and
     * both false gives "none"; it always reports RESULT_OK.
     */
    private void startBack() {
        Intent intent = new Intent();
        if(isOne&&isTwo){
            intent.putExtra("newArea","all");
        }else if(isOne&&!isTwo){
            intent.putExtra("newArea","left");
        }else if(!isOne&&isTwo){
            intent.putExtra("newArea","right");
        }else {
            intent.putExtra("newArea","none");
        }
        setResult(RESULT_OK,intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets the result first, so that the default back handling, which finishes the activity,
        // still returns the current selection.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
           startBack();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onStop() {
        // The controller is stopped here only after a request was sent; one that was created but
        // never reached onAllowSendData is left for onDestroy.
        if(isStarted){
            if(dualController!=null){
                isStarted = false;
                dualController.stop();
                dualController = null;
            }
        }
        super.onStop();
    }

    @Override
    public void onToggle(boolean on,int id) {
        if(on){
            ll_area.setVisibility(View.VISIBLE);
            showLoadingDialog();
            startDownloadImage(uuid);
            if(isOne){
                img_one_area.setVisibility(View.VISIBLE);
            }else {
                img_one_area.setVisibility(View.GONE);
            }
            if(isTwo){
                img_two_area.setVisibility(View.VISIBLE);
            }else {
                img_two_area.setVisibility(View.GONE);
            }
        }else {
            ll_area.setVisibility(View.GONE);

        }
    }

    /**
     * Stops any request in flight, creates a controller with a fresh callback when there is none,
     * clears the buffer, and starts the transfer to the given device. The request object is built
     * once with the thumbnail command and an empty parameter, and reused on later calls.
     */
    public void startDownloadImage(String currentGid) {
        if (isStarted) {
            isStarted = false;
            dualController.stop();
            dualController = null;
        }

        if (dualController == null) {
            dualController = LTTransparentDataDualController.newInstanse();
            dualController.setTransparentCallback(new LTDownloadShotListener());
        }
        imageBuidler = new StringBuilder();
        gson = new Gson();
        dualController.startTransformData(currentGid, "admin", "admin", 0);
        if (settingDao == null) {
            settingDao = new CameraSettingDao();
            settingDao.setCMD("get_realtime_thumb");
            settingDao.setPAR("");
        }
        // Stored after the transfer has started; the thumbnail parse reads this value.
        this.currentGid = currentGid;
    }

    /**
     * Creates the dialog only once and shows it again on later calls; cancelling it with back
     * closes the activity, while touches outside it are ignored.
     */
    private void showLoadingDialog(){
        if(deviceLoadingDialog==null){
            deviceLoadingDialog = new EPDeviceLoadingDialog(this);
            deviceLoadingDialog.setCanceledOnTouchOutside(false);
            deviceLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    EPMotionAreaActivity.this.finish();
                }
            });
        }
        deviceLoadingDialog.show();
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog = null;
        }
        // Unlike onStop, this releases the controller whether or not a request was sent.
        if (dualController != null) {
            isStarted = false;
            dualController.stop();
            dualController = null;
        }
        super.onDestroy();
    }


    /**
     * Runs on the application executor, so the JSON parse, hex decode and bitmap crop stay off the
     * main thread; every view change is posted back through the weak handler.
     */
    private class EPCamerShotCastRunnable implements Runnable {

        private String data;

        EPCamerShotCastRunnable(String data) {
            this.data = data;
        }

        @Override
        public void run() {
            try {
                EPLTCamerShotDao epltCamerShotDao = gson.fromJson(data, EPLTCamerShotDao.class);
                if (epltCamerShotDao != null) {
                    // The DESC data field is a hex string holding the encoded image; it is turned
                    // into bytes and then into a bitmap.
                    byte[] photoByte = EPCommonMethod.hexStringToBytes(epltCamerShotDao.getDESC().getData());
                    Bitmap bitmap = BitmapFactory.decodeByteArray(photoByte, 0, photoByte.length);
                    EPConstantValue.DeviceInfoType deviceInfoType = EPApplication.getInstance().getGidToDevInfo().get(currentGid);
                    // Splits the frame into area images according to the device type, falling back
                    // to EPNC1 when the id has no known type.
                    final Bitmap smallMap[] = EPVideoImageManager.getInstance().
                            getSmallBitmap(bitmap, deviceInfoType == null ? EPConstantValue.DeviceInfoType.EPNC1 : deviceInfoType);
                    if (weakHandler != null ) {
                        weakHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
                                if(deviceLoadingDialog!=null){
                                    deviceLoadingDialog.dismiss();
                                }
                                // Index 0 fills the left circle and index 1 the right; a shorter
                                // or null array leaves both circles as they were.
                                if (smallMap != null && smallMap.length >=2) {
                                    if(smallMap[0]!=null){
                                        circle_are_one.setImageBitmap(smallMap[0]);
                                    }
                                    if(smallMap[1]!=null){
                                        circle_are_two.setImageBitmap(smallMap[1]);
                                    }
                                }
                            }
                        });
                    }
                } else {
                    if (weakHandler != null) {
                        weakHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(deviceLoadingDialog!=null){
                                    deviceLoadingDialog.dismiss();
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                if (weakHandler != null) {
                    weakHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(deviceLoadingDialog!=null){
                                deviceLoadingDialog.dismiss();
                            }
                        }
                    });
                }
            }
        }

    }

    /**
     * Holds the activity weakly; once getOwner returns null, incoming messages are dropped without
     * touching fields.
     */
    private class EPAreaHandler extends BrinovioWeakHandler<EPMotionAreaActivity> {

        EPAreaHandler(EPMotionAreaActivity epMotionAreaActivity) {
            super(epMotionAreaActivity);
        }

        @Override
        public EPMotionAreaActivity getOwner() {
            return super.getOwner();
        }

        @Override
        public void handleMessage(Message msg) {
            if (getOwner() == null) return;
            switch (msg.what) {
                // Sent after every completed reply and after failures; arg1 set to 1 marks a
                // failure, and only then are the dialogs closed here, since on success the parse
                // task closes them.
                case 1:
                    if(dualController!=null){
                        isStarted = false;
                        dualController.stop();
                        dualController = null;
                    }
                    if (msg.arg1 == 1) {
                        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
                        if (deviceLoadingDialog != null) deviceLoadingDialog.dismiss();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Callbacks from the transfer controller; each one hands its work to the main thread through
     * weakHandler.
     */
    private class LTDownloadShotListener implements LTTransparentDataDualController.LTTransparentDataDualCallback {

        LTDownloadShotListener() {
        }

        /**
         * The request goes out on the main thread, and the controller is checked again there
         * because it may have been released before the post runs.
         */
        @Override
        public void onAllowSendData() {
            if (weakHandler != null) {
                weakHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dualController == null) return;
                        dualController.sendManuData(gson.toJson(settingDao, CameraSettingDao.class).getBytes());
                        isStarted = true;
                    }
                });
            }
        }

        /**
         * A failed transfer is handled as an error reply: stop the controller and dismiss the
         * dialogs.
         */
        @Override
        public void onTransformDataFailed(int i) {
            if (weakHandler != null) {
                Message message = Message.obtain();
                message.what = 1;
                message.arg1 = 1;
                weakHandler.sendMessage(message);
            }
        }

        @Override
        public void onIOCtrl(int type, byte[] bytes) {

        }

        /**
         * Sorts the chunks by text matching. Each indexOf check needs a match after index 0, so a
         * marker at the very start does not count.
         */
        @Override
        public void onIOCtrlByManu(byte[] bytes) {
            String info = new String(bytes);
            // An empty chunk or a CODE -1 reply is reported as a failure to the handler.
            if (info.length()==0||info.indexOf("\"CODE\": \"-1\"")>0){
                if (weakHandler != null) {
                    Message message = Message.obtain();
                    message.what = 1;
                    message.arg1 = 1;
                    weakHandler.sendMessage(message);
                }
            }else {
                // A chunk carrying CODE 0 starts a reply, so the buffer is cleared first; if the
                // same chunk also holds the closing "}}", the reply came in one piece.
                if (info.indexOf("\"CODE\": \"0\"")>0){
                    imageBuidler.delete(0,imageBuidler.length());
                    if (info.indexOf("\"CODE\": \"0\"")>0){
                        if (info.indexOf("}}")>0){//一次传输
                            imageBuidler.append(info);
                            // The full text is parsed in the background while the handler stops
                            // the controller; that message carries no failure flag, so the dialogs
                            // stay up until the parse task closes them.
                            EPApplication.getInstance().getExecutor().execute(new EPCamerShotCastRunnable(imageBuidler.toString()));
                            if (weakHandler != null) {
                                Message message = Message.obtain();
                                message.what = 1;
                                weakHandler.sendMessage(message);
                            }
                        }else {
                            imageBuidler.append(info);
                        }
                    }
                }else {
                    // A chunk without CODE 0 continues the reply already in the buffer; once "}}"
                    // shows up, the joined text is parsed.
                    if (info.indexOf("}}")>0){//二次传输第二部分数据
                        imageBuidler.append(info);
                        EPApplication.getInstance().getExecutor().execute(new EPCamerShotCastRunnable(imageBuidler.toString()));
                        if (weakHandler != null) {
                            Message message = Message.obtain();
                            message.what = 1;
                            weakHandler.sendMessage(message);
                        }
                    }else {//二次传输第一部分数据
                        imageBuidler.append(info);
                    }
                }
            }

        }
    }

    /**
     * Link span set on the adjust text; clicking it opens a fresh loading dialog and downloads the
     * thumbnail again for the same device.
     */
    private class ClickObject extends ClickableSpan {

        public ClickObject() {
        }

        @Override
        public void onClick(View widget) {
            loadingDialog = new EPDeviceLoadingDialog(EPMotionAreaActivity.this);
            loadingDialog.show();
            startDownloadImage(uuid);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Draws the link text in a fixed color over the default link style.
            ds.setColor(0xFF48AAD9);
        }
    }
}
