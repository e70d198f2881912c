/*
 * Adds a list of shared-camera entries to ResultTypeDao, each holding a share code, a name and a
 * delete flag. The outer class and the entries both implement Serializable.
 */
package org.brinovio.player.dao;

import java.io.Serializable;
import java.util.List;

public class EPShareCaremaInfo extends ResultTypeDao 
implements Serializable{
	private List<ShareCaremaInfo> usergroup;

	public List<ShareCaremaInfo> getUsergroup() {
		return usergroup;
	}

	public void setUsergroup(List<ShareCaremaInfo> usergroup) {
		this.usergroup = usergroup;
	}

	/**
	 * Inner, non-static class, so each instance needs an enclosing EPShareCaremaInfo, and
	 * serializing an entry also writes that outer object; isDelete starts false.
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
