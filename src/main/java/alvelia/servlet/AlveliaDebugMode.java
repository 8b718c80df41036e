/*
 * Admin page that switches the global DebugMode.enabled flag from a DEBUG request parameter and
 * then renders a form showing the current state. The form posts back to this servlet by GET, so
 * each submit both updates the flag and redraws the page.
 */
package alvelia.servlet;

import com.kt.servlet.BaseServlet;

import d.DebugMode;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AlveliaDebugMode extends BaseServlet {
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException {
		final String debugString = req.getParameter("DEBUG");
		if(debugString!=null) {
			// Any non-zero number enables debug mode, e.g. DEBUG=2 gives true; a non-numeric value
			// throws NumberFormatException out of doGet before anything is written.
			int debug = Integer.valueOf(debugString).intValue();
			DebugMode.enabled = (debug!=0) ? true : false;

		}

		res.setContentType("text/html; charset=UTF-8");
		PrintWriter out= res.getWriter();
		out.println("<html>");
		out.println(" <head>");
		out.println("  <title>Nethomeサーバー管理コンソール</title>");
		out.println(" </head>");
		out.println(" <body>");
		out.println(" Remote Address:" +  req.getRemoteAddr() + "<br>");
		out.println("  <form action=\"alvelia.servlet.AlveliaDebugMode\" method=\"GET\">");
		out.println("   デバッグモード<br>");
		// The radio matching the current flag is pre-checked, so the page reflects the value just
		// set.
		out.println("   <input type=\"radio\"" + ((DebugMode.enabled) ? " checked " : " ") + "name=\"DEBUG\" value=\"1\">有効");
		out.println("   <input type=\"radio\"" + ((DebugMode.enabled) ? " " : " checked ") + "name=\"DEBUG\" value=\"0\">無効");
		out.println("   <input type=\"submit\" value=\"更新\">");
		out.println("  </form>");
		out.println("<a href=\"" + "../kanri.html" + "\">戻る</a>");
		out.println(" </body>");
		out.println("</html>");
		out.flush();
	}
}
