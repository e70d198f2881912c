// Stand-in for the alarm servers: push registration (pda_ali_api.php) and alarm history (Get*Req.php).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The hosts that the app names for alarms, reached through CloudServer (the JVM's proxy leads the
 * fixed host names to it). Phones register their cameras with a push device id; an alarm that a
 * camera of standin.Cameras raises is kept for the history and sent, through the push stand-in,
 * to every phone that registered the camera with its switch on. Bodies are RC4/Base64 text with
 * the keys that the app's code holds.
 */
public class AlarmServer {

    /** The key of the history host, as in LTPushAlarmController. */
    private static final String HISTORY_KEY = "RC4_KEY_PLACEHOLDER";
    private static final AlarmServer instance = new AlarmServer();

    /** Push device id → gid → switch on. */
    private final Map<String, Map<String, Boolean>> phones = new HashMap<>();
    /** Oldest first. */
    private final List<Alarm> alarms = new ArrayList<>();
    private final Map<String, Deque<String>> pushes = new HashMap<>();
    private long nextId = 1000;

    private static class Alarm {
        long id;
        String gid, time, picture, video;
    }

    public static AlarmServer get() {
        return instance;
    }

    /** Forgets every registration, alarm and push. */
    public synchronized void reset() {
        phones.clear();
        alarms.clear();
        pushes.clear();
    }

    /** How many phones receive the alarms of this camera. */
    public synchronized int phones(String gid) {
        int count = 0;
        for (Map<String, Boolean> cameras : phones.values()) {
            count += Boolean.TRUE.equals(cameras.get(gid)) ? 1 : 0;
        }
        return count;
    }

    /** Takes the next push body sent to this push device id, or null. */
    public synchronized String pollPush(String deviceId) {
        Deque<String> queue = pushes.get(deviceId);
        return queue == null ? null : queue.poll();
    }

    /**
     * A motion alarm of camera gid at time (ms), with the names of its picture and recording on
     * the camera: kept for the history and pushed to the phones that registered the camera.
     */
    synchronized void alarm(String gid, long time, String picture, String video) {
        Alarm alarm = new Alarm();
        alarm.id = nextId++;
        alarm.gid = gid;
        alarm.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
        alarm.picture = picture;
        alarm.video = video;
        alarms.add(alarm);
        String body = "1|" + gid + "|0|1|0|0[" + gid + "][0][1]["
                + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date(time)) + "]";
        for (Map.Entry<String, Map<String, Boolean>> phone : phones.entrySet()) {
            if (Boolean.TRUE.equals(phone.getValue().get(gid))) {
                pushes.computeIfAbsent(phone.getKey(), k -> new ArrayDeque<>()).add(body);
            }
        }
    }

    /** The encoded reply to a call on one of the alarm hosts, or null for another path. */
    synchronized String answer(String path, byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8);
        switch (path) {
            case "/pda_ali_api.php":
                String json = com.jaldezo.ltpushtwo.utils.RC4_Base64_encode_decode.decoderJson(text);
                return com.jaldezo.ltpushtwo.utils.RC4_Base64_encode_decode.encoderJson(register(json).toString());
            case "/GetAlarmCountReq.php":
            case "/GetAlarmInfoReq.php":
            case "/DownFileInfoReq.php":
                com.jaldezo.gsdk.utils.RC4_Base64_encode_decode codec = new com.jaldezo.gsdk.utils.RC4_Base64_encode_decode();
                JsonObject in = JsonParser.parseString(codec.decode3(text, HISTORY_KEY)).getAsJsonObject();
                return codec.encode3(history(path, in).toString(), HISTORY_KEY);
            default:
                return null;
        }
    }

    /** act_type 5 sets the phone's whole list, 3 changes the cameras given, 2 cancels the phone. */
    private JsonObject register(String json) {
        JsonObject in = JsonParser.parseString(json).getAsJsonObject();
        JsonObject reply = new JsonObject();
        if (!in.has("app_token") || in.get("app_token").isJsonNull()) {
            reply.addProperty("re", 0);
            return reply;
        }
        String token = in.get("app_token").getAsString();
        String act = in.get("act_type").getAsString();
        if (act.equals("2") || act.equals("5")) {
            phones.remove(token);
        }
        if (act.equals("3") || act.equals("5")) {
            Map<String, Boolean> cameras = phones.computeIfAbsent(token, k -> new HashMap<>());
            for (JsonElement device : in.getAsJsonArray("dev_list")) {
                JsonObject dev = device.getAsJsonObject();
                cameras.put(dev.get("gid").getAsString(), "1".equals(dev.get("switch_state").getAsString()));
            }
        }
        reply.addProperty("re", 1);
        return reply;
    }

    private JsonObject history(String path, JsonObject in) {
        JsonObject reply = new JsonObject();
        reply.addProperty("re", 1);
        if (path.equals("/DownFileInfoReq.php")) {
            JsonArray files = new JsonArray();
            for (JsonElement id : in.getAsJsonArray("alarmIdList")) {
                for (Alarm alarm : alarms) {
                    if (alarm.id == id.getAsLong()) {
                        files.add(file(alarm));
                    }
                }
            }
            reply.add("fileInfoList", files);
            return reply;
        }
        List<Alarm> found = new ArrayList<>();
        for (Alarm alarm : alarms) {
            if (alarm.gid.equals(in.get("devId").getAsString())
                    && alarm.time.compareTo(in.get("startTime").getAsString()) >= 0
                    && alarm.time.compareTo(in.get("endTime").getAsString()) <= 0) {
                found.add(alarm);
            }
        }
        if (path.equals("/GetAlarmCountReq.php")) {
            reply.addProperty("count", found.size());
            return reply;
        }
        // The window [startIndex, startIndex + len) of the oldest-first list, newest first.
        int start = in.get("startIndex").getAsInt();
        JsonArray list = new JsonArray();
        for (int i = Math.min(found.size(), start + in.get("len").getAsInt()) - 1; i >= start; i--) {
            JsonObject info = new JsonObject();
            info.addProperty("alarmId", found.get(i).id);
            info.addProperty("devid", found.get(i).gid);
            info.addProperty("alarmTime", found.get(i).time);
            list.add(info);
        }
        reply.add("alarmInfoList", list);
        return reply;
    }

    private static JsonObject file(Alarm alarm) {
        JsonArray names = new JsonArray();
        for (String name : new String[]{alarm.picture, alarm.video}) {
            JsonObject file = new JsonObject();
            file.addProperty("fileName", name);
            names.add(file);
        }
        JsonObject info = new JsonObject();
        info.addProperty("alarmId", alarm.id);
        info.addProperty("file", names.toString());
        info.addProperty("triggerType", "1");
        info.addProperty("channelNo", 0);
        info.addProperty("bucket", "");
        info.addProperty("location", "");
        info.addProperty("addTime", alarm.time);
        info.addProperty("devId", alarm.gid);
        info.addProperty("alarmTime", alarm.time);
        return info;
    }
}
