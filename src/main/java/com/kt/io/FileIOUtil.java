/*
 * Static helpers that write a byte array to a file, stream between files and streams, and close
 * resources while ignoring failures.
 */
package com.kt.io;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public class FileIOUtil {
	/**
	 * Creates or overwrites the file; an IOException comes out unchecked.
	 */
	public static void bytesToFile(File file, byte[] data) {
		try {
			Files.write(file.toPath(), data);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * ファイルの内容をストリームに書く
	 */
	public static void read(File file, OutputStream out) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			copy(in, out);
		}
	}

	/**
	 * Neither stream is closed here, so the caller keeps ownership of both.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		for(int length ; (length = in.read(buffer)) != -1 ; ) {
			out.write(buffer, 0, length);
		}
	}

	/**
	 * A null argument is ignored, and an IOException on close is swallowed.
	 */
	public static void close(Closeable closeable) {
		if(closeable!=null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// 閉じられなくても処理は終わっている
			}
		}
	}
}
