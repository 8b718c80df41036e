/*
 * Serves library file bundles: a POST body is parsed as XML into a tree whose libdir, subdir,
 * filters and cachefile nodes select a directory under the web application root. getFileSystem
 * builds a FileSystem for that directory and returns its serialized bytes through returnData. GET
 * only echoes the request URI. Invalid libdir or subdir values abort the request with
 * IllegalArgumentException.
 */
package alvelia.servlet;

import com.kt.io.AbstFile;
import com.kt.io.FileSystem;
import com.kt.servlet.BaseServlet;
import com.kt.util.tree.ObjectFolder;
import com.kt.util.tree.ObjectNode;
import com.kt.util.xml.XMLManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Alvelia Libraryを提供するServlet
 */

public class AlveliaLibrary extends BaseServlet {

	private String mHomeDir;

	public void init(ServletConfig config) {
		try {
			super.init(config);
			mHomeDir = getServletContext().getRealPath("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException {
		res.setContentType("text/html; charset=UTF-8");
		PrintWriter out= res.getWriter();
		out.println("<html>");
		out.println("<head><title>AlveliaLibrary</title></head>");
		out.println("<body>");
		out.println("REQ URI:" + req.getRequestURI() + "<br>");
		out.println("</body>");
		out.println("</html>");
		out.flush();
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		// When no data is received, parsing is skipped and returnData is called with null.
		byte[] recievedData = recieveData(req);
		byte[] returnedData = null;

		if(recievedData!=null) {
			AbstFile recievedFile = new AbstFile();
			recievedFile.setData(recievedData);

			XMLManager datamanager = new XMLManager();
			datamanager.load(recievedFile);
			ObjectFolder dataFolder = datamanager.getTree();

			String libDir = null;//ライブラリの場所
			String subDir = null;//ライブラリの中のサブディレクトリ
			String[] filters = null;//ライブラリの対象拡張子
			boolean cacheFile = false;//キャッシュをするか否か

			//LIBDIR
			ObjectNode nodeLibDir = dataFolder.getNode("libdir");
			if(nodeLibDir!=null) {
				Object object = nodeLibDir.getObject();
				// A node that is present but not a String leaves libDir null, which the check
				// below rejects.
				if(object!=null && object instanceof String) {
					libDir = (String)object;
				}
				//正規表現で簡易チェック
				if(libDir==null || !libDir.matches("^lib[a-zA-Z0-9]*$")) {
					throw new IllegalArgumentException(libDir);
				}
			}

			//SUBDIR
			ObjectNode nodeSubDir = dataFolder.getNode("subdir");
			if(nodeSubDir!=null) {
				Object object = nodeSubDir.getObject();
				if(object!=null && object instanceof String) {
					subDir = (String)object;
				}
				// subDir is resolved relative to mHomeDir/libDir; a value such as '../other' whose
				// canonical path leaves that directory throws.
				if(subDir!=null && !isInsideDir(mHomeDir + "/" + libDir, subDir)) {
					throw new IllegalArgumentException(subDir);
				}
			}

			//FILTERS
			ObjectNode nodeFilters = dataFolder.getNode("filters");
			if(nodeFilters!=null) {
				Object object = nodeFilters.getObject();
				if(object!=null && object instanceof String) {
					String filterString = object.toString();
					StringTokenizer tokenizer = new StringTokenizer(filterString, ",");
					// Sized by token count so each comma-separated entry gets a slot; a leading
					// dot is dropped, e.g. '.png,jpg' gives {"png","jpg"}.
					filters = new String[tokenizer.countTokens()];
					int i=0;
					while(tokenizer.hasMoreElements()) {
						String content = tokenizer.nextToken();
						if(content.startsWith(".")) {
							content = content.substring(1);
						}
						filters[i++] = content;
					}
				}
			}

			//CACHEFILE
			ObjectNode nodeCacheFile = dataFolder.getNode("cachefile");
			if(nodeCacheFile!=null) {
				Object object = nodeCacheFile.getObject();
				if(object!=null && object instanceof String) {
					try {
						// '1' or any non-zero number enables caching; '0' or a non-numeric string
						// leaves it false.
						int cache = Integer.valueOf((String)object).intValue();
						cacheFile = (cache!=0) ? true:false;
					} catch (NumberFormatException e) {
						cacheFile = false;
					}
				}
			}

			returnedData = getFileSystem(libDir, subDir, filters, cacheFile);
		}
		returnData(res, returnedData);
		returnedData = null;
	}

	/**
	 * Compares canonical paths so '..' and links are resolved first; appending the separator keeps
	 * a sibling such as base 'lib1' from matching 'lib10'.
	 */
	private boolean isInsideDir(String baseDir, String subDir) throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(baseDir, subDir).getCanonicalPath();
		return target.equals(base) || target.startsWith(base + File.separator);
	}

	private byte[] getFileSystem(String libDir, String subDir, String[] filters, boolean cacheFile) {
		FileSystem filesystem = new FileSystem(mHomeDir + "/" + libDir);
		filesystem.addFileSystem(subDir, cacheFile, filters);
		byte[] ret = filesystem.getTransData();
		// The serialized bytes are taken before release, so only the returned array outlives the
		// FileSystem.
		filesystem.releaseFileSystem();
		filesystem = null;
		return ret;
	}
}
