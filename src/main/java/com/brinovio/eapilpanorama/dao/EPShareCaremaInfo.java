/*
 * Holds a list of share entries, each with a share code, a name and a delete flag, on top of the
 * fields inherited from ResultTypeDao.
 */
package com.brinovio.eapilpanorama.dao;

import java.io.Serializable;
import java.util.List;

public class EPShareCaremaInfo extends ResultTypeDao implements Serializable {

	private List<ShareCaremaInfo> usergroup;

	public List<ShareCaremaInfo> getUsergroup() {
		return usergroup;
	}

	public void setUsergroup(List<ShareCaremaInfo> usergroup) {
		this.usergroup = usergroup;
	}

	/**
	 * Non-static inner class, so creating an entry needs an enclosing EPShareCaremaInfo instance,
	 * as in outer.new ShareCaremaInfo().
	 */
	public class ShareCaremaInfo implements Serializable {

		private String sharecode;
		private String name;
		private boolean isDelete;
		public void setDelete(boolean isDelete) {
			this.isDelete = isDelete;
		}
		public String getSharecode() {
			return sharecode;
		}
		public void setSharecode(String sharecode) {
			this.sharecode = sharecode;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
	}
}
