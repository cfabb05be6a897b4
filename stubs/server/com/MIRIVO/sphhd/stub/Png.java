/* Stand-in server's pictures: a small solid PNG for any /img/ path, its colour from the name. */
package com.MIRIVO.sphhd.stub;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

class Png {
	static byte[] solid(String name) {
		int size = 16;
		int h = name.hashCode();
		byte[] raw = new byte[size * (size * 3 + 1)];
		for (int y = 0; y < size; y++) {
			int row = y * (size * 3 + 1);
			for (int x = 0; x < size; x++) {
				raw[row + 1 + x * 3] = (byte) (64 + (h & 0x7f));
				raw[row + 2 + x * 3] = (byte) (64 + ((h >> 8) & 0x7f));
				raw[row + 3 + x * 3] = (byte) (64 + ((h >> 16) & 0x7f));
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		byte[] buf = new byte[raw.length + 64];
		int n = d.deflate(buf);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size)
				.put(new byte[] { 8, 2, 0, 0, 0 }).array());
		byte[] idat = new byte[n];
		System.arraycopy(buf, 0, idat, 0, n);
		chunk(out, "IDAT", idat);
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes();
		out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
		out.write(t, 0, 4);
		out.write(data, 0, data.length);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
	}
}
