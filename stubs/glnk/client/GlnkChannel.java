// Stand-in for the glnk P2P camera SDK (not served by Maven Central): only the members the app calls.
package glnk.client;

/**
 * A channel to one camera. Here it keeps its listener and the metadata it is given, and every
 * request is accepted (0) without reaching a device: start() makes no connection, so no callback
 * follows.
 */
public class GlnkChannel {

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

    public int start() {
        return 0;
    }

    public void stop() {
    }

    public void release() {
    }

    public int keepliveReq() {
        return 0;
    }

    public int switchStream(int channel, int streamType) {
        return 0;
    }

    public int sendData(byte[] data) {
        return 0;
    }

    public int sendData(int type, byte[] data) {
        return 0;
    }

    public int sendManuData(byte[] data) {
        return 0;
    }

    public int sendAudioData(int pcmPackage, byte[] data) {
        return 0;
    }

    public int startTalking() {
        return 0;
    }

    public int stopTalking() {
        return 0;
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
