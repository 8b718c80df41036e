/*
 * Base servlet for file transfer endpoints that sends both GET and POST to the subclass's process
 * method. At init it records the web application's real root path and loads a configuration tree
 * from the classpath resource AlveliaXmlUtil.CONFIG_PATH into mConfigFolder, which subclasses
 * later search by file type. A non-empty configFileType fixes the output directory once at init;
 * otherwise subclasses resolve it per request with createFileOutputDirName.
 */
package alvelia.servlet;

import com.kt.dao.ObjectFolderDao;
import com.kt.io.FileUtil;
import com.kt.util.ObjectFolderUtil;
import com.kt.util.StringUtil;
import com.kt.util.tree.ObjectFolder;
import com.kt.util.tree.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import alvelia.util.AlveliaXmlUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractFileIOServlet extends HttpServlet {
	private static final Log mLog = LogFactory.getLog(AbstractFileIOServlet.class);

	protected String mContextRootRealDir;
	protected String mFileOutputDirName;
	protected ObjectFolder mConfigFolder;

	protected abstract String configFileType();

	public void init(ServletConfig config) {
		try {
			super.init(config);
			// Only filled while still null, so a value already in the field before init is kept.
			if(mContextRootRealDir==null) {
				mContextRootRealDir = getServletContext().getRealPath("");
			}
		} catch (Exception e) {
			// Failures are only logged; the configuration is still loaded even if the root path
			// stayed null.
			mLog.error("",e);
		}

		ObjectFolderDao dao = new ObjectFolderDao();
		dao.setInput(getClass().getClassLoader().getResourceAsStream(AlveliaXmlUtil.CONFIG_PATH));
		mConfigFolder = dao.load();

		String type = configFileType();
		// With a null or empty type, mFileOutputDirName stays null.
		if(!StringUtil.isEmpty(type)) {
			mFileOutputDirName = createFileOutputDirName(mConfigFolder, mContextRootRealDir, type);
		}
	}

	/**
	 * Uses the 'value' node of the first 'outputDir' folder under the first folder named after the
	 * type, but only if that path already exists; otherwise falls back to WEB-INF/<type> under the
	 * context root, e.g. type 'pdf' gives concatPath(root, "WEB-INF/pdf").
	 */
	protected String createFileOutputDirName(ObjectFolder config, String contextRootRealDir, String type) {
		String outputDir = null;
		String confFileOutputDirName = null;
		Collection<ObjectFolder> fileTypeFolders = ObjectFolderUtil.findChildFolders(config, type);
		if(!fileTypeFolders.isEmpty()) {
			Collection<ObjectFolder> fileTypeRootFolders = ObjectFolderUtil.findChildFolders(fileTypeFolders.iterator().next(), "outputDir");
			if(!fileTypeRootFolders.isEmpty()) {
				ObjectFolder folder = fileTypeRootFolders.iterator().next();
				confFileOutputDirName = ObjectNode.getNodeString(folder.findNode("value"));
			}
		}

		if(!StringUtil.isEmpty(confFileOutputDirName)) {
			File dir = new File(confFileOutputDirName);
			if(dir.exists()) {
				outputDir = confFileOutputDirName;
			}
		}

		if(outputDir==null) {
			String outputDirAbs = FileUtil.concatPath(contextRootRealDir, "WEB-INF/" + type);
			File fileOutputDir = new File(outputDirAbs);
			if(!fileOutputDir.exists()) {
				// mkdir creates one level and its result is not checked; the path is returned
				// either way.
				fileOutputDir.mkdir();
			}
			outputDir = outputDirAbs;
		}
		mLog.info("fileOutputDir[" + outputDir + "]");
		return outputDir;
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, java.io.IOException {
		process(req, res);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		process(req, res);
	}

	protected abstract void process(HttpServletRequest req, HttpServletResponse res);

	/**
	 * Rejects null and any name containing '..', a backslash or the platform separator: 'a.pdf'
	 * passes, '../a.pdf' fails.
	 */
	protected boolean isValidFileName(String fileName) {
		return fileName != null && fileName.indexOf("..")==-1 && fileName.indexOf("\\")==-1 && fileName.indexOf(java.io.File.separator)==-1;
	}

	protected void processInvalidFileName(HttpServletRequest req, HttpServletResponse res) {

	}
}
