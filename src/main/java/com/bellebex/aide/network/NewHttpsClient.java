/*
 * Registers plain sockets for http and a custom layered factory for https in a pooling connection
 * manager. For https, createSocket makes a bare socket, connectSocket opens TCP, and
 * createLayeredSocket wraps it in TLS, completes the handshake and checks the host name before the
 * socket is used.
 */
package com.bellebex.aide.network;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * Gives the Apache HttpClient that GetDataImpl sends its requests with; a new client per call.
 * httpclient's SSL socket factory cannot be loaded next to the org.apache.http.conn.ssl classes
 * that the Android runtime already has, so https:// goes through the platform's TLS sockets and
 * its default host name check.
 */
public class NewHttpsClient {

    private static final LayeredConnectionSocketFactory HTTPS = new LayeredConnectionSocketFactory() {
        @Override
        public Socket createSocket(HttpContext context) {
            // Returns an unconnected plain socket; TLS is added only after connectSocket has
            // connected it.
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                    InetSocketAddress localAddress, HttpContext context) throws IOException {
            // The bare socket is connected first, bounded by connectTimeout, because TLS wrapping
            // needs an already connected socket.
            socket.connect(remoteAddress, connectTimeout);
            // Passes the requested host name, not the resolved address, so the host name check
            // compares the certificate against that name.
            return createLayeredSocket(socket, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            // Passing true for autoClose means closing the SSLSocket also closes the underlying
            // plain socket.
            SSLSocket ssl = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory().createSocket(socket, target, port, true);
            // Handshakes explicitly so the session is complete before the host name check reads
            // it.
            ssl.startHandshake();
            // On a mismatch the socket is closed before throwing, so no connection is left open
            // for the pool.
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession())) {
                ssl.close();
                throw new SSLPeerUnverifiedException("Certificate does not match " + target);
            }
            return ssl;
        }
    };

    /**
     * Each client owns its own pooling manager, so connections are reused only within that one
     * client.
     */
    public static HttpClient getHttpClient() {
        PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .register("https", HTTPS)
                        .build());
        return HttpClients.custom().setConnectionManager(manager).build();
    }
}
