/*
 * Checks PDF creation through the "sample" format and the one-time inline download, and that bad
 * formats fail without storing anything.
 */
package alvelia.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.ClassRule;
import org.junit.Test;

public class PDFServletTest {
	@ClassRule
	public static WebAppServer mServer = new WebAppServer();

	private static final String CREATE = "/servlet/alvelia.servlet.PDFCreateServlet";

	@Test
	public void createdPdfShowsValuesAndIsDownloadedThenRemoved() throws Exception {
		String name = mServer.text(CREATE, WebAppServer.commandData("FORMAT", "sample", "title", "Hello Title", "body", "Body text"));
		assertTrue(name, name.matches("doc[0-9a-f]{32}\\.pdf"));

		HttpURLConnection con = mServer.request("/servlet/alvelia.servlet.PDFGetServlet/1/" + name, null);
		byte[] pdf = WebAppServer.read(con);
		assertEquals("application/pdf", con.getContentType());
		assertEquals("inline; filename=" + name, con.getHeaderField("Content-Disposition"));
		// Extracting the page text shows that the request values were substituted into the format.
		try (PDDocument document = PDDocument.load(pdf)) {
			String text = new PDFTextStripper().getText(document);
			assertTrue(text, text.contains("Hello Title") && text.contains("Body text"));
		}
		assertTrue(WebAppServer.removed(new File(mServer.mWebappDir, "WEB-INF/pdf/" + name.replace(".pdf", "_1.pdf"))));
	}

	@Test
	public void unknownFormatOrCommandAnswersErrorAndStoresNothing() throws Exception {
		// "line" is not a known command, so createPdf fails on the second line after it has
		// started a page.
		Files.write(new File(mServer.mWebappDir, "WEB-INF/format/bad.txt").toPath(), "page\nline 1 2 3\n".getBytes(StandardCharsets.UTF_8));
		// "nothing" has no format file and "bad" has an unknown command; both are expected to
		// answer HTTP 500.
		for(String format : new String[]{"nothing", "bad"}) {
			assertEquals(500, mServer.request(CREATE, WebAppServer.commandData("FORMAT", format)).getResponseCode());
		}
		// The pdf folder must exist and stay empty, since createPdf writes its file only after the
		// whole document is built.
		assertEquals(0, new File(mServer.mWebappDir, "WEB-INF/pdf").list().length);
	}
}
