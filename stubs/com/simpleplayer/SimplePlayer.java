// Stand-in for the native SimplePlayer (not served by Maven Central): only the members the app calls.
package com.simpleplayer;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Decodes nothing. Fed with a live stream (pushJaldeZoAVData), it reports what the native player
 * reports: onGotFirstYUV at the first key frame, then onYuvData of each video frame's size (the
 * size that the camera stand-in writes at the start of each frame; its picture stays black).
 * While capturing, it hands the app 40 ms of encoded silence at the asked rate every 40 ms, in
 * place of the microphone. Files (setDataSource of a path) are not played.
 */
public class SimplePlayer {

    private volatile boolean audioCapture;
    private volatile SimplePlayerCallback callback;
    private volatile int volume = 65;
    private boolean gotFirst;
    /** The (black) picture handed on, of the last frame's size. */
    private byte[] yuv = new byte[0];
    private Thread microphone;

    public SimplePlayer(Context context) {
    }

    /** The device template stored in a video file; none is read here, so null. */
    public static String readTemplate(String path) {
        return null;
    }

    public void registerCallback(SimplePlayerCallback callback) {
        this.callback = callback;
    }

    public void setDataSource(String url) {
    }

    public void play() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public synchronized void stop() {
        gotFirst = false;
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
        this.volume = volume;
    }

    /** The volume set last, 0 when muted. */
    public int getVolume() {
        return volume;
    }

    public void pushJaldeZoAVData(boolean isVideo, byte[] data, int length, int timestamp, boolean isKeyFrame, boolean isSwitchRes) {
        SimplePlayerCallback cb = callback;
        if (!isVideo || cb == null || length < 8) {
            return;
        }
        synchronized (this) {
            if (!gotFirst && !isKeyFrame && !isSwitchRes) {
                return;
            }
            if (!gotFirst) {
                gotFirst = true;
                cb.onGotFirstYUV();
            }
        }
        ByteBuffer size = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int width = size.getInt();
        int height = size.getInt();
        if (yuv.length != width * height * 3 / 2) {
            yuv = new byte[width * height * 3 / 2];
        }
        cb.onYuvData(yuv, 0, width, height);
    }

    public boolean isAudioCapture() {
        return audioCapture;
    }

    /** Takes the microphone: silence (A-law 0xD5, else zero bytes) of the asked rate every 40 ms. */
    public synchronized void startAudioCapture(int waveFormat, int sampleRate, int channels) {
        audioCapture = true;
        byte[] silence = new byte[sampleRate * channels / 25];
        Arrays.fill(silence, waveFormat == 1 ? (byte) 0xD5 : 0);
        microphone = new Thread(() -> {
            while (audioCapture) {
                SimplePlayerCallback cb = callback;
                if (cb != null) {
                    cb.onAudioEncodedData(silence.clone(), sampleRate, waveFormat);
                }
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "microphone");
        microphone.setDaemon(true);
        microphone.start();
    }

    public synchronized void stopAudioCapture() {
        audioCapture = false;
        if (microphone != null) {
            microphone.interrupt();
            microphone = null;
        }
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
