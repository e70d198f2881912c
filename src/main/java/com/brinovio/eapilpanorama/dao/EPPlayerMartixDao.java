/*
 * Per-device record keyed by gid that stores the isUpforward boolean for that device.
 */
package com.brinovio.eapilpanorama.dao;

import org.brinovio.master.annotation.sqlite.Id;

public class EPPlayerMartixDao {
	
	@Id(column = "gid")
	private String gid;
	private boolean isUpforward;
	
	public String getGid() {
		return gid;
	}
	public void setGid(String gid) {
		this.gid = gid;
	}
	public boolean isUpforward() {
		return isUpforward;
	}
	public void setUpforward(boolean isUpforward) {
		this.isUpforward = isUpforward;
	}

}
