/*
 * Wraps a frame-rate reply as an int CODEC, which is 0 until set, and a static nested DESC holding
 * one frame_rate string.
 */
package org.brinovio.player.dao;

public class JaldeZoFramerate {

	private int CODEC;
	private DESC DESC;
	
	public int getCODEC() {
		return CODEC;
	}
	public void setCODEC(int cODEC) {
		CODEC = cODEC;
	}
	public DESC getDESC() {
		return DESC;
	}
	public void setDESC(DESC dESC) {
		DESC = dESC;
	}

	public static class DESC{
		private String frame_rate;

		public String getFrame_rate() {
			return frame_rate;
		}

		public void setFrame_rate(String frame_rate) {
			this.frame_rate = frame_rate;
		}
	}
}
