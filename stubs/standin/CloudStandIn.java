/*
 * Stand-in for the cloud service (sign-in and firmware service), which is not here. On
 * http://127.0.0.1:PORT it keeps a user table, sessions (cookie JSESSIONID), the records of logins,
 * logouts and plaza shares, a firmware list and the package files, and answers the app's calls
 * from them. Run: java -cp target/classes standin.CloudStandIn PORT USER:PASSWORD
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Every request goes through the synchronized serve, which first looks up the JSESSIONID cookie in
 * sessions. Only a successful /user/login, which stores an upper-case UUID without dashes, lets
 * logoutHistory, loginHistory and share/plaza succeed instead of answering 401. A download finds
 * its package by product and version joined with an underscore, for example M17W_397.15090218, so
 * addFirmware must run first.
 */
public class CloudStandIn extends MiniHttpServer {
	private final Map<String, String> users = new HashMap<>();
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, byte[]> packages = new HashMap<>();
	private final List<String[]> firmware = new ArrayList<>();
	public final List<String> records = Collections.synchronizedList(new ArrayList<>());

	public CloudStandIn(int port) throws IOException {
		super(port);
	}

	public synchronized void addUser(String name, String password) {
		users.put(name, password);
	}

	public synchronized void addFirmware(String product, String version, byte[] packageFile) {
		firmware.add(new String[] { product, version });
		packages.put(product + "_" + version, packageFile);
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	@Override
	protected synchronized Response serve(Request r) {
		String user = sessions.get(String.valueOf(r.cookie("JSESSIONID")));
		switch (r.path) {
		case "/user/login": {
			String name = r.param("userName");
			if (name == null || !String.valueOf(r.param("password")).equals(users.get(name)))
				return Response.json(401, "{\"success\":false,\"data\":\"用户名或密码错误\"}");
			String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			sessions.put(id, name);
			Response response = Response.json(200, "{\"success\":true,\"data\":\"登录成功\"}");
			response.headers.put("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
			return response;
		}
		case "/user/isSessionUseful":
			return Response.json(200, "{\"success\":" + (user != null) + "}");
		case "/user/logoutHistory":
			if (user == null)
				return Response.json(401, "{\"success\":false}");
			sessions.remove(String.valueOf(r.cookie("JSESSIONID")));
			records.add("logout " + user);
			return Response.json(200, "{\"success\":true}");
		case "/user/loginAddress":
			return Response.json(200, user == null ? "{\"ret\":0}" : "{\"ret\":1,\"country\":\"中国\",\"province\":\"广东\",\"city\":\"深圳\"}");
		case "/user/loginHistory":
			if (user == null)
				return Response.json(401, "{\"success\":false}");
			records.add("login " + user + " " + r.param("address"));
			return Response.json(200, "{\"success\":true}");
		case "/share/plaza":
			if (user == null)
				return Response.json(401, "{\"success\":false}");
			records.add("share " + user + " " + new java.util.TreeMap<>(r.params));
			return Response.json(200, "{\"success\":true}");
		case "/firmware/list": {
			StringBuilder data = new StringBuilder();
			for (String[] f : firmware)
				data.append(data.length() == 0 ? "" : ",").append("{\"product\":").append(quote(f[0])).append(",\"version\":").append(quote(f[1])).append("}");
			return Response.json(200, "{\"success\":true,\"data\":[" + data + "]}");
		}
		case "/firmware/download": {
			byte[] file = packages.get(r.param("product") + "_" + r.param("version"));
			return file == null ? Response.text(404, "no such package") : new Response(200, file, "application/octet-stream");
		}
		default:
			return Response.text(404, "not found");
		}
	}

	public static void main(String[] args) throws Exception {
		CloudStandIn cloud = new CloudStandIn(Integer.parseInt(args[0]));
		for (int i = 1; i < args.length; i++)
			cloud.addUser(args[i].split(":")[0], args[i].split(":")[1]);
		cloud.addFirmware("M17W", "397.15090218", new byte[64 * 1024]);
		System.out.println("cloud stand-in on 127.0.0.1:" + cloud.getPort());
		Thread.currentThread().join();
	}
}
