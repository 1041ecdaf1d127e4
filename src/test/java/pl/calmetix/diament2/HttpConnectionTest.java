/*
 * Tests HttpConnection against a local HttpServer on a free port whose handler stores the
 * request's method, X-Game header and body in seen and answers "echo:" plus the body with status
 * 201. The tests cover a GET that sends its header, a POST that sends its body once, IOException
 * from a port nobody listens on, and close shutting the socket. The last test replaces the server
 * with a raw socket so it can see the client side close.
 */
package pl.calmetix.diament2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class HttpConnectionTest {
	HttpServer server;
	String url;
	/**
	 * Written on the server's handler thread and read on the test thread, hence volatile.
	 */
	volatile String seen;

	@Before
	public void setUp() throws IOException {
		// Port 0 lets the system pick a free port, read back when url is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			seen = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Game") + " " + body;
			byte[] answer = ("echo:" + body).getBytes("UTF-8");
			// A 201 status, not 200, so getStatusCode's result shows it was read from this
			// response.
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
		assertEquals("echo:", read(connection.openInput()));
		// No method was set, so the request is a GET; its body is empty, which leaves the trailing
		// space.
		assertEquals("GET map ", seen);
		assertEquals(201, connection.getStatusCode());
	}

	@Test
	public void postSendsBodyAndHeadersOnceAndReadsTheAnswer() throws IOException {
		Connection connection = new HttpConnection(url);
		// Built at run time, this "POST" is a new String object, so the method is recognised only
		// if HttpConnection compares strings by content.
		connection.setMethod(new StringBuilder("PO").append("ST").toString());
		connection.setHeader("X-Game", "board");
		connection.setHeader("Content-Length", "999");
		DataOutputStream out = connection.openOutput();
		out.writeBytes("score=120");
		// 14 is the length of "echo:score=120" (5 + 9), so the 999 given for Content-Length did
		// not decide what was sent.
		assertEquals(14, connection.getLength());
		assertEquals(201, connection.getStatusCode());
		assertEquals("POST board score=120", seen);
		// The answer is still readable after the status and length were queried.
		assertEquals("echo:score=120", read(connection.openInput()));
	}

	@Test
	public void unreachableServerThrowsIOException() throws IOException {
		int port;
		// Binding a free port and closing it at once leaves a port with no listener, so
		// connections are refused.
		try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			port = socket.getLocalPort();
		}
		Connection connection = new HttpConnection("http://127.0.0.1:" + port + "/");
		for (int i = 0; i < 2; i++) {
			try {
				if (i == 0) connection.getStatusCode();
				else connection.openInput();
				// AssertionError is an Error, not an Exception, so the catch below does not
				// swallow it and the test fails.
				throw new AssertionError("no exception");
			} catch (Exception e) {
				assertTrue(e instanceof IOException);
			}
		}
	}

	@Test
	public void closeReleasesTheConnection() throws Exception {
		// A one-element array lets the peer thread hand its result back out of the lambda.
		int[] afterAnswer = {0};
		try (ServerSocket listener = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			Thread peer = new Thread(() -> {
				try (Socket socket = listener.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
					// Reads request header lines up to the blank line that ends them.
					while (!in.readLine().isEmpty()) {}
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes("US-ASCII"));
					socket.setSoTimeout(3000);
					// read returns -1 only when the client closes its side; a 3 s timeout throws
					// instead, leaving 0 and failing the check.
					afterAnswer[0] = in.read();
				} catch (IOException e) {}
			});
			peer.start();
			Connection connection = new HttpConnection("http://127.0.0.1:" + listener.getLocalPort() + "/");
			assertEquals(200, connection.getStatusCode());
			connection.close();
			peer.join();
		}
		assertEquals(-1, afterAnswer[0]);
	}
}
