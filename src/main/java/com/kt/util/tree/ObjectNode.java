/*
 * Pairs a name with an arbitrary value; its static readers accept a null node or a null value.
 */
package com.kt.util.tree;

/**
 * 名前と値を持つノード
 */
public class ObjectNode {
	private final String mName;
	private final Object mObject;

	public ObjectNode(String name, Object object) {
		mName = name;
		mObject = object;
	}

	public String getName() {
		return mName;
	}

	public Object getObject() {
		return mObject;
	}

	public static String getNodeString(ObjectNode node) {
		return (node==null || node.mObject==null) ? null : node.mObject.toString();
	}

	public static boolean getNodeBool(ObjectNode node) {
		// Only "true" in any letter case gives true; a null node, a null value or "1" gives false.
		return "true".equalsIgnoreCase(getNodeString(node));
	}
}
