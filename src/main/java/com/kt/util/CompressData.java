/*
 * Gzips a byte array in memory.
 */
package com.kt.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.zip.GZIPOutputStream;

public class CompressData {
	public static byte[] compress(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
			gzip.write(data);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// The bytes are read only after the try block, because closing the gzip stream writes its
		// trailer; bytes taken earlier would be incomplete.
		return out.toByteArray();
	}
}
