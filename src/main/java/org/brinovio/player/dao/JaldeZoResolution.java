package org.brinovio.player.dao;

public class JaldeZoResolution {

	/**
	 * Same shape as JaldeZoFramerate: an int CODEC that reads as 0 when unset, and a DESC holding
	 * one resolution string.
	 */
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

	public static class DESC {
		private String resolution;

		public String getResolution() {
			return resolution;
		}

		public void setResolution(String resolution) {
			this.resolution = resolution;
		}

	}

}
