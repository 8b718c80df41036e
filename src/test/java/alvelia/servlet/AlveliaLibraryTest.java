/*
 * Checks the library-listing servlet end to end. It writes files under a library folder of the
 * running web app, posts an XML library request, and decodes the answer with extractCommandData
 * into a map from path to content.
 */
package alvelia.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

import org.junit.ClassRule;
import org.junit.Test;

public class AlveliaLibraryTest {
	@ClassRule
	public static WebAppServer mServer = new WebAppServer();

	private Map<String, byte[]> list(String library) throws Exception {
		byte[] answer = WebAppServer.read(mServer.request("/servlet/alvelia.servlet.AlveliaLibrary", library.getBytes(StandardCharsets.UTF_8)));
		return new FileCreateServlet().extractCommandData(answer);
	}

	@Test
	public void listsFilteredFilesAtEveryDepthWithOrWithoutContent() throws Exception {
		for(String name : new String[]{"img/a.png", "img/sub/b.txt", "img/c.jpg", "top.png"}) {
			File file = new File(mServer.mWebappDir, "libdemo/" + name);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
		}
		// With subdir img and cachefile set, only files in the img subtree with a listed extension
		// come back, with their content; c.jpg is filtered out and top.png lies outside the
		// subdirectory. Paths stay relative to libdemo. The filters here carry dots, and the test
		// still expects them to match.
		Map<String, byte[]> files = list("<library libdir=\"libdemo\" subdir=\"img\" filters=\".png,.txt\" cachefile=\"1\"/>");
		assertEquals(new TreeSet<String>(Arrays.asList("img/a.png", "img/sub/b.txt")), files.keySet());
		assertArrayEquals("img/sub/b.txt".getBytes(StandardCharsets.UTF_8), files.get("img/sub/b.txt"));

		// Without cachefile, entries come back with zero-length content.
		files = list("<library libdir=\"libdemo\" filters=\"png\"/>");
		assertEquals(new TreeSet<String>(Arrays.asList("img/a.png", "top.png")), files.keySet());
		assertEquals(0, files.get("top.png").length);

		// A library folder that does not exist lists nothing rather than failing.
		assertEquals(0, list("<library libdir=\"libnone\"/>").size());
	}

	@Test
	public void rejectsBadLibDirAndSubDirLeavingLibrary() throws Exception {
		// Paths that lead out of the library folder are expected to answer HTTP 500.
		for(String library : new String[]{"<library libdir=\"../x\"/>", "<library libdir=\"libdemo\" subdir=\"../WEB-INF\"/>"}) {
			assertEquals(500, mServer.request("/servlet/alvelia.servlet.AlveliaLibrary", library.getBytes(StandardCharsets.UTF_8)).getResponseCode());
		}
	}
}
