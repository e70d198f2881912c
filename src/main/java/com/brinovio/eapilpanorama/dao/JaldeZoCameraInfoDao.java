/*
 * Holds one camera's identity (gid, template, name, uuid, share code), its status flags and an
 * in-memory snapshot bitmap. The isRefresh flag is the one link between fields: setOnline raises
 * it whenever the online state is set, and only setRefresh lowers it again.
 */
package com.brinovio.eapilpanorama.dao;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Serializable; the Bitmap field is transient and is left out of what gets serialized.
 */
public class JaldeZoCameraInfoDao implements Serializable {

	private static final long serialVersionUID = 1L;
	private String gid;
	private String template;
	private String name;
	private String uuid;
	private transient Bitmap bitmap;// 设备截图
	private boolean isRefresh;// 是否刷新
	private boolean isDelete;// 判断设置能否被删除
	private boolean isOnline;// 是否在线
	private String matrix;// 是否上仰
	private String pmd;
	public String getPmd() {
		return pmd;
	}

	public void setPmd(String pmd) {
		this.pmd = pmd;
	}

	public String getMatrix() {
		return matrix;
	}

	public void setMatrix(String matrix) {
		this.matrix = matrix;
	}

	public String getSharecode() {
		return sharecode;
	}

	public void setSharecode(String sharecode) {
		this.sharecode = sharecode;
	}

	/**
	 * Declared after its accessors; field position has no effect, and it is still serialized like
	 * the other non-transient fields.
	 */
	private String sharecode;

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public boolean isRefresh() {
		return isRefresh;
	}

	public void setRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public boolean isOnline() {
		return isOnline;
	}

	/**
	 * Setting the online state also sets isRefresh to true even when the value is unchanged, so a
	 * repeated setOnline(false) still marks the entry for refresh.
	 */
	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
		isRefresh = true;
	}

}
