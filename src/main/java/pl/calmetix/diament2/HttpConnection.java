/*
 * Adapts the Apache HttpClient to the Connection interface as a single lazy request. Headers are
 * buffered until createRequest builds the request, then added to it directly. openOutput collects
 * the request body in memory. The first of getLength, getStatusCode or openInput sends the
 * request, and later calls reuse the cached response. close shuts down the client created by that
 * send.
 */
package pl.calmetix.diament2;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

public final class HttpConnection implements Connection {
	private HttpUriRequest request;
	private String url;
	private HttpResponse response;
	private Vector headers;
	private HttpEntity entity;
	private ByteArrayOutputStream output;
	private DefaultHttpClient client;

	public HttpConnection(String startUrl) {
		url = startUrl;
		headers = new Vector();
	}

	/**
	 * Only "GET" and "POST" are recognised. Buffered headers are copied onto the new request and
	 * the buffer is dropped.
	 */
	private void createRequest(String method) {
		if ("GET".equals(method))
			request = new HttpGet(url);
		else if ("POST".equals(method))
			request = new HttpPost(url);

		for (int i = 0; i < headers.size(); i++) {
			request.addHeader((Header) headers.get(i));
		}
		headers = null;
	}

	private void send() {
		// Runs at most once: a cached response, or a url cleared by a failure, makes later calls
		// return at once.
		if (response == null && url != null) {
			
			// Defaults to GET when setMethod was never called.
			if (request == null)
				createRequest("GET");
			// The body is attached only after openOutput, and the cast requires a POST request.
			if (this.output != null)
				((HttpPost) request).setEntity(new ByteArrayEntity(output
						.toByteArray()));
			try {
				client = new DefaultHttpClient();
				response = client.execute(request);
				entity = response.getEntity();
			} catch (Exception e) {
				// Any failure clears the response and entity, so getStatusCode and openInput then
				// throw IOException; the cleared url keeps the request from being sent again.
				entity = null;
				response = null;
				request = null;
				url = null;
			} 
		}
	}

	// Rzuca wyjatek sprawdzany bez deklarowania go w sygnaturze metody
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// The method never returns normally. Callers write "throw sneakyThrow(e)" so the compiler
		// sees the throw.
		throw (T) t;
	}

	@Override
	public final void close() {
		// The connection manager is shut down only if send created a client.
		if (client != null)
			client.getConnectionManager().shutdown();
	}

	@Override
	public final void setMethod(String method) {
		createRequest(method);
	}

	@Override
	public final void setHeader(String name, String value) {
		// The length comes from the ByteArrayEntity body, and HttpClient rejects a request that
		// already carries its own Content-Length header.
		if (name.toLowerCase(Locale.US).equals("content-length")) {
			return;
		}
		if (request == null) {
			headers.add(new BasicHeader(name, value));
		} else {
			request.addHeader(name, value);
		}
	}

	@Override
	public final long getLength() {
		send();
		
		// Returns -1 when the send failed or there is no entity. The entity itself may also report
		// -1 for an unknown length.
		return entity == null ? -1 : entity.getContentLength();
	}

	@Override
	public final int getStatusCode() {
		send();
		if (response == null || response.getStatusLine() == null) {
			throw sneakyThrow(new IOException());
		}
		
		
		return response.getStatusLine().getStatusCode();
	}

	@Override
	public final DataInputStream openInput() {
		send();
		if (entity == null) {
			throw sneakyThrow(new IOException());
		}
		
		try {
			return new DataInputStream(entity.getContent());
		} catch (IOException e) {
			throw sneakyThrow(e);
		}

	}

	/**
	 * Each call replaces the buffer, discarding earlier writes. The body must be written before
	 * the first send.
	 */
	@Override
	public final DataOutputStream openOutput() {
		output = new ByteArrayOutputStream();
		return new DataOutputStream(output);
	}

}
