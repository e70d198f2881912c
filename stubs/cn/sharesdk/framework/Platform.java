// Stand-in for ShareSDK (not served by Maven Central): only the members the app calls.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class Platform {

    /** Share type of a text-only share. */
    public static final int SHARE_TEXT = 1;

    /** ShareSDK's action code for a share. */
    private static final int ACTION_SHARE = 9;
    private volatile PlatformActionListener listener;
    private volatile String sharedUrl;

    Platform() {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the share and reports the outcome later on the main thread, so a listener set right
     * after this call still hears it. An image path naming no file, with no image data, fails.
     */
    public void share(final ShareParams params) {
        // Nothing reaches a platform here: success or failure depends only on whether an image
        // path names a file, whereas ShareSDK hands the share to the platform and reports its real
        // result. If no listener is set when the post runs, the outcome is dropped.
        sharedUrl = params.url;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PlatformActionListener l = listener;
                if (l == null) {
                    return;
                }
                if (params.imagePath != null && params.imageData == null && !new File(params.imagePath).isFile()) {
                    l.onError(Platform.this, ACTION_SHARE, new FileNotFoundException(params.imagePath));
                } else {
                    l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }

    /** The link of the last share handed to this platform, as a user of it would receive it. */
    public String getSharedUrl() {
        return sharedUrl;
    }

    public static class ShareParams {
        String text;
        String title;
        String titleUrl;
        String url;
        String site;
        String siteUrl;
        String imagePath;
        Bitmap imageData;
        int shareType;

        public void setText(String text) {
            this.text = text;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
