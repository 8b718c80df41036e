/*
 * Diagnostic page listing the client address and User-Agent, JVM heap figures in kilobytes and
 * servlet path details. GET is forwarded to POST. A non-zero GC parameter adds a second heap
 * snapshot taken after System.gc, so the two can be compared; the page's forms post back here with
 * and without that flag.
 */
package alvelia.servlet;

import com.kt.servlet.BaseServlet;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AlveliaServerInfo extends BaseServlet {
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException {
		final String garbageString = req.getParameter("GC");
		boolean garbage = false;
		if(garbageString!=null) {
			// A non-numeric GC value throws NumberFormatException before output starts.
			int key = Integer.valueOf(garbageString).intValue();
			garbage = (key!=0) ? true : false;
		}

		res.setContentType("text/html; charset=UTF-8");
		PrintWriter out= res.getWriter();
		out.println("<html>");
		out.println(" <head>");
		out.println("  <title>Nethomeサーバー情報コンソール</title>");
		out.println(" </head>");
		out.println(" <body>");

		out.println(" <B>User Info</B><br>");
		out.println(" Remote Address:" + req.getRemoteAddr() + "<br>");
		out.println(" User-Agent:" + req.getHeader("User-Agent") + "<br>");
		out.println(" <br>");

		// Runs once normally and twice with GC set: pass 0 prints the current heap, pass 1
		// requests a collection and prints again.
		for(int pre=0, length=(garbage) ? 2 : 1 ; pre<length ; pre++) {
			//ヒープ情報
			if(pre==1) {
				System.gc();
				out.println(" <B>Garbage Memory Info</B><br>");
			} else {
				out.println(" <B>Memory Info</B><br>");
			}

			// Runtime figures are in bytes; integer division by 1024 truncates, e.g. 1,536,000
			// bytes shows as 1500kb.
			out.println(" MaxHeapSize:" +  Runtime.getRuntime().maxMemory()/1024 + "kb<br>");
			out.println(" TotalHeapSize:" +  Runtime.getRuntime().totalMemory()/1024 + "kb<br>");
			out.println(" FreeHeapSize:" +  Runtime.getRuntime().freeMemory()/1024 + "kb<br>");
			out.println(" <br>");

		}

		//サーブレット情報
		out.println(" <B>Servlet Info</B><br>");
		out.println(" ServerName:" +  req.getServerName() + "<BR>");
		out.println(" ServletPath:" +  req.getServletPath() + "<br>");
		out.println(" ServletPath:" +  getServletContext().getRealPath("") + "<br>");
		out.println(" RequestURI:" +  req.getRequestURI() + "<BR>");
		out.println(" ContextPath:" +  req.getContextPath() + "<BR>");
		out.println( req.getServletPath()+"<BR>");
		out.println("<FORM action=\"alvelia.servlet.AlveliaServerInfo\" method=\"POST\" target=\"_self\">");
		out.println("<BUTTON type=\"submit\">Garbage</BUTTON><BR>");
		// The hidden GC=1 field is what makes the first button trigger the extra snapshot; the
		// second form omits it.
		out.println("<INPUT name=\"GC\"  value=\"1\" type=\"hidden\"/>");
		out.println("</FORM>");
		out.println("<FORM action=\"alvelia.servlet.AlveliaServerInfo\" method=\"POST\" target=\"_self\">");
		out.println("<BUTTON type=\"submit\">最新の情報に更新</BUTTON><BR>");
		out.println("</FORM>");


		out.println("<a href=\"" + "../kanri.html" + "\">戻る</a>");
		out.println(" </body>");
		out.println("</html>");
		out.flush();
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException {
		doPost(req,res);
	}
}
