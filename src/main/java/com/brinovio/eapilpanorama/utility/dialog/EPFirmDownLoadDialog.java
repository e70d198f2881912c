/*
 * Shows a progress dialog with a bar and a text line, where the constructor's type string
 * ("video", "package" or "share") picks which progress message format is used. onCreate inflates
 * the views and shows 0 in the matching format. Callers then push new values through
 * updateLoading, updateLoadingVideo or updateLoadingImage. Those methods write to views assigned
 * in onCreate, so they may only be called after the dialog has been shown.
 */
package com.brinovio.eapilpanorama.utility.dialog;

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

import com.brinovio.eapilpanorama.R;

public class EPFirmDownLoadDialog extends Dialog {

    private Context context;
    private ProgressBar progressBar;// 进度条
    private TextView textView;// 提示
    private boolean isDownload;
    private String type;

    public EPFirmDownLoadDialog(Context mContext, String type) {
        super(mContext, R.style.MyDialogStyle);
        this.context = mContext;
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
        progressBar = findViewById(R.id.ep_progress_firmware_update);
        textView = findViewById(R.id.ep_text_firmware_update);
        // Each type string is matched exactly and case-sensitively. Any other value, including
        // null, leaves the bar and text as the layout defines them until one of the update methods
        // is called.
        if ("video".equals(type)){
            updateLoadingVideo(0);
        } else if ("package".equals(type)){
            updateLoading(0);
        } else if ("share".equals(type)){
            updateLoadingImage(0);
        }

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        lp.width = (int) (dm.widthPixels * 0.7);
        dialogWindow.setAttributes(lp);
    }

    public void updateLoading(int rate) {
        // The rate is formatted into the resource's format string and also passed unchanged to
        // setProgress, so it must fit the bar's range. E.g. 45 sets the bar to 45 and the text to
        // the format string filled with 45. The video and image variants below work the same way
        // with their own strings.
        String rateString = String.format(context.getResources().getString(R.string.ep_tx_grade_download),rate);
        progressBar.setProgress(rate);
        textView.setText(rateString);
    }

    public void updateLoadingVideo(int rate) {
        String rateString = String.format(context.getResources().getString(R.string.ep_tx_vedio_download),rate);
        progressBar.setProgress(rate);
        textView.setText(rateString);
    }

    public void updateLoadingImage(int rate) {
        String rateString = String.format(context.getResources().getString(R.string.ep_tx_uploading),rate);
        progressBar.setProgress(rate);
        textView.setText(rateString);
    }

}
