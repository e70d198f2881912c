// Stand-in for the cameras the app reaches through the glnk SDK stand-in (glnk.client.GlnkChannel).
package standin;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The cameras that exist on this machine, by gid.
 */
public class Cameras {

    private static final Map<String, Camera> cameras = new HashMap<>();

    /** A new camera: online, user admin / password admin, no owner yet. */
    public static synchronized Camera add(String gid) {
        Camera camera = new Camera(gid);
        camera.setStatus("localIP", CameraCgi.address(cameras.size(), gid));
        cameras.put(gid, camera);
        return camera;
    }

    public static synchronized Camera get(String gid) {
        return cameras.get(gid);
    }

    /** Every camera of this machine. */
    public static synchronized List<Camera> all() {
        return new ArrayList<>(cameras.values());
    }

    /** No cameras: those there were go offline, which ends their channels' streams. */
    public static synchronized void reset() {
        for (Camera camera : cameras.values()) {
            camera.setOnline(false);
        }
        cameras.clear();
    }

    /**
     * One camera: whether it is reachable, its owner link, and the settings that the JSON
     * commands of GlnkChannel.sendManuData read and change.
     */
    public static class Camera {

        /** Each set_* command: the get_all_status field it sets, then the values it takes. */
        private static final String[][] SETTERS = {
                {"set_camera_status", "camera_status", "wake_up", "sleep"},
                {"set_icr", "ict_status", "auto", "color"},
                {"set_talking_notice", "talking_notice", "on", "off"},
                {"set_watching_notice", "watching_notice_status", "on", "off"},
                {"set_resolution", "resulotion", "1920*1080", "2592*1520"}};
        /** Characters of picture per message of a get_realtime_thumb reply. */
        private static final int THUMB_CHUNK = 1024;

        private final String gid;
        private final String user = "admin";
        private String password = "admin";
        private boolean online = true;
        private boolean bound;
        /** The model (EPNC1/EPNC2) and lens template that the camera reports when it binds. */
        private String model = "EPNC1";
        private String template = "";
        /** How often the camera dropped its connections. */
        private int drops;
        private boolean talking;
        /** Bytes of sound the camera's speaker got while talking. */
        private int heard;
        /** Commands the camera answers with CODE -1. */
        private final java.util.Set<String> refused = new java.util.HashSet<>();
        /** The recordings on the TF card: start and end (ms), type (1 normal, 2 motion), by start. */
        private final List<long[]> recordings = new ArrayList<>();
        /** The DESC of get_all_status. */
        private final JsonObject status = new JsonObject();
        /** The files on the camera's card (alarm pictures), by name. */
        private final Map<String, byte[]> files = new HashMap<>();

        Camera(String gid) {
            this.gid = gid;
            String[] fields = {"bitrate", "2048", "frame_rate", "15", "resulotion", "1920*1080",
                    "camera_status", "wake_up", "ict_status", "auto", "talking_notice", "on",
                    "watching_notice_status", "on", "sensitivity", "10", "push_alarm", "true",
                    "detecting_area", "all", "ssid", "", "wifi_quality", "80",
                    "total_space", "29.7GB", "used_space", "512.0MB", "localIP", "127.0.0.1"};
            for (int i = 0; i < fields.length; i += 2) {
                status.addProperty(fields[i], fields[i + 1]);
            }
            JsonObject period = new JsonObject();
            for (String day : new String[]{"Mon", "Tue", "Wed", "Thur", "Fri", "Sat", "Sun"}) {
                period.addProperty(day, "00:00:00-23:59:59");
            }
            status.add("detecting_period", period);
        }

        public String gid() {
            return gid;
        }

        /** An offline camera doesn't answer: a channel to it reports onDisconnected. */
        public synchronized void setOnline(boolean online) {
            this.online = online;
        }

        public synchronized boolean isOnline() {
            return online;
        }

        /**
         * What the camera does with the QR code the app shows: joins the Wi-Fi it names and binds
         * itself to the account whose login token it holds. Returns the camera's uuid.
         */
        public synchronized String readQrCode(String qrText) {
            Matcher ssid = Pattern.compile("wifi_ssid:(.*) wifi_psswd:").matcher(qrText);
            if (ssid.find()) {
                status.addProperty("ssid", ssid.group(1));
            }
            String uuid = CloudServer.get().bindCamera(qrText, gid, template, model);
            bound = uuid != null;
            return uuid;
        }

        public synchronized void setPassword(String password) {
            this.password = password;
        }

        public synchronized Camera setModel(String model, String template) {
            this.model = model;
            this.template = template;
            return this;
        }

        /** Records from start to end (ms) on the TF card, for a motion alarm or not. */
        public synchronized void record(long start, long end, boolean motion) {
            recordings.add(new long[]{start, end, motion ? 2 : 1});
            recordings.sort((a, b) -> Long.compare(a[0], b[0]));
        }

        /** The recordings that overlap the time window. */
        public synchronized List<long[]> recordings(long from, long to) {
            List<long[]> found = new ArrayList<>();
            for (long[] r : recordings) {
                if (r[1] > from && r[0] < to) {
                    found.add(r);
                }
            }
            return found;
        }

        /** The time itself if recorded, else the start of the next recording; -1 if none follows. */
        public synchronized long recordedFrom(long time) {
            for (long[] r : recordings) {
                if (time < r[1]) {
                    return Math.max(time, r[0]);
                }
            }
            return -1;
        }

        /** Drops the open connections, as when the camera's network fails for a moment. */
        public synchronized void drop() {
            drops++;
        }

        public synchronized int drops() {
            return drops;
        }

        public synchronized void setTalking(boolean talking) {
            this.talking = talking;
        }

        public synchronized void hear(int bytes) {
            if (talking) {
                heard += bytes;
            }
        }

        public synchronized int heard() {
            return heard;
        }

        /** From now on the camera answers cmd with CODE -1, as when it can't carry it out. */
        public synchronized void refuse(String cmd) {
            refused.add(cmd);
        }

        /** False after the app sent unbind_device. */
        public synchronized boolean isBound() {
            return bound;
        }

        /** A get_all_status field: the text of a string, the JSON of detecting_period. */
        public synchronized String status(String field) {
            JsonElement value = status.get(field);
            return value == null ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
        }

        public synchronized void setStatus(String field, String value) {
            status.addProperty(field, value);
        }

        /** Whether a channel with these login details may use the camera (authMode 0: no login). */
        public synchronized boolean authorizes(String user, String passwd, int authMode) {
            return this.user.equals(user) && password.equals(passwd)
                    || authMode == 0 && user.isEmpty() && passwd.isEmpty();
        }

        /** The messages the camera answers a JSON command {"CMD", "PAR"} with. */
        public synchronized List<String> command(String json) {
            JsonObject reply = new JsonObject();
            reply.addProperty("CODE", 0);
            reply.addProperty("DESC", "");
            try {
                JsonObject request = JsonParser.parseString(json).getAsJsonObject();
                String cmd = request.get("CMD").getAsString();
                if (refused.contains(cmd)) {
                    throw new IllegalStateException("refused " + cmd);
                }
                JsonElement par = request.get("PAR");
                if (cmd.equals("get_all_status")) {
                    reply.add("DESC", status.deepCopy());
                } else if (cmd.equals("get_realtime_thumb")) {
                    return thumb();
                } else if (cmd.equals("set_motion_detection")) {
                    for (String field : new String[]{"push_alarm", "sensitivity", "detecting_area", "detecting_period"}) {
                        JsonElement value = par.getAsJsonObject().get(field);
                        if (value != null && !value.isJsonNull()) {
                            status.add(field, value.deepCopy());
                        }
                    }
                } else if (cmd.equals("format_sd_card")) {
                    status.addProperty("used_space", "0.0KB");
                    files.clear();
                    recordings.clear();
                } else if (cmd.equals("unbind_device")) {
                    bound = false;
                } else {
                    setting(cmd, par.getAsString());
                }
            } catch (RuntimeException e) {
                reply.addProperty("CODE", -1);
                reply.addProperty("DESC", String.valueOf(e.getMessage()));
            }
            return Arrays.asList(reply.toString());
        }

        private void setting(String cmd, String value) {
            for (String[] setter : SETTERS) {
                if (setter[0].equals(cmd)) {
                    if (!Arrays.asList(setter).subList(2, setter.length).contains(value)) {
                        throw new IllegalArgumentException("bad PAR " + value);
                    }
                    status.addProperty(setter[1], value);
                    return;
                }
            }
            throw new IllegalArgumentException("unknown CMD " + cmd);
        }

        /**
         * Motion seen now: the camera saves a picture of it and a motion recording of the next
         * 30 s to its card and, with its push switch on, reports the alarm, with the names of the
         * picture and of the recording, to the alarm server. Returns the picture's name.
         */
        public synchronized String raiseAlarm() {
            long time = System.currentTimeMillis();
            String picture = gid + "_" + time + ".jpg";
            Bitmap bitmap = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
            bitmap.recycle();
            files.put(picture, jpeg.toByteArray());
            record(time, time + 30000, true);
            if ("true".equals(status("push_alarm"))) {
                AlarmServer.get().alarm(gid, time, picture, gid + "(" + time / 1000 + "_0).epv");
            }
            return picture;
        }

        /** A file on the camera's card, or null. */
        public synchronized byte[] file(String name) {
            return files.get(name);
        }

        /**
         * A JPEG of what the camera sees (grey, black while asleep) as hex, in messages of
         * THUMB_CHUNK characters: the first opens {"CODE": "0", "DESC": {"data": ", the last closes
         * the reply.
         */
        private List<String> thumb() {
            Bitmap picture = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
            picture.eraseColor("sleep".equals(status("camera_status")) ? Color.BLACK : Color.GRAY);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
            picture.recycle();
            StringBuilder hex = new StringBuilder();
            for (byte b : jpeg.toByteArray()) {
                hex.append(Character.forDigit(b >> 4 & 15, 16)).append(Character.forDigit(b & 15, 16));
            }
            String[] messages = new String[(hex.length() + THUMB_CHUNK - 1) / THUMB_CHUNK];
            for (int i = 0; i < messages.length; i++) {
                messages[i] = hex.substring(i * THUMB_CHUNK, Math.min(hex.length(), (i + 1) * THUMB_CHUNK));
            }
            messages[0] = "{\"CODE\": \"0\", \"DESC\": {\"data\": \"" + messages[0];
            messages[messages.length - 1] += "\"}}";
            return Arrays.asList(messages);
        }

        /** Bytes of a firmware package. */
        private static final int FIRMWARE_SIZE = 4 << 20;
        /** The firmware the camera runs: hardware version and release time (yyyyMMddHHmm). */
        private String hdVersion = "EPNC1_V1";
        private String releaseTime = "202601010000";
        /** The release being written by an upgrade, or null; and the bytes written so far. */
        private String upgrade;
        private int written;

        /** The firmware version as the camera reports it (TLV 0x1D6): JSON {AppCom, SolCom, ReleaseTime, HDVersion}. */
        public synchronized String firmware() {
            JsonObject version = new JsonObject();
            version.addProperty("AppCom", "1");
            version.addProperty("SolCom", "1");
            version.addProperty("ReleaseTime", releaseTime);
            version.addProperty("HDVersion", hdVersion);
            return version.toString();
        }

        /** Starts writing the newer firmware the cloud has for this camera; false if it has none. */
        public synchronized boolean startUpgrade() {
            upgrade = CloudServer.get().newerFirmware(hdVersion, releaseTime);
            written = 0;
            return upgrade != null;
        }

        /**
         * Writes a quarter of the package: {status, totalSize, currentLength}, totalSize 0 when no
         * upgrade runs. After the last part the camera runs the new firmware.
         */
        public synchronized int[] upgradeStep() {
            if (upgrade == null) {
                return new int[]{0, 0, 0};
            }
            written += FIRMWARE_SIZE / 4;
            if (written == FIRMWARE_SIZE) {
                releaseTime = upgrade;
                upgrade = null;
            }
            return new int[]{1, FIRMWARE_SIZE, written};
        }

        /** Stops a running upgrade, keeping the old firmware; false if none ran. */
        public synchronized boolean stopUpgrade() {
            boolean running = upgrade != null;
            upgrade = null;
            return running;
        }
    }
}
