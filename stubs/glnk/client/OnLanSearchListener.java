// Stand-in for the glnk P2P camera SDK (not served by Maven Central): only the members the app calls.
package glnk.client;

/** Hears the cameras a LAN search finds. */
public interface OnLanSearchListener {

    void onSearched(String gid, String ip);

    void onSearched2(String gid, String info);

    void onSearchFinish();
}
