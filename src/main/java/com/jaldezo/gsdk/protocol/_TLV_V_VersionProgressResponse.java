/*
 * Decodes status, totalSize and currentLength as three little-endian ints from bytes 0 to 11;
 * resever keeps its zeros and appears only in toString.
 */
package com.jaldezo.gsdk.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class _TLV_V_VersionProgressResponse {
	public int status; // 当前状态值
	public int totalSize; // 固件总长度
	public int currentLength; // 当前已传输的固件长度
	public byte[] resever = new byte[2];

	public _TLV_V_VersionProgressResponse(byte[] buf) {
		ByteBuffer buffer = ByteBuffer.wrap(buf);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		// Needs at least 12 bytes, or a BufferUnderflowException is thrown.
		status = buffer.getInt();
		totalSize = buffer.getInt();
		currentLength = buffer.getInt();
	}

	@Override
	public String toString() {
		return "_TLV_V_VersionProgressResponse [status=" + status
				+ ", totalSize=" + totalSize + ", currentLength="
				+ currentLength + ", resever=" + Arrays.toString(resever) + "]";
	}

}
