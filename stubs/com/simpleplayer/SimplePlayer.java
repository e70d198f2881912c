// Stand-in for the native SimplePlayer (not served by Maven Central): only the members the app calls.
package com.simpleplayer;

import android.content.Context;

/**
 * Plays nothing: no source is opened, no frame or sound comes out and no callback is made.
 */
public class SimplePlayer {

    private volatile boolean audioCapture;

    public SimplePlayer(Context context) {
    }

    /** The device template stored in a video file; none is read here, so null. */
    public static String readTemplate(String path) {
        return null;
    }

    public void registerCallback(SimplePlayerCallback callback) {
    }

    public void setDataSource(String url) {
    }

    public void play() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void stop() {
    }

    public void seekto(long positionMs) {
    }

    /** Nothing is loaded, so the length is 0 ms. */
    public long getDuration() {
        return 0;
    }

    public void setPlayLoop(boolean loop) {
    }

    public void setVolume(int volume) {
    }

    public void pushJaldeZoAVData(boolean isVideo, byte[] data, int length, int timestamp, boolean isKeyFrame, boolean isSwitchRes) {
    }

    public boolean isAudioCapture() {
        return audioCapture;
    }

    /** Marks the microphone as taken; no sound is captured or encoded. */
    public void startAudioCapture(int waveFormat, int sampleRate, int channels) {
        audioCapture = true;
    }

    public void stopAudioCapture() {
        audioCapture = false;
    }

    public interface SimplePlayerCallback {

        void onPlayStateChanged(int playState);

        void onConnectStateChanged(boolean connectStatus);

        void onSeekableChanged(boolean isSeekable);

        void onDurationChanged(long duration);

        void onPositionChanged(long pos);

        void onRecPositionChanged(long pos);

        void onYuvData(byte[] data, int format, int width, int height);

        void onAudioEncodedData(byte[] encData, int sampleRate, int audiofmt);

        void onGotFirstYUV();

        void onComplete();

        void onError(int errorCode);
    }
}
