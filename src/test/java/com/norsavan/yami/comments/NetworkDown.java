package com.norsavan.yami.comments;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ProxySelector;

/**
 * 网络故障：打开后本进程的 HTTP 请求都经过一个只回 503 的代理，服务器收不到；关闭后恢复直连。
 * （连不上的代理不行：JDK 会退回直连。）
 */
final class NetworkDown implements AutoCloseable {

	private final HttpServer proxy;
	private final ProxySelector direct = ProxySelector.getDefault();

	NetworkDown() throws IOException {
		proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", ex -> {
			ex.sendResponseHeaders(503, -1);
			ex.close();
		});
		proxy.start();
		ProxySelector.setDefault(ProxySelector.of(proxy.getAddress()));
	}

	@Override
	public void close() {
		ProxySelector.setDefault(direct);
		proxy.stop(0);
	}
}
