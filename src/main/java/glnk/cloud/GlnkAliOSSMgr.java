/*
 * Forwards file-list requests to a native manager and relays the replies and list items to an
 * AliOSSMgrCb. requestFileList starts a listing, nextList continues it, stopFileListReq cancels
 * it, and release frees the native side and drops the callback.
 */
package glnk.cloud;

import java.lang.ref.WeakReference;

public class GlnkAliOSSMgr {

	private long mNativeContext; // accessed by native methods
	private AliOSSMgrCb mgrCb;
	
	public GlnkAliOSSMgr(AliOSSMgrCb cb) {
		mgrCb = cb;
		native_setup(new WeakReference<GlnkAliOSSMgr>(this));
	}
	
	public int requestFileList(String bucketName, String endPoint, String filter, int maxKeys) {
		// A null bucket name or filter becomes an empty string before the native call; endPoint
		// passes through as given, null included.
		if (bucketName == null) bucketName = "";
		if (filter == null) filter = "";
		return native_requestFileList(bucketName, endPoint, filter, maxKeys);
	}
	
	public int nextList() {
		return native_nextList();
	}
	
	public int stopFileListReq() {
		return native_stopFileListReq();
	}
	
	public void release() {
	    native_release();
	    mgrCb = null;
	}
	
	/**
	 * Reads mgrCb without a null check, so it relies on not being invoked after release has
	 * cleared it.
	 */
	private void _onFileListResp_(int mergeType, int httpCode, String tip) {
		mgrCb.onFileListResp(mergeType, httpCode, tip);
	}
	
	private void _onFileListItem_(String fileName, int itemType) {
		mgrCb.onFileListItem(fileName, itemType);
	}
	
	final private native void native_setup(Object thisCb);
	final private native void native_release();
	final private native int native_requestFileList(String bucketName, String endPoint, String filter, int maxKeys);
	final private native int native_nextList();
	final private native int native_stopFileListReq();

}
