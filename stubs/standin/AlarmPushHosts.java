// Stand-in for the MQTT push module's two hosts: its alarm-set host (pda_mao_api.php) and its
// alarm-history host (storageweb/DownFileInfoReq.jsp), served by the cloud stand-in.
package standin;

import com.google.gson.Gson;
import com.jaldezo.gsdk.utils.RC4Test;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The alarm-set host keeps, per phone token ("app/imei"), the cameras whose alarms it pushes and
 * whether each is on (flag "1"). Its bodies are Base64(RC4(json)); the history host's are
 * RC4(json). Replies carry "re": 1 for success.
 */
public class AlarmPushHosts {

    public static final String ALARM_SET = "/pda_mao_api.php";
    public static final String HISTORY_FILES = "/storageweb/DownFileInfoReq.jsp";
    private static final String SET_KEY = "RC4_KEY_PLACEHOLDER_2";
    private static final String HISTORY_KEY = "YOUR_RC4_KEY";
    private static final int SUCCESSFUL = 1;
    private static final int DEVICE_INFO_ERROR = 4;

    private final Gson gson = new Gson();
    private final Map<String, Map<String, JsonObject>> cameras = new HashMap<>();
    private final Map<Long, Map<String, Object>> alarmFiles = new LinkedHashMap<>();

    synchronized void reset() {
        cameras.clear();
        alarmFiles.clear();
    }

    boolean serves(String path) {
        return path.equals(ALARM_SET) || path.equals(HISTORY_FILES);
    }

    /** The reply bytes for a call to one of the two hosts. */
    synchronized byte[] answer(String path, byte[] body) {
        if (path.equals(ALARM_SET)) {
            String json = new String(RC4Test.RC4(Base64.getMimeDecoder().decode(body), SET_KEY), StandardCharsets.UTF_8);
            Map<String, Object> reply = Map.of("re", alarmSet(JsonParser.parseString(json).getAsJsonObject()));
            return Base64.getEncoder().encode(RC4Test.RC4(gson.toJson(reply).getBytes(StandardCharsets.UTF_8), SET_KEY));
        }
        JsonObject in = JsonParser.parseString(new String(RC4Test.RC4(body, HISTORY_KEY), StandardCharsets.UTF_8))
                .getAsJsonObject();
        List<Object> files = new ArrayList<>();
        for (JsonElement id : in.getAsJsonArray("alarmIdList")) {
            if (alarmFiles.containsKey(id.getAsLong())) {
                files.add(alarmFiles.get(id.getAsLong()));
            }
        }
        return RC4Test.RC4(gson.toJson(Map.of("re", SUCCESSFUL, "fileInfoList", files)).getBytes(StandardCharsets.UTF_8),
                HISTORY_KEY);
    }

    /**
     * acttype "1" sets the push of every listed camera (registering new ones), "2" that of one
     * camera already registered for the token.
     */
    private int alarmSet(JsonObject in) {
        Map<String, JsonObject> own = cameras.computeIfAbsent(in.get("token").getAsString(), t -> new LinkedHashMap<>());
        JsonArray list = in.getAsJsonArray("dlist");
        for (JsonElement camera : list) {
            if (in.get("acttype").getAsString().equals("2") && !own.containsKey(devno(camera))) {
                return DEVICE_INFO_ERROR;
            }
        }
        for (JsonElement camera : list) {
            own.put(devno(camera), camera.getAsJsonObject());
        }
        return SUCCESSFUL;
    }

    private static String devno(JsonElement camera) {
        return camera.getAsJsonObject().get("devno").getAsString();
    }

    /** The flag ("1" on, "0" off) of a camera registered for the phone token, or null. */
    public synchronized String pushFlag(String token, String devno) {
        JsonObject camera = cameras.getOrDefault(token, Map.of()).get(devno);
        return camera == null || !camera.has("flag") ? null : camera.get("flag").getAsString();
    }

    /** Keeps an alarm's files as the history host stores them after a camera's upload. */
    public synchronized void addAlarmFile(long alarmId, String devId, String alarmTime, String... fileNames) {
        List<Map<String, String>> file = new ArrayList<>();
        for (String name : fileNames) {
            file.add(Map.of("fileName", name));
        }
        alarmFiles.put(alarmId, Map.of("alarmId", alarmId, "devId", devId, "alarmTime", alarmTime, "channelNo", 0,
                "file", gson.toJson(file)));
    }
}
