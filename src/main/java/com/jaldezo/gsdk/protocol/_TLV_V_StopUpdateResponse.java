/*
 * Takes result from the first four bytes, little-endian; resever is never filled from the buffer
 * and stays zero.
 */
package com.jaldezo.gsdk.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class _TLV_V_StopUpdateResponse {
	public int result;
	public byte[] resever = new byte[2];

	public _TLV_V_StopUpdateResponse(byte[] buf) {
		ByteBuffer buffer = ByteBuffer.wrap(buf);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		result = buffer.getInt();
	}
}
