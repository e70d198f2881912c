/*
 * Turns the picture at the path passed in as "videopath" into a rendered image and lets the user
 * share it with a title and text to one of several social platforms. On creation, a background
 * thread feeds the decoded picture to the native maker in IjkMediaPlayer, waits for the result,
 * whitens its transparent pixels, saves it to a file and shows it in the round view. The share
 * button sends the file's hash to the server; if the server does not have it yet, the file is
 * uploaded on an executor thread and the outcome comes back through ResultHandler. Either path
 * ends with imageUrl set and a popup of platform buttons whose clicks reach onClick, which builds
 * that platform's ShareParams and asks for confirmation in sharePicture. Fields such as target,
 * savePath, imageUrl, hashcode and mFile are written on one thread and read on another, so the
 * order of these steps matters.
 */
package org.brinovio.player.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.Request;
import com.android.volley.VolleyError;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.brinovio.anplayer.R;
import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;
import com.brinovio.eapilpanorama.core.BrinovioHashUtils;
import org.brinovio.player.core.EPApplication;
import org.brinovio.player.dao.FileImageDao;
import org.brinovio.player.utility.EPCircleImageCameraShot;
import org.brinovio.player.utility.EPCommonMethod;
import org.brinovio.player.utility.EPUtilsClass;
import org.brinovio.player.utility.ShowToast;
import org.brinovio.player.utility.dialog.EPDeviceLoadingDialog;
import org.brinovio.player.utility.dialog.EPFirmDownLoadDialog;
import org.brinovio.player.utility.dialog.EPShareInvationCodeWindow;
import org.brinovio.player.utility.dialog.ShareDialog;
import org.brinovio.player.utility.utils.EPNoFastClickUtils;

import tv.danmaku.ijk.media.eapilplayer.EPSharePicDao;
import tv.danmaku.ijk.media.eapilplayer.BrinovioWeakHandler;
import tv.danmaku.ijk.media.eapilplayer.IjkMediaPlayer;

/**
 * Description: 视频制作一屏点分享
 */
public class EPViedioFilectivity extends BrinovioActivity implements View.OnClickListener {

    @ViewInject(id = R.id.ep_tx_common_title)
    private TextView tx_title;

    @ViewInject(id = R.id.ep_tx_title_count)
    private TextView tx_title_count;

    @ViewInject(id = R.id.ep_tx_content_count)
    private TextView tx_content_count;

    @ViewInject(id = R.id.ep_et_title)
    private EditText edit_share_title;

    @ViewInject(id = R.id.ep_et_content)
    private EditText edit_share_content;

    /**
     * Text from the content box, read in OnShareclick before any popup exists, so onClick always
     * shares what was typed when the share button was pressed.
     */
    private String content;

    private String title;

    @ViewInject(id = R.id.ep_circle_view_file)
    private EPCircleImageCameraShot cicleimg_share;

    /**
     * Raw render built from the native pixel data; it is shown in the round view and recycled in
     * unInitHandlerThread.
     */
    private Bitmap bitmap;

    @ViewInject(click = "OnShareclick", id = R.id.ep_btn_user_info_back)
    private TextView tx_cancle;

    @ViewInject(id = R.id.ep_btn_vedio_share, click = "OnShareclick")
    private Button btn_share;

    /**
     * The picture file named by videopath; set in OnShareclick and read later on the executor
     * thread that runs uploadImg.
     */
    private File mFile;

    private HandlerThread handlerThread;

    private Handler handler;

    /**
     * Copy of the render with transparent pixels turned white; onClick shares it from memory when
     * no saved file path exists yet.
     */
    private Bitmap target;

    private ShareDialog shareDialog;

    private File saveFile;

    /**
     * Server-side path returned either by the verify call or by the upload; it is appended to the
     * share link each platform receives.
     */
    private String imageUrl;

    private EPShareInvationCodeWindow popupwindow;

    /**
     * Hash of the picture file; it is computed on the UI thread and read again by the upload
     * runnable, so both requests carry the same value.
     */
    private String hashcode;

    /**
     * Message codes that ResultHandler switches on; their values only need to differ from each
     * other.
     */
    private static final int UPLOAD_FILE_SUCCESS = 0x234;

    private static final int UPLOAD_FILE_FAILED = 0x123;

    private ResultHandler resultHandler;

    private Gson gson;

    /**
     * Stays null until the background render has been saved to disk; each share branch checks it
     * to choose between a file path and in-memory image data.
     */
    private String savePath = null;

    private EPDeviceLoadingDialog loadingDialog;

    private EPFirmDownLoadDialog upLoading;

    private String videopath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_viedio_feil);
        // The extra must be a path BitmapFactory can decode; cutImage decodes it as a still image.
        videopath = getIntent().getStringExtra("videopath");
        // Must come before cutImage, which silently posts nothing if the thread or handler is
        // missing, leaving the loading dialog on screen.
        initHandlerThread();
        cutImage();
        tx_title.setText(R.string.ep_tx_vedio_feil);
        // Both watchers are attached after setContentView, because the injected views must already
        // exist.
        edit_share_content.addTextChangedListener(contentChange);
        edit_share_title.addTextChangedListener(titleChange);
    }

    /**
     * Shows a count over a fixed limit of 15 for the title box; the count is the end offset of the
     * current selection, not the text length.
     */
    TextWatcher titleChange = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            edit_share_title.getSelectionStart();
            int selectionEnd = edit_share_title.getSelectionEnd();
            tx_title_count.setText(selectionEnd + "/" + 15);
        }
    };

    TextWatcher contentChange = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            edit_share_content.getSelectionStart();
            int selectionEnd = edit_share_content.getSelectionEnd();
            // Same scheme as the title counter, with a limit of 20. For example, with the caret
            // after the 7th character the label reads "7/20".
            tx_content_count.setText(selectionEnd + "/" + 20);
        }
    };

    /**
     * Receives button clicks from the share popup, because showPopuwidow passes this activity as
     * the popup's listener. The popup must already exist, since it is dismissed before any branch
     * runs.
     */
    @Override
    public void onClick(View v) {
        popupwindow.dismiss();
        switch (v.getId()) {
            case R.id.ep_btn_wechat_pic:
                Wechat.ShareParams wechatsp = new Wechat.ShareParams();
                wechatsp.setText(content);
                wechatsp.setTitle(title);
                // A saved file is preferred. Before cutImage finishes writing it, the in-memory
                // bitmap is sent instead.
                if (savePath == null || savePath.isEmpty()) {
                    wechatsp.setImageData(target);
                } else {
                    wechatsp.setImagePath(savePath);
                }
                wechatsp.setUrl(" http://share.example:7082" + imageUrl);
                wechatsp.setShareType(4);
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                sharePicture(wechatsp, wechat, getResources().getString(R.string.ep_tx_wechat));
                break;
            case R.id.ep_btn_friend:
                Wechat.ShareParams friend = new Wechat.ShareParams();
                friend.setText(content);
                friend.setTitle(title);
                if (savePath == null || savePath.isEmpty()) {
                    friend.setImageData(target);
                } else {
                    friend.setImagePath(savePath);
                }
                friend.setUrl(" http://share.example:7082" + imageUrl);
                friend.setShareType(4);
                Platform friendplat = ShareSDK.getPlatform(WechatMoments.NAME);
                sharePicture(friend, friendplat, getResources().getString(R.string.ep_tx_wechat_moments));
                break;
            case R.id.ep_btn_weibo:
                SinaWeibo.ShareParams sinaSP = new SinaWeibo.ShareParams();
                // This platform's text carries the link too, so the text reads content, a space,
                // the host and then imageUrl.
                sinaSP.setText(content + " http://share.example:7082" + imageUrl);
                sinaSP.setTitle(title);
                if (savePath == null || savePath.isEmpty()) {
                    sinaSP.setImageData(target);
                } else {
                    sinaSP.setImagePath(savePath);
                }
                sinaSP.setUrl(" http://share.example:7082" + imageUrl);
                Platform sinaPlat = ShareSDK.getPlatform(SinaWeibo.NAME);
                sharePicture(sinaSP, sinaPlat, getResources().getString(R.string.ep_tx_weibo));
                break;
            case R.id.ep_btn_qq_pic:
                QQ.ShareParams qqsp = new QQ.ShareParams();
                qqsp.setText(content);
                qqsp.setTitle(title);
                qqsp.setTitleUrl(" http://share.example:7082" + imageUrl);
                qqsp.setShareType(1);
                if (savePath == null || savePath.isEmpty()) {
                    qqsp.setImageData(target);
                } else {
                    qqsp.setImagePath(savePath);
                }
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                sharePicture(qqsp, qq, "QQ");
                break;
            case R.id.ep_btn_zone:
                QZone.ShareParams qqZone = new QZone.ShareParams();
                qqZone.setText(content);
                qqZone.setTitle(title);
                qqZone.setSiteUrl(" http://share.example:7082" + imageUrl);
                qqZone.setShareType(1);
                if (savePath == null || savePath.isEmpty()) {
                    qqZone.setImageData(target);
                } else {
                    qqZone.setImagePath(savePath);
                }
                Platform zonePlat = ShareSDK.getPlatform(QQ.NAME);
                sharePicture(qqZone, zonePlat, getResources().getString(R.string.ep_tx_qq_zone));
                break;
        }
    }

    /**
     * Starts the native maker thread, then creates a single named looper thread; the null check
     * keeps a repeated call from starting a second one.
     */
    private void initHandlerThread() {
        IjkMediaPlayer.initMakerThread();
        if (handlerThread == null) {
            handlerThread = new HandlerThread("sharePicThread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
    }

    /**
     * Returns a mutable ARGB_8888 copy in which every pixel exactly equal to oldColor is replaced
     * by newColor; the input bitmap is left unchanged. With oldColor Color.TRANSPARENT (0) and
     * newColor Color.WHITE, only fully transparent pixels of value 0 become opaque white; a
     * half-transparent pixel is kept as it is.
     */
    public static Bitmap replaceBitmapColor(Bitmap oldBitmap, int oldColor, int newColor) {
        Bitmap mBitmap = oldBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int mBitmapWidth = mBitmap.getWidth();
        int mBitmapHeight = mBitmap.getHeight();
        int mArrayColorLengh = mBitmapWidth * mBitmapHeight;
        int mArrayColor[] = new int[mArrayColorLengh];
        int mCurrentColor = 0;
        for (int i = 0; i < mBitmapHeight; i++) {
            for (int j = 0; j < mBitmapWidth; j++) {
                mCurrentColor = mBitmap.getPixel(j, i);
                // The comparison is on the whole packed ARGB int, so alpha must match as well as
                // RGB.
                if (mCurrentColor == oldColor) {
                    mBitmap.setPixel(j, i, newColor);
                }
            }
        }
        return mBitmap;
    }

    /**
     * Shows a loading dialog, then on the background looper decodes the picture, hands its RGBA
     * bytes to the native maker, polls until a picture is ready, builds the bitmaps and saves one
     * to disk. When done it returns to the UI thread to hide the dialog and show the result.
     */
    private void cutImage() {
        if (loadingDialog == null) {
            loadingDialog = new EPDeviceLoadingDialog(EPViedioFilectivity.this);
            loadingDialog.setCanceledOnTouchOutside(false);
            // Cancelling the loading dialog, for example with back, closes the whole activity,
            // because nothing can be shared without the render. Touches outside the dialog do not
            // cancel it.
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    finish();
                }
            });
        }
        loadingDialog.show();
        if (handlerThread != null) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int hashCode = -1;
                        Bitmap bitmap1 = BitmapFactory.decodeFile(videopath);
                        // Four bytes per pixel, so a 2000 by 1000 picture needs a buffer of
                        // 8,000,000 bytes, and copyPixelsToBuffer fills it in the bitmap's own
                        // pixel order.
                        ByteBuffer buffer = ByteBuffer.allocate(bitmap1.getWidth() * bitmap1.getHeight() * 4);
                        bitmap1.copyPixelsToBuffer(buffer);
                        // The output size is set before the pixel data is passed in.
                        IjkMediaPlayer.native_EpPanoMakerSetOutputPicture(1024, 1024);
                        IjkMediaPlayer.native_EpPanoMakerTransRGBAData(buffer.array(), bitmap1.getWidth(), bitmap1.getHeight());
                        EPSharePicDao picDao = new EPSharePicDao();
                        // 等待底层生成图片
                        while (hashCode != 0) {
                            // Busy-polls the native call until it returns 0; picDao is filled in
                            // by the call that returns 0, and the loop never ends if that value
                            // never comes.
                            hashCode = IjkMediaPlayer.native_EpPanoMakerGetCurrentTypePicture(picDao);
                        }

                        // The byte count used is width × height × 4. For a 1024 by 1024 result
                        // that is 4,194,304 bytes, which must equal what copyPixelsFromBuffer
                        // expects for an ARGB_8888 bitmap of that size.
                        bitmap = Bitmap.createBitmap(picDao.getWidth(), picDao.getHeight(), Bitmap.Config.ARGB_8888);
                        ByteBuffer buffer1 = ByteBuffer.wrap(picDao.getRgbData(), 0, picDao.getHeight() * picDao.getWidth() * 4);
                        buffer1.position(0);
                        bitmap.copyPixelsFromBuffer(buffer1);
                        // The whitened copy is the one shared and saved; the round view shows the
                        // untouched bitmap.
                        Bitmap mutableBitmap = replaceBitmapColor(bitmap, Color.TRANSPARENT, Color.WHITE);
                        target = mutableBitmap;
                        // Runs on the background thread, so onClick may read savePath as null or
                        // as a path depending on timing.
                        savePath = EPCommonMethod.saveBitmap(EPApplication.getInstance(), mutableBitmap);
                        // View and dialog calls must happen on the UI thread, so the final step is
                        // posted there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                cicleimg_share.setImageBitmap(bitmap);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Builds a confirmation dialog named after the platform and stores it in shareDialog so its
     * callbacks can dismiss it. The actual share runs only from doCancel; doConfirm just closes
     * the dialog.
     */
    private void sharePicture(final Platform.ShareParams shareParams, final Platform plat, String type) {
        String message = getResources().getString(R.string.ep_tx_brinovio_open) + type;
        shareDialog = new ShareDialog(this, "", message,
                getResources().getString(R.string.ep_tx_open),
                getResources().getString(R.string.ep_tx_cancel), "");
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
                // The share request is issued before ShareListener registers the platform
                // listener.
                plat.share(shareParams);
                ShareListener(plat);
            }
        });
        shareDialog.show();
    }

    /**
     * Deletes saveFile if present, then attaches a listener whose three callbacks do nothing.
     */
    private void ShareListener(Platform plat) {
        if (saveFile != null && saveFile.exists()) {
            saveFile.delete();
        }

        plat.setPlatformActionListener(new PlatformActionListener() {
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
     * Bound through the ViewInject click attribute to both the back text and the share button. It
     * reads both edit boxes first on every click, so title and content are set before any share
     * path runs.
     */
    public void OnShareclick(View v) {
        content = edit_share_content.getText().toString();
        title = edit_share_title.getText().toString();
        switch (v.getId()) {
            case R.id.ep_btn_vedio_share:
                // Skips the request when clicks come too close together, so only one verify
                // request is queued.
                if (!EPNoFastClickUtils.isFastClick()) {
                    // A blank or whitespace-only title is replaced with a default name from
                    // resources; the content text may stay empty.
                    if (title.trim().isEmpty()) {
                        title = getResources().getString(R.string.ep_tx_default_share_name);
                    }
                    //校验文件是否已存在
                    mFile = new File(videopath);
                    // The server is asked whether a file with this hash already exists;
                    // VertifyExistResponce decides between uploading and sharing the existing
                    // link.
                    hashcode = BrinovioHashUtils.getFileHash(videopath);
                    FileImageDao fileDao = new FileImageDao();
                    fileDao.setHash(String.valueOf(hashcode));
                    String jsondao = EPUtilsClass.ObjectToJson(fileDao);
                    BrinovioGsonRequest<FileImageDao> request = new BrinovioGsonRequest<FileImageDao>(Request.Method.POST, " http://share.example:7082/verifyExist", jsondao, FileImageDao.class, new VertifyExistResponce(), null);
                    EPApplication.getInstance().getRequestQueue().add(request);
                }
                break;
            case R.id.ep_btn_user_info_back:
                finish();
                break;
        }
    }

    /**
     * Sends file and param as one multipart/form-data POST with progress updates, and reports the
     * outcome to resultHandler as UPLOAD_FILE_SUCCESS with the body or UPLOAD_FILE_FAILED. It
     * blocks, so it must run off the UI thread, and it returns the body or null. Nothing is
     * written or sent when file is null.
     */
    public String uploadImg(final File file, String RequestURL, final Map<String, String> param) {
        String result = null;
        /**
         * 分割线标识符
         */
        String BOUNDARY = UUID.randomUUID().toString();
        // The boundary comes from a random UUID, so it is unlikely to appear inside the file
        // bytes.
        BOUNDARY = BOUNDARY.replace("\n", "");
        BOUNDARY = BOUNDARY.replace("\r", "");
        BOUNDARY = BOUNDARY.replace(" ", "");
        /**
         * 特殊符号
         */
        String PREFIX = "--";
        /**
         * 换行符
         */
        String LINE_END = "\r\n";
        try {
            /**
             * 请求内容类型
             */
            String CONTENT_TYPE = "multipart/form-data";
            URL url = new URL(RequestURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(20 * 1000); // 读取超时时间
            conn.setConnectTimeout(20 * 1000);
            conn.setDoInput(true); // 允许输入
            conn.setDoOutput(true); // 允许输出
            conn.setUseCaches(false); // 不允许使用缓存
            conn.setRequestMethod("POST"); // 请求方式
            conn.setRequestProperty("Charset", "UTF-8"); // 设置编码
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Authorization", EPUtilsClass.getEncodeToken());

            // The boundary announced here must match, byte for byte, every separator written
            // below.
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
            if (file != null) {
                /** * 当文件不为空时执行上传 */
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                StringBuffer sb = new StringBuffer();
                // Each parameter becomes its own part: a "--boundary" line, a Content-Disposition
                // header naming the key, a blank line, then the value. For the map {hash: h} that
                // is one part.
                if (param != null && param.size() > 0) {
                    Iterator<String> it = param.keySet().iterator();
                    while (it.hasNext()) {
                        sb = new StringBuffer();
                        String key = it.next();
                        String value = param.get(key);
                        sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
                        sb.append("Content-Disposition: form-data; name=\"").append(key).append("\"").append(LINE_END)
                                .append(LINE_END);
                        sb.append(value).append(LINE_END);
                        dos.write(sb.toString().getBytes());
                    }
                }
                // Header of the file part; the field name and filename go in Content-Disposition,
                // followed by a fixed image/jpeg type and a blank line before the raw bytes.
                sb = new StringBuffer();
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINE_END);
                /**
                 * 这里重点注意：
                 * name里面的值为服务器端需要key 只有这个key 才可以得到对应的文件
                 * filename是文件的名字，包含后缀名的 比如:abc.png
                 */
                sb.append("Content-Disposition: form-data; name=\"uploader_input\"" + ";filename=\""
                        + file.getName() + "\"" + LINE_END);
                sb.append("Content-Type: image/jpeg" + LINE_END);
                // 这里配置的Content-type很重要的 ，用于服务器端辨别文件的类型的
                sb.append(LINE_END);
                dos.write(sb.toString().getBytes());
                // The stream's available() count is taken as the total size for the progress
                // percentage.
                InputStream is = new FileInputStream(file);
                int total = is.available();
                byte[] bytes = new byte[1024];
                int len = 0;
                int currentLen = 0;
                while ((len = is.read(bytes)) != -1) {
                    //更新上传进度
                    dos.write(bytes, 0, len);
                    currentLen += len;
                    // For example, after 512 of 2048 bytes the percent is round(0.25 × 100) = 25;
                    // the copy into a final local lets the UI runnable read it.
                    final int percent = Math.round(currentLen * 1.0f / total * 100);
                    Thread.sleep(10);
                    // Progress updates go to the UI thread because upLoading is a dialog;
                    // upLoading must already exist, which onResponse ensures before starting this
                    // method.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            upLoading.updateLoadingImage(percent);
                        }
                    });
                }
                is.close();
                // The file part ends with a line break, then "--boundary--" closes the whole body;
                // without that closing line the body is incomplete.
                dos.write(LINE_END.getBytes());
                byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
                dos.write(end_data);
                dos.flush();
                /**
                 * 获取响应码 200=成功 当响应成功 获取响应的流
                 */
                int res = conn.getResponseCode();
                System.out.println("res=========" + res);
                // Any status other than 200 is reported as failure without reading the body.
                if (res == 200) {
                    InputStream input = conn.getInputStream();
                    StringBuffer sb1 = new StringBuffer();
                    int ss;
                    // The body is read one byte at a time and each byte is cast to a char, so only
                    // single-byte text survives intact.
                    while ((ss = input.read()) != -1) {
                        sb1.append((char) ss);
                    }
                    result = sb1.toString();
                    if (resultHandler != null) {
                        Message message = Message.obtain();
                        message.what = UPLOAD_FILE_SUCCESS;
                        message.obj = result;
                        resultHandler.sendMessage(message);
                    }
                } else {
                    if (resultHandler != null) {
                        Message message = Message.obtain();
                        message.what = UPLOAD_FILE_FAILED;
                        resultHandler.sendMessage(message);
                    }
                }
                conn.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // I/O errors, including timeouts and failed connects, also reach the UI as
            // UPLOAD_FILE_FAILED; the other caught exceptions send no message.
            if (resultHandler != null) {
                resultHandler.sendEmptyMessage(UPLOAD_FILE_FAILED);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 分享弹出框
     */
    private void showPopuwidow() {
        // Passes this activity as the listener, which is how platform button clicks reach onClick.
        popupwindow = new EPShareInvationCodeWindow(this, this, "share_pic");
        // Anchored to the share button's view and placed at the bottom centre of the window.
        popupwindow.showAtLocation(findViewById(R.id.ep_btn_vedio_share), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Shows a short toast for any result that carries data, whatever the request or result
        // code.
        if (data != null) {
            Toast.makeText(this, "分享成功返回", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs before super.onDestroy so bitmaps, the saved file and the looper are
        // released while the activity's state is still intact.
        unInitHandlerThread();
        super.onDestroy();
    }

    /**
     * Recycles both bitmaps (they are separate objects, since target is a copy), deletes the saved
     * render file and quits the background looper. Clearing handler stops later cutImage calls
     * from posting to a dead thread.
     */
    private void unInitHandlerThread() {
        if (target != null && !target.isRecycled()) {
            target.recycle();
            target = null;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        if (savePath != null && !savePath.isEmpty()) {
            EPCommonMethod.deleteFile(savePath);
        }
        if (handlerThread != null) {
            handlerThread.getLooper().quit();
            handler = null;
        }
    }

    /**
     * Handles the verify reply, which Volley delivers on the UI thread. A code of 0 starts an
     * upload; any other code reuses the server's imageUrl and goes straight to the share popup.
     */
    class VertifyExistResponce implements BrinovioUIDataListener<FileImageDao> {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // A 401 status shows the login error and forces a logout; any other failure, including
            // a response with no status, shows the generic network error.
            if (volleyError != null && (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401)) {
                ShowToast.makeTextAnim(EPViedioFilectivity.this, R.string.ep_tx_account_login_error, 3000, R.style.anim_view, false);
                //登录过期，强制登出
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPViedioFilectivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, false);
            }
        }

        @Override
        public void onResponse(FileImageDao imagDao) {
            int code = imagDao.getCode();
            if (code == 0) {
                //上传图片
                if (resultHandler == null) {
                    // Created only once and reused for later uploads from this activity.
                    resultHandler = new ResultHandler(EPViedioFilectivity.this);
                }
                // The progress dialog is created and shown before the upload starts, because
                // uploadImg updates it on every chunk.
                upLoading = new EPFirmDownLoadDialog(EPViedioFilectivity.this, "share");
                upLoading.show();
                EPApplication.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("hash", String.valueOf(hashcode));
                        // Runs on the application's executor, so the blocking network work stays
                        // off the UI thread.
                        uploadImg(mFile, " http://share.example:7082/uploadImage", params);
                    }
                });
            } else {
                ShowToast.makeTextAnim(EPViedioFilectivity.this, R.string.ep_tx_feil_exist, 2000, R.style.anim_view, true);
                // The server already has this file, so its stored URL is used as is.
                imageUrl = imagDao.getImageUrl();
                showPopuwidow();
            }
        }
    }

    /**
     * Receives upload results posted by uploadImg. It works through a weak owner reference and
     * ignores messages once the owner is gone.
     */
    private class ResultHandler extends BrinovioWeakHandler<EPViedioFilectivity> {
        public ResultHandler(EPViedioFilectivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            // Takes the owner through the outer resultHandler field, which is this same instance.
            EPViedioFilectivity activity = resultHandler.getOwner();
            if (activity != null) {
                switch (msg.what) {
                    case UPLOAD_FILE_FAILED:
                        ShowToast.makeTextAnim(EPViedioFilectivity.this, R.string.ep_tx_update_picture, 2000, R.style.anim_view, false);
                        if (upLoading != null) {
                            if (upLoading.isShowing()) {
                                upLoading.dismiss();
                            }
                        }
                        break;
                    case UPLOAD_FILE_SUCCESS:
                        if (upLoading != null) {
                            if (upLoading.isShowing()) {
                                upLoading.dismiss();
                            }
                        }
                        // The body string is the raw server reply; the Gson instance is created
                        // lazily on the first success and kept for later ones.
                        String result = (String) msg.obj;
                        if (gson == null) {
                            gson = new Gson();
                        }
                        FileImageDao fileImageDao = gson.fromJson(result, FileImageDao.class);
                        int code = fileImageDao.getCode();
                        // An HTTP 200 can still carry a non-zero code; only code 0 sets imageUrl
                        // and opens the share popup, otherwise the upload-failed toast is shown.
                        if (code == 0) {
                            imageUrl = fileImageDao.getImageUrl();
                            showPopuwidow();
                            super.handleMessage(msg);
                        } else {
                            ShowToast.makeTextAnim(EPViedioFilectivity.this, R.string.ep_tx_update_picture, 2000, R.style.anim_view, false);
                        }
                        break;
                }
            }
        }
    }
}
