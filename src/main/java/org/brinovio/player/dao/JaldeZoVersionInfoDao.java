/*
 * Describes one version: a version string, a download url, notes in re, and an md5 string. All are
 * stored as given, with no parsing or checks.
 */
package org.brinovio.player.dao;

/**
 * 版本信息
 */
public class JaldeZoVersionInfoDao {
	/**
	 * 版本号
	 */
	private String version;
	/**
	 * 下载地址
	 */
	private String downurl;
	/**
	 * 该版本升级信息说明
	 */
	private String re;
	/**
	 * 得到MD5加密
	 */
	private String md5;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDownurl() {
		return downurl;
	}

	public void setDownurl(String downurl) {
		this.downurl = downurl;
	}

	public String getRe() {
		return re;
	}

	public void setRe(String re) {
		this.re = re;
	}

	/**
	 * md5 is only stored here; this class neither computes nor compares a digest.
	 */
	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

}
