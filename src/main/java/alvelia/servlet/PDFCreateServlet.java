/*
 * Produces PDFs through the inherited file-creation servlet, reporting "pdf" as its configured
 * file type. On init it reads the first "format" folder beneath the first "pdf" config folder.
 * There, "preload" (default true) decides whether formats under the context root are loaded up
 * front, and "encoding" (default UTF-8) is used for that load. Each createFile call builds a fresh
 * parser over the received data and output location. The method is synchronized, so one instance
 * builds one PDF at a time, and a null result throws a RuntimeException.
 */
package alvelia.servlet;

import com.kt.util.ObjectFolderUtil;
import com.kt.util.tree.ObjectFolder;
import com.kt.util.tree.ObjectNode;

import java.io.File;
import java.util.Collection;
import java.util.Map;

import javax.servlet.ServletConfig;

import option.io.pdfcommon.command.PdfCommandParser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PDFCreateServlet extends FileCreateServlet {
  private static final Log mLog = LogFactory.getLog(PDFCreateServlet.class);

  @Override
  protected String configFileType() {
    return "pdf";
  }

  @Override
  public void init(ServletConfig config) {
    super.init(config);

    Collection<ObjectFolder> folders = ObjectFolderUtil.findChildFolders(mConfigFolder, "pdf");
    // With no "pdf" folder, the preload is skipped entirely.
    if (folders.isEmpty()) return;

    folders = ObjectFolderUtil.findChildFolders(folders.iterator().next(), "format");
    boolean preLoad = true;
    String encoding = "UTF-8";
    if (folders.size() > 0) {
      ObjectFolder folder = folders.iterator().next();
      ObjectNode node = ObjectFolderUtil.findChildNode(folder, "preload");
      if (node != null) {
        preLoad = ObjectNode.getNodeBool(node);
      }

      node = ObjectFolderUtil.findChildNode(folder, "encoding");
      if (node != null) {
        encoding = ObjectNode.getNodeString(node);
      }
    }

    if (preLoad) {
      PdfCommandParser.loadFormat(new File(mContextRootRealDir), encoding);
    }
  }

  @Override
  protected synchronized void createFile(Map<String, byte[]> recievedDataMap,
      String fileName, String contextRootRealDir, String fileOutputDirName) {
  	PdfCommandParser parser = new PdfCommandParser(recievedDataMap, contextRootRealDir, fileOutputDirName, null, fileName);
  	byte[] out = parser.createPdf();
  	if (out == null) {
  		throw new RuntimeException("pdf creation failed");
  	}
  }
}
