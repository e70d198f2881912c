package glnk.io;

/**
 * Listener notified of device state changes, push server info,
 * device function info and SDK auth results.
 */
public interface OnDeviceStatusChangedListener {

    /**
     * msg is the state-change flag supplied by native code.
     */
    void onChanged(String DeviceID, int msg);
    void onPushSvrInfo(String regPushSvrIP, String regPushSvrID, int regTime);
    void onDevFunInfo(String devID, String ftypeInfo);

    void onStAuthResult(String authResult);
    void onStDevList(String gid, String vas);
}
