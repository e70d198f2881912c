/*
 * Holds mutable static settings shared across the app, and the enums that screens use to tag
 * devices, help topics and media. The fields are public and non-final, so any code can reassign
 * them at run time.
 */
package com.brinovio.eapilpanorama.utility;

import com.brinovio.eapilpanorama.BuildConfig;

/**
 * App-wide constants: the cloud's base URL, SDK keys and the enums passed between screens.
 */
public class EPConstantValue {
    /**
     * The cloud API's base URL, set by the system property "ep.base.url"; by default a server on
     * this machine.
     */
    public static String EP_BASE_URL = System.getProperty("ep.base.url", "http://127.0.0.1:8800");

    public static String JALDEZO_SDK_KEY = "YOUR_JALDEZO_SDK_KEY";
    public static String JPUSH_KEY = "YOUR_JPUSH_APP_KEY";
    public static String SHARE_SDK_KEY = "YOUR_SHARE_SDK_KEY";
    public static String SHARE_SDK_SECRET = "YOUR_SHARE_SDK_SECRET";

    /**
     * Length of the history timeline in seconds and in hours; the live view widens both.
     */
    public static int EP_HIS_LONG = 60 * 36 * 60;
    /**
     * 60 * 36 * 60 is 129,600 seconds, the same 36 hours as EP_HIS_TIME, so the two must be
     * changed together.
     */
    public static int EP_HIS_TIME = 36;

    /**
     * True for this app's own brand, which shows the vendor's links.
     */
    public static boolean isBrinovioApp() {
        // The result depends on the product flavour's name ending in "brinovio", so renaming the
        // flavour changes it.
        return BuildConfig.FLAVOR.endsWith("brinovio");
    }

    public enum DeviceInfoType {
        EPNC1, EPNC2
    }

    public enum DeviceRes {
        Low, High, Chao
    }

    public enum DeviceType {
        PANOC, PANO, CONTENT, PANOC_CONNECT, PANOC_FUNCTION, PANOC_TF, PANOC_SHARE, PANOC_SHARE_OTHER
    }

    /**
     * Help screens receive these by name(), so renaming a constant changes the string they look
     * up.
     */
    public enum QuestType {
        PANOC_ADD_DEVICE, PANOC_CONNECT_FAILED, PANOC_OFFINE, PANOC_LIGHT, PANOC_VIDEO_KA, PANOC_VIDEO_RECORD,
        PANOC_VIDEO_DOWNLOAD, PANOC_MOTION_NOTIFY, PANOC_DEIVCE_DELETE, PANOC_DEVICE_SHARE, PANOC_TF_SAVE_NONE,
        PANOC_TF_OVER_TOP, PANOC_TF_ENCRYPT, PANOC_TF_UN_ENCRYPT, PANOC_WIFI_ERROR, PANOC_DEIVCE_RESET,
        PANOC_DEVICE_AUTO_CAL, PANOC_SHARE_SWITCH, PANOC_SHARE_PING, PANOC_SHARE_KADUN, PANOC_ADD_SOUND_WAVE,
        PANOC_SHARE_CODE_ERROR, PANOC_SHARE_CODE_USED, PANOC_ADD_QR, PANOC_SHARE_CODE_STOP, PANOC_SHARE_AUTO_CHANGE,
        PANOC_ADD_QR_VOICE, PANOC_SOUND_WAVE
    }

    public enum VideoType {
        LOCALVIDEO, LOCALIMG, REMOTEVIDEO, REMOTEIMG
    }

    /**
     * The talk channel's audio formats by their WAVE format tag; the ordinal is the format number
     * the audio capture takes.
     */
    public enum EP_WAVE_FORMAT {
        PCM(0x0001), ALAW(0x0006), MULAW(0x0007), AAC(0x00FF);

        /**
         * The WAVE format tag, distinct from the ordinal.
         */
        private final int tag;

        EP_WAVE_FORMAT(int tag) {
            this.tag = tag;
        }

        /**
         * The format of the given tag; an unknown tag is taken as plain PCM.
         */
        public static EP_WAVE_FORMAT getValue(int audioFormat) {
            // Linear search over the four constants: getValue(0x0006) returns ALAW, while an
            // unlisted tag such as 0x0002 falls through to PCM.
            for (EP_WAVE_FORMAT format : values()) {
                if (format.tag == audioFormat) {
                    return format;
                }
            }
            return PCM;
        }
    }
}
