/*
 * Adds two lists of JaldeZoCameraInfoDao to ResultTypeDao. Each list is null until set and is
 * stored and returned by reference, not copied.
 */
package org.brinovio.player.dao;

import java.util.List;

public class JaldeZoCameraInfoDaoList extends ResultTypeDao {
	/**
	 * Fixed at 1 rather than computed, so the id stays the same when members change.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 自有相机
	 */
	private List<JaldeZoCameraInfoDao> cameraown;
	/**
	 * 共享相机
	 */
	private List<JaldeZoCameraInfoDao> camerashare;

	public List<JaldeZoCameraInfoDao> getCamerashare() {
		return camerashare;
	}

	public void setCamerashare(List<JaldeZoCameraInfoDao> camerashare) {
		this.camerashare = camerashare;
	}

	public List<JaldeZoCameraInfoDao> getCameraown() {
		return cameraown;
	}

	public void setCameraown(List<JaldeZoCameraInfoDao> cameraown) {
		this.cameraown = cameraown;
	}

}
