// Stand-in for the glnk P2P camera SDK (not served by Maven Central): only the members the app calls.
package glnk.client;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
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
 * G.711 A-law audio, until the channel stops or the camera drops the connection. Playback,
 * record search and TLVs are accepted (0) without an answer.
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

    /** Sends the stream's format, then its frames and sound on the channel's thread. */
    private void stream(Cameras.Camera c) {
        int fps = Integer.parseInt(c.status("frame_rate"));
        int[] size = size(c);
        listener.onAVStreamFormat(ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(2).putInt(0x34363248).putInt(fps).putInt(size[0]).putInt(size[1])
                .putInt(fps).putInt(6).putInt(1).putInt(8000).putInt(16).array());
        int drops = c.drops();
        int[] frames = {0};
        link.scheduleAtFixedRate(() -> {
            if (!c.isOnline() || c.drops() != drops) {
                stop();
                listener.onDisconnected(-1);
                return;
            }
            int[] now = size(c);
            boolean key = frames[0] % fps == 0;
            int bytes = Integer.parseInt(c.status("bitrate")) * 1024 / 8 / fps * (key ? 3 : 1);
            byte[] frame = ByteBuffer.allocate(bytes).order(ByteOrder.LITTLE_ENDIAN).putInt(now[0]).putInt(now[1]).array();
            int timestamp = frames[0]++ * 1000 / fps;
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

    public int getPlayBackVersion() {
        return 0;
    }

    public int remoteFileRequest(String fileName) {
        return 0;
    }

    public int remoteFileRequest2(int year, int month, int day, int hour, int minute, int second) {
        return 0;
    }

    public int remoteFileCtrlRequest(int ctrl, int param1, int param2, int param3) {
        return 0;
    }

    public int remoteFileCtrlRequest2(int ctrl, int param1, int param2, int param3) {
        return 0;
    }

    public int searchRemoteFile(int channelMask, int recordType,
            int startYear, int startMonth, int startDay, int startHour, int startMinute, int startSecond,
            int endYear, int endMonth, int endDay, int endHour, int endMinute, int endSecond) {
        return 0;
    }

    public int searchRemoteFile2(int channelMask, int recordType,
            int startYear, int startMonth, int startDay, int startHour, int startMinute, int startSecond,
            int endYear, int endMonth, int endDay, int endHour, int endMinute, int endSecond) {
        return 0;
    }
}
