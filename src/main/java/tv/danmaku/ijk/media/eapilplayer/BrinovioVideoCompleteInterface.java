/*
 * Declares one no-argument callback, OnHistoryVideoComplete, for implementers.
 */
package tv.danmaku.ijk.media.eapilplayer;

public interface BrinovioVideoCompleteInterface {
    void OnHistoryVideoComplete();
}
