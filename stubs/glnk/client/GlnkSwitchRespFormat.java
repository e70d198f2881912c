// Stand-in for the glnk P2P camera SDK (not served by Maven Central): only the members the app calls.
package glnk.client;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The reply to GlnkChannel.switchStream. Layout chosen by this stand-in: two little-endian ints,
 * video width then video height.
 */
public class GlnkSwitchRespFormat {

    private int videoWidth;
    private int videoHeight;

    /** Null when data is missing or shorter than the 8-byte layout. */
    public static GlnkSwitchRespFormat getGlnkSwitchRespFormat(byte[] data) {
        if (data == null || data.length < 8) {
            return null;
        }
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        GlnkSwitchRespFormat f = new GlnkSwitchRespFormat();
        f.videoWidth = b.getInt();
        f.videoHeight = b.getInt();
        return f;
    }

    public int GetVideoWidth() {
        return videoWidth;
    }

    public int GetVideoHeight() {
        return videoHeight;
    }
}
