/*
 * 应用 HTTP 服务器的测试替身（the replacement of the app's HTTP server for tests）：HTTP 部分。
 * 启动：java -cp <test-classes>:<gson.jar> com.norsavan.yami.server.YamiServer [端口，缺省 8080]
 * （在项目根目录下运行；种子数据取系统属性 yami.seed，缺省 stubs/server/seed.json）
 */
package com.norsavan.yami.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** 只监听 127.0.0.1；/api/* 回 JSON，/page/* 回 HTML，/img/* 回图片；状态在内存中，reset() 回到种子数据 */
public class YamiServer {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final byte[] PLACEHOLDER = placeholderPng();

	private final HttpServer http;
	private final ExecutorService pool;
	private final String base;
	private Api api;

	private YamiServer(HttpServer http, ExecutorService pool) {
		this.http = http;
		this.pool = pool;
		this.base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		this.api = new Api(base);
	}

	public static YamiServer start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "yami-server");
			t.setDaemon(true);
			return t;
		});
		YamiServer server;
		try {
			server = new YamiServer(http, pool);
		} catch (RuntimeException e) {
			http.stop(0);
			pool.shutdownNow();
			throw e;
		}
		http.createContext("/", server::handle);
		http.setExecutor(pool);
		http.start();
		return server;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String getBaseUrl() {
		return base;
	}

	/** 回到种子数据 */
	public synchronized void reset() {
		api = new Api(base);
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		YamiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("YamiServer listening on " + server.getBaseUrl());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
			Req req = Req.read(ex);
			byte[] image = null;
			String html = null;
			JsonObject json = null;
			synchronized (this) {
				if (path.startsWith("img/")) {
					image = api.uploads.get(path);
				} else if (path.startsWith("page/")) {
					html = Pages.render(api, path, req);
				} else {
					json = api.call(path, req);
				}
			}
			if (path.startsWith("img/")) {
				send(ex, 200, image != null ? "image/jpeg" : "image/png", image != null ? image : PLACEHOLDER);
			} else if (html != null) {
				send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("page/")) {
				send(ex, 404, "text/html; charset=utf-8", Pages.notFound().getBytes(StandardCharsets.UTF_8));
			} else if (json != null) {
				send(ex, 200, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "application/json; charset=utf-8",
						("{\"success\":404,\"errorMessage\":\"没有这个接口: /" + path + "\"}").getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8",
					("{\"success\":500,\"errorMessage\":" + GSON.toJson(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (!type.startsWith("image/")) {
			ex.getResponseHeaders().set("Cache-Control", "no-store");
		}
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	/** 一张 16x16 的浅灰 PNG，所有未上传的图片路径都回它 */
	private static byte[] placeholderPng() {
		int w = 16;
		byte[] raw = new byte[w * (1 + 3 * w)];
		Arrays.fill(raw, (byte) 0xD0);
		for (int y = 0; y < w; y++) {
			raw[y * (1 + 3 * w)] = 0;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** 一次请求的参数：查询串、表单或 multipart 的文本段；multipart 的文件段在 files */
	static final class Req {
		final Map<String, String> p = new HashMap<>();
		final List<Part> files = new ArrayList<>();

		String get(String k) {
			return p.get(k);
		}

		boolean has(String k) {
			return p.get(k) != null && !p.get(k).trim().isEmpty();
		}

		/** 必填参数（去掉首尾空白） */
		String need(String k) {
			if (!has(k)) {
				throw new Api.Fail(4001, "缺少参数 " + k);
			}
			return p.get(k).trim();
		}

		int num(String k, int def) {
			if (!has(k)) {
				return def;
			}
			try {
				return Integer.parseInt(p.get(k).trim());
			} catch (NumberFormatException e) {
				throw new Api.Fail(4001, "参数 " + k + " 应为整数: " + p.get(k));
			}
		}

		static Req read(HttpExchange ex) throws IOException {
			Req r = new Req();
			r.form(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
			if (type != null && type.toLowerCase().startsWith("multipart/") && m.find()) {
				r.multipart(body, m.group(1).trim());
			} else if (body.length > 0) {
				r.form(new String(body, StandardCharsets.UTF_8));
			}
			return r;
		}

		private void form(String s) {
			if (s == null || s.isEmpty()) {
				return;
			}
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				String k = i < 0 ? kv : kv.substring(0, i);
				if (!k.isEmpty()) {
					p.put(decode(k), i < 0 ? "" : decode(kv.substring(i + 1)));
				}
			}
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				return s;
			}
		}

		/** 按分隔行切段；段尾的 CRLF 可有可无 */
		private void multipart(byte[] body, String boundary) {
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			List<Integer> at = new ArrayList<>();
			for (int i = indexOf(body, delim, 0, body.length); i >= 0; i = indexOf(body, delim, i + delim.length, body.length)) {
				at.add(i);
			}
			byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
			for (int k = 0; k + 1 < at.size(); k++) {
				int s = at.get(k) + delim.length, e = at.get(k + 1);
				if (s + 1 < e && body[s] == '\r' && body[s + 1] == '\n') {
					s += 2;
				}
				int h = indexOf(body, sep, s, e);
				if (h < 0) {
					continue;
				}
				String head = new String(body, s, h - s, StandardCharsets.UTF_8);
				int c = h + sep.length;
				if (e - 2 >= c && body[e - 2] == '\r' && body[e - 1] == '\n') {
					e -= 2;
				}
				byte[] data = Arrays.copyOfRange(body, c, e);
				Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
				Matcher file = Pattern.compile("\\bfilename=\"([^\"]*)\"").matcher(head);
				String n = name.find() ? name.group(1) : "";
				if (file.find()) {
					files.add(new Part(n, file.group(1), data));
				} else {
					p.put(n, new String(data, StandardCharsets.UTF_8));
				}
			}
		}

		private static int indexOf(byte[] a, byte[] b, int from, int end) {
			outer: for (int i = from; i + b.length <= end; i++) {
				for (int j = 0; j < b.length; j++) {
					if (a[i + j] != b[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}
	}

	record Part(String name, String filename, byte[] data) {
	}
}
