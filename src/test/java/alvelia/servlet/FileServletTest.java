/*
 * Checks the file create and download servlets. The create servlet takes command data from
 * WebAppServer.commandData and answers the client name; the download servlet streams the stored
 * file once and then removes it.
 */
package alvelia.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

import com.kt.io.FileIOUtil;

import org.junit.ClassRule;
import org.junit.Test;

public class FileServletTest {
	@ClassRule
	public static WebAppServer mServer = new WebAppServer();

	private static final String CREATE = "/servlet/alvelia.servlet.FileCreateServlet";

	@Test
	public void createdFileIsDownloadedWithHeadersThenRemoved() throws Exception {
		String name = mServer.text(CREATE, WebAppServer.commandData("suffix", "txt", "DATA", "hello"));
		// The returned name has UniqueNameUtil's client form: "file", 32 hex digits and the
		// suffix.
		assertTrue(name, name.matches("file[0-9a-f]{32}\\.txt"));
		// On disk the version part is added, so fileX.txt is stored as fileX_1.txt under
		// WEB-INF/txt.
		File stored = new File(mServer.mWebappDir, "WEB-INF/txt/" + name.replace(".txt", "_1.txt"));
		assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(stored.toPath()));

		String path = "/servlet/alvelia.servlet.FileGetServlet/1/" + name + "?suffix=txt";
		HttpURLConnection con = mServer.request(path, null);
		assertEquals("hello", new String(WebAppServer.read(con), StandardCharsets.UTF_8));
		assertEquals("text/plain", con.getContentType());
		assertEquals("attachment; filename=" + name, con.getHeaderField("Content-Disposition"));
		// Removal happens after the response, so removed polls until the file is gone.
		assertTrue(WebAppServer.removed(stored));
		// A second download finds nothing and answers an empty body.
		assertEquals(0, WebAppServer.read(mServer.request(path, null)).length);
	}

	@Test
	public void compressAnswersGzip() throws Exception {
		// The suffix is given here with a dot, and the name is still expected to end in ".txt".
		HttpURLConnection con = mServer.request(CREATE, WebAppServer.commandData("DATA", "x", "suffix", ".txt", "_compress", "1"));
		byte[] answer = WebAppServer.read(con);
		assertEquals("gzip", con.getHeaderField("Content-Encoding"));
		ByteArrayOutputStream name = new ByteArrayOutputStream();
		// HttpURLConnection does not undo Content-Encoding, so the test gunzips the body itself.
		FileIOUtil.copy(new GZIPInputStream(new ByteArrayInputStream(answer)), name);
		assertTrue(name.toString("UTF-8").matches("file[0-9a-f]{32}\\.txt"));
	}

	@Test
	public void typeWithoutConfigOrSuffixStoresNothing() throws Exception {
		// An unconfigured type and a missing suffix both answer an empty name and leave
		// WEB-INF/exe empty or absent.
		assertEquals("", mServer.text(CREATE, WebAppServer.commandData("suffix", "exe", "DATA", "x")));
		assertEquals("", mServer.text(CREATE, WebAppServer.commandData("DATA", "x")));
		String[] stored = new File(mServer.mWebappDir, "WEB-INF/exe").list();
		assertTrue(stored==null || stored.length==0);
	}
}
