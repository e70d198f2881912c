/*
 * Groups LocalVideoInfoDao items under one videoDate and adds two flags, hasDelete and isCheck,
 * which are both false until set.
 */
package org.brinovio.player.dao;

import java.util.List;

public class LocalVideoInfoEntry {
	/**
	 * 是否有选择删除
	 */
	private boolean hasDelete;
	/**
	 * 当前项是否被选中
	 */
	private boolean isCheck;
	/**
	 * 视频日期
	 */
	private String videoDate;

	/**
	 * 视频信息集合
	 */
	private List<LocalVideoInfoDao> videoInfos;

	public boolean isHasDelete() {
		return hasDelete;
	}

	public void setHasDelete(boolean hasDelete) {
		this.hasDelete = hasDelete;
	}

	public boolean isCheck() {
		return isCheck;
	}

	/**
	 * For the boolean field isCheck, the accessors are isCheck and setCheck; the setter drops the
	 * is prefix.
	 */
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public String getVideoDate() {
		return videoDate;
	}

	public void setVideoDate(String videoDate) {
		this.videoDate = videoDate;
	}

	public List<LocalVideoInfoDao> getVideoInfos() {
		return videoInfos;
	}

	/**
	 * The list is stored by reference and is null until set, so callers should check it before
	 * iterating.
	 */
	public void setVideoInfos(List<LocalVideoInfoDao> videoInfos) {
		this.videoInfos = videoInfos;
	}
}
