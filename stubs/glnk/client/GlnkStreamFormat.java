// Stand-in for the glnk P2P camera SDK (not served by Maven Central): only the members the app calls.
package glnk.client;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The audio/video format a channel announces in onAVStreamFormat. Layout chosen by this stand-in:
 * ten little-endian ints, in order dataType, videoFmt, videoFramerate, videoWidth, videoHeight,
 * videoIFrameInterval, audioFmt, audioChannels, audioSampleRate, audioBitsPerSample.
 */
public class GlnkStreamFormat {

    private int dataType;
    private int videofmt;
    private int videoFramerate;
    private int videoWidth;
    private int videoHeight;
    private int videoIFrameInterval;
    private int audiofmt;
    private int audioChannels;
    private int audioSampleRate;
    private int audioBitsPerSample;

    /** Null when data is missing or shorter than the 40-byte layout. */
    public static GlnkStreamFormat getGlnkStreamFormat(byte[] data) {
        if (data == null || data.length < 40) {
            return null;
        }
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        GlnkStreamFormat f = new GlnkStreamFormat();
        f.dataType = b.getInt();
        f.videofmt = b.getInt();
        f.videoFramerate = b.getInt();
        f.videoWidth = b.getInt();
        f.videoHeight = b.getInt();
        f.videoIFrameInterval = b.getInt();
        f.audiofmt = b.getInt();
        f.audioChannels = b.getInt();
        f.audioSampleRate = b.getInt();
        f.audioBitsPerSample = b.getInt();
        return f;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getVideofmt() {
        return videofmt;
    }

    public int getVideoFramerate() {
        return videoFramerate;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoIFrameInterval() {
        return videoIFrameInterval;
    }

    public int getAudiofmt() {
        return audiofmt;
    }

    public int getAudioChannels() {
        return audioChannels;
    }

    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    public int getAudioBitsPerSample() {
        return audioBitsPerSample;
    }
}
