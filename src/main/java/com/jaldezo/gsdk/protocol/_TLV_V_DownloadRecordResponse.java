/*
 * Reads result and length as little-endian ints from the first eight bytes; a shorter buffer
 * throws BufferUnderflowException.
 */
package com.jaldezo.gsdk.protocol;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class _TLV_V_DownloadRecordResponse {
	public int result;
	public int length;

	public static _TLV_V_DownloadRecordResponse deserialize(byte buf[])
			throws IOException {
		_TLV_V_DownloadRecordResponse data = new _TLV_V_DownloadRecordResponse();
		ByteBuffer buffer = ByteBuffer.wrap(buf);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		data.result = buffer.getInt();
		data.length = buffer.getInt();
		return data;
	}
}
