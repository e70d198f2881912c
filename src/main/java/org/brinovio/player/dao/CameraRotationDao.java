/*
 * Stores a name and an upload flag. @Id marks name as the id column "name" for the sqlite
 * annotation, and isUpload stays false until setUpload is called.
 */
package org.brinovio.player.dao;

import org.brinovio.master.annotation.sqlite.Id;

public class CameraRotationDao {
	@Id(column = "name")
	private String name;
	private boolean isUpload;
	
	public boolean isUpload() {
		return isUpload;
	}
	public void setUpload(boolean isUpload) {
		this.isUpload = isUpload;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

}
