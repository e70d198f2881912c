package org.brinovio.player.dao;

/**
 * 移动侦测（Motion detecting）
 */
public class JaldeZoMotionDao {

	private String CMD;
	/**
	 * The field PAR has the same name as its type.
	 */
	private PAR PAR;

	public String getCMD() {
		return CMD;
	}

	public void setCMD(String CMD) {
		this.CMD = CMD;
	}

	public PAR getPAR() {
		return PAR;
	}

	public void setPAR(PAR PAR) {
		this.PAR = PAR;
	}

	/**
	 * This is an inner, non-static class, so creating one needs an enclosing JaldeZoMotionDao. It
	 * reuses JaldeZoDeviceInfoAll.EPDetectPerid for the weekly period, so both classes share one
	 * shape.
	 */
	public class PAR {
		private String detecting_area;
		private JaldeZoDeviceInfoAll.EPDetectPerid detecting_period;
		private String push_alarm;
		private String sensitivity;

		public String getDetecting_area() {
			return detecting_area;
		}

		public void setDetecting_area(String detecting_area) {
			this.detecting_area = detecting_area;
		}

		public JaldeZoDeviceInfoAll.EPDetectPerid getDetecting_period() {
			return detecting_period;
		}

		public void setDetecting_period(JaldeZoDeviceInfoAll.EPDetectPerid detecting_period) {
			this.detecting_period = detecting_period;
		}

		public String getPush_alarm() {
			return push_alarm;
		}

		public void setPush_alarm(String push_alarm) {
			this.push_alarm = push_alarm;
		}

		public String getSensitivity() {
			return sensitivity;
		}

		public void setSensitivity(String sensitivity) {
			this.sensitivity = sensitivity;
		}

	}

}
