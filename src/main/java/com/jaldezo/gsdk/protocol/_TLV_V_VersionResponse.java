package com.jaldezo.gsdk.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class _TLV_V_VersionResponse {
	private final static int Data_Size = 256;
	public byte[] VersionBuf = new byte[Data_Size];

	public _TLV_V_VersionResponse(byte[] buf) {
		ByteBuffer buffer = ByteBuffer.wrap(buf);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		System.arraycopy(buf, 0, VersionBuf, 0, 256);
	}
}
