// Stand-in for the NetworkBench (Tingyun) agent's com.networkbench.agent.impl.instrumentation.NBSInstrumentation:
// execute hands the request on to the client it is given, unmeasured.
package com.networkbench.agent.impl.instrumentation;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.IOException;

public class NBSInstrumentation {

	public static HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException {
		return client.execute(request);
	}
}
