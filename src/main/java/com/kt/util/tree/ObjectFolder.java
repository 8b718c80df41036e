/*
 * A named tree node holding ordered child folders and named leaf nodes; XMLManager builds it and
 * ObjectFolderUtil searches it.
 */
package com.kt.util.tree;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 名前を持ち、子フォルダとノードを持つフォルダ
 */
public class ObjectFolder {
	private final String mName;
	private final List<ObjectFolder> mFolders = new ArrayList<ObjectFolder>();
	/**
	 * Keyed by name, so adding a node whose name already exists replaces it but keeps its first
	 * insertion position.
	 */
	private final Map<String, ObjectNode> mNodes = new LinkedHashMap<String, ObjectNode>();

	public ObjectFolder(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	/**
	 * The live list is returned, so changes to it change this folder.
	 */
	public List<ObjectFolder> getFolders() {
		return mFolders;
	}

	public void addFolder(ObjectFolder folder) {
		mFolders.add(folder);
	}

	public void addNode(ObjectNode node) {
		mNodes.put(node.getName(), node);
	}

	public ObjectNode getNode(String name) {
		return mNodes.get(name);
	}

	public ObjectNode findNode(String name) {
		return getNode(name);
	}
}
