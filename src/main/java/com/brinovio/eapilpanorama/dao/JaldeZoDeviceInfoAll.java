/*
 * Models a full device information reply: an int CODE plus a JaldeZoInfo DESC carrying the
 * device's settings and status. JaldeZoInfo keeps every value as a raw string and nests an
 * EPDetectPerid, one string per weekday, which JaldeZoMotionDao.PAR reuses for its detecting
 * period. Both nested classes are static, so they can be created without an outer instance. All
 * three classes implement Serializable without a serialVersionUID, so the runtime derives one from
 * the class shape and adding or removing a field changes it.
 */
package com.brinovio.eapilpanorama.dao;

import java.io.Serializable;

/**
 * Pairs an int CODE with a structured DESC, unlike JaldeZoResultDao where DESC is a String.
 */
public class JaldeZoDeviceInfoAll implements Serializable {


	/**
	 * CODE holds 0 until set; nothing here checks its range.
	 */
	private int CODE;
	/**
	 * DESC stays null until setDESC is called, so a reader must check it before reaching into the
	 * nested fields.
	 */
	private JaldeZoInfo DESC;

	public int getCODE() {
		return CODE;
	}

	public void setCODE(int cODE) {
		CODE = cODE;
	}

	public JaldeZoInfo getDESC() {
		return DESC;
	}

	public void setDESC(JaldeZoInfo dESC) {
		DESC = dESC;
	}

	/**
	 * Every field is a raw string, so values such as bitrate, frame_rate or used_space reach
	 * callers exactly as stored, and any number must be parsed there.
	 */
	public static class JaldeZoInfo implements Serializable {

		private String bitrate;
		private String camera_status;
		private String detecting_area;
		/**
		 * The detection schedule is the only structured field; it is null until set, and once set
		 * any weekday within it may still be null.
		 */
		private EPDetectPerid detecting_period;
		private String frame_rate;
		private String ict_status;
		private String push_alarm;
		private String resulotion;
		private String sensitivity;
		private String ssid;
		private String talking_notice;
		/**
		 * Total and used space are separate strings, so free space must be derived after parsing
		 * both; for example, "32" and "8" give 24.
		 */
		private String total_space;
		private String used_space;
		private String wake_up;
		private String watching_notice_status;
		private String wifi_quality;
		private String localIP;

		public String getBitrate() {
			return bitrate;
		}

		public void setBitrate(String bitrate) {
			this.bitrate = bitrate;
		}

		public String getCamera_status() {
			return camera_status;
		}

		public void setCamera_status(String camera_status) {
			this.camera_status = camera_status;
		}

		public String getDetecting_area() {
			return detecting_area;
		}

		/**
		 * The localIP accessors sit among the detecting_area ones; method order has no effect.
		 */
		public String getLocalIP() {
			return localIP;
		}

		public void setLocalIP(String localIP) {
			this.localIP = localIP;
		}

		public void setDetecting_area(String detecting_area) {
			this.detecting_area = detecting_area;
		}

		public EPDetectPerid getDetecting_period() {
			return detecting_period;
		}

		public void setDetecting_period(EPDetectPerid detecting_period) {
			this.detecting_period = detecting_period;
		}

		public String getFrame_rate() {
			return frame_rate;
		}

		public void setFrame_rate(String frame_rate) {
			this.frame_rate = frame_rate;
		}

		public String getIct_status() {
			return ict_status;
		}

		public void setIct_status(String ict_status) {
			this.ict_status = ict_status;
		}

		public String getPush_alarm() {
			return push_alarm;
		}

		public void setPush_alarm(String push_alarm) {
			this.push_alarm = push_alarm;
		}

		public String getResulotion() {
			return resulotion;
		}

		public void setResulotion(String resulotion) {
			this.resulotion = resulotion;
		}

		public String getSensitivity() {
			return sensitivity;
		}

		public void setSensitivity(String sensitivity) {
			this.sensitivity = sensitivity;
		}

		public String getSsid() {
			return ssid;
		}

		public void setSsid(String ssid) {
			this.ssid = ssid;
		}

		public String getTalking_notice() {
			return talking_notice;
		}

		public void setTalking_notice(String talking_notice) {
			this.talking_notice = talking_notice;
		}

		public String getTotal_space() {
			return total_space;
		}

		public void setTotal_space(String total_space) {
			this.total_space = total_space;
		}

		public String getUsed_space() {
			return used_space;
		}

		public void setUsed_space(String used_space) {
			this.used_space = used_space;
		}

		public String getWake_up() {
			return wake_up;
		}

		public void setWake_up(String wake_up) {
			this.wake_up = wake_up;
		}

		public String getWatching_notice_status() {
			return watching_notice_status;
		}

		public void setWatching_notice_status(String watching_notice_status) {
			this.watching_notice_status = watching_notice_status;
		}

		public String getWifi_quality() {
			return wifi_quality;
		}

		public void setWifi_quality(String wifi_quality) {
			this.wifi_quality = wifi_quality;
		}

	}

	/**
	 * An unset day stays null, and each day is set on its own, so a full schedule needs all seven
	 * setters.
	 */
	public static class EPDetectPerid implements Serializable {

		private String Fri;
		private String Mon;
		private String Sat;
		private String Sun;
		private String Thur;
		private String Tue;
		private String Wed;

		public String getFri() {
			return Fri;
		}

		public void setFri(String fri) {
			Fri = fri;
		}

		public String getMon() {
			return Mon;
		}

		public void setMon(String mon) {
			Mon = mon;
		}

		public String getSat() {
			return Sat;
		}

		public void setSat(String sat) {
			Sat = sat;
		}

		public String getSun() {
			return Sun;
		}

		public void setSun(String sun) {
			Sun = sun;
		}

		public String getThur() {
			return Thur;
		}

		public void setThur(String thur) {
			Thur = thur;
		}

		public String getTue() {
			return Tue;
		}

		public void setTue(String tue) {
			Tue = tue;
		}

		public String getWed() {
			return Wed;
		}

		public void setWed(String wed) {
			Wed = wed;
		}

	}

}
