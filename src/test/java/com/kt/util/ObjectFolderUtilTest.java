/*
 * Checks the order and the depth limit of findChildFolders on a small parsed tree.
 */
package com.kt.util;

import static org.junit.Assert.assertEquals;

import com.kt.util.tree.ObjectFolder;
import com.kt.util.xml.XMLManager;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ObjectFolderUtilTest {
	@Test
	public void findChildFoldersKeepsToDepthInDocumentOrder() {
		String xml = "<root><a n=\"1\"><a n=\"2\"/></a><b><a n=\"3\"/></b></root>";
		ObjectFolder root = XMLManager.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		StringBuilder all = new StringBuilder();
		for(ObjectFolder folder : ObjectFolderUtil.findChildFolders(root, "a")) {
			all.append(folder.getNode("n").getObject());
		}
		// Pre-order visit: the outer a (1), its inner a (2), then the a under b (3).
		assertEquals("123", all.toString());
		// Depth 1 sees only the outer a, and depth 2 reaches both nested ones.
		assertEquals(1, ObjectFolderUtil.findChildFolders(root, 1, "a").size());
		assertEquals(3, ObjectFolderUtil.findChildFolders(root, 2, "a").size());
	}
}
