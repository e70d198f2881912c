/*
 * Describes an available version with a download URL, an md5 checksum string, a version string and
 * a field named re. The md5 is only stored; no hash is computed or compared here.
 */
package com.brinovio.eapilpanorama.dao;

public class JaldeZoVersionInfoDao {

	private String downurl;
	private String md5;
	private String re;
	private String version;
	public String getDownurl() {
		return downurl;
	}
	public void setDownurl(String downurl) {
		this.downurl = downurl;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public String getRe() {
		return re;
	}
	public void setRe(String re) {
		this.re = re;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
}
