/*
 * Keeps one boolean per device, keyed by gid, which @Id maps to the column "gid". isUpforward
 * stays false until setUpforward changes it.
 */
package org.brinovio.player.dao;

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
