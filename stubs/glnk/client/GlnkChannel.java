// Stand-in for the glnk P2P camera SDK (not served by Maven Central): only the members the app calls.
package glnk.client;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import standin.Cameras;

/**
 * A channel to one camera of standin.Cameras, found by the gid of the metadata. start() connects
 * on the channel's own thread, which makes every callback, as the SDK calls back off the main
 * thread: onConnecting, then onDisconnected(-1) for an unknown or offline camera, else
 * onConnected, onAuthorized(1) or (-10), and for live view onPermision (0x81: camera asleep).
 * Requests on an authorised channel are answered on that thread; an offline camera answers none
 * and the channel reports onDisconnected(-1). An awake camera's live view sends onAVStreamFormat,
 * then video frames at the stream's rate (a key frame each second; each frame starts with its
 * width and height as two little-endian ints, padded to the size that the bitrate gives) and
 * G.711 A-law audio, until the channel stops or the camera drops the connection. The camera
 * searches its recordings by time and plays them back from a time, with its controls. The
 * firmware TLVs are answered from the camera's firmware (see firmware); the download of a file
 * (0x152) is answered from its files; other TLVs are accepted (0) without an answer.
 */
public class GlnkChannel {

    /** Bytes of a file per 0x1C8 message of a download. */
    private static final int DOWNLOAD_CHUNK = 4096;
    final DataSourceListener2 listener;
    String gid;
    String user;
    String passwd;
    int channel;
    int streamType;
    int dataType;
    boolean modeChangeable = true;
    int authMode;
    boolean reconnectable = true;
    /** The connection's thread, while started. */
    private ScheduledExecutorService link;
    /** The camera, once the channel is authorised. */
    private volatile Cameras.Camera camera;
    /** Whether the live stream is the low one (640x480) after switchStream(.., 6). */
    private volatile boolean low;
    /** The stream being sent, its frames so far, and whether playback is paused. */
    private ScheduledFuture<?> sender;
    private int frames;
    private volatile boolean paused;
    /** Playback: the recorded time (ms) to send next, -1 for live; timestamps count from base. */
    private volatile long position = -1;
    private long base;

    public GlnkChannel(DataSourceListener2 listener) {
        this.listener = listener;
    }

    public void setMetaData(String gid, String user, String passwd, int channel, int streamType, int dataType) {
        this.gid = gid;
        this.user = user;
        this.passwd = passwd;
        this.channel = channel;
        this.streamType = streamType;
        this.dataType = dataType;
    }

    public void setMetaData(byte[] gid, byte[] user, byte[] passwd, int channel, int streamType, int dataType) {
        setMetaData(new String(gid), new String(user), new String(passwd), channel, streamType, dataType);
    }

    public void setAuthMode(int authMode) {
        this.authMode = authMode;
    }

    public void setReconnectable(boolean reconnectable) {
        this.reconnectable = reconnectable;
    }

    public void setModeChangeable(boolean modeChangeable) {
        this.modeChangeable = modeChangeable;
    }

    public synchronized int start() {
        stop();
        position = -1;
        link = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "glnk " + gid);
            thread.setDaemon(true);
            return thread;
        });
        // A moment later, as over a network: the app's tasks store their callbacks after start().
        link.schedule(this::connect, 50, TimeUnit.MILLISECONDS);
        return 0;
    }

    private void connect() {
        listener.onConnecting();
        Cameras.Camera c = Cameras.get(gid);
        if (c == null || !c.isOnline()) {
            listener.onDisconnected(-1);
            return;
        }
        listener.onConnected(1, c.status("localIP"), 80);
        if (!c.authorizes(user, passwd, authMode)) {
            listener.onAuthorized(-10);
            return;
        }
        camera = c;
        listener.onAuthorized(1);
        if (dataType == 2 && streamType != 2) {
            boolean asleep = "sleep".equals(c.status("camera_status"));
            listener.onPermision(asleep ? 0x81 : 1);
            if (!asleep) {
                stream(c);
            }
        }
    }

    /**
     * Sends the stream's format, then frames and sound on the channel's thread: live, or from the
     * camera's recordings at the playback position (each recording after the other, then
     * onEndOfFileCtrl).
     */
    private void stream(Cameras.Camera c) {
        int fps = Integer.parseInt(c.status("frame_rate"));
        int[] size = size(c);
        listener.onAVStreamFormat(ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(2).putInt(0x34363248).putInt(fps).putInt(size[0]).putInt(size[1])
                .putInt(fps).putInt(6).putInt(1).putInt(8000).putInt(16).array());
        int drops = c.drops();
        frames = 0;
        sender = link.scheduleAtFixedRate(() -> {
            if (!c.isOnline() || c.drops() != drops) {
                stop();
                listener.onDisconnected(-1);
                return;
            }
            if (paused) {
                return;
            }
            int timestamp = frames * 1000 / fps;
            if (position >= 0) {
                long at = c.recordedFrom(position);
                if (at < 0) {
                    sender.cancel(false);
                    listener.onEndOfFileCtrl(0);
                    return;
                }
                position = at + 1000 / fps;
                timestamp = (int) (at - base);
            }
            int[] now = size(c);
            boolean key = frames++ % fps == 0;
            int bytes = Integer.parseInt(c.status("bitrate")) * 1024 / 8 / fps * (key ? 3 : 1);
            byte[] frame = ByteBuffer.allocate(bytes).order(ByteOrder.LITTLE_ENDIAN).putInt(now[0]).putInt(now[1]).array();
            listener.onVideoData(frame, frame.length, timestamp, key);
            byte[] sound = new byte[8000 / fps];
            java.util.Arrays.fill(sound, (byte) 0xD5);
            listener.onAudioData(sound, timestamp);
        }, 0, 1000 / fps, TimeUnit.MILLISECONDS);
    }

    /** The live picture's width and height: the camera's resolution, or 640x480 for the low stream. */
    private int[] size(Cameras.Camera c) {
        String[] res = low ? new String[]{"640", "480"} : c.status("resulotion").split("\\*");
        return new int[]{Integer.parseInt(res[0]), Integer.parseInt(res[1])};
    }

    /** Has the camera answer on the channel's thread; -1 if the channel is not authorised. */
    private synchronized int request(Consumer<Cameras.Camera> answer) {
        Cameras.Camera c = camera;
        if (c == null || link == null) {
            return -1;
        }
        link.execute(() -> {
            if (c.isOnline()) {
                answer.accept(c);
            } else {
                camera = null;
                listener.onDisconnected(-1);
            }
        });
        return 0;
    }

    /** Ends the connection: answers not yet made are dropped. */
    public synchronized void stop() {
        camera = null;
        if (link != null) {
            link.shutdownNow();
            link = null;
        }
    }

    public void release() {
        stop();
    }

    public int keepliveReq() {
        return request(c -> listener.onKeepliveResp(1));
    }

    /** streamFormat 6 is the low stream, 7 the high one; answered with the new picture size. */
    public int switchStream(int channel, int streamFormat) {
        return request(c -> {
            low = streamFormat == 6;
            int[] size = size(c);
            listener.onSwitchStreamResp(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(size[0]).putInt(size[1]).array());
        });
    }

    public int sendData(byte[] data) {
        return 0;
    }

    public int sendData(int type, byte[] data) {
        if (type == 0x1D5 || type == 0x4C4 || type == 0x4CA) return firmware(type);
        if (type == 0x152) {
            return download(data);
        }
        return 0;
    }

    /**
     * TLV 0x152 (269 bytes: int, file name NUL-padded to 260 bytes, 0, command 1 start / 2 stop):
     * the camera answers a start with 0x153 {int result, int length} (result 0 if it has no such
     * file), then the file in 0x1C8 chunks, then 0x1D7. It answers a moment later, as over a
     * network: the app marks the download started after sending the request.
     */
    private synchronized int download(byte[] request) {
        if (camera == null || link == null) {
            return -1;
        }
        int end = 4;
        while (end < 264 && request[end] != 0) {
            end++;
        }
        String name = new String(request, 4, end - 4, StandardCharsets.UTF_8);
        if (request[265] == 1) {
            link.schedule(() -> request(c -> {
                byte[] file = c.file(name);
                listener.onIOCtrl(0x153, ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
                        .putInt(file == null ? 0 : 1).putInt(file == null ? 0 : file.length).array());
                for (int i = 0; file != null && i < file.length; i += DOWNLOAD_CHUNK) {
                    listener.onIOCtrl(0x1C8, Arrays.copyOfRange(file, i, Math.min(file.length, i + DOWNLOAD_CHUNK)));
                }
                if (file != null) {
                    listener.onIOCtrl(0x1D7, new byte[0]);
                }
            }), 50, TimeUnit.MILLISECONDS);
        }
        return 0;
    }

    /**
     * The firmware TLVs: 0x1D5 is answered a second later (as over the network; the app asks the
     * version host only once live view found the camera awake) by 0x1D6 with the version JSON in
     * 256 bytes; 0x4C4 by
     * 0x4C5 progress {status, totalSize, currentLength} every 200 ms until the end (totalSize 0:
     * the camera has nothing to write); 0x4CA by 0x4CB {1 if an upgrade was stopped, else 0}.
     */
    private int firmware(int type) {
        return request(c -> {
            if (type == 0x1D5) {
                later(() -> listener.onIOCtrl(0x1D6, Arrays.copyOf(c.firmware().getBytes(StandardCharsets.UTF_8), 256)), 1000);
            } else if (type == 0x4CA) {
                listener.onIOCtrl(0x4CB, ints(c.stopUpgrade() ? 1 : 0));
            } else {
                c.startUpgrade();
                upgrade(c);
            }
        });
    }

    /** Reports one step of the camera's upgrade, and plans the next until the package is written. */
    private void upgrade(Cameras.Camera c) {
        int[] progress = c.upgradeStep();
        listener.onIOCtrl(0x4C5, ints(progress));
        if (progress[1] > 0 && progress[2] < progress[1]) {
            later(() -> upgrade(c), 200);
        }
    }

    /** Runs on the connection's thread after a while, unless the channel stopped. */
    private synchronized void later(Runnable task, int millis) {
        if (link != null) {
            link.schedule(task, millis, TimeUnit.MILLISECONDS);
        }
    }

    private static byte[] ints(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int value : values) {
            buffer.putInt(value);
        }
        return buffer.array();
    }

    /** A JSON command {"CMD", "PAR"}; the camera answers in one or more onIOCtrlByManu. */
    public int sendManuData(byte[] data) {
        String json = new String(data, StandardCharsets.UTF_8);
        return request(c -> {
            for (String reply : c.command(json)) {
                listener.onIOCtrlByManu(reply.getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /** Sound for the camera's speaker, while talking. */
    public int sendAudioData(int pcmPackage, byte[] data) {
        return request(c -> c.hear(data.length));
    }

    /** The camera opens its speaker: G.711 A-law, mono, 8000 Hz, 16 bits. */
    public int startTalking() {
        return request(c -> {
            c.setTalking(true);
            listener.onTalkingResp(1, 6, 1, 8000, 16);
        });
    }

    public int stopTalking() {
        return request(c -> c.setTalking(false));
    }

    /** The camera searches by time (version 1: searchRemoteFile2). */
    public int getPlayBackVersion() {
        return request(c -> listener.onDevRecVersion(1, 0));
    }

    /**
     * Does nothing and returns 0 in this stub, so no onRemoteFileResp follows; the SDK sends the
     * named-file request to the camera.
     */
    public int remoteFileRequest(String fileName) {
        return 0;
    }

    /** Playback from a time: answered with a session; the recording at or after it plays on Start. */
    public int remoteFileRequest2(int year, int month, int day, int hour, int minute, int second) {
        long at = millis(year, month, day, hour, minute, second);
        return request(c -> {
            position = c.recordedFrom(at);
            base = at - 1000;
            listener.onRemoteFileResp2(position < 0 ? -1 : 1, RecPlayCtrl.Play_Ctrl_Start, 1);
        });
    }

    /**
     * Does nothing and returns 0 in this stub, so no onRemoteFileCtrlResp follows; the camera here
     * is driven only through remoteFileCtrlRequest2.
     */
    public int remoteFileCtrlRequest(int ctrl, int param1, int param2, int param3) {
        return 0;
    }

    /** Start, Stop, Pause, Resume, Plus/Minus (answered, speed unchanged) and SeekTo (param2 date, param3 time). */
    public int remoteFileCtrlRequest2(int ctrl, int param1, int param2, int param3) {
        return request(c -> {
            int result = 1;
            if (ctrl == RecPlayCtrl.Play_Ctrl_Start) {
                if (position < 0) {
                    listener.onRemoteFileCtrlResp2(-1, ctrl);
                    listener.onEndOfFileCtrl(0);
                    return;
                }
                paused = false;
                listener.onRemoteFileCtrlResp2(result, ctrl);
                stream(c);
                return;
            } else if (ctrl == RecPlayCtrl.Play_Ctrl_Stop && sender != null) {
                sender.cancel(false);
            } else if (ctrl == RecPlayCtrl.Play_Ctrl_Pause || ctrl == RecPlayCtrl.Play_Ctrl_Resume) {
                paused = ctrl == RecPlayCtrl.Play_Ctrl_Pause;
            } else if (ctrl == RecPlayCtrl.Play_Ctrl_SeekTo) {
                long at = c.recordedFrom(millis(param2 >> 16, param2 >> 8 & 0xFF, param2 & 0xFF,
                        param3 >> 16, param3 >> 8 & 0xFF, param3 & 0xFF));
                result = at < 0 ? -1 : 1;
                if (at >= 0) {
                    position = at;
                    frames = 0;
                }
            }
            listener.onRemoteFileCtrlResp2(result, ctrl);
        });
    }

    /**
     * Does nothing and returns 0 in this stub, so no onRemoteFileSearchResp or item follows;
     * searches here go through searchRemoteFile2.
     */
    public int searchRemoteFile(int channelMask, int recordType,
            int startYear, int startMonth, int startDay, int startHour, int startMinute, int startSecond,
            int endYear, int endMonth, int endDay, int endHour, int endMinute, int endSecond) {
        return 0;
    }

    /** The camera's recordings in the window (months 1-12): the count, then one item each. */
    public int searchRemoteFile2(int channelMask, int recordType,
            int startYear, int startMonth, int startDay, int startHour, int startMinute, int startSecond,
            int endYear, int endMonth, int endDay, int endHour, int endMinute, int endSecond) {
        long from = millis(startYear, startMonth, startDay, startHour, startMinute, startSecond);
        long to = millis(endYear, endMonth, endDay, endHour, endMinute, endSecond);
        return request(c -> {
            List<long[]> found = c.recordings(from, to);
            listener.onRemoteFileSearchResp2(0, found.size());
            for (long[] r : found) {
                int[] s = fields(r[0]);
                int[] e = fields(r[1]);
                listener.onRemoteFileSearchItem2((int) r[2], s[0], s[1], s[2], s[3], s[4], s[5], 0,
                        e[0], e[1], e[2], e[3], e[4], e[5], 0);
            }
        });
    }

    /** The time in ms of a local date and time, month 1-12. */
    private static long millis(int year, int month, int day, int hour, int minute, int second) {
        Calendar time = Calendar.getInstance();
        time.clear();
        time.set(year, month - 1, day, hour, minute, second);
        return time.getTimeInMillis();
    }

    /** Year, month (1-12), day, hour, minute and second of a time in ms. */
    private static int[] fields(long millis) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        return new int[]{time.get(Calendar.YEAR), time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH),
                time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.SECOND)};
    }
}
