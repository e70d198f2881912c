/*
 * A camera record the local store keeps under its uuid, with each text field becoming one column.
 */
package org.brinovio.player.dao;

import com.brinovio.eapilpanorama.dao.ResultTypeDao;

import org.brinovio.master.annotation.sqlite.Id;

/**
 * A camera as the cloud's camera query returns it, kept in the local database by its uuid: its
 * name, whether it is online ("true"/"false") and its lens template.
 */
public class CameraInfoDao extends ResultTypeDao {
	/**
	 * A String key gives a TEXT primary key, so uuid must be set before save. Only fields declared
	 * here are stored, not those of ResultTypeDao.
	 */
	@Id
	private String uuid;
	private String name;
	private String online;
	private String template;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOnline() {
		return online;
	}

	public void setTemplate(String template) {
		this.template = template;
	}
}
