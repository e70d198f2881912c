/*
 * Runs a calibration screen that plays a panorama in an IjkVideoView and switches between three
 * instruction panels. onCreate reads the "pano_name" extra as the title and the "template" extra,
 * then hands the template to preStart. preStart registers this activity as the player's prepared,
 * error and touch listener. Only when a template was passed does it load the template, start
 * playback and call the native ball-position setter. Panel changes happen in onClick, and the back
 * button goes through a confirmation dialog that is built once and reused.
 */
package org.brinovio.player.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.brinovio.anplayer.R;
import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.player.media.IjkVideoView;
import org.brinovio.player.utility.EPTouchClickListener;
import org.brinovio.player.utility.animation.EPCircularProgress;
import org.brinovio.player.utility.dialog.AppleDialog;
import org.brinovio.player.utility.utils.EPNavHelpUtils;

import tv.danmaku.ijk.media.eapilplayer.IMediaPlayer;
import tv.danmaku.ijk.media.eapilplayer.IjkMediaPlayer;

public class EPCalibrationActivity extends BrinovioActivity implements IMediaPlayer.OnPreparedListener,IMediaPlayer.OnErrorListener,
        EPTouchClickListener {
    /**
     * Assigned only in initMediaPlayer.
     */
    private Handler mHandler;
    /**
     * The ViewInject id names the layout view bound to this field. Where a click attribute is
     * given, it names the handler method as a string, so it must keep matching onClick exactly.
     */
    @ViewInject(id = R.id.ep_calibration_ijkvideo)
    private IjkVideoView mVideoView;
    @ViewInject(id = R.id.ep_progress_calibration)
    private EPCircularProgress progress;
    @ViewInject(id=R.id.ep_lr_nav_local_back,click = "onClick")
    private RelativeLayout btn_back;
    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView tx_title;
    @ViewInject(id = R.id.ep_btn_nav_share)
    private ImageButton btn_share;

    /**
     * Built on the first back press and kept, so later presses show the same instance with its
     * listener already attached.
     */
    private AppleDialog appleDialog;

    /**
     * The before, calibrating and after panels are switched by onClick; no branch there shows more
     * than one of them.
     */
    @ViewInject(id = R.id.epl_calibration_before)
    private LinearLayout epl_befor;
    @ViewInject(id = R.id.epl_calibrating)
    private LinearLayout epl_calibrating;
    @ViewInject(id = R.id.epl_calibration_after)
    private LinearLayout epl_after;

    @ViewInject(id =R.id.ep_btn_recalibrate,click = "onClick")
    private Button btn_recalibrate;
    @ViewInject(id =R.id.ep_btn_save_calibration,click = "onClick")
    private Button btn_save;
    @ViewInject(id =R.id.ep_btn_calibration_know,click = "onClick")
    private Button btn_konow;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before any injected view such as tx_title is touched below.
        setContentView(R.layout.ep_activity_calibration);
        EPNavHelpUtils.initState(this);
        Intent intent = getIntent();
        // Either extra may be missing. A null title leaves the TextView empty, and a null template
        // makes preStart skip playback.
        String pano_name = intent.getStringExtra("pano_name");
        String template  = intent.getStringExtra("template");

        tx_title.setText(pano_name);
        btn_share.setVisibility(View.GONE);
        preStart(template);
    }

    /**
     * Creates a Handler on the calling thread's Looper and sends it one empty Message taken from
     * the pool.
     */
    private void initMediaPlayer() {
        mHandler = new Handler();
        Message message = Message.obtain();
        mHandler.sendMessage(message);
    }
    /**
     * Builds the same exit dialog as the back case of onClick. Both assign the shared appleDialog
     * field, so whichever runs first creates it and the other reuses it.
     */
    public void onBackClick(View view){
        switch (view.getId()){
            case R.id.ep_lr_nav_local_back:
                if(null==appleDialog){
                    appleDialog = new AppleDialog(this, R.string.ep_tx_equit_calibration, R.string.ep_tx_sign_out, R.string.ep_tx_cancel, "");
                    appleDialog.setFirstColor(R.color.red);
                    // With both cancel flags off, the dialog closes only through its two buttons.
                    appleDialog.setCancelable(false);
                    appleDialog.setCanceledOnTouchOutside(false);
                    appleDialog.setClicklistener(new AppleDialog.ClickListenerInterface() {
                        @Override
                        public void doConfirm() {
                            EPCalibrationActivity.this.appleDialog.dismiss();
                        }

                        @Override
                        public void doCancel() {
                            EPCalibrationActivity.this.appleDialog.dismiss();
                            finish();
                        }
                    });

                }
                appleDialog.show();
                break;
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ep_lr_nav_local_back:
                if(null==appleDialog){
                    appleDialog = new AppleDialog(this, R.string.ep_tx_equit_calibration, R.string.ep_tx_sign_out, R.string.ep_tx_cancel, "");
                    appleDialog.setFirstColor(R.color.red);
                    appleDialog.setCancelable(false);
                    appleDialog.setCanceledOnTouchOutside(false);
                    appleDialog.setClicklistener(new AppleDialog.ClickListenerInterface() {
                        @Override
                        public void doConfirm() {
                            EPCalibrationActivity.this.appleDialog.dismiss();
                        }

                        @Override
                        public void doCancel() {
                            EPCalibrationActivity.this.appleDialog.dismiss();
                            finish();
                        }
                    });

                }
                appleDialog.show();
                break;
            // Recalibrate and the "know" button both show only the calibrating panel, while save
            // hides all three panels.
            case R.id.ep_btn_recalibrate:
                epl_befor.setVisibility(View.GONE);
                epl_calibrating.setVisibility(View.VISIBLE);
                epl_after.setVisibility(View.GONE);
                break;
            case R.id.ep_btn_save_calibration:
                epl_befor.setVisibility(View.GONE);
                epl_calibrating.setVisibility(View.GONE);
                epl_after.setVisibility(View.GONE);
                break;
            case R.id.ep_btn_calibration_know:
                epl_befor.setVisibility(View.GONE);
                epl_calibrating.setVisibility(View.VISIBLE);
                epl_after.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The listeners are set before start so that prepared and error callbacks from this playback
     * reach the activity. Without a template nothing plays and the progress view stays visible.
     */
    private void preStart(String template) {
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setTouchClickListener(this);
        if (null != template) {
            mVideoView.setTemplate(template);
            mVideoView.start();
            // Called right after start with fixed arguments; the values are passed as they stand.
            IjkMediaPlayer.native_EpSetBallPosRange(1.0f,4.0f,3.0f);
            progress.setVisibility(View.GONE);
            mVideoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        progress.setVisibility(View.GONE);
        mVideoView.setVisibility(View.VISIBLE);
    }

    @Override
    public void ScreenTouch(boolean isTouch) {

    }

    @Override
    public void onSurfaceDestory() {

    }

    @Override
    public void onSurfaceCreated(boolean hasLoaded) {

    }
}
