/*
 * Shows a progress bar with a percentage line for one of three transfer kinds named by the type
 * string. onCreate builds the views and shows 0% in the wording for that type; the caller then
 * reports progress through the matching update method. Each update method sets the bar and formats
 * a string resource with the percent, and all of them need onCreate to have run.
 */
package org.brinovio.player.utility.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.brinovio.anplayer.R;

public class EPFirmDownLoadDialog extends  Dialog{

    private Context context;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Compared with "video", "package" and "share"; any other value, null included, leaves the bar
     * and text as the layout defines them until an update method runs.
     */
    private String type;

    private boolean isDownload;

    public EPFirmDownLoadDialog(Context context,String type) {
        super(context, R.style.BrinovioDialogStyle);
        this.context = context;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.ep_view_firmware_download, null);
        setContentView(view);
        // Dialog.findViewById searches the content just set, so these lookups must follow
        // setContentView.
        progressBar = (ProgressBar)findViewById(R.id.ep_progress_firmware_update);
        textView = (TextView) findViewById(R.id.ep_text_firmware_update);
        if("video".equals(type)){
            updateLoadingVideo(0);
        }else if("package".equals(type)) {
            updateLoading(0);
        }else if("share".equals(type)){
            updateLoadingImage(0);
        }
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // A 1080-pixel-wide screen gives a 756-pixel window.
        lp.width = (int) (d.widthPixels * 0.7); // 宽度为屏幕宽度的70%
        dialogWindow.setAttributes(lp);
    }

    /**
     * Nothing ties this method to type; calling one that does not match the type switches the
     * wording mid-transfer.
     */
    public void updateLoading(int percent){
        // The percent fills the resource's format placeholder, so 45 shows as that string with 45
        // in it, and setProgress clamps values outside the bar's range.
        String text = context.getResources().getString(R.string.ep_tx_grade_download, percent);
        progressBar.setProgress(percent);
        textView.setText(text);
    }
    public void updateLoadingVideo(int percent){
        String text = context.getResources().getString(R.string.ep_tx_vedio_download, percent);
        progressBar.setProgress(percent);
        textView.setText(text);
    }
    public void updateLoadingImage(int percent){
        String text = context.getResources().getString(R.string.ep_tx_uploading, percent);
        progressBar.setProgress(percent);
        textView.setText(text);
    }
}
