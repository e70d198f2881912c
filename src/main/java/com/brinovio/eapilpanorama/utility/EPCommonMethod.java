/*
 * Static helpers for the app's screens: view animations, runtime permission requests, regex checks
 * on user input, hex and time-string conversion, naming and renaming of recorded and alarm files,
 * and small settings kept in SharedPreferences. Every method is static, and some share state: the
 * animation fields, the isSee password toggle and one SimpleDateFormat. The permission helpers
 * return only the current grant state; the user's answer reaches the calling activity later
 * through its result callbacks, matched by the REQUEST_ codes. The file helpers cooperate through
 * the "epm_" prefix: renameToLocal adds it, and isExistFile and alarmHasSaveToLocal look for it.
 * Preference setters and getters pair up by file name and key, so both sides of a pair must keep
 * the same strings.
 */
package com.brinovio.eapilpanorama.utility;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.brinovio.eapilpanorama.component.EPClearEditText;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.PlayerMatrixState;
import com.brinovio.eapilpanorama.utility.utils.EPDateUtils;
import com.brinovio.lib.BrinovioRender;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EPCommonMethod {

    /**
     * Request codes passed to the permission and settings requests; the activity's result
     * callbacks tell the cases apart by these values, so each must stay distinct.
     */
    public final static int REQUEST_EXTERNAL_STORAGE = 1;
    public final static int REQUEST_READ_EXTERNAL_STORAGE = 3;
    public final static int REQUEST_CUT_EXTERNAL_STORAGE = 4;
    public final static int REQUEST_RECORD_AUDIO = 2;
    public final static int REQUEST_CAMERA_PERMISSION = 6;
    public final static int REQUEST_PHONE_STATE_PERMISSION = 7;
    public final static int REQUEST_WRITE_SETTING = 5;
    private static Animation mShowAction = null;
    private static Animation mHiddenAction = null;
    private static Animation mShowActionTwo = null;
    private static Animation mHiddenActionTwo = null;
    /**
     * Password visibility state shared by every field passed to getPasswordVisiliblty, not kept
     * per field.
     */
    private static boolean isSee = false;
    /**
     * Absolute directory saveBitmap uses when external storage is mounted.
     */
    private final static String SD_PATH = "/sdcard/dskqxt/pic/";
    /**
     * Relative part that saveBitmap appends to the app's internal files directory when external
     * storage is not mounted.
     */
    private final static String IN_PATH = "/dskqxt/pic/";

    public static String MilliseToVideoTime(long millie) {

        // Adds half a second so the integer divisions round to the nearest second: 3,661,499 ms
        // becomes 3,661,999, giving hour 1, minute 1, second 1 and "01:01:01".
        long seconds = millie + 500;
        int hour = (int) (seconds / (60 * 60 * 1000));
        int minutes = (int) ((seconds - hour * 3600 * 1000) / (60 * 1000));
        int second = (int) ((seconds - hour * 3600 * 1000 - minutes * 60 * 1000) / 1000);
        return String.format("%02d:%02d:%02d", hour, minutes, second);
    }


    /**
     * Animates the view's layout height from start to end; each frame writes the height into the
     * layout params and sets them again so the parent lays the view out once more.
     */
    private static ValueAnimator createDropAnimator(final View view, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

                layoutParams.height = value;
                view.setLayoutParams(layoutParams);

            }
        });


        return animator;
    }

    public static void animateOpen(final View view, int mvalue) {

        // The view is made visible before growing from height 0, so the expansion can be seen.
        view.setVisibility(View.VISIBLE);
        ValueAnimator animator = createDropAnimator(view, 0, mvalue);
        animator.start();


    }


    /**
     * Shrinks the view from its current measured height to 0 and then marks it GONE; the layout
     * height stays at 0, so it must be reopened through animateOpen with an explicit height.
     */
    public static void TxanimateClose(final View view) {


        int origHeight = view.getHeight();

        ValueAnimator animator = createDropAnimator(view, origHeight, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
        animator.start();
    }


    /**
     * Slides the view in from one full height above its position over 300 ms and marks it VISIBLE
     * only when the animation ends.
     */
    public static void animateShow(final View view) {

        // Each call builds its animation, whose listener acts on the view of this call; the
        // fields keep the last one for cleanAnimation.
            mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
            mShowAction.setDuration(300);
            mShowAction.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.VISIBLE);
                }
            });
        view.startAnimation(mShowAction);

    }

    /**
     * Same as animateShow but slides in from one height below over 400 ms.
     */
    public static void animateBottomShow(final View view) {

            mShowActionTwo = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
            mShowActionTwo.setDuration(400);
            mShowActionTwo.setAnimationListener(new TranslateAnimation.AnimationListener() {

                public void onAnimationStart(Animation animation) {

                }

                public void onAnimationRepeat(Animation animation) {

                }

                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.VISIBLE);
                }
            });
        view.startAnimation(mShowActionTwo);

    }

    /**
     * Returns false for a null or empty path, a directory, or a missing file; otherwise returns
     * what File.delete reports.
     */
    public static boolean deleteFile(String sPath) {
        boolean flag = false;
        if (sPath != null && !sPath.isEmpty()) {

            File file = new File(sPath);
            if (file.isFile() && file.exists()) {
                flag = file.delete();
            }
        }
        return flag;
    }


    /**
     * Slides the view up by its own height over 300 ms and marks it GONE when the animation ends.
     */
    public static void animateHide(final View view) {

            mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
            mHiddenAction.setDuration(300);
            mHiddenAction.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }
            });
        view.startAnimation(mHiddenAction);
    }

    /**
     * Slides the view down by its own height over 400 ms, then marks it GONE.
     */
    public static void animateBottomHidden(final View view) {

            mHiddenActionTwo = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 1f);
            mHiddenActionTwo.setDuration(400);
            mHiddenActionTwo.setAnimationListener(new TranslateAnimation.AnimationListener() {

                public void onAnimationStart(Animation animation) {

                }

                public void onAnimationRepeat(Animation animation) {

                }

                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }
            });
        view.startAnimation(mHiddenActionTwo);

    }


    /**
     * Only drops the static references; an animation already started is held by its view and keeps
     * running.
     */
    public static void cleanAnimation() {


        mHiddenActionTwo = null;
        mShowAction = null;
        mShowActionTwo = null;
        mHiddenAction = null;

    }


    /**
     * Returns true at once if the permission is held; otherwise starts the request and returns
     * false, and the answer arrives with REQUEST_EXTERNAL_STORAGE.
     */
    public static boolean requestWritePermission(Activity activity) {

        boolean isPermission = selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity);
        if (isPermission) {
            return isPermission;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
            }
            return isPermission;
        }
    }

    /**
     * Requests through ActivityCompat only, with REQUEST_PHONE_STATE_PERMISSION; the return value
     * is the state before the request.
     */
    public static boolean requestReadPhonStatePermission(Activity activity) {

        boolean isPermission = selfPermissionGranted(Manifest.permission.READ_PHONE_STATE, activity);
        if (!isPermission) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE_STATE_PERMISSION);
        }
        return isPermission;
    }

    /**
     * Asks for the same storage permission as requestWritePermission but with
     * REQUEST_CUT_EXTERNAL_STORAGE, so the activity can tell which action triggered the request.
     */
    public static boolean requestCutPermission(Activity activity) {

        boolean isPermission = selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity);
        if (isPermission) {
            return isPermission;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CUT_EXTERNAL_STORAGE);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CUT_EXTERNAL_STORAGE);
            }
            return isPermission;
        }
    }

    public static boolean requestReadPermission(Activity activity) {

        boolean isPermission = selfPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE, activity);
        if (isPermission) {
            return isPermission;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);

            }
            return isPermission;
        }

    }

    /**
     * Saves a screenshot of the render object registered under renderId into the application's
     * image output directory and returns only the file name, "ep_" plus the current milliseconds
     * plus ".jpg"; it returns an empty string when no render object has that id.
     */
    static String doCutImage(int renderId) {
        BrinovioRender brinovioRender = BrinovioRender.getBrinovioRenderWithId(renderId);

        String imgName = "";


        if (brinovioRender != null) {

            imgName = "ep_" + String.valueOf(System.currentTimeMillis()) + ".jpg";

            String devTmpPhotoFilePath = EPApplication.getInstance().getImageFileDirOut() + imgName;
            brinovioRender.renderSaveScreenShot(devTmpPhotoFilePath);

        }

        return imgName;
    }

    /**
     * Same pattern as the other request methods, for audio recording with REQUEST_RECORD_AUDIO.
     */
    public static boolean requestRecordPermission(Activity activity) {

        boolean isPermission = selfPermissionGranted(Manifest.permission.RECORD_AUDIO, activity);
        if (isPermission) {
            return isPermission;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            }
            return isPermission;
        }
    }

    /**
     * Same pattern for the camera, answered under REQUEST_CAMERA_PERMISSION.
     */
    public static boolean reuqestCameraPermission(Activity activity) {

        boolean isPermission = selfPermissionGranted(Manifest.permission.CAMERA, activity);
        if (isPermission) {
            return isPermission;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }
            return isPermission;
        }
    }

    /**
     * Like requestReadPhonStatePermission, but on M and later it requests through the activity
     * itself.
     */
    public static boolean reuqestPhoneStatePermission(Activity activity) {
        boolean isPermission = selfPermissionGranted(Manifest.permission.READ_PHONE_STATE, activity);
        if (!isPermission) {
            if (activity != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE_STATE_PERMISSION);
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE_STATE_PERMISSION);
                }
            }
        }
        return isPermission;
    }



    /**
     * On M and later the write-settings grant is read from Settings.System.canWrite, replacing the
     * selfPermissionGranted result, and is requested by opening the system screen for this
     * package; the outcome comes back through onActivityResult with REQUEST_WRITE_SETTING rather
     * than through the permission callback.
     */
    public static boolean requestSettingPermission(Activity activity) {
        boolean isPermission = selfPermissionGranted(Manifest.permission.WRITE_SETTINGS, activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isPermission = Settings.System.canWrite(activity);
        }
        if (isPermission) {
            return isPermission;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, REQUEST_WRITE_SETTING);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_SETTINGS}, REQUEST_WRITE_SETTING);
            }
        }

        return isPermission;
    }

    /**
     * Below M this always returns true, since permissions are granted at install time. On M and
     * later, an app targeting M or higher uses Context.checkSelfPermission; an app with a lower
     * target uses PermissionChecker, which also considers the app-op state. If the package lookup
     * fails, targetSdkVersion stays 0 and the PermissionChecker branch is taken.
     */
    public static boolean selfPermissionGranted(String permisson, Context context) {
        boolean result = true;
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                result = context.checkSelfPermission(permisson)
                        == PackageManager.PERMISSION_GRANTED;
            } else {
                result = PermissionChecker.checkSelfPermission(context, permisson)
                        == PermissionChecker.PERMISSION_GRANTED;
            }
        }

        return result;
    }





    /**
     * Copies the named asset to an absolute path in 1 KB chunks and returns true on success; any
     * IOException returns false, and the finally block still closes both streams and removes the
     * destination file.
     */
    public static boolean copyAssetToSD(Context context, String srcFile, String dstAbsolutePath) {
        InputStream in = null;
        FileOutputStream out = null;
        boolean ret = false;
        File dstFile = new File(dstAbsolutePath);
        try {
            in = context.getAssets().open(srcFile);
            out = new FileOutputStream(dstFile);

            byte[] buffer = new byte[1024];
            int i;
            while ((i = in.read(buffer)) != -1) {
                out.write(buffer, 0, i);
            }
            out.close();
            ret = true;
        } catch (IOException ex) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }

            // a failed or partial copy leaves no file behind
            if (!ret) {
                dstFile.delete();
            }
        }
        return ret;
    }

    /**
     * Returns lowercase hex with two characters per byte, or null for a null or empty array; the &
     * 0xFF stops negative bytes from sign-extending, so {0x0A, (byte) 0xFF} gives "0aff".
     */
    public static String bytesToHexString(byte[] bArray) {

        StringBuilder sb = new StringBuilder("");
        if (bArray == null || bArray.length <= 0) {
            return null;
        }

        for (int i = 0; i < bArray.length; i++) {
            int v = bArray[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString();
    }

    /**
     * Upper-casing lets lowercase digits through charToByte; length / 2 drops a trailing odd
     * character. "0aFF" becomes "0AFF" and decodes to {0x0A, (byte) 0xFF}; a null or empty string
     * returns null.
     */
    public static byte[] hexStringToBytes(String hexstr) {
        if (hexstr == null || hexstr.equals("")) {
            return null;

        }
        hexstr = hexstr.toUpperCase();
        int length = hexstr.length() / 2;
        char[] chars = hexstr.toCharArray();
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            b[i] = (byte) (charToByte(chars[pos]) << 4 | charToByte(chars[pos + 1]));
        }
        return b;
    }

    /**
     * Returns the digit's index in the uppercase table; any other character gives -1.
     */
    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }


    /**
     * Parses each ASCII byte as one hex digit with Byte.decode, shifts the first into the high
     * nibble and combines them; the shifted low nibble is zero, so XOR acts as OR. For '1' and 'F'
     * this gives 0x10 ^ 0x0F = 0x1F. A non-hex digit makes Byte.decode throw
     * NumberFormatException.
     */
    private static byte uniteBytes(byte src0, byte src1) {
        byte b0 = 0;
        byte b1 = 0;
        b0 = Byte.decode("0x" + new String(new byte[]{src0})).byteValue();
        b0 = (byte) (b0 << 4);
        b1 = Byte.decode("0x" + new String(new byte[]{src1})).byteValue();
        byte ret = (byte) (b0 ^ b1);
        return ret;
    }

    /**
     * Always decodes exactly 8 bytes from the first 16 characters; characters after that are
     * ignored, and a shorter string throws ArrayIndexOutOfBoundsException.
     */
    public static byte[] hexString2BytesTwo(String hexstr) {
        byte[] b = new byte[8];
        byte[] tmp = hexstr.getBytes();
        for (int i = 0; i < 8; i++) {
            b[i] = uniteBytes(tmp[i * 2], tmp[i * 2 + 1]);
        }
        return b;
    }


    public static boolean checkEmail(String email) {
        if (email == null || email.length() == 0) {
            return false;
        }
        // Local part of word characters, hyphens and dots; domain either as bracketed first three
        // IPv4 octets or as dot-terminated labels, then 2–4 letters or 1–3 digits and an optional
        // closing bracket.
        String CHECK_EMAIL_PATTERN = "^([\\w-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([\\w-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern pattern = Pattern.compile(CHECK_EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public static boolean checkNickName(String nickName) {

        if (nickName == null || nickName.isEmpty()) {
            return false;
        }
        // Accepts 4 to 16 characters drawn from ASCII letters, digits, '_', '@', '-' and code
        // points U+0800 to U+9FA5; matches() needs the whole string to fit, so "ab" fails on
        // length.
        String CHECK_NICKNAME_PATTERN = "[A-Za-z_0-9\\u0800-\\u9FA5_@-]{4,16}+";
        Pattern pattern = Pattern.compile(CHECK_NICKNAME_PATTERN);
        Matcher matcher = pattern.matcher(nickName);
        return matcher.matches();
    }


    public static boolean checkPwdSure(String pwd) {
        if (pwd == null || pwd.isEmpty()) {
            return false;
        }
        // Accepts 8 to 16 characters from letters, digits, '_', '@' and '-'; since matches()
        // covers the whole input, the '$' adds nothing.
        String CHECK_NICKNAME_PATTERN = "[A-Za-z0-9_@-]{8,16}$";
        Pattern pattern = Pattern.compile(CHECK_NICKNAME_PATTERN);
        Matcher matcher = pattern.matcher(pwd);
        return matcher.matches();
    }

    public static boolean checkName(String name) {
        if (name == null || name.length() == 0) {
            return false;
        }
        // Accepts 1 to 15 characters that are ASCII letters, digits, or CJK ideographs in U+4E00
        // to U+9FA5.
        String CHECK_EMAIL_PATTERN = "^[\u4e00-\u9fa5a-zA-Z\\d]{1,15}$";
        Pattern pattern = Pattern.compile(CHECK_EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(name);
        return matcher.matches();
    }

    /**
     * Despite the parameter name, the value is compared as an exact package name against every
     * package the PackageManager lists.
     */
    public static boolean isAppInstalled(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pakageinfos = pm.getInstalledPackages(0);

        List<String> packageNames = new ArrayList<String>();

        if (pakageinfos != null) {
            for (int i = 0; i < pakageinfos.size(); i++) {
                String packageName = pakageinfos.get(i).packageName;
                packageNames.add(packageName);
            }
        }
        return packageNames.contains(uri);
    }


    public static boolean checkPhone(String phone) {
        if (phone == null || phone.length() == 0) {
            return false;
        }
        try {
            if (phone == null || phone.isEmpty()) {
                return false;
            }
            // Eleven digits: a leading 1, a two-digit prefix from the listed sets, then eight more
            // digits; "13812345678" matches, but a number whose second digit is 6 or 9 does not.
            String CHECK_PHONE_NUMBER_PATTERN = "[1](3[0-9]|4[57]|5[0-35-9]|8[0-9]|7[13067])\\d{8}";
            Pattern p = Pattern.compile(CHECK_PHONE_NUMBER_PATTERN);
            Matcher m = p.matcher(phone);
            return m.matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }


    /**
     * True only for a string of exactly 11 ASCII digits; "123" passes the digit pattern but fails
     * the length check.
     */
    public static boolean isNumeric(String str) {
        if (str == null || str.isEmpty()) {
            return false;

        }
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        if (str.length() == 11) {
            return true;
        }
        return false;
    }


    /**
     * Pulls epoch milliseconds out of a media file name and formats them with sdf. Images and
     * names containing "epc_" use the text between the last '_' and the last '.', so
     * "x/epc_123.mp4" gives 123; other videos use the last path segment up to its first dot. Any
     * failure, including a null type or a non-numeric part, returns an empty string.
     */
    public static String castVideoTime(String videoTime, EPConstantValue.VideoType videoType) {

        String substring = "";
        try {
            switch (videoType) {
                case LOCALIMG:

                    substring = videoTime.substring(videoTime.lastIndexOf("_") + 1, videoTime.lastIndexOf("."));
                    break;
                case REMOTEIMG:

                    substring = videoTime.substring(videoTime.lastIndexOf("_") + 1, videoTime.lastIndexOf("."));
                    break;

                case LOCALVIDEO:

                    if (videoTime.contains("epc_")) {
                        substring = videoTime.substring(videoTime.lastIndexOf("_") + 1, videoTime.lastIndexOf("."));
                    } else {
                        String[] split1 = videoTime.split("/");

                        String s = split1[split1.length - 1];

                        String[] split2 = s.split("\\.");

                        substring = split2[0];
                    }
                    break;
                case REMOTEVIDEO:
                    if (videoTime.contains("epc_")) {
                        substring = videoTime.substring(videoTime.lastIndexOf("_") + 1, videoTime.lastIndexOf("."));
                    } else {
                        String[] split1 = videoTime.split("/");
                        String s = split1[split1.length - 1];

                        String[] split2 = s.split("\\.");
                        substring = split2[0];

                    }
                    break;
            }

            Date date = new Date(Long.valueOf(substring));
            String format = sdf.format(date);
            return format;
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * SimpleDateFormat is not thread-safe, so this shared instance expects one caller at a time;
     * its locale is fixed when the class loads.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());


    /**
     * Looks only at the Wi-Fi network entry, not at whichever network is active.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWiFiNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWiFiNetworkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for any non-empty run of ASCII digits, of any length.
     */
    public static boolean checkPwdAllNumic(String pwd) {

        if (pwd == null || pwd.isEmpty()) {
            return false;
        }

        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(pwd);
        if (!isNum.matches()) {
            return false;
        }
        return true;


    }


    /**
     * True only when every character is an ASCII letter.
     */
    public static boolean isLetter(String pwd) {

        if (pwd == null || pwd.isEmpty()) {
            return false;
        }

        Pattern pattern = Pattern.compile("[a-zA-Z]+");
        Matcher isNum = pattern.matcher(pwd);
        if (!isNum.matches()) {
            return false;
        }
        return true;

    }


    public static boolean checkPwd(String pwd) {
        if (pwd == null || pwd.length() == 0) {
            return false;
        }
        // 6 to 16 letters or digits; the two lookaheads reject strings that are all digits or all
        // letters, so "abc123" passes while "123456" and "abcdef" fail.
        String CHECK_EMAIL_PATTERN = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$";
        Pattern pattern = Pattern.compile(CHECK_EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(pwd);
        return matcher.matches();
    }


    /**
     * A random UUID, so repeated saves within the same millisecond still get distinct names.
     */
    private static String generateFileName() {
        return UUID.randomUUID().toString();
    }

    /**
     * Writes the bitmap as JPEG at quality 100 under a UUID name, creating the parent directories
     * first. Returns the absolute path, or null if creating or writing the file throws
     * IOException.
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {

        File file;
        String storeDirectory;

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            storeDirectory = SD_PATH;
        } else {
            storeDirectory = context.getApplicationContext().getFilesDir()
                    .getAbsolutePath() + IN_PATH;
        }

        try {
            file = new File(storeDirectory + generateFileName() + ".jpg");
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Despite its name, this stores the flag that isFirst reads, under the same file and key.
     */
    public static void getIsFirst(Context context, boolean first) {

        SharedPreferences first_class = context.getSharedPreferences(
                "panorama", Context.MODE_PRIVATE);
        // commit writes synchronously before returning, so a following isFirst call sees the new
        // value.
        first_class.edit().putBoolean("is_first", first)
                .commit();
    }


    /**
     * Per-key flags in their own preferences file; an unset key reads as false.
     */
    public static boolean getIsShowTimeStamp(Context context, String key) {
        SharedPreferences first_class = context.getSharedPreferences("BRINOVIO_TIMESTAMP",
                Context.MODE_PRIVATE);
        boolean value = first_class.getBoolean(key, false);

        return value;
    }

    public static void setIsShowTimeStamp(Context context, String key, boolean value) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "BRINOVIO_TIMESTAMP",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }


    public static boolean isFirst(Context context) {

        SharedPreferences first_class = context.getSharedPreferences(
                "panorama", Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install counts as first until getIsFirst stores false.
        boolean result = first_class.getBoolean("is_first", true);
        return result;
    }


    /**
     * Reads the counter that ensureExpire clears once the stored time is more than a day old; it
     * starts at 0.
     */
    public static int getShareCount(Context context) {

        SharedPreferences sp = context.getSharedPreferences("panorama",
                Context.MODE_PRIVATE);
        int count = sp.getInt("count", 0);

        return count;

    }


    public static void setShareCount(Context context, int counts) {

        SharedPreferences sh_pre = context.getSharedPreferences(
                "panorama", Context.MODE_PRIVATE);
        sh_pre.edit().putInt("count", counts)
                .commit();

    }


    /**
     * Stores the reference time that ensureExpire measures against; it shares a file with the
     * share count.
     */
    public static void setExpire(Context context, long time) {
        SharedPreferences sh_pre = context.getSharedPreferences(
                "panorama", Context.MODE_PRIVATE);
        sh_pre.edit().putLong("time", time)
                .commit();
    }

    public static void setSensity(Context context, String key, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("BRINOVIO_SENSITY"
                , Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(key, value);
        edit.commit();

    }


    /**
     * Per-key integer values in a separate file, defaulting to 8 when the key has never been set.
     */
    public static int getSensity(Context context, String key) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("BRINOVIO_SENSITY", Context
                .MODE_PRIVATE);
        int sensity = sharedPreferences.getInt(key, 8);
        return sensity;

    }


    // clears the share count once the stored time is more than a day old
    public static void ensureExpire(Context context) {

        // With no stored time the default 0 makes the gap larger than a day, so the removal runs;
        // with time 1,000 and now 86,401,001 the gap is 86,400,001 ms, and count and time are both
        // removed.
        if ((System.currentTimeMillis() - context.getSharedPreferences("panorama", Context
                .MODE_PRIVATE).
                getLong("time", 0)) > 86400000L) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("panorama", Context
                    .MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.remove("count");
            edit.remove("time");
            edit.commit();
        }
    }


    public static boolean isLogout(Context context) {


        SharedPreferences sharedPreferences = context.getSharedPreferences("panorama", Context
                .MODE_PRIVATE);
        // Defaults to false when the flag has never been written.
        boolean isLogout = sharedPreferences.getBoolean("isLogout", false);

        return isLogout;
    }


    public static void setLogout(Context context, boolean isLogout) {
        SharedPreferences first_class = context.getSharedPreferences(
                "panorama", Context.MODE_PRIVATE);
        first_class.edit().putBoolean("isLogout", isLogout)
                .commit();


    }



    public static boolean isConfirmUserRights(Context context) {
        boolean isConfirmUserRights = false;

        SharedPreferences sharedPreferences = context.getSharedPreferences("panorama", Context
                .MODE_PRIVATE);
        // Stays false until setConfirmUserRights stores true.
        isConfirmUserRights = sharedPreferences.getBoolean("confirm_user_rights", false);

        return isConfirmUserRights;

    }

    public static void setConfirmUserRights(Context context, boolean isConfirmUserRights) {
        SharedPreferences first_class = context.getSharedPreferences("panorama", Context.MODE_PRIVATE);
        // Unlike the other setters this uses apply, so the write goes to disk asynchronously,
        // though later reads in this process already see the new value.
        first_class.edit().putBoolean("confirm_user_rights", isConfirmUserRights)
                .apply();
    }



    /**
     * Toggles the shared isSee flag: when it is false the field shows plain text, and the next
     * call, on any field, masks it again. Because the flag is static, the state of one field can
     * decide what the next field does.
     */
    public static void getPasswordVisiliblty(EPClearEditText view) {

        if (isSee) {
            view.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            view.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        isSee = !isSee;
        view.invalidate();
    }






    /**
     * Cuts fixed character positions from a compact timestamp of at least 12 characters:
     * "abcdefghijkl" gives "abcd-ef-gh ij:kl". Shorter input throws
     * StringIndexOutOfBoundsException.
     */
    public static String getAlarmTime(String alarmTime) {
        String year = alarmTime.substring(0, 4);
        String month = alarmTime.substring(4, 6);
        String day = alarmTime.substring(6, 8);
        String hour = alarmTime.substring(8, 10);
        String minute = alarmTime.substring(10, 12);
        return year + "-" + month + "-" + day + " " + hour + ":" + minute;
    }

    /**
     * True as soon as any reported network is in the CONNECTED state, whatever its type.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Rejects an insertion only when its whole text is a single space or a single newline, by
     * returning an empty replacement; null keeps the input unchanged, so pasting "a b" goes
     * through.
     */
    public static InputFilter addFilter() {

        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals(" ") || source.toString().contentEquals("\n")) {
                    return "";
                }
                return null;

            }
        };

        return filter;
    }

    public static String getlanguage(Context context) {

        // Locale.toString joins the language and country, for example "en_US"; getlanguageCountry
        // returns only the country part.
        String language = context.getResources().getConfiguration().locale.toString();
        return language;
    }

    public static String getlanguageCountry(Context context) {
        String country = context.getResources().getConfiguration().locale.getCountry();
        return country;
    }


    /**
     * Returns the versionName from the manifest, or null if this package cannot be looked up.
     */
    public static String getCurrentVersion(Context context) {

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;

    }



    // the last comma-separated value is the matrix type, not a matrix element
    public static float[] getMatrix(String matrixStr) {
        // Expects 17 values, 16 matrix elements then the type: 17 values fill the whole array,
        // fewer leave the rest at 0, more than 17 overflow it, and a non-numeric entry throws
        // NumberFormatException.
        float[] matrix = new float[16];

        String[] split = matrixStr.split("\\,");

        for (int i = 0; i < split.length - 1; i++) {
            float matrixStrinng = Float.valueOf(split[i]);
            matrix[i] = matrixStrinng;
        }


        return matrix;
    }

    /**
     * Parses every value into a 17-slot array and returns the last one truncated to int, so
     * "...,2.0" gives 2; more than 17 values overflow the array.
     */
    public static int getMatrixType(String matrixStr) {
        float[] matrix = new float[17];

        String[] split = matrixStr.split("\\,");

        for (int i = 0; i < split.length; i++) {
            float matrixStrinng = Float.valueOf(split[i]);
            matrix[i] = matrixStrinng;
        }

        return (int) matrix[split.length - 1];
    }

    /**
     * Prepends the application's record output directory directly, with no separator added;
     * getAlarmDownloadPath builds the same path.
     */
    public static String getVideoRealPath(String videoPath) {
        return EPApplication.getInstance().getRecordFileDirOut() + videoPath;
    }


    public static String getAlarmDownloadPath(String alarmPath) {
        return EPApplication.getInstance().getRecordFileDirOut() + alarmPath;
    }


    /**
     * Parses everything before the first dot as a long, so "12345.mp4" gives 12345; null or empty
     * input gives the current time, and non-numeric text throws NumberFormatException.
     */
    public static long getAlarmTimeByFilename(String alarmPath) {
        if (null == alarmPath || alarmPath.isEmpty()) {
            return System.currentTimeMillis();
        }
        String channelTime = alarmPath.split("\\.")[0];
        return Long.parseLong(channelTime);


    }


    /**
     * A file counts as present if either the plain name or its "epm_" copy made by renameToLocal
     * exists in the record directory.
     */
    public static boolean isExistFile(String alarmPath) {


        String localDir = EPApplication.getInstance().getRecordFileDirOut() + alarmPath;
        File remoteVideo = new File(localDir);

        String localDir2 = EPApplication.getInstance().getRecordFileDirOut() + "epm_" + alarmPath;
        File localVideo = new File(localDir2);


        return remoteVideo.exists() || localVideo.exists();


    }


    /**
     * For ".epv" names, takes the text after the first '(', drops ')' and keeps what comes before
     * the first '_', then appends "000.mp4": "cam(12345_x).epv" becomes "12345000.mp4", and
     * getAlarmTimeByFilename would read it as 12345000. Other names pass their second '_' field to
     * EPDateUtils.transferFormatDate and add ".mp4".
     */
    public static String renameAlarmFile(String alarmPath) {

        if (alarmPath.endsWith(".epv")) {

            String[] split = alarmPath.split("\\(");
            String name = split[1];
            String alarmTIme = name.replace(")", "").split("_")[0];
            alarmPath = alarmTIme + "000.mp4";
        } else {
            String channelTime = alarmPath.split("_")[1];
            alarmPath = EPDateUtils.transferFormatDate(channelTime) + ".mp4";
        }

        return alarmPath;

    }

    /**
     * Adds "epm_" before the file name in the same directory, so "/a/b/x.mp4" becomes
     * "/a/b/epm_x.mp4". Returns the new absolute path, or an empty string when the source is
     * missing or the rename fails.
     */
    public static String renameToLocal(String alarmPaht) {

        File oldFile = new File(alarmPaht);
        String substring = alarmPaht.substring(0, alarmPaht.lastIndexOf("/") + 1);
        String newFile = substring + "epm_" + alarmPaht.substring(alarmPaht.lastIndexOf("/") + 1);

        File file = new File(newFile);
        if (oldFile.exists()) {

            boolean flag = oldFile.renameTo(file);

            if (flag) {
                return file.getAbsolutePath();
            }

        }

        return "";
    }


    /**
     * Matches "epm_" anywhere in the path, not only at the start of the file name.
     */
    public static boolean alarmHasSaveToLocal(String alarmPath) {
        if (alarmPath != null && !alarmPath.isEmpty()) {
            return alarmPath.contains("epm_");
        }
        return false;
    }


    /**
     * Serializes the state with Java serialization, Base64-encodes it and stores it under
     * playerTag in a dedicated preferences file. A null state fails the instanceof check and
     * throws Exception, a null tag throws RuntimeException, and an IOException is printed without
     * storing anything.
     */
    public static void saveFourPlayerMatrixState(String playerTag, PlayerMatrixState matrixState)
            throws Exception {
        if (!(matrixState instanceof Serializable)) {
            throw new Exception("matrixState must implements Serializable");
        }

        SharedPreferences p = EPApplication.getInstance().getSharedPreferences(
                "EP_PLAY_MATRIX_STATE",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = p.edit();

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        if (null != playerTag) {
            try {
                new ObjectOutputStream(
                        byteArrayOutputStream).writeObject(matrixState);

                byte[] playMatrixStateByte = byteArrayOutputStream
                        .toByteArray();

                byte[] encode = Base64.encode(playMatrixStateByte, Base64.DEFAULT);

                String playerMatrixBit = new String(encode);


                edit.putString(playerTag, playerMatrixBit);
                edit.commit();

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else
            throw new RuntimeException(" key is null");
    }

    /**
     * Reverses saveFourPlayerMatrixState; returns null for a null tag, a missing or empty entry,
     * or when the stream cannot be read or its class is not found.
     */
    public static PlayerMatrixState getFourPlayerMatrixState(String playerTag) {

        SharedPreferences p = EPApplication.getInstance().getSharedPreferences(
                "EP_PLAY_MATRIX_STATE",
                Context.MODE_PRIVATE);
        PlayerMatrixState playerMatrixState = null;

        if (null == playerTag) {
            return null;
        }

        String playerMatrixBit = p.getString(playerTag + "", null);

        if (playerMatrixBit != null && !playerMatrixBit.isEmpty()) {


            byte[] decode = Base64.decode(playerMatrixBit.getBytes(), Base64.DEFAULT);
            InputStream sbs = new ByteArrayInputStream(decode);

            try {
                ObjectInputStream ois = new ObjectInputStream(sbs);
                playerMatrixState = (PlayerMatrixState) ois.readObject();


            } catch (IOException | ClassNotFoundException e) {
            }
        }
        return playerMatrixState;
    }


    /**
     * Shows the render logo only when the application's package name contains the fixed substring
     * tested here.
     */
    public static void setRenderLogVisible(BrinovioRender brinovioRender) {

        String packageName = EPApplication.getInstance().getPackageName();

        if (packageName.contains("opssee")) {
            brinovioRender.renderLogoVisible(true);
        } else {
            brinovioRender.renderLogoVisible(false);
        }


    }



    /**
     * Because && binds tighter than ||, this is true for control characters below 0x20 other than
     * 0, tab, LF and CR, and for every char above 0xD7FF, surrogate halves included; 'A' gives
     * false. The last range lies above the largest char value, so it never matches.
     */
    public static boolean isEmojiCharacter(char codePoint) {
        return (codePoint != 0x0) &&
                (codePoint != 0x9) &&
                (codePoint != 0xA) &&
                (codePoint != 0xD) &&
                ((codePoint < 0x20) || (codePoint > 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }


}
