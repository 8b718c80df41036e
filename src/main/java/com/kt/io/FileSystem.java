/*
 * Collects files under a base directory into a path-sorted map, optionally with their bytes, and
 * serializes that map into one byte array. Repeated addFileSystem calls merge into the same map,
 * and a path seen twice keeps the later call's value. releaseFileSystem empties the map.
 */
package com.kt.io;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

/**
 * ライブラリフォルダのファイル一覧。一覧はパス順で、キャッシュしないファイルの値はnull
 */
public class FileSystem {
	private final File mBaseDir;
	/**
	 * Keys are paths relative to mBaseDir with '/' separators, so getTransData writes entries in
	 * the order of those strings.
	 */
	private final Map<String, byte[]> mFiles = new TreeMap<String, byte[]>();

	public FileSystem(String dir) {
		mBaseDir = new File(dir);
	}

	/**
	 * subDir(nullのときはライブラリフォルダ全体)の下のすべての階層から拡張子がfiltersのいずれか(nullか空のときはすべて)のファイルを加える
	 */
	public void addFileSystem(String subDir, boolean cacheFile, String[] filters) {
		File start = (subDir==null) ? mBaseDir : new File(mBaseDir, subDir);
		// A missing subdirectory adds nothing rather than failing.
		if(!start.isDirectory()) {
			return;
		}
		Path base = mBaseDir.toPath();
		try (Stream<Path> paths = Files.walk(start.toPath())) {
			for(Path path : (Iterable<Path>) paths::iterator) {
				String name = path.getFileName().toString();
				// The extension is the text after the last dot, without the dot: "b.txt" gives
				// "txt" and a name with no dot gives an empty string, so filters match only when
				// given without dots.
				String extension = (name.indexOf('.')<0) ? "" : name.substring(name.lastIndexOf('.') + 1);
				if(Files.isRegularFile(path) && (filters==null || filters.length==0 || Arrays.asList(filters).contains(extension))) {
					// Paths are relative to the base, not to subDir: base/img/sub/b.txt becomes
					// "img/sub/b.txt".
					String relative = base.relativize(path).toString().replace(File.separatorChar, '/');
					mFiles.put(relative, cacheFile ? Files.readAllBytes(path) : null);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * 件数、各ファイルの(長さ、UTF-8のパス)と(長さ、内容)
	 */
	public byte[] getTransData() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(mFiles.size());
			for(Map.Entry<String, byte[]> entry : mFiles.entrySet()) {
				byte[] path = entry.getKey().getBytes(StandardCharsets.UTF_8);
				// Uncached files are written with length 0 and look the same as empty files; an
				// entry "a.png" with 3 cached bytes takes 4+5+4+3 bytes after the 4-byte count.
				byte[] data = (entry.getValue()==null) ? new byte[0] : entry.getValue();
				out.writeInt(path.length);
				out.write(path);
				out.writeInt(data.length);
				out.write(data);
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void releaseFileSystem() {
		mFiles.clear();
	}
}
