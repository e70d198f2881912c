// Stand-in for the native SimpleRecorder (not served by Maven Central): only the members the app calls.
package com.simpleplayer;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the audio and video bytes it is given, as they come, to its file: opened by start,
 * appended to by pushAVData, closed by stop. Stream and meta information is not written. A file
 * that cannot be opened or written is reported through onRecorderError.
 */
public class SimpleRecorder {

    private String path;
    private SimpleRecorderCallback callback;
    private FileOutputStream out;
    private boolean hasFirstVideo;
    private int firstVideoTimestamp;
    private int lastVideoTimestamp;

    public void setDataDestination(String path) {
        this.path = path;
    }

    public void registerCallback(SimpleRecorderCallback callback) {
        this.callback = callback;
    }

    public void addVieoStream(int codec, int width, int height, int framerate, int bitrate) {
    }

    public void addAudioStream(int codec, int sampleRate, int channels) {
    }

    public void addMetaInfo(String key, String value) {
    }

    public synchronized void start() {
        stop();
        hasFirstVideo = false;
        try {
            out = new FileOutputStream(path);
        } catch (IOException e) {
            fail();
        }
    }

    public synchronized void stop() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
            out = null;
        }
    }

    /** Milliseconds of video written: the last video timestamp minus the first. */
    public synchronized float getPosition() {
        return hasFirstVideo ? lastVideoTimestamp - firstVideoTimestamp : 0;
    }

    public synchronized void pushAVData(boolean isVideo, byte[] data, int length, int timestamp, boolean isKeyFrame) {
        if (out == null) {
            return;
        }
        try {
            out.write(data, 0, length);
        } catch (IOException e) {
            stop();
            fail();
            return;
        }
        if (isVideo) {
            if (!hasFirstVideo) {
                hasFirstVideo = true;
                firstVideoTimestamp = timestamp;
            }
            lastVideoTimestamp = timestamp;
        }
    }

    private void fail() {
        if (callback != null) {
            callback.onRecorderError();
        }
    }

    public interface SimpleRecorderCallback {

        void onRecorderError();
    }
}
