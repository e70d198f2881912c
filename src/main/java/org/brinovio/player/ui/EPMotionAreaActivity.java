/*
 * Lets the user switch two screen areas on or off while a camera thumbnail is shown across two
 * circle views, and returns the choice to the caller as a "newArea" extra of "all", "left",
 * "right" or "none". The thumbnail comes through LTTransparentDataDualController:
 * startDownloadImage opens the channel, onAllowSendData sends the JSON command held in settingDao,
 * onIOCtrlByManu gathers the reply chunks in imageBuidler, and EPCamerShotCastRunnable decodes the
 * result on a background executor. weakHandler brings work back to the UI thread. Its message 0x01
 * stops the controller, and arg1 == 1 marks a failure that also closes the loading dialogs.
 */
package org.brinovio.player.ui;

import android.app.Activity;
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class EPMotionAreaActivity extends BrinovioActivity implements EPToggleButton.OnToggleChanged {
    /**
     * ViewInject binds each field to its layout id. The click value names onClick, the method that
     * compares the tapped view against these fields.
     */
    @ViewInject(id = R.id.ep_lr_nav_local_back, click = "onClick")
    private RelativeLayout img_back;
    @ViewInject(id = R.id.ep_tx_motion_area_adjust)
    private TextView tv_adjust;
    @ViewInject(id = R.id.ep_btn_nav_share)
    private ImageButton imgbtn_share;
    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView tx_title;
    @ViewInject(id = R.id.ep_btn_motion_refresh, click = "onClick")
    private Button btn_refresh;
    @ViewInject(id = R.id.ep_circle_view_area_one, click = "onClick")
    private EPCircleImageView circle_are_one;
    @ViewInject(id = R.id.ep_circle_view_area_two, click = "onClick")
    private EPCircleImageView circle_are_two;
    @ViewInject(id = R.id.ep_img_motion_one)
    private ImageView img_one_area;
    @ViewInject(id = R.id.ep_img_motion_two)
    private ImageView img_two_area;
    @ViewInject(id = R.id.ep_ll_motion_are)
    private LinearLayout ll_area;

    /**
     * Device id from the "uuid" extra. startDownloadImage passes it as the gid of every transfer,
     * including those started by onToggle and by the adjust link.
     */
    private String uuid;
    private String area;
    /**
     * Both areas start enabled; initView then matches the toggles to the "area" extra, so until
     * the user taps a circle startBack reports the area the screen was opened with.
     */
    private boolean isOne = true, isTwo = true;
    private EPAreaHandler weakHandler;
    /**
     * Created only by the adjust link and kept apart from the reusable deviceLoadingDialog. The
     * handler's failure path and the image callback dismiss it when it is showing.
     */
    private EPDeviceLoadingDialog loadingDialog;
    /**
     * Area value from the "area" extra, which initView maps onto isOne and isTwo.
     */
    private String currentArrea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ep_motion_area);
        uuid = getIntent().getStringExtra("uuid");
        currentArrea = getIntent().getStringExtra("area");
        weakHandler = new EPAreaHandler(this);
        initView();

    }

    private void initView() {
        imgbtn_share.setVisibility(View.GONE);
        tx_title.setText(getResources().getString(R.string.ep_tx_motion_area_setting));
        // A SpannableString is used so that part of the adjust text can act as a link that
        // restarts the thumbnail download.
        SpannableString string = new SpannableString(getResources().getString(R.string.ep_tx_adjust_camera));
        // The clickable range depends on the localized text
        if (EPCommonMethod.getlanguage(this).contains("zh")) {
            // Both offset pairs must lie within the localized string, or setSpan throws
            // IndexOutOfBoundsException, so update them whenever the string resources change.
            string.setSpan(new ClickObject(), 14, 16, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            string.setSpan(new ClickObject(), 52, 60, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        tv_adjust.setText(string);
        // Without LinkMovementMethod the TextView draws the span but never delivers taps to
        // ClickObject.onClick.
        tv_adjust.setMovementMethod(LinkMovementMethod.getInstance());
        ll_area.setVisibility(View.VISIBLE);
        // The dialog is shown before the request starts, so that the image callback or a failure
        // message can dismiss it.
        showLoadingDialog();
        startDownloadImage(uuid);
        // The "area" extra must be present, because switching on a null String throws
        // NullPointerException. An unlisted value leaves both flags true and the overlays as the
        // layout sets them. For example, "left" clears isTwo and hides only the second image.
        switch (currentArrea) {
            case "none":
                isOne = false;
                isTwo = false;
                img_one_area.setVisibility(View.GONE);
                img_two_area.setVisibility(View.GONE);
                break;
            case "all":
                img_one_area.setVisibility(View.VISIBLE);
                img_two_area.setVisibility(View.VISIBLE);
                break;
            case "left":
                isTwo = false;
                img_one_area.setVisibility(View.VISIBLE);
                img_two_area.setVisibility(View.GONE);
                break;
            case "right":
                isOne = false;
                img_one_area.setVisibility(View.GONE);
                img_two_area.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Each circle flips its flag and its overlay together, so the flags match what the user sees.
     * The back arrow finishes without calling startBack, so that path sets no newArea. The refresh
     * button calls startBack first so the result is in place before finish.
     */
    public void onClick(View v) {
        if (v == img_back) {
            finish();
        } else if (v == circle_are_one) {

            if (isOne) {
                isOne = false;
                img_one_area.setVisibility(View.GONE);
            } else {
                isOne = true;
                img_one_area.setVisibility(View.VISIBLE);
            }
        } else if (v == circle_are_two) {
            if (isTwo) {
                isTwo = false;
                img_two_area.setVisibility(View.GONE);
            } else {
                isTwo = true;
                img_two_area.setVisibility(View.VISIBLE);
            }
        } else if (v == btn_refresh) {
            startBack();
            finish();

        }
    }

    /**
     * Maps the flags to the result: both true gives "all", isOne alone gives "left", isTwo alone
     * gives "right" and neither gives "none". Every case reports RESULT_OK.
     */
    private void startBack() {
        Intent intent = new Intent();
        if (isOne && isTwo) {
            intent.putExtra("newArea", "all");
        } else if (isOne && !isTwo) {
            intent.putExtra("newArea", "left");
        } else if (!isOne && isTwo) {
            intent.putExtra("newArea", "right");
        } else {
            intent.putExtra("newArea", "none");
        }
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // startBack runs before super handles the key, so the result is already set when the back
        // press is processed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            startBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        // The controller is stopped only after a send has happened; startDownloadImage resets the
        // same flag the same way.
        if (isStarted && dualController != null) {
            isStarted = false;
            dualController.stop();
            dualController = null;
        }
        super.onStop();
    }

    @Override
    public void onToggle(boolean on, @IdRes int btnId) {
        // Turning on repeats initView's start sequence and reapplies the current flags to the
        // overlays. Turning off only hides the area layout and leaves any transfer running.
        if (on) {
            ll_area.setVisibility(View.VISIBLE);
            showLoadingDialog();
            startDownloadImage(uuid);
            if (isOne) {
                img_one_area.setVisibility(View.VISIBLE);
            } else {
                img_one_area.setVisibility(View.GONE);
            }
            if (isTwo) {
                img_two_area.setVisibility(View.VISIBLE);
            } else {
                img_two_area.setVisibility(View.GONE);
            }

        } else {
            ll_area.setVisibility(View.GONE);
        }
    }


    /**
     * Tap target inside the adjust text. A tap shows a new loadingDialog and starts a fresh
     * download, which first stops a controller that has already sent its request.
     */
    private class ClickObject extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            loadingDialog = new EPDeviceLoadingDialog(EPMotionAreaActivity.this);
            loadingDialog.show();
            startDownloadImage(uuid);
        }

        @Override
        public void updateDrawState(TextPaint ds) {

            super.updateDrawState(ds);
            // Overrides only the color. super keeps the rest of ClickableSpan's link styling, such
            // as the underline.
            ds.setColor(0xff48aad9);
        }
    }

    /**
     * Shared by the UI thread, the controller callbacks and the handler. Every place that stops it
     * also clears isStarted and nulls it, so isStarted being true implies the controller exists.
     */
    private LTTransparentDataDualController dualController;
    private CameraSettingDao settingDao;
    private Gson gson;
    /**
     * Collects reply chunks. It is replaced on each download and cleared again when a chunk
     * carrying "CODE": "0" opens a reply.
     */
    private StringBuilder imageBuidler;
    private EPDeviceLoadingDialog deviceLoadingDialog;
    /**
     * True only between a sent request and the next stop.
     */
    private boolean isStarted = false;

    public void startDownloadImage(String gid) {
        // A controller that has already sent is stopped and replaced. One still waiting to send is
        // kept, and startTransformData is called on it again.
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
        // No reply comes back from this call. The controller later calls onAllowSendData, and then
        // onIOCtrlByManu or onTransformDataFailed.
        dualController.startTransformData(gid, "admin", "admin", 0);
        // Built once, with the command "get_realtime_thumb" and empty parameters, and reused for
        // every later send. gson serializes it in onAllowSendData.
        if (settingDao == null) {
            settingDao = new CameraSettingDao();
            settingDao.setCMD("get_realtime_thumb");
            settingDao.setPAR("");
        }

    }

    /**
     * Created once and reused. Touches outside do not close it, but cancelling it, for example
     * with the back key, finishes the activity.
     */
    private void showLoadingDialog() {
        if (deviceLoadingDialog == null) {
            deviceLoadingDialog = new EPDeviceLoadingDialog(this);
            deviceLoadingDialog.setCanceledOnTouchOutside(false);
            deviceLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                    finish();
                }
            });
        }
        deviceLoadingDialog.show();
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog = null;
        }
        // Stops the controller whether or not a request was sent, unlike onStop, which stops it
        // only after a send.
        if (dualController != null) {
            isStarted = false;
            dualController.stop();
            dualController = null;
        }
        super.onDestroy();
    }

    private class LTDownloadShotListener implements LTTransparentDataDualController.LTTransparentDataDualCallback {

        @Override
        public void onAllowSendData() {
            // The send is posted through weakHandler. The posted code checks dualController again
            // because a stop may have nulled it before the post runs.
            if (weakHandler == null) return;
            weakHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 发送原始透传指令
                    if (dualController == null) return;
                    dualController.sendManuData(gson.toJson(settingDao, CameraSettingDao.class).getBytes());
                    // isStarted marks that a request went out, which is what later lets onStop and
                    // startDownloadImage stop the controller.
                    isStarted = true;
                }
            });
        }

        @Override
        public void onIOCtrl(int i, byte[] bytes) {

        }

        // The thumbnail arrives in chunks; collect them until the closing "}}"
        @Override
        public void onIOCtrlByManu(byte[] bytes) {
            // new String(bytes) uses the platform default charset. A marker counts only when
            // indexOf finds it past position 0. An empty chunk, or one containing "CODE": "-1",
            // takes the failure branch below.
            String str = new String(bytes);
            if (str.length() > 0 && str.indexOf("\"CODE\": \"-1\"") <= 0) {
                // A chunk carrying "CODE": "0" opens a new reply, so earlier chunks are discarded.
                // Example: a first chunk with "CODE": "0" and no "}}" is stored. A second chunk
                // ending in "}}" has no code, takes the else branch, is appended, and the joined
                // text is then parsed.
                if (str.indexOf("\"CODE\": \"0\"") > 0) {
                    imageBuidler.delete(0, imageBuidler.length());
                    if (str.indexOf("\"CODE\": \"0\"") > 0) {
                        if (str.indexOf("}}") > 0) {
                            imageBuidler.append(str);
                            // Parsing and decoding run on the application executor. The 0x01
                            // message sent next only stops the controller and leaves closing the
                            // dialogs to EPCamerShotCastRunnable.
                            EPApplication.getInstance().getExecutor().execute(new EPCamerShotCastRunnable(imageBuidler.toString()));
                            if (weakHandler != null) {
                                Message message = Message.obtain();
                                message.what = 0x01;
                                weakHandler.sendMessage(message);
                            }
                        } else {
                            imageBuidler.append(str);
                        }
                    }
                } else {
                    // Continuation chunk: it is appended, and a chunk containing "}}" ends the
                    // reply exactly as in the branch above.
                    if (str.indexOf("}}") > 0) {
                        imageBuidler.append(str);
                        EPApplication.getInstance().getExecutor().execute(new EPCamerShotCastRunnable(imageBuidler.toString()));
                        if (weakHandler != null) {
                            Message message = Message.obtain();
                            message.what = 0x01;
                            weakHandler.sendMessage(message);
                        }
                    } else {
                        imageBuidler.append(str);
                    }
                }
            } else {
                if (weakHandler != null) {
                    Message message = Message.obtain();
                    message.what = 0x01;
                    // arg1 = 1 marks failure, so the handler also closes the loading dialogs.
                    message.arg1 = 1;
                    weakHandler.sendMessage(message);
                }
            }
        }

        @Override
        public void onTransformDataFailed(int i) {
            if (weakHandler != null) {
                Message message = Message.obtain();
                message.what = 0x01;
                message.arg1 = 1;
                weakHandler.sendMessage(message);
            }
        }
    }

    private class EPCamerShotCastRunnable implements Runnable {

        private String data;

        public EPCamerShotCastRunnable(String data) {
            this.data = data;
        }

        @Override
        public void run() {
            try {
                // The reply JSON carries the image as a hex string under DESC. That string is
                // turned into bytes and decoded as a bitmap.
                EPLTCamerShotDao dao = gson.fromJson(data, EPLTCamerShotDao.class);
                if (dao != null) {
                    byte[] datas = EPCommonMethod.hexStringToBytes(dao.getDESC().getData());
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(datas, 0, datas.length);
                    // Entries 0 and 1 of the returned array feed the two circles. A null entry
                    // leaves that circle's current image in place.
                    final Bitmap smallMap[] = EPVideoImageManager
                            .getInstance().getSmallBitmap(bitmap);
                    if (weakHandler == null) return;
                    // This code runs on an executor thread, so the view updates are posted to
                    // weakHandler.
                    weakHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            if (deviceLoadingDialog != null) {
                                deviceLoadingDialog.dismiss();
                            }
                            if (smallMap[0] != null) {
                                circle_are_one.setImageBitmap(smallMap[0]);
                            }
                            if (smallMap[1] != null) {
                                circle_are_two.setImageBitmap(smallMap[1]);
                            }
                        }
                    });

                } else {
                    // A null parse closes only deviceLoadingDialog and sets no images.
                    if (weakHandler == null) return;
                    weakHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (deviceLoadingDialog != null) {
                                deviceLoadingDialog.dismiss();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // Any exception from parsing, decoding or splitting ends the same way as a null
                // parse.
                if (weakHandler == null) return;
                weakHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (deviceLoadingDialog != null) {
                            deviceLoadingDialog.dismiss();
                        }
                    }
                });
            }
        }
    }

    /**
     * Non-static inner class, so handleMessage reads the activity's fields directly. getOwner is
     * used only to skip messages once it returns null.
     */
    private class EPAreaHandler extends BrinovioWeakHandler<EPMotionAreaActivity> {

        public EPAreaHandler(EPMotionAreaActivity owner) {
            super(owner);
        }

        @Override
        public EPMotionAreaActivity getOwner() {
            return super.getOwner();
        }

        @Override
        public void handleMessage(Message msg) {
            EPMotionAreaActivity owner = getOwner();
            if (owner != null) {
                switch (msg.what) {
                    case 0x01:
                        // Every 0x01 message stops the transfer, on success or failure. isStarted
                        // is cleared with it, so a later startDownloadImage does not try to stop a
                        // controller that is gone.
                        if (dualController != null) {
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
    }
}
