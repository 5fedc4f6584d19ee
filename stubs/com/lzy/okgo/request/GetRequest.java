// Stand-in for okgo (com.lzy.okgo): a GET request to an address; DownloadTask runs it with OkHttp.
package com.lzy.okgo.request;

public class GetRequest<T> {

    private final String url;

    public GetRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
