/*
 * Checks SCRequest against the local StubServer. One test sets the consult host and port through
 * system properties and reads back the server URL that SCRequest derives. The other sends a GET
 * through the HttpsClient singleton, then sends one request per Method value to a port where
 * nothing listens. Both parts share one callback that appends to one list, so the assertions read
 * results in the order they arrived.
 */
package com.brinofen.sinldo.consult.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinofen.sinldo.consult.cb.HttpResponse;
import com.brinofen.sinldo.consult.http.HttpsClient;
import com.brinofen.sinldo.stub.StubServer;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

public class SCRequestTest {

	@Test
	public void serverIsTheConsultApiOnTheConfiguredHost() {
		// The properties are cleared in finally, so later tests build SCRequest with the default
		// host and port even if the assertion fails.
		System.setProperty("sinldo.consult.host", "127.0.0.1");
		System.setProperty("sinldo.consult.port", "18444");
		try {
			assertEquals("https://127.0.0.1:18444/icallpm/manage/api/", new SCRequest().getServer());
		} finally {
			System.clearProperty("sinldo.consult.host");
			System.clearProperty("sinldo.consult.port");
		}
	}

	@Test
	public void aGetIsAnsweredAndAServerThatCannotBeReachedIsReportedAsAnError() throws Exception {
		final List<String> got = new ArrayList<String>();
		HttpResponse cb = new HttpResponse() {
			public void onSuccess(String message) {
				got.add(message);
			}

			public void onError(String errorCode) {
				got.add("error");
			}
		};
		StubServer.start();
		try {
			SCRequest get = new SCRequest();
			get.setAddress(SCRequest.QUERY_HOSPITAL);
			get.setMethod(SCRequest.Method.GET);
			get.setCb(cb);
			HttpsClient.getInstance().get(get);
			// Checking the list right after get() requires the callback to have run before get()
			// returns.
			assertEquals(1, got.size());
			assertTrue(got.get(0), got.get(0).contains("<company>"));
		} finally {
			StubServer.stop();
		}
		// Binding port 0 and closing the socket at once gives a local port with nothing listening,
		// so every connection to it is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		for (SCRequest.Method method : SCRequest.Method.values()) {
			SCRequest request = new SCRequest();
			request.setServer("https://127.0.0.1:" + closed.getLocalPort() + StubServer.CONSULT_PATH);
			request.setAddress(SCRequest.QUERY_HOSPITAL);
			request.setMethod(method);
			request.setCb(cb);
			if (method == SCRequest.Method.GET) {
				HttpsClient.getInstance().get(request);
			} else {
				HttpsClient.getInstance().post(request);
			}
		}
		// Entry 0 is the GET answer from the first part; the rest must be exactly one "error" per
		// Method value sent, and the expected string holds two of them.
		assertEquals("[error, error]", got.subList(1, got.size()).toString());
	}
}
