/*
 * Download endpoint: process takes a directory part and a file name from the request path,
 * rebuilds the stored file name, sets content type and headers from the config entry for the
 * 'suffix' parameter that matches the client's User-Agent, then streams the file. When that type's
 * config has an afterAction marked for removal, the file is deleted after it is sent. Headers are
 * set before the body is written because they cannot change once output starts.
 */
package alvelia.servlet;

import com.kt.io.FileIOUtil;
import com.kt.util.ObjectFolderUtil;
import com.kt.util.StringUtil;
import com.kt.util.UniqueNameUtil;
import com.kt.util.tree.ObjectFolder;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import alvelia.util.AlveliaXmlUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileGetServlet extends AbstractFileIOServlet {
	private static final Log mLog = LogFactory.getLog(FileGetServlet.class);

	protected String configFileType() {return null;}

	protected void process(HttpServletRequest req, HttpServletResponse res) {
		Object[] names = parsePath(req);
		String fileName = createFileName(req, names);
		if(!isValidFileName(fileName)) {
			processInvalidFileName(req, res);
			return;
		}
		String fileType = null;
		String fileOutputDirName = null;
		if(StringUtil.isEmpty(configFileType())) {
			// Only the first dot is removed from the suffix, e.g. '.pdf' becomes 'pdf'.
			fileType = StringUtil.emptyToZeroString(req.getParameter("suffix")).replaceFirst("\\.", "");
			fileOutputDirName = createFileOutputDirName(mConfigFolder, mContextRootRealDir, fileType);
		} else {
			fileType = StringUtil.emptyToZeroString(configFileType()).replaceFirst("\\.","");
			fileOutputDirName = mFileOutputDirName;
		}
		String headerFileName = createHeaderFileName(req, names);
		settingResponseHeader(req, res, headerFileName, fileType);

		String path = fileOutputDirName + "/" + fileName;
		mLog.info("filePath[" + path + "]");
		outputFile(res, path);

		if(!StringUtil.isEmpty(fileName)) {
			remove(fileName, fileOutputDirName, fileType);
		}
	}

	protected String createFileName(HttpServletRequest req, Object[] names) {
		// Indexes follow parsePath: name stem, directory part, extension; the header name below
		// omits the directory part.
		return UniqueNameUtil.createUniqueName((String)names[0], null, (String)names[1], (String)names[2]);
	}

	protected String createHeaderFileName(HttpServletRequest req, Object[] names) {
		return UniqueNameUtil.createUniqueName((String)names[0], null, null, (String)names[2]);
	}

	protected Object[] parsePath(HttpServletRequest req) {
		String path = null;
		try{
			path = req.getPathInfo();
			// A path info of '/abc/file.pdf' splits into {"", "abc", "file.pdf"}; any other
			// segment count fails, so nested paths are rejected.
			String[] params=path.split("/");
			if (params.length != 3) {
				throw new RuntimeException();
			}
			String fileName = params[2];
			int pos = fileName.indexOf('.');
			// For 'file.pdf' this yields {"file", "abc", ".pdf", null}; a name without a dot makes
			// substring throw, which is reported as a parse failure.
			return new Object[]{fileName.substring(0, pos), params[1], fileName.substring(pos), null};
		} catch (Exception e) {
			throw new IllegalStateException("path parse failure. path[" + path + "]");
		}
	}

	/**
	 * レスポンスヘッダの設定
	 */
	protected void settingResponseHeader(HttpServletRequest req, HttpServletResponse res, String fileName, String fileType) {
		String userAgent = req.getHeader("User-Agent");
		mLog.info("User-Agent[" + userAgent + "] fileType[" + fileType + "]");
		Collection<ObjectFolder> folders = ObjectFolderUtil.findChildFolders(mConfigFolder, fileType);
		if(folders.isEmpty()) {
			return;
		}
		Collection<ObjectFolder> lFolders = ObjectFolderUtil.findChildFolders(folders.iterator().next(), "download");
		if(lFolders.isEmpty()) {
			return;
		}
		ObjectFolder target = null;
		Collection<ObjectFolder> rFolders = ObjectFolderUtil.findChildFolders(lFolders.iterator().next(), "response");
		// The first 'response' folder whose User-Agent rule matches wins, so their order in the
		// config sets precedence.
		for(ObjectFolder rFolder : rFolders) {
			if(AlveliaXmlUtil.matchUserAgent(rFolder, userAgent)) {
				target = rFolder;
				break;
			}
		}
		// No matching response is an error, but a type with no config folder or no 'download'
		// folder returns silently with no headers set.
		if(target==null) {
			throw new IllegalStateException(userAgent + "'s response not found.");
		}
		AlveliaXmlUtil.settingContentType(target, res);
		AlveliaXmlUtil.settingHeader(target, res, fileName);
	}

	protected void outputFile(HttpServletResponse res, String path) {
		ServletOutputStream sos = null;
		try {
			File file = new File(path);
			sos = res.getOutputStream();
			FileIOUtil.read(file, sos);
		} catch(IOException e) {
			// Read errors are rethrown unchecked; the finally block still closes the output
			// stream.
			throw new RuntimeException(e);
		} finally {
			FileIOUtil.close(sos);
		}
	}

	protected void remove(String fileName, String fileOutputDirName, String fileType) {
		Collection<ObjectFolder> folders = ObjectFolderUtil.findChildFolders(mConfigFolder, fileType);
		if(folders.isEmpty()) {
			return;
		}
		Collection<ObjectFolder> lFolders = ObjectFolderUtil.findChildFolders(folders.iterator().next(), "download");
		if(lFolders.isEmpty()) {
			return;
		}
		Collection<ObjectFolder> rFolders = ObjectFolderUtil.findChildFolders(lFolders.iterator().next(), "afterAction");
		boolean flag = false;
		for(ObjectFolder rFolder : rFolders) {
			// Deletion happens only if an 'afterAction' folder under 'download' matches the remove
			// rule, so by default a file stays on disk.
			if(AlveliaXmlUtil.matchRemove(rFolder)) {
				flag = true;
				break;
			}
		}
		if(!flag) {
			return;
		}
		try {
			File file = new File(fileOutputDirName, fileName);
			// The boolean result of delete is not checked, so a file that could not be removed is
			// still logged as removed.
			file.delete();
			mLog.info("remove outputDir[" + fileOutputDirName + "] fileName[" + fileName + "]");
		} catch (Exception e) {
			mLog.info("",e);
		}
	}
}
