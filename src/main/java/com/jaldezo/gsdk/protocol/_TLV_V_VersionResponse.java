/*
 * Copies exactly the first 256 bytes of buf; a shorter buffer throws IndexOutOfBoundsException.
 */
package com.jaldezo.gsdk.protocol;

public class _TLV_V_VersionResponse {
	private final static int Data_Size = 256;
	public byte[] VersionBuf = new byte[Data_Size];

	public _TLV_V_VersionResponse(byte[] buf) {
		System.arraycopy(buf, 0, VersionBuf, 0, Data_Size);
	}
}
