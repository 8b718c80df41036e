package alvelia.util;

import com.kt.util.ObjectFolderUtil;
import com.kt.util.StringUtil;
import com.kt.util.tree.ObjectFolder;
import com.kt.util.tree.ObjectNode;

import java.util.Collection;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AlveliaXmlUtil {
	public final static  String CONFIG_PATH = "alvelia.xml";
	private final static Log mLog = LogFactory.getLog(AlveliaXmlUtil.class);
	/**
	 * Each "userAgent" value is a regular expression that must match the whole agent string; the
	 * first match wins; a missing agent is matched as an empty string. False when none is configured.
	 */
	public static boolean matchUserAgent(ObjectFolder rootFolder, String agent) {

		Collection<ObjectFolder> col = ObjectFolderUtil.findChildFolders(rootFolder, 1, "userAgent");
		for (ObjectFolder folder : col) {

			ObjectNode node = folder.findNode("value");
			if (StringUtil.emptyToZeroString(agent).matches(node.getObject().toString())) {
			  mLog.info("matched userAgent["+node.getObject().toString() + "]");
				return true;
			}
		}
		return false;
	}

	/**
	 * Only the first "remove" entry is read. Any value other than "true", ignoring case, gives
	 * false, as does no "remove" entry.
	 */
	public static boolean matchRemove(ObjectFolder rootFolder) {
		Collection<ObjectFolder> col = ObjectFolderUtil.findChildFolders(rootFolder, 1, "remove");
		if (col.isEmpty()) return false;
		// only the first "remove" entry is consulted
		ObjectNode node = col.iterator().next().findNode("value");
		return Boolean.valueOf(node.getObject().toString());
	}

	public static void settingContentType(ObjectFolder rootFolder, HttpServletResponse response) {
		Collection<ObjectFolder> col = ObjectFolderUtil.findChildFolders(rootFolder, 1, "contentType");
		// With no "contentType" entry, the response keeps its existing content type.
		if (col.isEmpty()) return;

		ObjectNode node = col.iterator().next().findNode("value");
		String contentType = ObjectNode.getNodeString(node);
		response.setContentType(contentType);
		mLog.info("ContentType[" + contentType + "]");

	}

	/**
	 * Every "header" entry sets one header, and a later entry with the same name replaces an
	 * earlier one. When addFileName is "true", outFile is appended to the value, e.g. "attachment;
	 * filename=" plus "a.pdf".
	 */
	public static void settingHeader(ObjectFolder rootFolder, HttpServletResponse response, String outFile) {
		Collection<ObjectFolder> col = ObjectFolderUtil.findChildFolders(rootFolder, 1, "header");
		for (ObjectFolder folder : col) {
			ObjectNode keyNode = folder.findNode("name");
			ObjectNode valueNode = folder.findNode("value");
			ObjectNode addFileNameNode = folder.findNode("addFileName");
			String key = ObjectNode.getNodeString(keyNode);
			boolean addFileName = Boolean.parseBoolean(ObjectNode.getNodeString(addFileNameNode));
			String value = ObjectNode.getNodeString(valueNode) + (addFileName ? outFile : "");
			response.setHeader(key, value);
		}
	}
}
