/*
 * Holds a file's bytes in memory; XMLManager.load parses whatever array was last set here.
 */
package com.kt.io;

/**
 * メモリ上のファイル
 */
public class AbstFile {
	private byte[] mData;

	public void setData(byte[] data) {
		mData = data;
	}

	public byte[] getData() {
		return mData;
	}
}
