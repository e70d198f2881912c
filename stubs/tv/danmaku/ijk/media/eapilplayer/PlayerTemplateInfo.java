// Stand-in for the native ijkplayer build of the other version (not served by Maven Central): the
// lens circle centre that IjkMediaPlayer.native_EpCastUIImage fills in.
package tv.danmaku.ijk.media.eapilplayer;

public class PlayerTemplateInfo {

    private int leftCircleCenterX;
    private int leftCircleCenterY;

    public int getLeftCircleCenterX() {
        return leftCircleCenterX;
    }

    public int getLeftCircleCenterY() {
        return leftCircleCenterY;
    }
}
