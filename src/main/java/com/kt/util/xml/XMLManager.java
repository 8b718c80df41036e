/*
 * Turns an XML document into an ObjectFolder tree. Each element becomes a folder named by its tag,
 * its attributes become string nodes, and its child elements become subfolders in document order.
 * The static parse does the work. The instance form keeps the tree from the last load for getTree,
 * which returns null before any load.
 */
package com.kt.util.xml;

import com.kt.io.AbstFile;
import com.kt.util.tree.ObjectFolder;
import com.kt.util.tree.ObjectNode;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XMLをObjectFolderのツリーとして読む
 */
public class XMLManager {
	private ObjectFolder mTree;

	public void load(AbstFile file) {
		mTree = parse(new ByteArrayInputStream(file.getData()));
	}

	public ObjectFolder getTree() {
		return mTree;
	}

	/**
	 * 要素はタグ名のフォルダ、属性はそのノード、子要素は子フォルダになる
	 */
	public static ObjectFolder parse(InputStream in) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Any document with a DOCTYPE declaration fails to parse.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return toFolder(factory.newDocumentBuilder().parse(in).getDocumentElement());
		} catch (Exception e) {
			throw new IllegalArgumentException("xml parse failure", e);
		}
	}

	private static ObjectFolder toFolder(Element element) {
		ObjectFolder folder = new ObjectFolder(element.getTagName());
		NamedNodeMap attributes = element.getAttributes();
		for(int i=0 ; i<attributes.getLength() ; i++) {
			Node attribute = attributes.item(i);
			folder.addNode(new ObjectNode(attribute.getNodeName(), attribute.getNodeValue()));
		}
		NodeList children = element.getChildNodes();
		for(int i=0 ; i<children.getLength() ; i++) {
			// Text, comments and other non-element children are skipped, so element text content
			// is not kept.
			if(children.item(i) instanceof Element) {
				folder.addFolder(toFolder((Element)children.item(i)));
			}
		}
		return folder;
	}
}
