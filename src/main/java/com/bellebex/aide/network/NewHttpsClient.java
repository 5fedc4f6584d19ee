package com.bellebex.aide.network;

import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * Gives the Apache HttpClient that GetDataImpl sends its requests with; a new client per call.
 * Only http:// is registered: httpclient's SSL socket factory cannot be loaded next to the
 * org.apache.http.conn.ssl classes that the Android runtime already has.
 */
public class NewHttpsClient {

    public static HttpClient getHttpClient() {
        PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .build());
        return HttpClients.custom().setConnectionManager(manager).build();
    }
}
