// Stand-in for the glnk P2P camera SDK (not served by Maven Central): only the members the app calls.
package glnk.client;

/**
 * Callbacks of a GlnkChannel. Every method does nothing here; subclasses override the ones they
 * need and may call super.
 */
public class DataSourceListener2 {

    public void onConnecting() {
    }

    public void onConnected(int mode, String ip, int port) {
    }

    public void onModeChanged(int mode, String ip, int port) {
    }

    public void onDisconnected(int errcode) {
    }

    public void onReConnecting() {
    }

    public void onAuthorized(int result) {
    }

    public void onKeepliveResp(int result) {
    }

    public void onPermision(int permision) {
    }

    public void onDataRate(int bytesPerSecond) {
    }

    public void onAVStreamFormat(byte[] data) {
    }

    public void onVideoData(byte[] data, int frameIndex, int timestamp, boolean isKeyFrame) {
    }

    public void onAudioData(byte[] data, int timestamp) {
    }

    public void onIOCtrl(int type, byte[] data) {
    }

    public void onIOCtrlByManu(byte[] data) {
    }

    public void onSwitchStreamResp(byte[] data) {
    }

    public void onTalkingResp(int result, int audioFormat, int channels, int sampleRate, int bitsPerSample) {
    }

    public void onRemoteFileResp(int result, int fileLength, int session) {
    }

    protected void onRemoteFileResp2(int result, int ctrlCmd, int session) {
    }

    public void onRemoteFileCtrlResp(int result, int ctrlCmd) {
    }

    public void onRemoteFileCtrlResp2(int result, int ctrlCmd) {
    }

    public void onEndOfFileCtrl(int result) {
    }

    public void onRemoteFileSearchResp(int result, int count) {
    }

    protected void onRemoteFileSearchResp2(int result, int count) {
    }

    public void onRemoteFileSearchItem(String fileName, int recordType,
            int startYear, int startMonth, int startDay, int startHour, int startMinute, int startSecond, int startMillis,
            int endYear, int endMonth, int endDay, int endHour, int endMinute, int endSecond, int endMillis) {
    }

    protected void onRemoteFileSearchItem2(int recordType,
            int startYear, int startMonth, int startDay, int startHour, int startMinute, int startSecond, int startMillis,
            int endYear, int endMonth, int endDay, int endHour, int endMinute, int endSecond, int endMillis) {
    }

    protected void onDevRecVersion(int version, int reserve) {
    }
}
