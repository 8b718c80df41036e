/*
 * Draws a PDF from a line-based format. In each format line, ${KEY} is replaced by the data value
 * for KEY, and the line is then run as a command. Formats come from a static cache that loadFormat
 * fills; a name that is not cached is read from disk. createPdf writes the result under outputDir
 * and also returns it.
 */
package option.io.pdfcommon.command;

import com.kt.io.FileIOUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * フォーマット(WEB-INF/format/&lt;名前&gt;.txt)の${KEY}をデータの値で置き換え、1行ずつコマンドとしてPDFを描く。
 * page: A4の新しいページ、text X Y SIZE 文字列: 左下からX,Yの位置にHelveticaのSIZEで描く、空行と#の行は読み飛ばす
 */
public class PdfCommandParser {
	private static final Log mLog = LogFactory.getLog(PdfCommandParser.class);
	private static final String FORMAT_DIR = "WEB-INF/format";
	private static final Pattern KEY_PATTERN = Pattern.compile("\\$\\{([^}]*)\\}");
	/**
	 * Shared by every instance; formats read by createPdf's fallback are not added to it.
	 */
	private static final Map<String, String> mFormats = new ConcurrentHashMap<String, String>();

	private final Map<String, byte[]> mData;
	private final String mRoot;
	private final String mOutputDir;
	private final String mEncoding;
	private final String mOutputFileName;

	public PdfCommandParser(Map<String, byte[]> data, String root, String outputDir, String encoding, String outputFileName) {
		mData = data;
		mRoot = root;
		mOutputDir = outputDir;
		// This encoding applies only to format files; getValue always decodes data values as
		// UTF-8.
		mEncoding = (encoding==null) ? "UTF-8" : encoding;
		mOutputFileName = outputFileName;
	}

	/**
	 * root/WEB-INF/formatのすべてのフォーマットを読み込む
	 */
	public static void loadFormat(File root, String encoding) {
		File[] files = new File(root, FORMAT_DIR).listFiles();
		if(files==null) {
			return;
		}
		for(File file : files) {
			String name = file.getName();
			if(name.endsWith(".txt")) {
				try {
					// "sample.txt" is stored under "sample"; a file that fails to read is logged
					// and skipped, so the others still load.
					mFormats.put(name.substring(0, name.length() - 4), readFormat(file, encoding));
				} catch (IOException e) {
					mLog.error("format load failure[" + file + "]", e);
				}
			}
		}
	}

	private static String readFormat(File file, String encoding) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), encoding);
	}

	private String getValue(String key) {
		byte[] value = mData.get(key);
		// A missing key becomes an empty string, so an unknown ${KEY} simply disappears from the
		// line.
		return (value==null) ? "" : new String(value, StandardCharsets.UTF_8);
	}

	/**
	 * PDFを作りoutputDir/outputFileNameに保存する。失敗したときはnull
	 */
	public byte[] createPdf() {
		PDDocument document = new PDDocument();
		PDPageContentStream stream = null;
		try {
			String name = getValue("FORMAT");
			String format = mFormats.get(name);
			if(format==null) {
				format = readFormat(new File(mRoot, FORMAT_DIR + "/" + name + ".txt"), mEncoding);
			}
			for(String line : format.split("\n")) {
				Matcher matcher = KEY_PATTERN.matcher(line);
				StringBuffer command = new StringBuffer();
				while(matcher.find()) {
					// quoteReplacement keeps $ and \ in values literal instead of reading them as
					// group references.
					matcher.appendReplacement(command, Matcher.quoteReplacement(getValue(matcher.group(1))));
				}
				// Values are substituted before splitting, so spaces in a value shift the later
				// fields unless the value sits in the fifth field. The limit of 5 keeps the rest
				// of the line as one word: "text 50 700 24 ${title}" with title "Hello Title"
				// gives text, 50, 700, 24 and "Hello Title". trim also removes a trailing carriage
				// return.
				String[] words = matcher.appendTail(command).toString().trim().split("\\s+", 5);
				if(words[0].isEmpty() || words[0].startsWith("#")) {
					continue;
				} else if(words[0].equals("page")) {
					// Each page command closes the previous page's stream before opening its own.
					if(stream!=null) {
						stream.close();
					}
					PDPage page = new PDPage(PDRectangle.A4);
					document.addPage(page);
					stream = new PDPageContentStream(document, page);
				} else if(words[0].equals("text") && words.length>=4 && stream!=null) {
					stream.beginText();
					stream.setFont(PDType1Font.HELVETICA, Float.parseFloat(words[3]));
					stream.newLineAtOffset(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
					stream.showText((words.length>4) ? words[4] : "");
					stream.endText();
				} else {
					throw new IllegalArgumentException("bad command[" + line + "]");
				}
			}
			if(stream!=null) {
				stream.close();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			document.save(out);
			byte[] pdf = out.toByteArray();
			FileIOUtil.bytesToFile(new File(mOutputDir, mOutputFileName), pdf);
			return pdf;
		} catch (Exception e) {
			mLog.error("pdf creation failure", e);
			return null;
		} finally {
			// The document is closed on every path, after save has copied it into the byte array.
			FileIOUtil.close(document);
		}
	}
}
