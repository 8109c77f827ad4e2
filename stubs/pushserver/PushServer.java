// 推送服务器的替代品（stub）：真实的推送服务器无法使用，本程序在本机代替它，供启动和测试使用。
// 用法: java stubs/pushserver/PushServer.java <端口> <消息文件>
// 消息文件每行一条，以 TAB 分隔: 应用ID 时间 标题 正文
// 应用经 Java 的代理设置访问它: http.proxyHost=127.0.0.1, http.proxyPort=<端口>
package pushserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushServer {
	private static final Pattern REQUEST = Pattern.compile("/getpushmsg-(\\w+)-(\\d+)\\.html");

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("push server stub on port " + args[0]);
	}

	//GET /getpushmsg-<应用ID>-<pushtime>.html: 该应用时间大于 pushtime 的第一条消息，或 @NO@
	public static HttpServer start(int port, Path messages) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			Matcher m = REQUEST.matcher(exchange.getRequestURI().getPath());
			if (!m.matches()) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			String reply = "@NO@";
			for (String line : Files.readAllLines(messages, StandardCharsets.UTF_8)) {
				String[] f = line.split("\t");
				if (f.length == 4 && f[0].equals(m.group(1)) && Long.parseLong(f[1]) > Long.parseLong(m.group(2))) {
					reply = "@ALL@" + f[2] + "@TITLE@" + f[3] + "@TITLE@" + f[1];
					break;
				}
			}
			System.out.println("push server stub: " + exchange.getRequestURI() + " -> " + reply);
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}
}
