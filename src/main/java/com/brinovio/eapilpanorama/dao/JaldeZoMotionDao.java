/*
 * Pairs a command string CMD with a PAR holding detection settings: area, weekday schedule, push
 * alarm flag and sensitivity, all strings except the schedule.
 */
package com.brinovio.eapilpanorama.dao;

public class JaldeZoMotionDao {

	private String CMD;

	/**
	 * The field shares its name with the type PAR; Java resolves PAR to the class where a type is
	 * expected and to this field in expressions.
	 */
	private PAR PAR;

	public String getCMD() {
		return CMD;
	}

	public void setCMD(String cMD) {
		CMD = cMD;
	}

	public PAR getPAR() {
		return PAR;
	}

	/**
	 * Building a PAR to pass here needs an existing JaldeZoMotionDao, since PAR is a non-static
	 * inner class created as outer.new PAR().
	 */
	public void setPAR(PAR pAR) {
		PAR = pAR;
	}

	/**
	 * Holds the detection area, period, push alarm flag and sensitivity, with the period in the
	 * same EPDetectPerid type used by JaldeZoDeviceInfoAll.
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

		public void setDetecting_period(
				JaldeZoDeviceInfoAll.EPDetectPerid detecting_period) {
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
