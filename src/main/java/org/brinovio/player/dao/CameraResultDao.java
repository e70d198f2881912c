/*
 * Adds a list of CameraInfoDao entries to ResultTypeDao. The list is null until set, and the
 * setter keeps the caller's list rather than a copy.
 */
package org.brinovio.player.dao;

import java.util.List;
import com.brinovio.eapilpanorama.dao.ResultTypeDao;

public class CameraResultDao extends ResultTypeDao {
	List<CameraInfoDao> cameragroup;

	public List<CameraInfoDao> getCameragroup() {
		return cameragroup;
	}

	public void setCameragroup(List<CameraInfoDao> cameragroup) {
		this.cameragroup = cameragroup;
	}
	
}
