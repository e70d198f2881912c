/*
 * Builds a little-endian request buffer made of a zero int, a 260-byte NUL-padded filename, and
 * then four trailing bytes that include command.
 */
package com.jaldezo.gsdk.protocol;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class _TLV_V_DownloadRecordRequest {
	/**
	 * 269 bytes, one more than serialize writes (4 + 260 + 4 = 268), so the last byte stays zero.
	 */
	public final static int Data_Size = 260 + 9;
	public byte command;
	private int deviceId;
	private byte channelId;
	public String filename;
	private byte mode;
	private byte index;
	
	public byte[] serialize() {
		ByteBuffer buf = ByteBuffer.allocate(Data_Size);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(0);
		byte bytesFileName[] = filename.getBytes();
		// Names of 260 bytes or more are cut to exactly 260 with no terminator; shorter ones get a
		// NUL and padding, e.g. 5 bytes plus 1 plus 254 zeros fill 260.
		if (bytesFileName.length >= 260) {
			buf.put(bytesFileName, 0, 260);
		} else {
			buf.put(bytesFileName);
			buf.put((byte) 0);
			buf.put(new byte[259 - bytesFileName.length]);
		}

		buf.put((byte) 0);
		buf.put(command);
		buf.put((byte) 1);
		buf.put((byte) 0);
		return buf.array();
	}

	public byte[] serialize(String filename) throws IOException {
		// Allocates 296 bytes; the 268 bytes written leave 28 trailing zeros, and the filename
		// argument is used instead of the field.
		ByteBuffer buf = ByteBuffer.allocate(260 + 4 + 32);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(0);
		byte bytesFileName[] = filename.getBytes();
		if (bytesFileName.length >= 260) {
			buf.put(bytesFileName, 0, 260);
		} else {
			buf.put(bytesFileName);
			buf.put((byte) 0);
			buf.put(new byte[259 - bytesFileName.length]);
		}

		buf.put((byte) 0);
		buf.put(command);
		// mode takes the place of the fixed 1 that serialize() writes.
		buf.put(mode);
		buf.put((byte) 0);
		return buf.array();
	}
}
