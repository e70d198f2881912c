// Stand-in for the glnk P2P camera SDK (not served by Maven Central): only the members the app calls.
package glnk.client;

/** Playback control commands for GlnkChannel.remoteFileCtrlRequest/remoteFileCtrlRequest2. */
public class RecPlayCtrl {

    public static final int Play_Ctrl_Start = 0;
    public static final int Play_Ctrl_Stop = 1;
    public static final int Play_Ctrl_Pause = 2;
    public static final int Play_Ctrl_Resume = 3;
    public static final int Play_Ctrl_Plus = 4;
    public static final int Play_Ctrl_Minus = 5;
    public static final int Play_Ctrl_SeekTo = 6;
}
