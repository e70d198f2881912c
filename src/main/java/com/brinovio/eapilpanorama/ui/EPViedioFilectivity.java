/*
 * Activity that takes an image file path from its intent, builds a round preview of it through the
 * panorama marker SDK, uploads the file to the share server if needed, and then offers third-party
 * share targets. A private HandlerThread runs the slow steps one at a time: pixel decoding,
 * turning the SDK result into a bitmap, and file hashing. UI changes are always posted back with
 * runOnUiThread or through ResultHandler. The share path runs in this order: OnShareclick hashes
 * the file and posts to /share/verifyExist. VertifyExistResponce then either calls uploadImg on
 * the application executor, whose outcome ResultHandler handles, or goes straight to
 * showPopuwidow. Finally onItemClick builds ShareSDK parameters, and sharePicture sends them after
 * a dialog. The fields title, content, hashcode, mFile, savePath and imageUrl are written on one
 * thread and read on another, so the steps must run in this order.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.line.Line;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.brinovio.core.BrinovioWeakHandler;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.adapter.ShareTypeRecycleViewAdapter;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.core.BrinovioHashUtils;
import com.brinovio.eapilpanorama.dao.BrinovioPanoMarkerDao;
import com.brinovio.eapilpanorama.dao.FileImageDao;
import com.brinovio.eapilpanorama.dao.ShareTypeDao;
import com.brinovio.eapilpanorama.utility.EPCircleImageCameraShot;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.dialog.EPDeviceLoadingDialog;
import com.brinovio.eapilpanorama.utility.dialog.EPFirmDownLoadDialog;
import com.brinovio.eapilpanorama.utility.dialog.ShareDialog;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;
import com.brinovio.lib.BrinovioPanoMarkerSDK;
import com.brinovio.lib.BrinovioRenderSDK;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;

public class EPViedioFilectivity extends BrinovioActivity implements View.OnClickListener, ShareTypeRecycleViewAdapter.OnItemClickListener, BrinovioRenderSDK.BrinovioSDKCallback {
    /**
     * Message codes that uploadImg sends to ResultHandler; they only need to differ from each
     * other.
     */
    private static final int UPLOAD_FILE_FAILED = 291;
    private static final int UPLOAD__SOKET_ERROT = 837;
    private static final int UPLOAD_FILE_SUCCESS = 564;
    @ViewInject(id = R.id.ep_circle_view_file)
    private EPCircleImageCameraShot cicleimg_share;
    @ViewInject(id = R.id.ep_tx_title_count)
    private TextView tx_title_count;
    @ViewInject(id = R.id.ep_tx_content_count)
    private TextView tx_content_count;
    @ViewInject(id = R.id.ep_et_content)
    private EditText edit_share_content;
    @ViewInject(id = R.id.ep_et_title)
    private EditText edit_share_title;
    @ViewInject(id = R.id.ep_tx_common_title)
    private TextView tx_title;
    /**
     * The share button is disabled while a check or upload is running. It is enabled again by
     * onMarkerCallback, by the verify error path, by ResultHandler and by showPopuwidow.
     */
    @ViewInject(click = "OnShareclick", id = R.id.ep_btn_vedio_share)
    private Button btn_share;
    @ViewInject(click = "OnShareclick", id = R.id.ep_btn_user_info_back)
    private TextView tx_cancle;//取消按钮
    /**
     * Rebuilt by initDates or initDatesEN every time the popup is shown; onItemClick reads it by
     * adapter position, so its order must match the popup's rows.
     */
    private List<ShareTypeDao> lists;
    /**
     * Path from the intent extra "videopath"; the code decodes it with BitmapFactory and uploads
     * it as image/jpeg.
     */
    private String videopath;
    private Bitmap bitmap;
    private LocalBroadcastManager localBroadcastManager;
    //请求头
    private Map<String, String> token;
    private EPFirmDownLoadDialog upLoading;//文件上传进度
    private EPDeviceLoadingDialog loadingDialog;
    /**
     * Created only in showPopuwidow; onClick and onItemClick dismiss it, so they rely on the popup
     * having been shown first.
     */
    private EPShareInvationCodeWindow popupwindow;
    private Bitmap target;
    /**
     * Path of the preview bitmap written by onMarkerCallback. The share branches prefer this path
     * over raw image data, and unInitHandlerThread deletes the file.
     */
    private String savePath = null;
    private String title;
    private String content;
    private String imageUrl;
    /**
     * File hash from OnShareclick's worker task, sent again as the "hash" form field in the
     * upload.
     */
    private String hashcode;
    private File mFile;
    /**
     * Created on the first response that starts an upload; uploadImg sends its outcome only while
     * this is non-null.
     */
    private ResultHandler resultHandler;
    private Gson gson;
    /**
     * Bound to handlerThread's looper, so the SDK feed, the bitmap building and the hashing all
     * run one after another on that one thread.
     */
    private Handler handler;
    private HandlerThread handlerThread;
    private ShareDialog shareDialog;


    /**
     * 标题字数变吧
     */
    TextWatcher titleChange = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows the cursor position, not the text length, against a limit of 15; after typing
            // "abc" with the cursor at the end, the counter reads "3/15".
            int selectionEnd = edit_share_title.getSelectionEnd();
            tx_title_count.setText(selectionEnd + "/15");
        }
    };
    /**
     * 内容字数变吧
     */
    TextWatcher contentChange = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same counter as the title, but against a limit of 20.
            int selectionEnd = edit_share_content.getSelectionEnd();
            tx_content_count.setText(selectionEnd + "/20");
        }
    };

    /**
     * The order matters. The handler thread must exist before cutImage posts work to it, and the
     * SDK must be set up with this activity as its callback before rendering, or the result never
     * reaches onMarkerCallback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_viedio_feil);
        videopath = getIntent().getStringExtra("videopath");
        //初始化回调线程
        initHandlerThread();
        BrinovioPanoMarkerSDK.getInstance().initPanoMarkerSDK();
        BrinovioPanoMarkerSDK.getInstance().setCallback(this);//回调cal
        cutImage();
        //标题隐藏
        tx_title.setText("");
        edit_share_content.addTextChangedListener(contentChange);
        edit_share_title.addTextChangedListener(titleChange);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // ShareSDK is set up here so that the platform lookups in onItemClick find it ready.
        EPApplication.getInstance().initShareSDK(getPackageName());
    }

    /**
     * The popup gets this activity as its click listener, so any click routed here just closes the
     * popup.
     */
    @Override
    public void onClick(View v) {
        popupwindow.dismiss();
    }

    /**
     * @ 分享类型选择
     */
    @Override
    public void onItemClick(View view, int position) {
        // Finds the chosen target by comparing its display name with the localized resource
        // strings, so a name in initDates or initDatesEN must equal the string checked here. Each
        // branch checks that the target's client package is installed. It then fills share
        // parameters and hands them to sharePicture; if the client is missing, it shows a toast
        // built from the ep_no_client format.
        popupwindow.dismiss();
        ShareTypeDao shareTypeDao = lists.get(position);
        // OnShareclick already replaces a null or blank title on the worker thread; this only
        // catches an empty, non-null value that is still left.
        if (title != null && title.isEmpty()) {
            title = getResources().getString(R.string.app_name);
        }
        if (content != null && content.isEmpty()) {
            content = getResources().getString(R.string.app_name);
        }
        //微信好友分享
        if (shareTypeDao.getShareName().equals(getResources().getString(R.string.ep_tx_wechat))) {
            if (EPCommonMethod.isAppInstalled(EPViedioFilectivity.this, "com.tencent.mm")) {
                Platform.ShareParams wechatSp = new Platform.ShareParams();
                wechatSp.setText(content);
                wechatSp.setTitle(title);
                // If no preview file was saved, the in-memory bitmap in target is passed as image
                // data instead.
                if (savePath != null && !savePath.isEmpty()) {
                    wechatSp.setImagePath(savePath);
                } else {
                    wechatSp.setImageData(target);
                }
                wechatSp.setUrl(imageUrl);
                // The share type number is passed through to ShareSDK as it is.
                wechatSp.setShareType(4);
                Platform platform = ShareSDK.getPlatform(Wechat.NAME);
                sharePicture(wechatSp, platform, getResources().getString(R.string.ep_tx_wechat));
            } else {
                ShowToast.makeTextAnim(this, String.format(EPApplication.getInstance().getString(R.string.ep_no_client), getResources().getString(R.string.ep_tx_wechat)), 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }
        //微信朋友圈分享
        else if (shareTypeDao.getShareName().equals(getResources().getString(R.string.ep_tx_wechat_moments))) {
            if (EPCommonMethod.isAppInstalled(EPViedioFilectivity.this, "com.tencent.mm")) {
                Platform.ShareParams wecharSp = new Platform.ShareParams();
                wecharSp.setText(content);
                wecharSp.setTitle(title);
                if (savePath != null && !savePath.isEmpty()) {
                    wecharSp.setImagePath(savePath);
                } else {
                    wecharSp.setImageData(target);
                }
                wecharSp.setUrl(imageUrl);
                wecharSp.setShareType(4);
                Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
                sharePicture(wecharSp, platform, getResources().getString(R.string.ep_tx_wechat_moments));
            } else {
                // The Moments toast names the same client as the friends branch, since both check
                // the same package.
                ShowToast.makeTextAnim(this, String.format(EPApplication.getInstance().getString(R.string.ep_no_client), getResources().getString(R.string.ep_tx_wechat)), 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }
        //qq好友分享
        else if (shareTypeDao.getShareName().equals(getResources().getString(R.string.ep_tx_qq))) {
            if (EPCommonMethod.isAppInstalled(EPViedioFilectivity.this, "com.tencent.mobileqq")) {
                Platform.ShareParams qqSp = new Platform.ShareParams();
                qqSp.setText(content);
                qqSp.setTitle(title);
                // The QQ parameters put the link in setTitleUrl, not in setUrl.
                qqSp.setTitleUrl(imageUrl);// 标题的超链接
                qqSp.setShareType(1);
                if (savePath != null && !savePath.isEmpty()) {
                    qqSp.setImagePath(savePath);
                } else {
                    qqSp.setImageData(target);
                }
                Platform platform = ShareSDK.getPlatform(QQ.NAME);
                sharePicture(qqSp, platform, getString(R.string.ep_tx_qq));
            } else {
                ShowToast.makeTextAnim(this, String.format(EPApplication.getInstance().getString(R.string.ep_no_client), getResources().getString(R.string.ep_tx_qq)), 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }

        }
        //qq空间的分享
        else if (shareTypeDao.getShareName().equals(getResources().getString(R.string.ep_tx_qq_zone))) {
            if (EPCommonMethod.isAppInstalled(EPViedioFilectivity.this, "com.tencent.mobileqq")) {
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setText(content);
                sp.setTitle(title);
                sp.setTitleUrl(imageUrl);
                // The zone share uses the same QQ platform as the friends share; only the site and
                // site URL fields are different.
                sp.setSite(title);
                sp.setSiteUrl(imageUrl);
                sp.setShareType(1);
                if (savePath != null && !savePath.isEmpty()) {
                    sp.setImagePath(savePath);
                } else {
                    sp.setImageData(target);
                }
                Platform platform = ShareSDK.getPlatform(QQ.NAME);
                sharePicture(sp, platform, getResources().getString(R.string.ep_tx_qq_zone));
            } else {
                ShowToast.makeTextAnim(this, String.format(EPApplication.getInstance().getString(R.string.ep_no_client), getResources().getString(R.string.ep_tx_qq)), 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }

        }
        //微博分享
        else if (shareTypeDao.getShareName().equals(getString(R.string.ep_tx_weibo))) {
            if (EPCommonMethod.isAppInstalled(EPViedioFilectivity.this, "com.sina.weibo")) {
                Platform.ShareParams sp = new Platform.ShareParams();
                // The content and the URL are joined with no separator: content "Hi" and URL "u"
                // give "Hiu".
                sp.setText(content + imageUrl);
                sp.setTitle(title);
                if (savePath != null && !savePath.isEmpty()) {
                    sp.setImagePath(savePath);
                } else {
                    sp.setImageData(target);
                }
                sp.setUrl(imageUrl);
                Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                sharePicture(sp, platform, getResources().getString(R.string.ep_tx_weibo));
            } else {
                ShowToast.makeTextAnim(this, String.format(EPApplication.getInstance().getString(R.string.ep_no_client), getResources().getString(R.string.ep_tx_weibo)), 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }
        // facebook
        else if (shareTypeDao.getShareName().equals(getString(R.string.ep_tx_facebook))) {
            if (EPCommonMethod.isAppInstalled(EPViedioFilectivity.this, "com.facebook.katana")) {
                Facebook.ShareParams sp = new Facebook.ShareParams();
                // The Facebook parameters carry text and a URL only, with no image path or image
                // data.
                sp.setText(title + imageUrl);
                sp.setUrl(imageUrl);
                sp.setShareType(4);
                Platform platform = ShareSDK.getPlatform(Facebook.NAME);
                sharePicture(sp, platform, getResources().getString(R.string.ep_tx_facebook));
            } else {
                ShowToast.makeTextAnim(this, String.format(EPApplication.getInstance().getString(R.string.ep_no_client), getResources().getString(R.string.ep_tx_facebook)), 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }
        //Twitter分享
        else if (shareTypeDao.getShareName().equals(getResources().getString(R.string.ep_tx_twitter))) {
            if (EPCommonMethod.isAppInstalled(EPViedioFilectivity.this, "com.twitter.android")) {
                Twitter.ShareParams shareParams = new Twitter.ShareParams();
                shareParams.setShareType(4);
                shareParams.setText(title + imageUrl);
                // This branch, like Google+ and Line, passes savePath directly, with no fallback
                // to image data.
                shareParams.setImagePath(savePath);
                shareParams.setUrl(imageUrl);
                shareParams.setTitleUrl(imageUrl);

                Platform platform = ShareSDK.getPlatform(Twitter.NAME);
                sharePicture(shareParams, platform, getResources().getString(R.string.ep_tx_twitter));
            } else {
                ShowToast.makeTextAnim(this, String.format(EPApplication.getInstance().getString(R.string.ep_no_client), getResources().getString(R.string.ep_tx_twitter)), 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }
        //google+分享
        else if (shareTypeDao.getShareName().equals(getResources().getString(R.string.ep_tx_google))) {
            if (EPCommonMethod.isAppInstalled(EPViedioFilectivity.this, "com.google.android.apps.plus")) {
                Platform.ShareParams googleSp = new Platform.ShareParams();
                googleSp.setText(title + imageUrl);
                googleSp.setImagePath(savePath);
                Platform platform = ShareSDK.getPlatform(GooglePlus.NAME);
                sharePicture(googleSp, platform, getResources().getString(R.string.ep_tx_google));
            } else {
                ShowToast.makeTextAnim(this, String.format(EPApplication.getInstance().getString(R.string.ep_no_client), getResources().getString(R.string.ep_tx_google)), 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }
        //Line
        else if (shareTypeDao.getShareName().equals(getResources().getString(R.string.ep_tx_line))) {
            if (EPCommonMethod.isAppInstalled(EPViedioFilectivity.this, "jp.naver.line.android")) {
                Platform.ShareParams lineSp = new Platform.ShareParams();
                lineSp.setShareType(4);
                lineSp.setText(title + imageUrl);
                lineSp.setImagePath(savePath);
                Platform platform = ShareSDK.getPlatform(Line.NAME);
                sharePicture(lineSp, platform, getResources().getString(R.string.ep_tx_line));
            } else {
                ShowToast.makeTextAnim(this, String.format(EPApplication.getInstance().getString(R.string.ep_no_client), getResources().getString(R.string.ep_tx_line)), 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }
    }

    /**
     * @ 初始化回调线程
     */
    private void initHandlerThread() {
        // Does nothing if the thread already exists, so a second call never starts another looper.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("sharePicThread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }

    }

    /**
     * 图片颜色替换
     */
    public static Bitmap replaceBitmapColor(Bitmap bitmap, int pColor, int replaceColor) {
        // Works on a mutable ARGB_8888 copy, so the caller's bitmap is left as it is. Only pixels
        // exactly equal to pColor, alpha included, are replaced; a 100x100 bitmap costs 10,000
        // getPixel calls.
        Bitmap mBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int mBitmapWidth = mBitmap.getWidth();
        int mBitmapHeight = mBitmap.getHeight();
        for (int i = 0; i < mBitmapHeight; i++) {
            for (int j = 0; j < mBitmapWidth; j++) {
                if (mBitmap.getPixel(j, i) == pColor) {
                    mBitmap.setPixel(j, i, replaceColor);
                }
            }
        }
        return mBitmap;
    }

    /**
     * 视频截图
     */
    private void cutImage() {
        // The dialog is created once and shown before the work is posted. It is dismissed in
        // onMarkerCallback once the SDK returns a result, and cancelling it finishes the activity.
        if (loadingDialog == null) {
            loadingDialog = new EPDeviceLoadingDialog(EPViedioFilectivity.this);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the loading dialog, for example with back, leaves the screen,
                    // because there is no preview to share yet.
                    finish();
                }
            });
        }
        loadingDialog.show();
        if (handlerThread != null && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmapFromFile = BitmapFactory.decodeFile(videopath);
                    // Four bytes per pixel, so a 1920x960 image needs a 7,372,800-byte buffer.
                    ByteBuffer buffer = ByteBuffer.allocate(bitmapFromFile.getWidth() * bitmapFromFile.getHeight() * 4);
                    bitmapFromFile.copyPixelsToBuffer(buffer);
                    // The 256 by 256 output size is set before the pixels are handed over; the
                    // rendered result comes back asynchronously through onMarkerCallback.
                    BrinovioPanoMarkerSDK.getInstance().renderPanoMakerSetOutputPicture(256, 256);
                    BrinovioPanoMarkerSDK.getInstance().renderPanoMakerTransRGBAData(buffer.array(), bitmapFromFile.getWidth(), bitmapFromFile.getHeight());
                }
            });
        }
    }

    /**
     * 图片的分享
     */
    private void sharePicture(final Platform.ShareParams sp, final Platform plat, final String type) {

        // The dialog text is built from a format string with the target's display name. Of the two
        // callbacks, doCancel is the one that calls plat.share, registers the listener and sends
        // the broadcast, while doConfirm only closes the dialog.
        String text = getResources().getString(R.string.ep_tx_brinovio_open, type);
        shareDialog = new ShareDialog(this, text, getResources().getString(R.string.ep_tx_open), getResources().getString(R.string.ep_tx_cancel), "");
        shareDialog.setFirstColor(R.color.ep_theme_color);
        shareDialog.setSecondColor(R.color.ep_theme_color);
        shareDialog.setClicklistener(new ShareDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                shareDialog.dismiss();
            }

            @Override
            public void doCancel() {
                shareDialog.dismiss();
                plat.share(sp);
                ShareListener(plat);
                if (localBroadcastManager != null) {
                    // Sent through LocalBroadcastManager, so only receivers inside this app get
                    // EP_MESSAGE_JUMP_TO_OTHERAPP.
                    Intent intent = new Intent("EP_MESSAGE_JUMP_TO_OTHERAPP");
                    localBroadcastManager.sendBroadcast(intent);
                }
            }
        });
        shareDialog.show();
    }

    /**
     * Sets a listener whose complete, error and cancel callbacks are all empty, so share results
     * are not acted on here.
     */
    private void ShareListener(Platform platform) {
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {
            }
        });
    }

    /**
     * Both fields are read before the switch, so the worker task and later onItemClick calls see
     * the text as it was at the tap. A share tap is debounced by EPNoFastClickUtils; it disables
     * the button, shows the loading dialog and moves the rest of the work to the handler thread.
     */
    public void OnShareclick(View view) {
        content = edit_share_content.getText().toString();
        title = edit_share_title.getText().toString();
        switch (view.getId()) {
            case R.id.ep_btn_user_info_back:
                onBackPressed();
                break;
            case R.id.ep_btn_vedio_share:
                if (EPNoFastClickUtils.isFastClick()) {
                    return;
                }
                btn_share.setClickable(false);
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                if (handler != null && handlerThread != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Blank means empty after trim: a title of "   " becomes the app name.
                            if (title == null || title.trim().isEmpty()) {
                                title = getResources().getString(R.string.app_name);
                            }
                            if (content == null || content.trim().isEmpty()) {
                                content = getResources().getString(R.string.app_name);
                            }
                            // Stored in fields because the upload later reads mFile and hashcode
                            // from an executor thread.
                            mFile = new File(videopath);
                            hashcode = BrinovioHashUtils.getFileHash(videopath);
                            FileImageDao fileImageDao = new FileImageDao();
                            fileImageDao.setHash(String.valueOf(hashcode));
                            // The request body is the JSON form of a FileImageDao that has only
                            // the hash set.
                            String hash = EPUtilsClass.ObjectToJson(fileImageDao);
                            //请求信息
                            if (token == null) {
                                token = new HashMap<>(1);
                            } else {
                                token.clear();
                            }
                            try {
                                // If getEncodeToken throws NoSuchAlgorithmException, the map stays
                                // empty and the request goes out with no Authorization header.
                                token.put("Authorization", EPUtilsClass.getEncodeToken());
                            } catch (NoSuchAlgorithmException e) {
                                e.printStackTrace();
                            }
                            //校验图片是否已存在
                            BrinovioGsonRequest gsonRequest = new BrinovioGsonRequest(Request.Method.POST, EPConstantValue.EP_BASE_URL + "/share/verifyExist", hash, FileImageDao.class, new VertifyExistResponce(), token);
                            EPApplication.getInstance().getRequestQueue().add(gsonRequest);
                        }
                    });
                }

                break;
        }
    }

    /**
     * 回调在工作线程处理，界面更新切回主线程
     *
     * @param markerDao
     */
    @Override
    public void onMarkerCallback(final BrinovioPanoMarkerDao markerDao) {
        // Moves the SDK result onto the handler thread. A null result only closes the loading
        // dialog. Otherwise the RGBA data becomes a bitmap, is saved to a file whose path goes
        // into savePath, and is shown in the round image on the UI thread.
        if (handlerThread != null && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (markerDao == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                        });
                        return;
                    }
                    bitmap = Bitmap.createBitmap(markerDao.getWidth(), markerDao.getHeight(), Bitmap.Config.ARGB_8888);
                    // Wraps exactly width times height times 4 bytes; a 256x256 result uses
                    // 262,144 bytes of the array.
                    ByteBuffer rgba = ByteBuffer.wrap(markerDao.getRgbaData(), 0, markerDao.getHeight() * markerDao.getWidth() * 4);
                    // Makes sure copyPixelsFromBuffer starts reading at the first pixel.
                    rgba.position(0);
                    bitmap.copyPixelsFromBuffer(rgba);
                    savePath = EPCommonMethod.saveBitmap(EPApplication.getInstance(), bitmap);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            btn_share.setClickable(true);
                            //设置图片
                            cicleimg_share.setImageBitmap(bitmap);
                        }
                    });
                }
            });
        }

    }

    /**
     * The remaining SDK callbacks are not used by this screen and are left empty.
     */
    @Override
    public void onAutoCalSuccess(String t) {

    }

    @Override
    public void onAutoCallFailed() {

    }

    @Override
    public void onSaveFileSuccess(boolean success) {

    }

    /**
     * Handles the verify reply. Both callbacks move to the UI thread, because they change dialogs,
     * the button and toasts.
     */
    class VertifyExistResponce implements BrinovioUIDataListener<FileImageDao> {
        @Override
        public void onErrorResponse(final VolleyError error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    btn_share.setClickable(true);
                    //当access_token失效
                    if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                        EPUtilsClass.forceToLogout();
                    } else {
                        ShowToast.makeTextAnim(EPViedioFilectivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    }
                }
            });
        }

        @Override
        public void onResponse(final FileImageDao response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Code 0 starts an upload. Any other code is treated as "already stored": the
                    // returned imageUrl is used and the share popup opens at once.
                    if (response.getCode() == 0) {
                        if (resultHandler == null) {
                            resultHandler = new ResultHandler(EPViedioFilectivity.this);
                        }
                        // The progress dialog must exist before the upload task runs, because
                        // uploadImg updates it for every chunk it writes.
                        upLoading = new EPFirmDownLoadDialog(EPViedioFilectivity.this, "share");
                        upLoading.show();
                        EPApplication.getInstance().getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                // getLocalLanguage gives "ja", "en" or "zh", which is sent as the
                                // "local" form field.
                                String local = getLocalLanguage();
                                Map<String, String> stringStringMap = new HashMap<>();
                                stringStringMap.put("hash", String.valueOf(hashcode));
                                stringStringMap.put("local", local);
                                uploadImg(mFile, EPConstantValue.EP_BASE_URL + "/share/uploadImage", stringStringMap);
                            }
                        });

                    } else {
                        //显示图片的分享
                        ShowToast.makeTextAnim(EPViedioFilectivity.this, R.string.ep_tx_feil_exist, 2000, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
                        imageUrl = response.getImageUrl();
                        showPopuwidow();
                    }
                    // The loading dialog is closed in both branches; the upload then shows its own
                    // progress dialog.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Handles uploadImg's outcome messages. It holds the activity through BrinovioWeakHandler, and
     * if getOwner returns null, meaning the activity is gone, the message is dropped. Every case
     * closes the progress dialog and enables the share button again.
     */
    private static class ResultHandler extends BrinovioWeakHandler<EPViedioFilectivity> {
        ResultHandler(EPViedioFilectivity o) {
            super(o);
        }

        @Override
        public void handleMessage(Message msg) {
            EPViedioFilectivity panoFileCameraactivity = getOwner();
            if (panoFileCameraactivity == null) {
                return;
            }
            switch (msg.what) {
                case UPLOAD__SOKET_ERROT:
                    if (panoFileCameraactivity.upLoading != null && panoFileCameraactivity.upLoading.isShowing()) {
                        panoFileCameraactivity.upLoading.dismiss();
                    }
                    panoFileCameraactivity.btn_share.setClickable(true);
                    ShowToast.makeTextAnim(panoFileCameraactivity, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);

                    break;
                case UPLOAD_FILE_SUCCESS:
                    if (panoFileCameraactivity.upLoading != null && panoFileCameraactivity.upLoading.isShowing()) {
                        panoFileCameraactivity.upLoading.dismiss();
                    }
                    panoFileCameraactivity.btn_share.setClickable(true);
                    // On success, obj holds the raw response body as a string.
                    String responseMsg = (String) msg.obj;
                    if (panoFileCameraactivity.gson == null) {
                        panoFileCameraactivity.gson = new Gson();
                    }
                    FileImageDao fileImageDao = panoFileCameraactivity.gson.fromJson(responseMsg, FileImageDao.class);

                    // imageUrl changes only when the upload reply has code 0; otherwise it keeps
                    // any earlier value, and the check below uses that value.
                    if (fileImageDao.getCode() == 0) {//上传成功
                        panoFileCameraactivity.imageUrl = fileImageDao.getImageUrl();
                        super.handleMessage(msg);
                    }
                    if (panoFileCameraactivity.imageUrl == null) {
                        ShowToast.makeTextAnim(panoFileCameraactivity, R.string.ep_tx_update_picture, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    } else {
                        panoFileCameraactivity.showPopuwidow();
                    }
                    break;
                case UPLOAD_FILE_FAILED:
                    ShowToast.makeTextAnim(panoFileCameraactivity, R.string.ep_tx_update_picture, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    if (panoFileCameraactivity.upLoading != null && panoFileCameraactivity.upLoading.isShowing()) {
                        panoFileCameraactivity.upLoading.dismiss();
                    }
                    panoFileCameraactivity.btn_share.setClickable(true);
                    break;
            }
        }

    }


    /**
     * @param file 文件
     * @param url  上传的url
     */
    public String uploadImg(final File file, String url, Map<String, String> params) {
        // Builds a multipart/form-data body by hand. It writes one text part for each entry in
        // params, then the file as the "uploader_input" part, then the closing boundary. The
        // result goes to resultHandler as a message, and the method returns the response body, or
        // null if no successful response was read.
        HttpURLConnection conn = null;
        // A random UUID string used as the multipart boundary.
        final String BOUNDARY = UUID.randomUUID().toString().replace("\n", "").replace("\r", "").replace(" ", "");
        String PREFIX = "--", LINE_END = "\r\n";
        String res = null;
        try {
            URL url2 = new URL(url);
            conn = (HttpURLConnection) url2.openConnection();
            conn.setReadTimeout(20 * 1000); // 读取超时
            conn.setConnectTimeout(20 * 1000);
            conn.setDoInput(true);  // 允许输入
            conn.setDoOutput(true); // 允许输出
            conn.setUseCaches(false);  // 不允许使用缓存
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Authorization", EPUtilsClass.getEncodeToken());
            conn.setRequestProperty("Content-Type", "multipart/form-data" + ";boundary=" + BOUNDARY);
            // If the file is null, nothing is sent, no message is posted and null is returned.
            if (file != null) {
                DataOutputStream outputSteam = new DataOutputStream(conn.getOutputStream());
                //需要上传的数据
                if (params != null && params.size() > 0) {
                    Iterator<String> it = params.keySet().iterator();
                    while (it.hasNext()) {
                        StringBuffer sb = new StringBuffer();
                        String key = it.next();
                        String value = params.get(key);
                        sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
                        // With key "hash" and boundary B, each part is written as
                        // "--B\r\nContent-Disposition: form-data;
                        // name=\"hash\"\r\n\r\n<value>\r\n".
                        sb.append("Content-Disposition: form-data; name=\"" + key + "\"").append(LINE_END).append(LINE_END).append(value).append(LINE_END);
                        outputSteam.write(sb.toString().getBytes());
                    }
                }
                StringBuffer sb = new StringBuffer();
                sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
                sb.append("Content-Disposition: form-data; name=\"uploader_input\"" + ";filename=\"" + file.getName() + "\"").append(LINE_END)
                        .append("Content-Type: image/jpeg").append(LINE_END).append(LINE_END);
                outputSteam.write(sb.toString().getBytes());
                //发送文件数据
                InputStream inputStream = new FileInputStream(file);
                // available() is taken as the total size for the percentage. For a 10,240-byte
                // file, the first 1,024-byte chunk gives round(1024 / 10240 * 100) = 10.
                int flag = inputStream.available();
                byte[] buffer = new byte[1024];
                int len = 0;
                int readend = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputSteam.write(buffer, 0, len);
                    readend += len;
                    final int percent = Math.round((readend * 1f) / (flag * 1f) * 100);
                    // Waits 10 ms after each chunk of up to 1 KB, so a 1 MB file adds about 10
                    // seconds.
                    Thread.sleep(10);
                    // The percent is captured as a final value for each chunk and sent to the UI
                    // thread, because the dialog cannot be changed from this executor thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            upLoading.updateLoadingImage(percent);
                        }
                    });
                }
                inputStream.close();
                // The CRLF ends the file part, and then the closing delimiter "--B--\r\n" ends the
                // whole body.
                outputSteam.write(LINE_END.getBytes()); //多个文件时，二个文件之间加入这个
                outputSteam.write((PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes());
                outputSteam.flush();
                // getResponseCode finishes sending the request and blocks until the status line
                // arrives.
                int cc = conn.getResponseCode();
                System.out.println("res========="+cc);
                if (cc == HttpURLConnection.HTTP_OK) {  // 获取响应的输入流对象
                    InputStream is = conn.getInputStream();
                    StringBuilder builder = new StringBuilder();
                    int ch;
                    // Reads one byte at a time and turns each byte into one char.
                    while ((ch = is.read()) != -1) {
                        builder.append((char) ch);
                    }
                    res = builder.toString();
                    if (resultHandler != null) {
                        Message obtain = Message.obtain();
                        obtain.what = UPLOAD_FILE_SUCCESS;
                        obtain.obj = res;
                        resultHandler.sendMessage(obtain);
                    }
                } else {
                    if (resultHandler != null) {
                        Message obtain = Message.obtain();
                        obtain.what = UPLOAD_FILE_FAILED;
                        resultHandler.sendMessage(obtain);
                    }
                }
                conn.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            if (resultHandler != null) {
                Message obtain = Message.obtain();
                obtain.what = UPLOAD__SOKET_ERROT;
                resultHandler.sendMessage(obtain);
            }
        }catch (InterruptedException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Picks the list order from the device language and opens the popup at the bottom centre. It
     * also enables the share button again, because both verify and upload finish here.
     */
    private void showPopuwidow() {
        if (getLocalLanguage().equals("zh")) {
            initDates();
        } else {
            initDatesEN();
        }
        popupwindow = new EPShareInvationCodeWindow(this, this, this, lists, "share_pic");
        //以这个按钮为准 居中
        popupwindow.showAtLocation((View) findViewById(R.id.ep_btn_vedio_share), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        btn_share.setClickable(true);
    }

    /**
     * A package name containing "opssee" gives four targets; any other package gives nine, with
     * the Chinese-market services first.
     */
    private void initDates() {
        lists = new ArrayList<>();
        Resources resources = getResources();
        if (getPackageName().contains("opssee")) {
            lists.add(new ShareTypeDao(resources.getString(R.string.ep_tx_wechat), R.drawable.wechat_icon));
            lists.add(new ShareTypeDao(resources.getString(R.string.ep_tx_wechat_moments), R.drawable.friend_icon));
            lists.add(new ShareTypeDao(resources.getString(R.string.ep_tx_facebook), R.drawable.facebook_icon));
            lists.add(new ShareTypeDao(resources.getString(R.string.ep_tx_twitter), R.drawable.twitter_icon));
        } else {
            lists.add(new ShareTypeDao(resources.getString(R.string.ep_tx_wechat), R.drawable.wechat_icon));
            lists.add(new ShareTypeDao(resources.getString(R.string.ep_tx_wechat_moments), R.drawable.friend_icon));
            lists.add(new ShareTypeDao(resources.getString(R.string.ep_tx_weibo), R.drawable.weibo_icon));
            lists.add(new ShareTypeDao(resources.getString(R.string.ep_tx_qq), R.drawable.qq_icon));
            lists.add(new ShareTypeDao(resources.getString(R.string.ep_tx_qq_zone), R.drawable.zone_icon));
            lists.add(new ShareTypeDao(resources.getString(R.string.ep_tx_facebook), R.drawable.facebook_icon));
            lists.add(new ShareTypeDao(resources.getString(R.string.ep_tx_twitter), R.drawable.twitter_icon));
            lists.add(new ShareTypeDao(resources.getString(R.string.ep_tx_google), R.drawable.google_icon));
            lists.add(new ShareTypeDao(resources.getString(R.string.ep_tx_line), R.drawable.line_icon));
        }
    }

    /**
     * Same choice by package name as initDates, but for non-"zh" languages the non-Chinese
     * services come first.
     */
    private void initDatesEN() {
        lists = new ArrayList<>();
        Resources resources = getResources();
        if (getPackageName().contains("opssee")) {
            lists.add(new ShareTypeDao(resources.getString(R.string.ep_tx_wechat), R.drawable.wechat_icon));
            lists.add(new ShareTypeDao(resources.getString(R.string.ep_tx_wechat_moments), R.drawable.friend_icon));
            lists.add(new ShareTypeDao(resources.getString(R.string.ep_tx_facebook), R.drawable.facebook_icon));
            lists.add(new ShareTypeDao(resources.getString(R.string.ep_tx_twitter), R.drawable.twitter_icon));
        } else {
            lists.add(new ShareTypeDao(resources.getString(R.string.ep_tx_facebook), R.drawable.facebook_icon));
            lists.add(new ShareTypeDao(resources.getString(R.string.ep_tx_twitter), R.drawable.twitter_icon));
            lists.add(new ShareTypeDao(resources.getString(R.string.ep_tx_google), R.drawable.google_icon));
            lists.add(new ShareTypeDao(resources.getString(R.string.ep_tx_line), R.drawable.line_icon));
            lists.add(new ShareTypeDao(resources.getString(R.string.ep_tx_wechat), R.drawable.wechat_icon));
            lists.add(new ShareTypeDao(resources.getString(R.string.ep_tx_wechat_moments), R.drawable.friend_icon));
            lists.add(new ShareTypeDao(resources.getString(R.string.ep_tx_weibo), R.drawable.weibo_icon));
            lists.add(new ShareTypeDao(resources.getString(R.string.ep_tx_qq), R.drawable.qq_icon));
            lists.add(new ShareTypeDao(resources.getString(R.string.ep_tx_qq_zone), R.drawable.zone_icon));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The popup is closed first, then bitmaps, the saved preview file and the handler thread are
     * released before super.onDestroy.
     */
    @Override
    protected void onDestroy() {

        if (popupwindow != null && popupwindow.isShowing()) {
            popupwindow.dismiss();
        }
        unInitHandlerThread();
        super.onDestroy();
    }

    /**
     * @ 销毁回调回收图片和线程
     */
    private void unInitHandlerThread() {
        // Recycles both bitmaps, deletes the preview file and quits the looper, which drops any
        // tasks still queued. The handler is set to null, so the handler != null checks elsewhere
        // skip posting from then on.
        if (target != null && !target.isRecycled()) {
            target.recycle();
            target = null;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        if (savePath != null && !savePath.isEmpty()) {
            EPCommonMethod.deleteFile(savePath);//删除图片
        }
        if (handlerThread != null) {
            handlerThread.getLooper().quit();
            handler = null;
        }

    }

    /**
     * @ 获取当前系统语言
     */
    private String getLocalLanguage() {
        // From Android N on, it reads the first locale in the configuration's list; before that,
        // it reads the single locale field. Only "ja" and "en" are returned as they are; any other
        // language, for example French, gives "zh", so showPopuwidow then uses the Chinese order.
        Locale locale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getResources().getConfiguration().locale;
        }
        if (locale != null) {
            if (locale.getLanguage().equals("ja")) {//日本语言
                return "ja";
            } else if (locale.getLanguage().equals("en")) {//英语
                return "en";
            }
        }
        return "zh";
    }


}
