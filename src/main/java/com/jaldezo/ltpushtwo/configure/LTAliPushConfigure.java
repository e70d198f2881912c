/*
 * Holds process-wide static push settings: the active company build, the server host and SDK key
 * chosen for it, and the debug switch. Host and key lookups index parallel arrays by
 * CURRENT_COMPANY.ordinal(). When USER_DEFINITION is set, USER_BASE_URL and USER_SDK_KEY are
 * returned instead. sendDebugInfo broadcasts text only when DEBUG_MODE is on and app code has
 * assigned applicationContext.
 */
package com.jaldezo.ltpushtwo.configure;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LTAliPushConfigure {

    public static final String TAG = "LTAliPushServices";

    public static final String DEBUG_ACTION = "COM.LANG_TAO.LT_ALI_PUSH.DEBUG_MESSAGE";

    /**
     * Stays null until app code assigns it, and until then sendDebugInfo sends nothing.
     */
    public static Context applicationContext;

    /**
     * 是否调试模式，调试模式为真时将会打印调式日志，同时发送到指定广播上。
     */
    public static boolean DEBUG_MODE = false;

    /**
     * 发送调式信心，调式信息通过 LTAliPushConfigure.DEBUG_ACTION指定的服务发送
     *
     * @param message 消息体。
     */
    public static void sendDebugInfo(String message) {
        if (DEBUG_MODE && applicationContext != null) {
            Intent intent = new Intent();
            intent.setAction(DEBUG_ACTION);
            intent.putExtra("DEBUG_MSG", message);

            applicationContext.sendBroadcast(intent);
        }
    }


    /**
     * Indexed by CompanyVersion ordinal, so its order must match the enum's seven constants. A
     * constant with no entry here would make the lookups throw ArrayIndexOutOfBoundsException.
     */
    public static String[] ALARM_BASIC = {"alarm1.example", "alarm2.example",
                                            "alarm3.example", "alarm4.example",
                                            "alarm5.example", "alarm6.example",
                                            "alarm7.example"};
    /**
     * Parallel to ALARM_BASIC and read by the same ordinal in getCurrentSdkKey.
     */
    private static String[] SDK_KEY = {
            "3y7zaJ9+UcgcQ8k4/eHs6Jvq+ZhIR7OaucU0bagQLx8=",
            "3y7zaJ9+UcgfQ8k4/eHs6Jvq+ZhIR7OaucU0bagQLB8=",
            "3i72aZJ5WctBQ8k4/eH68oLv+dhBDKuTtg==",
            "4BD2aZ5sQMRCUoQ78aHs85XpvplIH66avc0=",
            "4BD2aZ5sQMRCUoQ78aHs85XpvplIH66avc0=",
            "7DfvdZ9+fsJBU9Y0/6Kl/5mo9JlMG7eXpd8hZA==",
            "9w3SfJh0UYlBXsQw5K7kqYzw4oo="
                                            };

    /**
     * When true, getBasicUrl, getCustomizePushUrl and getCurrentSdkKey return the USER_ values
     * instead of the per-company entries. getAlarmSetUrl ignores this flag.
     */
    public static boolean USER_DEFINITION = false;
    public static String USER_SDK_KEY = SDK_KEY[0];
    public static String USER_BASE_URL = ALARM_BASIC[0];

    public static CompanyVersion CURRENT_COMPANY = CompanyVersion.JALDEZO_PUSH_V2;

    public static boolean IsVersionV2(){
        return (CURRENT_COMPANY.equals(CompanyVersion.JALDEZO_PUSH_V2))? true : false;
    }

    private static String ALARM_SET_URL = "http://"
            + LTAliPushConfigure.ALARM_BASIC[LTAliPushConfigure.CURRENT_COMPANY.ordinal()] + "/pda_ali_api.php";

    public static String getBasicUrl() {
        if (USER_DEFINITION) {
            return USER_BASE_URL;
        }

        Log.e("url2 ", "url2 = " + ALARM_BASIC[CURRENT_COMPANY.ordinal()]);

        return ALARM_BASIC[CURRENT_COMPANY.ordinal()];
    }

    public static String getCustomizePushUrl() {
        if (USER_DEFINITION) {
            // Only the port 1883 is appended, with no scheme. For JALDEZO_PUSH_V2 without
            // USER_DEFINITION the result is "alarm2.example:1883".
            return USER_BASE_URL+":1883";
        }

        return ALARM_BASIC[CURRENT_COMPANY.ordinal()]+":1883";
    }

    public static String getCurrentSdkKey(){
        if (USER_DEFINITION) {
            return USER_SDK_KEY;
        }

        return SDK_KEY[CURRENT_COMPANY.ordinal()];
    }

    public static String getAlarmSetUrl() {
        return ALARM_SET_URL;
    }

    public static void setAlarmSetUrl(final String alarm_set_url) {
        ALARM_SET_URL = alarm_set_url;
    }
}
