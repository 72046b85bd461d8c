/*
 * Part of the stand-in for the app's REST server, which can't be had (see StubServer): makes the
 * pictures of seeded items (a solid PNG whose colour comes from the name, in the size asked) and
 * the bytes of the video files.
 */
package com.valravel.stub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Images {

	private Images() {
	}

	/** Width and height of a size name: s1 to s5, anything else the original 300x200. */
	static int[] size(String sizeName) {
		switch (sizeName == null ? "" : sizeName) {
		case "s1": return new int[] { 600, 400 };
		case "s2": return new int[] { 413, 275 };
		case "s3": return new int[] { 200, 130 };
		case "s4": return new int[] { 100, 100 };
		case "s5": return new int[] { 150, 150 };
		default: return new int[] { 300, 200 };
		}
	}

	/** An RGB PNG of one colour, computed from the name (mid tones, so each name differs). */
	static byte[] png(String name, int width, int height) {
		int hash = name.hashCode();
		byte[] row = new byte[1 + width * 3];
		for (int x = 0; x < width; x++) {
			row[1 + x * 3] = (byte) (64 + (hash & 0x7f));
			row[2 + x * 3] = (byte) (64 + ((hash >> 8) & 0x7f));
			row[3 + x * 3] = (byte) (64 + ((hash >> 16) & 0x7f));
		}
		try {
			ByteArrayOutputStream pixels = new ByteArrayOutputStream();
			try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
				for (int y = 0; y < height; y++)
					deflater.write(row);
			}
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			DataOutputStream ihdr = new DataOutputStream(header);
			ihdr.writeInt(width);
			ihdr.writeInt(height);
			ihdr.write(new byte[] { 8, 2, 0, 0, 0 });
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(result);
			out.write(new byte[] { (byte) 137, 'P', 'N', 'G', '\r', '\n', 26, '\n' });
			chunk(out, "IHDR", header.toByteArray());
			chunk(out, "IDAT", pixels.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return result.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		out.writeInt(data.length);
		out.write(typeBytes);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}

	/** The content type of uploaded bytes, from their first bytes. */
	static String contentType(byte[] data) {
		if (data.length > 3 && data[0] == (byte) 137 && data[1] == 'P')
			return "image/png";
		if (data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F')
			return "image/gif";
		return "image/jpeg";
	}

	/** A video file: an MP4 "ftyp" box and nothing to play; the app only needs a file served as video/mp4. */
	static byte[] video() {
		return new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '2' };
	}
}
