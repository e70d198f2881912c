/*
 * An ImageView that loads a preview bitmap for a path on the application's executor and shows it
 * when the bitmap comes back through a Handler. A token counter makes sure only the most recent
 * request's bitmap is displayed. The view is measured square whenever exactly one dimension is
 * fixed.
 */
package com.brinovio.eapilpanorama.extendview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brinovio.eapilpanorama.core.EPApplication;

public class EPVideoImageView extends ImageView {

    /**
     * A ratio of 1 makes the derived dimension equal to the fixed one.
     */
    private static final float ratio = 1f;


    private static final int RECEIVE_BITMAP = 32;
    private ReceiverHandler handler;
    /**
     * A value of 0 means no fallback resource is set when the path is empty.
     */
    private int defaultImage = 0;
    private String videoPath;
    /**
     * Incremented by every setVideoPath call and compared in the handler to drop outdated results.
     */
    private int loadToken;

    public EPVideoImageView(Context context) {
        super(context);

    }

    public EPVideoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EPVideoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EPVideoImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }




    /**
     * Must be called before setVideoPath, because the load tasks post to the handler created here;
     * Handler() binds to the calling thread's Looper, which is where setImageBitmap then runs.
     */
    public void init(int defaultImage){
        this.defaultImage = defaultImage;
        handler = new ReceiverHandler();
        this.setImageResource(defaultImage);
    }

    public void setVideoPath(final String videoPath, boolean withThumb){
        // The token is incremented even for an empty path, so a load still in progress will not
        // overwrite the default image.
        final int token = ++loadToken;
        if(videoPath == null || videoPath.length() == 0){
            if(defaultImage != 0){
                setImageResource(defaultImage);
            }
            return ;
        }
        // withThumb picks the frame thumbnail from getThumbBitmap; otherwise the path is decoded
        // as an image by getSamllBitmap.
        if(withThumb){
            // Each result carries the token of its call; only the latest call's result is shown.
            EPApplication.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bm = EPVideoImageManager.getInstance().getThumbBitmap(videoPath);
                    Message msg = Message.obtain();
                    msg.what = RECEIVE_BITMAP;
                    msg.obj = bm;
                    msg.arg1 = token;
                    handler.sendMessage(msg);
                }
            });
        }else{
            EPApplication.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bm = EPVideoImageManager.getInstance().getSamllBitmap(videoPath);
                    Message msg = Message.obtain();
                    msg.what = RECEIVE_BITMAP;
                    msg.obj = bm;
                    msg.arg1 = token;
                    handler.sendMessage(msg);
                }
            });
        }


    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingLeft() - getPaddingRight();

        // With an exact width of 300 and 10 pixels of padding on each side, widthSize is 280, so
        // the height becomes an exact 280.
        if (widthMode == MeasureSpec.EXACTLY
                && heightMode != MeasureSpec.EXACTLY) {
            // Fixed width, set height
            heightSize = (int) (widthSize / ratio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize,
                    MeasureSpec.EXACTLY);
        } else if (widthMode != MeasureSpec.EXACTLY
                && heightMode == MeasureSpec.EXACTLY) {
            // Fixed height, set width
            widthSize = (int) (heightSize * ratio);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize,
                    MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private class ReceiverHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == RECEIVE_BITMAP){
                // A null bitmap is ignored, so a failed load leaves the current image in place.
                if(msg.obj != null && msg.arg1 == loadToken){
                    setImageBitmap((Bitmap)msg.obj);
                }
            }

            super.handleMessage(msg);
        }
    }
}
