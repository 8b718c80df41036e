/*
 * Moves raw bytes between servlet requests and responses, turning IOException into
 * UncheckedIOException.
 */
package com.kt.util;

import com.kt.io.FileIOUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpIOUtil {
	/**
	 * リクエストボディを読む。空のときはnull
	 */
	public static byte[] recvData(HttpServletRequest req) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			FileIOUtil.copy(req.getInputStream(), out);
			// An empty body reads as null rather than as a zero-length array.
			return (out.size()==0) ? null : out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * gzipのときdataは圧縮済みであること
	 */
	public static void sendData(HttpServletResponse res, byte[] data, boolean binary, boolean gzip) {
		// Headers are set before any body byte is written, since they can no longer change once
		// the response is committed.
		if(binary) {
			res.setContentType("application/octet-stream");
		}
		if(gzip) {
			res.setHeader("Content-Encoding", "gzip");
		}
		// Null data sends headers only, with no Content-Length.
		if(data==null) {
			return;
		}
		try {
			res.setContentLength(data.length);
			res.getOutputStream().write(data);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
