/*
 * Apache SSLSocketFactory that builds its sockets from its own TLS SSLContext, whose trust
 * managers come from the given keystore. Layered sockets are checked against the host with the
 * inherited hostname verifier. getCustomSocketFactory exposes the same context's factory to
 * javax-based clients.
 */
package com.galnovex.chaoke.base.esn.task;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class SSLSocketFactoryEx extends SSLSocketFactory {

	/**
	 * The field initializer runs before the constructor body, so the context exists when it is
	 * initialized there. The NoSuchAlgorithmException it may throw is why the constructor declares
	 * that exception.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");

	public SSLSocketFactoryEx(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		// 使用传入的证书库校验服务端证书，为null时使用系统默认证书
		TrustManagerFactory tmf = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(truststore);

		sslContext.init(null, tmf.getTrustManagers(), null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException, UnknownHostException {
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory()
				.createSocket(socket, host, port, autoClose);
		// The verifier throws on a host mismatch, so a socket is returned only after the name
		// check passes.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket() throws IOException {
		// Returns an unconnected socket, and no hostname check happens on this path.
		return sslContext.getSocketFactory().createSocket();
	}

	/**
	 * 得到自定义的socketfactory
	 */
	public javax.net.ssl.SSLSocketFactory getCustomSocketFactory() {
		return sslContext.getSocketFactory();
	}
}
