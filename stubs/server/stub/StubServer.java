package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * 应用服务器的替身（测试和 README 的启动命令用）：在 127.0.0.1 上听请求，数据来自给定的 JSON 文件。
 * <ul>
 * <li>POST /Api：RequestThread、PostThread、UpLoadThread 的接口（method、args[...]、skey、sign）</li>
 * <li>POST /api/appmanager/&lt;name&gt;：ScientificNewPost、UpLoadPhoto 的接口</li>
 * <li>GET /Uploads/Config/android_version&lt;version&gt;.apk：新版本的安装包</li>
 * <li>GET /Uploads/&lt;path&gt;：上传过的文件（及 data.json 的 uploads 里预置的文件）</li>
 * <li>GET /oauth/2.0/token、POST /rest/2.0/face/v2/match：人脸服务（FaceApi）</li>
 * <li>其余路径：应用打开的网页，给一页简单的 HTML</li>
 * </ul>
 * 单独运行：java stub.StubServer data.json 8765
 */
public class StubServer {
	private final HttpServer server;
	private final Store store;
	private final Api api;
	private final FaceApi face = new FaceApi();

	private StubServer(Store store, int port) throws IOException {
		this.store = store;
		this.api = new Api(store);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static StubServer start(String dataFile, int port) throws IOException {
		return new StubServer(new Store(dataFile), port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		String file = args.length > 0 ? args[0] : "stubs/server/data.json";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
		StubServer s = start(file, port);
		System.out.println("stub server on http://127.0.0.1:" + s.port() + " (data " + file + ")");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Form form = Form.read(ex.getRequestHeaders().getFirst("Content-Type"),
					ex.getRequestURI().getRawQuery(), ex.getRequestBody());
			if (path.equals("/Api")) {
				send(ex, 200, "application/json; charset=utf-8", api.call(form).toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/oauth/2.0/token")) {
				send(ex, 200, "application/json; charset=utf-8", face.token(form).toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/rest/2.0/face/v2/match")) {
				send(ex, 200, "application/json; charset=utf-8", face.match(form).toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/api/appmanager/")) {
				String name = path.substring("/api/appmanager/".length());
				send(ex, 200, "application/json; charset=utf-8", api.manager(name, form).toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/Uploads/Config/android_version") && path.endsWith(".apk")) {
				String version = path.substring("/Uploads/Config/android_version".length(), path.length() - 4);
				if (version.equals(Store.str(store.single("version"), "version"))) {
					// The body is only the text "APK " followed by the version, not a real
					// package, so the app can download it but cannot install it.
					send(ex, 200, "application/vnd.android.package-archive", ("APK " + version).getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 404, "text/plain", "no such version".getBytes(StandardCharsets.UTF_8));
				}
			} else if (path.startsWith("/Uploads/")) {
				Form.Part part = store.uploads.get(path.substring("/Uploads/".length()));
				if (part == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "application/octet-stream", part.data);
				}
			} else {
				String html = "<html><head><meta charset=\"utf-8\"><title>" + path + "</title></head><body><p>"
						+ path + "</p></body></html>";
				send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 200, "application/json; charset=utf-8", Api.err("500", e.toString()).toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
