/*
 * Upload endpoint: process decodes a binary key/value packet from the request body, picks a file
 * type from its 'suffix' entry and resolves that type's output directory. A server-side file name
 * and a name for the client are generated from the type's configured prefix and suffix, the 'DATA'
 * bytes are written under the server name, and the client name is sent back as UTF-8,
 * gzip-compressed when '_compress' is '1'. GET only returns a check page, so uploads arrive
 * through POST.
 */
package alvelia.servlet;

import com.kt.io.FileIOUtil;
import com.kt.util.CompressData;
import com.kt.util.HttpIOUtil;
import com.kt.util.ObjectFolderUtil;
import com.kt.util.StringUtil;
import com.kt.util.UniqueNameUtil;
import com.kt.util.tree.ObjectFolder;
import com.kt.util.tree.ObjectNode;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileCreateServlet extends AbstractFileIOServlet {
	private static final Log mLog = LogFactory.getLog(FileCreateServlet.class);

	private Charset charsetUTF8 = Charset.forName("UTF-8");

	protected String configFileType() {return null;}

	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, java.io.IOException {
		res.setContentType("text/html; charset=UTF-8");
		PrintWriter out= res.getWriter();
		out.println("<html><head><title>CHECK</title></head><body>REQ_ URI:" + req.getRequestURI() + "<br></body></html>");
		out.flush();
	}

	protected void process(HttpServletRequest req, HttpServletResponse res) {
		byte[] recievedData = HttpIOUtil.recvData(req);
		byte[] serverResource = null;
		boolean gzip = false;
		Map<String, byte[]> recievedDataMap = extractCommandData(recievedData);
		if(recievedDataMap!=null) {
			String type = null;
			String fileOutputDirName = null;
			if(StringUtil.isEmpty(configFileType())) {
				// Every dot is removed from the suffix, e.g. '.pdf' becomes 'pdf', which is then
				// the config folder name and the WEB-INF fallback directory name.
				type = StringUtil.emptyToZeroString(getValue(recievedDataMap, "suffix")).replaceAll("\\.", "");
				fileOutputDirName = createFileOutputDirName(mConfigFolder, mContextRootRealDir, type);
			} else {
				// Here only the first dot is removed, unlike the replaceAll above.
				type = StringUtil.emptyToZeroString(configFileType()).replaceFirst("\\.","");
				fileOutputDirName = mFileOutputDirName;
			}
			FilenamePair pair = createFileName(type, recievedDataMap);
			// pair is null when the config has no folder for the type or no 'name' folder under
			// it; invalid names return without sending any response data.
			if(pair == null || !isValidFileName(pair.servername) || !isValidFileName(pair.clientname)) {
				processInvalidFileName(req, res);
				return;
			}

			// A missing DATA entry writes nothing, but the client name is still returned.
			createFile(recievedDataMap, pair.servername, mContextRootRealDir, fileOutputDirName);

			try {
				serverResource = pair.clientname.getBytes(charsetUTF8.name());
			} catch (UnsupportedEncodingException e) {
				mLog.error(e);
			}
		}
		// When decoding failed, the map is null, so the response carries null data and no
		// compression.
		gzip = recievedDataMap != null && "1".equals(getValue(recievedDataMap, "_compress"));
		if(gzip) {
			serverResource = CompressData.compress(serverResource);
		}
		HttpIOUtil.sendData(res, serverResource, true, gzip);
	}

	/**
	 * Expected layout, read with DataInputStream's big-endian ints: a count, then per entry a key
	 * length, UTF-8 key bytes, a data length and the data. E.g. count 1, key length 4 and 'DATA',
	 * length 3 and three bytes gives {DATA=[3 bytes]}. A truncated body makes a read come up
	 * short, and any IOException turns the whole result into null.
	 */
	protected Map<String, byte[]> extractCommandData(byte[] recievedData) {
		Map<String, byte[]> recievedDataMap = null;
		if(recievedData!=null) {
			try {
				recievedDataMap = new HashMap<String, byte[]>();
				ByteArrayInputStream bais = new ByteArrayInputStream(recievedData);
				DataInputStream dis = new DataInputStream(bais);
				int count = dis.readInt();
				for(int i=0 ; i<count ; i++) {
					String key = readString(dis);
					int length = dis.readInt();
					byte[] data = new byte[length];
					// A zero length maps to an empty array without reading.
					int result = (length==0) ? 0 : dis.read(data);
					if(result!=length) {
						throw new IOException("length mismatch " + length + "/" + result);
					}
					recievedDataMap.put(key, data);
				}
			} catch (IOException e) {
				mLog.error(e);
				recievedDataMap=null;
			}
		}
		mLog.debug("commandData[" + recievedDataMap + "]");
		return recievedDataMap;
	}

	protected String readString(DataInputStream dis) throws IOException {
		int length = dis.readInt();
		byte[] data = new byte[length];
		int result = dis.read(data);
		// A short read means the body ended early; the mismatch reports expected and actual
		// counts.
		if(result!=length) {
			throw new IOException("length mismatch " + length + "/" + result);
		}
		return new String(data, charsetUTF8.name());
	}

	/**
	 * Only the first matching type folder and its first 'name' folder are used; their prefix and
	 * suffix nodes seed one UniqueNameInfo so the server and client names are derived together.
	 */
	protected FilenamePair createFileName(String type, Map<String, byte[]> recievedDataMap) {
		Collection<ObjectFolder> fileTypeFolders = ObjectFolderUtil.findChildFolders(mConfigFolder, type);
		if(fileTypeFolders.isEmpty()) {
			return null;
		}
		Collection<ObjectFolder> nameFolders = ObjectFolderUtil.findChildFolders(fileTypeFolders.iterator().next(), "name");
		if(nameFolders.isEmpty()) {
			return null;
		}
		ObjectFolder name = nameFolders.iterator().next();
		String prefix = ObjectNode.getNodeString(name.findNode("prefix"));
		String suffix = ObjectNode.getNodeString(name.findNode("suffix"));
		UniqueNameUtil.UniqueNameInfo info = UniqueNameUtil.createUniqueNameInfo(prefix, suffix);
		return new FilenamePair(UniqueNameUtil.createUniqueName(info), UniqueNameUtil.createRequestName(info));
	}

	protected String getValue(Map<String, byte[]> map, String key) {
		byte[] bytes = map.get(key);
		if(bytes==null) {
			return null;
		} else {
			// Decodes with the platform default charset, unlike keys, which are decoded as UTF-8.
			return new String(bytes);
		}
	}

	protected void createFile(Map<String, byte[]> recievedDataMap, String fileName, String contextRootRealDir, String fileOutputDirName) {
		byte[] data = recievedDataMap.get("DATA");

		if(data==null) {
			return;
		}
		FileIOUtil.bytesToFile(new File(fileOutputDirName, fileName), data);
	}

	public static class FilenamePair {
		public String servername;
		public String clientname;

		public FilenamePair(String servername, String clientname) {
			this.servername = servername;
			this.clientname = clientname;
		}
	}
}
