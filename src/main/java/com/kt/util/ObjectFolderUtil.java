/*
 * Searches an ObjectFolder tree for descendant folders by name, down to an optional depth.
 */
package com.kt.util;

import com.kt.util.tree.ObjectFolder;
import com.kt.util.tree.ObjectNode;

import java.util.ArrayList;
import java.util.Collection;

public class ObjectFolderUtil {
	/**
	 * 下位のすべての階層から名前の一致するフォルダを文書順に探す
	 */
	public static Collection<ObjectFolder> findChildFolders(ObjectFolder folder, String name) {
		return findChildFolders(folder, Integer.MAX_VALUE, name);
	}

	/**
	 * depthの階層まで探す。1は直下の子フォルダのみ
	 */
	public static Collection<ObjectFolder> findChildFolders(ObjectFolder folder, int depth, String name) {
		// Each child is added before its own matches, which gives pre-order; for root(a(a), b(a)),
		// depth 1 finds one folder and depth 2 finds three. A depth of 0 or less returns an empty
		// list.
		Collection<ObjectFolder> found = new ArrayList<ObjectFolder>();
		if(depth > 0) {
			for(ObjectFolder child : folder.getFolders()) {
				if(child.getName().equals(name)) {
					found.add(child);
				}
				found.addAll(findChildFolders(child, depth - 1, name));
			}
		}
		return found;
	}

	/**
	 * Looks only at this folder's own nodes, not at those of its descendants.
	 */
	public static ObjectNode findChildNode(ObjectFolder folder, String name) {
		return folder.findNode(name);
	}
}
