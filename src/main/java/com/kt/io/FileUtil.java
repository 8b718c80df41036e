/*
 * Joins a directory and a name with the platform separator, so ("a", "b.txt") gives "a/b.txt" on
 * Unix.
 */
package com.kt.io;

import java.io.File;

public class FileUtil {
	public static String concatPath(String dir, String name) {
		return new File(dir, name).getPath();
	}
}
