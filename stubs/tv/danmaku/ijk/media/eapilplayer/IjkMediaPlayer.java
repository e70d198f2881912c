// Stand-in for the native ijkplayer build of the other version (org.brinovio.player.*; not served by
// Maven Central): only the static members its classes call. No library is loaded and no picture is
// processed: a cast finds no lens circle, a matrix query leaves the state as it is.
package tv.danmaku.ijk.media.eapilplayer;

import com.brinovio.eapilpanorama.dao.PlayerMatrixState;

public class IjkMediaPlayer {

    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_EpGetPlayerMatrixState(PlayerMatrixState state) {
    }

    /** The lens circles of the template: none found, the info is returned with its centres at 0. */
    public static PlayerTemplateInfo native_EpCastUIImage(String template, PlayerTemplateInfo info) {
        return info;
    }
}
