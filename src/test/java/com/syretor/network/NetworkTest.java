/*
 * Runs Communicator and SoapCommunicator against a local HttpServer from serve, which records each
 * request in requests. The listeners add each callback as a string to events, and waitForEvent
 * idles the main looper until one arrives, so every call returns the first event. The tests
 * compare that event and the recorded requests with the expected encoding, retry count, failure
 * kind and parsed SOAP answer; stop shuts the server after each test.
 */
package com.syretor.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	HttpServer server;
	final List<String> requests = new ArrayList<String>();
	final List<String> events = new ArrayList<String>();
	final Context context = RuntimeEnvironment.getApplication();

	/**
	 * A server on 127.0.0.1 that answers every request with this status and body, and keeps
	 * each request as "METHOD query|SOAPAction|body".
	 */
	String serve(final int status, final String answer) throws Exception {
		// Port 0 lets the system pick a free port, read back below for the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Context "/" matches every path, so /ws reaches this handler.
		server.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = exchange.getRequestBody();
			in.transferTo(body);
			// The handler runs on the server's thread while the test thread reads the list.
			synchronized (requests) {
				requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + "|"
						+ exchange.getRequestHeaders().getFirst("SOAPAction") + "|" + body.toString("UTF-8"));
			}
			byte[] bytes = answer.getBytes("UTF-8");
			exchange.sendResponseHeaders(status, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/ws";
	}

	@After
	public void stop() {
		if (server != null)
			server.stop(0);
	}

	void waitForEvent() throws Exception {
		// At most 500 rounds of 20 ms, about 10 s; idling the main looper delivers callbacks
		// posted to it.
		for (int i = 0; i < 500 && events.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	String call(String url, Communicator.CommunicationType method) throws Exception {
		// The second value holds a space and an ampersand, so the recorded form encoding reads
		// x+y%26z.
		List<BasicNameValuePair> pairs = Arrays.asList(new BasicNameValuePair("a", "1"), new BasicNameValuePair("b", "x y&z"));
		// Constructing the Communicator is all that starts the request here; nothing calls
		// execute.
		new Communicator(context, url, method, pairs, new Communicator.CommunicatorListener() {
			public void onPreExecute() {
			}

			public void onNoInternetConnection() {
				events.add("no internet");
			}

			public void onServerError(Exception e) {
				events.add("server error: " + e.getMessage());
			}

			public void onCodeError(Exception e) {
				events.add("code error");
			}

			public void onProgressUpdate(Integer... progress) {
			}

			public void onDone(String result) {
				events.add("done: " + result);
			}

			public void onCancelled() {
			}
		});
		waitForEvent();
		// Only the first event is returned, so callers clear events between calls.
		return events.get(0);
	}

	@Test
	public void communicatorGetsAndPosts() throws Exception {
		String url = serve(200, "line 1\nline 2");
		assertEquals("done: line 1line 2", call(url, Communicator.CommunicationType.get));
		events.clear();
		assertEquals("done: line 1line 2", call(url, Communicator.CommunicationType.post));
		assertEquals(Arrays.asList("GET a=1&b=x+y%26z|null|", "POST null|null|a=1&b=x+y%26z"), requests);
	}

	@Test
	public void communicatorReportsFailures() throws Exception {
		String url = serve(500, "no");
		// A 500 answer is reported as a server error, and the server saw three GETs for this one
		// call.
		assertTrue(call(url, Communicator.CommunicationType.get).startsWith("server error: HTTP/1.1 500"));
		assertEquals(3, requests.size());

		events.clear();
		// With the server stopped the connection fails, which comes back as a code error rather
		// than a server error.
		server.stop(0);
		assertEquals("code error", call(url, Communicator.CommunicationType.get));

		events.clear();
		// With no active network the call ends in onNoInternetConnection.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("no internet", call(url, Communicator.CommunicationType.get));
	}

	String soap(String url) throws Exception {
		// Unlike Communicator, this starts only on execute(); the key "k<1>" checks escaping.
		new SoapCommunicator(context, "urn:test", url, "urn:test/Check", "Check", "ali", "k<1>",
				new SoapCommunicator.soapCommunicatorListener() {
					public void onPreExecute() {
					}

					public void onNoInternetConnection() {
					}

					public void onError() {
					}

					public void onProgressUpdate(Integer... progress) {
					}

					public void onPostExecute(String result) {
						// String.valueOf turns a null result into "null", which soapFaultGivesNull
						// expects.
						events.add(String.valueOf(result));
					}

					public void onCancelled() {
					}
				}).execute();
		waitForEvent();
		return events.get(0);
	}

	static final String ENVELOPE = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>%s</s:Body></s:Envelope>";

	@Test
	public void soapCallSendsNameAndKeyAndReadsTheAnswer() throws Exception {
		String url = serve(200, String.format(ENVELOPE, "<m:CheckResponse xmlns:m=\"urn:test\"><status>ok</status>"
				+ "<user><id>7</id></user></m:CheckResponse>"));
		// The answer is read into nested SoapObjects and printed by SoapObject.toString, the
		// nested user included.
		assertEquals("CheckResponse{status=ok; user=user{id=7; }; }", soap(url));
		assertEquals(1, requests.size());
		String request = requests.get(0);
		// The SOAPAction header carries the action in quotes, and the query is empty.
		assertTrue(request, request.startsWith("POST null|\"urn:test/Check\"|"));
		assertTrue(request, request.contains("schemas.xmlsoap.org/soap/envelope/"));
		assertTrue(request, request.contains("<n0:Check xmlns:n0=\"urn:test\"><name>ali</name><transactionKey>k&lt;1&gt;</transactionKey></n0:Check>"));
	}

	@Test
	public void soapFaultGivesNull() throws Exception {
		String url = serve(500, String.format(ENVELOPE, "<s:Fault><faultcode>s:Server</faultcode><faultstring>bad key</faultstring></s:Fault>"));
		// A fault with status 500 reaches onPostExecute with a null result.
		assertEquals("null", soap(url));
	}
}
