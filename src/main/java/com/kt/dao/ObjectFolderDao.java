/*
 * Reads an XML input stream into an ObjectFolder tree through XMLManager.parse; setInput must be
 * called before load.
 */
package com.kt.dao;

import com.kt.io.FileIOUtil;
import com.kt.util.tree.ObjectFolder;
import com.kt.util.xml.XMLManager;

import java.io.InputStream;

/**
 * XMLの設定をObjectFolderとして読む
 */
public class ObjectFolderDao {
	private InputStream mInput;

	public void setInput(InputStream input) {
		mInput = input;
	}

	/**
	 * The stream is closed whether parsing succeeds or throws, so a new input must be set before
	 * each load.
	 */
	public ObjectFolder load() {
		try {
			return XMLManager.parse(mInput);
		} finally {
			FileIOUtil.close(mInput);
		}
	}
}
