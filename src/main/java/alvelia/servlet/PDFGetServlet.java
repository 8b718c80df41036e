/*
 * Specializes the inherited file-get servlet only by reporting "pdf" as its configured file type.
 */
package alvelia.servlet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PDFGetServlet extends FileGetServlet {
	private static final Log mLog = LogFactory.getLog(PDFGetServlet.class);

  @Override
  protected String configFileType() {
    return "pdf";
  }
}
