/*
 * Shows a preview for a video or image path by loading it on the application's executor and
 * passing the bitmap back through a Handler message. init must run first, because it sets the
 * placeholder and creates the handler that the worker tasks post to. Each setVideoPath call
 * increments loadToken and tags its message with it, so only the newest request's bitmap is
 * applied. onMeasure derives the unconstrained dimension from the fixed one using ratio.
 */
package org.brinovio.player.extendview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import org.brinovio.player.core.EPApplication;

public class EPVideoImageView extends ImageView{

    private static final int RECEIVE_BITMAP = 0x20;

    private String videoPath;
    private ReceiverHandler handler;
    private int defaultImage = 0;
    /**
     * Incremented by setVideoPath and compared in handleMessage to drop results from superseded
     * requests.
     */
    private int loadToken;

    private static final float ratio = 1.0f;

    public EPVideoImageView(Context context) {
        super(context);
    }

    public EPVideoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EPVideoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public EPVideoImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void init(final int defaultImage) {

        this.defaultImage = defaultImage;
        // A no-argument Handler binds to the looper of the thread calling init, which is where
        // setImageBitmap will later run.
        handler = new ReceiverHandler();
        setImageResource(defaultImage);

    }
    /**
     * Loads asynchronously; each result carries the token of its call and only the latest call's
     * result is shown.
     */
    public void setVideoPath(final String videoPath,boolean isVideo) {
        // Incremented before the empty-path check, so even a cleared path discards loads that are
        // still pending.
        final int token = ++loadToken;

        if(videoPath == null || videoPath.length() == 0) {
            if(defaultImage != 0) {
                setImageResource(defaultImage);
            }
            return;
        }
        if(isVideo) {
            EPApplication.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on an executor thread; the manager's memory cache may answer without
                    // decoding.
                    Bitmap bmp = EPVideoImageManager.getInstance().getThumbBitmap(videoPath);

                    Message message = Message.obtain();
                    message.what = RECEIVE_BITMAP;
                    message.obj = bmp;
                    // arg1 carries the token, so a slow earlier load cannot overwrite a later one.
                    message.arg1 = token;
                    handler.sendMessage(message);
                }
            });
        }else {
            EPApplication.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bmp = EPVideoImageManager.getInstance().getSamllBitmap(videoPath);

                    Message message = Message.obtain();
                    message.what = RECEIVE_BITMAP;
                    message.obj = bmp;
                    message.arg1 = token;
                    handler.sendMessage(message);
                }
            });
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int wSize = View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int hSize = View.MeasureSpec.getSize(heightMeasureSpec) - getPaddingLeft() - getPaddingRight();
        if (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode != View.MeasureSpec.EXACTLY)// 判断条件为，缩放只有在宽度MATCH_PARENT或者具体值，高度不是MATCH_PARENT时缩放
        {
            // With ratio 1.0, an exact width of 300 and 10px left and right padding give wSize
            // 280, so the height is forced to exactly 280.
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int)(wSize / ratio), View.MeasureSpec.EXACTLY);
        } else if (widthSpecMode != View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY)// 同理，宽度按高度缩放
        {
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int)(hSize * ratio), View.MeasureSpec.EXACTLY);
        }


        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private class ReceiverHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case RECEIVE_BITMAP:
                    // A null bitmap is ignored, so the placeholder or the previous image stays
                    // visible when loading fails.
                    if(msg.obj != null && msg.arg1 == loadToken) {
                        setImageBitmap((Bitmap)msg.obj);
                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

}
