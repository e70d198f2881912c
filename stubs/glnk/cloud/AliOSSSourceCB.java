// Stand-in for the glnk P2P camera SDK (not served by Maven Central): only the members the app calls.
package glnk.cloud;

/** Receives the stream of an AliOSSSource. */
public interface AliOSSSourceCB {

    void onAVStreamFormat(byte[] fmt);

    void onAudioData(byte[] data, int len);

    void onVideoData(byte[] data, int len, int ts, int isKey);

    void onFileLength(int len);

    void onFileData(byte[] data);

    void onDataRate(int rate);

    void onEnds(int reason);
}
