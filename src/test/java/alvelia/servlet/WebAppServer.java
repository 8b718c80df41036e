/*
 * JUnit class rule that copies src/main/webapp into a fresh folder under target and starts Jetty
 * on it at a free loopback port. It also offers helpers to send requests, read bodies, wait for
 * deletions and encode command data. Each test class gets its own copy, so files that tests write
 * stay out of the source tree.
 */
package alvelia.servlet;

import com.kt.io.FileIOUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.rules.ExternalResource;

/**
 * テスト用: src/main/webappをtarget下の一時フォルダに写し、実際のweb.xmlで組み込みJettyをループバックの空きポートに起動する
 */
public class WebAppServer extends ExternalResource {
	public File mWebappDir;
	private Server mServer;

	@Override
	protected void before() throws Exception {
		Path source = Paths.get("src/main/webapp");
		mWebappDir = Files.createTempDirectory(Files.createDirectories(Paths.get("target")), "webapp").toFile();
		// Files.walk lists each directory before its contents, so folders exist before files are
		// copied into them.
		try (Stream<Path> paths = Files.walk(source)) {
			for(Path path : (Iterable<Path>) paths::iterator) {
				Path target = mWebappDir.toPath().resolve(source.relativize(path).toString());
				if(Files.isDirectory(path)) {
					Files.createDirectories(target);
				} else {
					Files.copy(path, target);
				}
			}
		}
		// Port 0 lets the system choose a free port, and request reads the chosen port back from
		// the connector.
		mServer = new Server(new InetSocketAddress("127.0.0.1", 0));
		mServer.setHandler(new WebAppContext(mWebappDir.getPath(), "/"));
		mServer.start();
	}

	@Override
	protected void after() {
		try {
			mServer.stop();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** bodyがnullのときはGET */
	public HttpURLConnection request(String path, byte[] body) throws IOException {
		int port = ((ServerConnector) mServer.getConnectors()[0]).getLocalPort();
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		// Writing a body turns the request into a POST; without one it stays a GET.
		if(body!=null) {
			con.setDoOutput(true);
			con.getOutputStream().write(body);
		}
		return con;
	}

	public static byte[] read(HttpURLConnection con) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = con.getInputStream()) {
			FileIOUtil.copy(in, out);
		}
		return out.toByteArray();
	}

	public String text(String path, byte[] body) throws IOException {
		return new String(read(request(path, body)), StandardCharsets.UTF_8);
	}

	/** ダウンロードの後の削除は応答の後なので、5秒まで待つ */
	public static boolean removed(File file) throws InterruptedException {
		// Returns as soon as the file is gone, otherwise after the last try.
		for(int i=0 ; file.exists() && i<50 ; i++) {
			Thread.sleep(100);
		}
		return !file.exists();
	}

	/** コマンドデータ: 件数、各キーと値を(長さ、UTF-8) */
	public static byte[] commandData(String... keyValues) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The count is the number of pairs. ("DATA", "x") gives a 4-byte count of 1, then 4+4
		// bytes for DATA and 4+1 for x, 17 bytes in all. This is the same layout that
		// FileSystem.getTransData writes, so the library test decodes its answer with the same
		// reader.
		out.writeInt(keyValues.length / 2);
		for(String keyValue : keyValues) {
			byte[] data = keyValue.getBytes(StandardCharsets.UTF_8);
			out.writeInt(data.length);
			out.write(data);
		}
		return bytes.toByteArray();
	}
}
