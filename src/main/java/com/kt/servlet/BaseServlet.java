/*
 * Servlet base whose helpers read the whole request body, null when empty, and answer with an
 * uncompressed application/octet-stream body.
 */
package com.kt.servlet;

import com.kt.util.HttpIOUtil;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BaseServlet extends HttpServlet {
	protected byte[] recieveData(HttpServletRequest req) {
		return HttpIOUtil.recvData(req);
	}

	protected void returnData(HttpServletResponse res, byte[] data) {
		HttpIOUtil.sendData(res, data, true, false);
	}
}
