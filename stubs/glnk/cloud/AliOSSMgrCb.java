// Stand-in for the glnk P2P camera SDK (not served by Maven Central): only the members the app calls.
package glnk.cloud;

/** Receives the file list that GlnkAliOSSMgr requested; subclasses override what they need. */
public class AliOSSMgrCb {

    public void onFileListResp(int result, int total, String marker) {
    }

    public void onFileListItem(String name, int size) {
    }
}
