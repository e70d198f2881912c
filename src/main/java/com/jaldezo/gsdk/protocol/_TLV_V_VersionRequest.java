/*
 * Packs one int into a 32-byte little-endian buffer and leaves the other 28 bytes zero; for
 * example, param 1 gives 01 00 00 00 followed by zeros.
 */
package com.jaldezo.gsdk.protocol;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class _TLV_V_VersionRequest {
	private static final int Data_Size = 4 + 28;

	public static byte[] packetDataByte(int param) {
		_TLV_V_VersionRequest requestData = new _TLV_V_VersionRequest();
		requestData.reverse = param;
		try {
			return requestData.serialize();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null is returned only when serialize throws.
		return null;
	}

	int reverse;

	private byte[] serialize() throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(Data_Size);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(reverse);
		return buf.array();
	}
}
