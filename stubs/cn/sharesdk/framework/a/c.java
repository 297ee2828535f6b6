// Stand-in for the host framework.
package cn.sharesdk.framework.a;

import cn.sharesdk.framework.compro.l;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

/** The HTTP client. A system property named after a URL's host points that host elsewhere. */
public class c {
	private static final String BYTES = "ISO-8859-1";
	private static c instance = new c();

	public static c a() {
		return instance;
	}

	/** GET; every caller passes null as the fourth argument. */
	public String a(String url, ArrayList<a> params, ArrayList<a> headers, Object unused,
			String uri, int appId) throws Throwable {
		String query = join(params);
		return send(query.length() > 0 ? url + "?" + query : url, null, null, headers, uri, appId);
	}

	/** POST a form, or multipart/form-data with the file (a path). */
	public String a(String url, ArrayList<a> params, a file, ArrayList<a> headers, String uri,
			int appId) throws Throwable {
		if (file == null) {
			return send(url, "application/x-www-form-urlencoded", join(params).getBytes("utf-8"),
					headers, uri, appId);
		}
		String boundary = "----" + System.currentTimeMillis();
		String body = "";
		for (a p : params) {
			body += part(boundary, p.a, p.b);
		}
		File f = new File(file.b);
		body += part(boundary, file.a + "\"; filename=\"" + f.getName(),
				new String(Files.readAllBytes(f.toPath()), BYTES)) + "--" + boundary + "--\r\n";
		return send(url, "multipart/form-data; boundary=" + boundary, body.getBytes(BYTES), headers,
				uri, appId);
	}

	private String join(ArrayList<a> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (a p : params) {
				sb.append(sb.length() > 0 ? "&" : "").append(p.a).append('=').append(p.b);
			}
		}
		return sb.toString();
	}

	private String part(String boundary, String name, String data) {
		return "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
				+ data + "\r\n";
	}

	/** Returns the body whatever the status. */
	private String send(String url, String type, byte[] body, ArrayList<a> headers, String uri,
			int appId) throws Throwable {
		URL u = new URL(url);
		String local = System.getProperty(u.getHost());
		if (local != null) {
			u = new URL(local + u.getFile());
		}
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		for (a h : headers) {
			conn.setRequestProperty(h.a, h.b);
		}
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", type);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
		}
		conn.getResponseCode();
		InputStream in = conn.getErrorStream();
		String resp = new String((in != null ? in : conn.getInputStream()).readAllBytes(), "utf-8");

		cn.sharesdk.framework.compro.a info = new cn.sharesdk.framework.compro.a();
		info.b = uri;
		info.a = appId;
		l.a((android.content.Context) null).a(info);
		return resp;
	}
}
