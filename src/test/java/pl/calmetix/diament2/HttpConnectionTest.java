package pl.calmetix.diament2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class HttpConnectionTest {
	HttpServer server;
	String url;
	volatile String seen;

	@Before
	public void setUp() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			seen = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Game") + " " + body;
			byte[] answer = ("echo:" + body).getBytes("UTF-8");
			exchange.sendResponseHeaders(201, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/score";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static String read(DataInputStream in) throws IOException {
		return new String(in.readAllBytes(), "UTF-8");
	}

	@Test
	public void getSendsItsHeader() throws IOException {
		Connection connection = new HttpConnection(url);
		connection.setHeader("X-Game", "map");
		assertEquals(201, connection.getStatusCode());
		assertEquals("GET map ", seen);
		assertEquals("echo:", read(connection.openInput()));
	}

	@Test
	public void postSendsBodyAndHeadersOnceAndReadsTheAnswer() throws IOException {
		Connection connection = new HttpConnection(url);
		connection.setMethod("POST");
		connection.setHeader("X-Game", "board");
		connection.setHeader("Content-Length", "999");
		DataOutputStream out = connection.openOutput();
		out.writeBytes("score=120");
		assertEquals(14, connection.getLength());
		assertEquals(201, connection.getStatusCode());
		assertEquals("POST board score=120", seen);
		assertEquals("echo:score=120", read(connection.openInput()));
	}

	@Test
	public void unreachableServerThrowsIOException() throws IOException {
		int port;
		try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			port = socket.getLocalPort();
		}
		Connection connection = new HttpConnection("http://127.0.0.1:" + port + "/");
		for (int i = 0; i < 2; i++) {
			try {
				if (i == 0) connection.getStatusCode();
				else connection.openInput();
				throw new AssertionError("no exception");
			} catch (Exception e) {
				assertTrue(e instanceof IOException);
			}
		}
	}
}
