package com.bellebex.aide.network;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain synchronous GET, used by the WeChat login screen; call it off the main thread.
 */
public class NetworkManage {

    private static NetworkManage instance;

    public static NetworkManage getInstance() {
        if (instance == null) {
            instance = new NetworkManage();
        }
        return instance;
    }

    /**
     * Returns the reply body as text.
     */
    public String doGetHttpResponse(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        // execute() blocks until the reply arrives and throws IOException on network failure.
        Response response = OkHttpClientManager.getOkHttpClient().newCall(request).execute();
        try {
            // Returns the body even for a non-2xx status; no status check is made here, unlike
            // OkHttpClientManager.
            return response.body().string();
        } finally {
            // Closing in finally frees the connection even when reading the body throws.
            response.close();
        }
    }
}
