/*
 * Builds random file names from a prefix, a 32-hex-digit UUID and a suffix. The stored name adds
 * "_" and the version before the suffix, while the name given to clients leaves it out.
 */
package com.kt.util;

import java.util.UUID;

public class UniqueNameUtil {
	/** 命名規則のバージョン */
	public static final String VERSION = "1";

	public static class UniqueNameInfo {
		private final String mUuid;
		private final String mVersion;
		private final String mSuffix;

		public UniqueNameInfo(String uuid, String version, String suffix) {
			mUuid = uuid;
			mVersion = version;
			mSuffix = suffix;
		}
	}

	public static UniqueNameInfo createUniqueNameInfo(String prefix, String suffix) {
		// The UUID without hyphens is 32 hex digits, so prefix "file" gives "file" followed by 32
		// digits.
		String uuid = StringUtil.emptyToZeroString(prefix) + UUID.randomUUID().toString().replace("-", "");
		return new UniqueNameInfo(uuid, VERSION, suffix);
	}

	/** 保存するファイル名 */
	public static String createUniqueName(UniqueNameInfo info) {
		return createUniqueName(info.mUuid, null, info.mVersion, info.mSuffix);
	}

	/** クライアントに返す名前 */
	public static String createRequestName(UniqueNameInfo info) {
		return createUniqueName(info.mUuid, null, null, info.mSuffix);
	}

	public static String createUniqueName(String uuid, String prefix, String version, String suffix) {
		// With uuid "fileX", version "1" and suffix ".txt", the stored name is "fileX_1.txt" and
		// the client name is "fileX.txt"; a null or empty version adds no underscore.
		return StringUtil.emptyToZeroString(prefix) + StringUtil.emptyToZeroString(uuid)
			+ (StringUtil.isEmpty(version) ? "" : "_" + version) + StringUtil.emptyToZeroString(suffix);
	}
}
