package com.brinofen.sinldo.consult.http;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS sockets for the consult client's https scheme. Certificates are checked against the
 * platform trust store, which for the local consult stand-in holds its self-signed certificate
 * (javax.net.ssl.trustStore). Layered, so the client plans its https routes as secure, as the
 * sockets are.
 */
public class EasySSLSocketFactory implements SocketFactory, LayeredSocketFactory {

	@Override
	public Socket createSocket() throws IOException {
		return SSLSocketFactory.getDefault().createSocket();
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
			HttpParams params) throws IOException {
		SSLSocket ssl = (SSLSocket) (sock != null ? sock : createSocket());
		if (localAddress != null || localPort > 0) {
			ssl.bind(new InetSocketAddress(localAddress, localPort < 0 ? 0 : localPort));
		}
		ssl.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		try {
			ssl.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
		} catch (SocketTimeoutException e) {
			throw new ConnectTimeoutException("Connect to " + host + ":" + port + " timed out");
		}
		ssl.startHandshake();
		return ssl;
	}

	@Override
	public boolean isSecure(Socket sock) {
		return true;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, host, port, autoClose);
	}
}
