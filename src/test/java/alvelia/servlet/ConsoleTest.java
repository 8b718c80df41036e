/*
 * Checks the server-info and debug-mode console pages through the embedded web app.
 */
package alvelia.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import d.DebugMode;

import java.nio.charset.StandardCharsets;

import org.junit.ClassRule;
import org.junit.Test;

public class ConsoleTest {
	@ClassRule
	public static WebAppServer mServer = new WebAppServer();

	@Test
	public void serverInfoShowsMemoryAndGarbageOnRequest() throws Exception {
		// A GET without a body leaves out the garbage section, and posting "GC=1" adds it.
		String page = mServer.text("/servlet/alvelia.servlet.AlveliaServerInfo", null);
		assertTrue(page.contains("User Info") && page.contains("Memory Info") && page.contains("Servlet Info"));
		assertFalse(page.contains("Garbage Memory Info"));
		assertTrue(page.contains("<a href=\"../kanri.html\">"));

		page = mServer.text("/servlet/alvelia.servlet.AlveliaServerInfo", "GC=1".getBytes(StandardCharsets.UTF_8));
		assertTrue(page.contains("Garbage Memory Info"));
		assertEquals(200, mServer.request("/kanri.html", null).getResponseCode());
	}

	@Test
	public void debugModeSwitchesAndShowsState() throws Exception {
		String path = "/servlet/alvelia.servlet.AlveliaDebugMode";
		// DEBUG both sets the flag and is shown checked; a later request without it still shows
		// the stored state.
		assertTrue(mServer.text(path + "?DEBUG=1", null).contains("checked name=\"DEBUG\" value=\"1\""));
		// The test reads the flag directly and expects it to follow DEBUG.
		assertTrue(DebugMode.enabled);
		assertTrue(mServer.text(path, null).contains("checked name=\"DEBUG\" value=\"1\""));
		assertTrue(mServer.text(path + "?DEBUG=0", null).contains("checked name=\"DEBUG\" value=\"0\""));
		assertFalse(DebugMode.enabled);
	}
}
