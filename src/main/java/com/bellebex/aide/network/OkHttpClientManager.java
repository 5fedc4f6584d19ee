/*
 * getAsyn and postAsyn only build the Request; deliverResult enqueues it on the shared client and
 * routes each outcome to sendSuccessCallback or sendFailedCallback. Both post to a main-looper
 * Handler. Network failures, non-2xx codes, body read errors and Gson errors all end in onError,
 * so a caller sees one of onResponse or onError per request.
 */
package com.bellebex.aide.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One OkHttpClient for the app's form and query requests. Replies are turned into the callback's
 * type (String as is, anything else through Gson) and handed over on the main thread.
 */
public class OkHttpClientManager {

    private static final OkHttpClient mOkHttpClient = new OkHttpClient();
    /**
     * Posting through this Handler moves callbacks off OkHttp's worker threads onto the main
     * thread.
     */
    private static final Handler mDelivery = new Handler(Looper.getMainLooper());
    private static final Gson mGson = new Gson();

    public static OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * GET with no parameters.
     */
    public static void getAsyn(String url, ResultCallback callback) {
        getAsyn(url, callback, null);
    }

    /**
     * GET; params are appended to the url as a query string.
     */
    public static void getAsyn(String url, ResultCallback callback, Map<String, String> params) {
        // HttpUrl.get throws IllegalArgumentException for a malformed url. That happens on the
        // caller's thread before anything is enqueued, so it does not come through onError.
        okhttp3.HttpUrl.Builder builder = okhttp3.HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // addQueryParameter percent-encodes keys and values; for example, key q with value
                // "a b" gives ?q=a%20b.
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request request = new Request.Builder().url(builder.build()).build();
        deliverResult(callback, request);
    }

    /**
     * POST with an empty form body.
     */
    public static void postAsyn(String url, ResultCallback callback) {
        postAsyn(url, callback, null);
    }

    /**
     * POST; params are sent as a form body.
     */
    public static void postAsyn(String url, ResultCallback callback, Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // FormBody.Builder.add rejects a null value, so null is sent as an empty string;
                // for example, {token=null} posts token=.
                builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        deliverResult(callback, request);
    }

    private static void deliverResult(final ResultCallback callback, final Request request) {
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailedCallback(request, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx reply becomes an IOException so it takes the same onError path as
                    // a network failure; a 404, for example, gives the message "HTTP 404".
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    String string = response.body().string();
                    // An identity check on the Type: only a callback whose type argument is
                    // exactly String gets the raw body, and every other type goes through Gson.
                    if (callback.mType == String.class) {
                        sendSuccessCallback(string, callback);
                    } else {
                        // Gson parses into the full generic type, so a List type argument keeps
                        // its element type; malformed JSON throws into the catch below.
                        Object o = mGson.fromJson(string, callback.mType);
                        sendSuccessCallback(o, callback);
                    }
                } catch (Exception e) {
                    sendFailedCallback(request, e, callback);
                } finally {
                    // Closes the response on every path, including when an exception is thrown
                    // before the body is read, so the connection is not leaked.
                    response.close();
                }
            }
        });
    }

    private static void sendFailedCallback(final Request request, final Exception e, final ResultCallback callback) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }

    private static void sendSuccessCallback(final Object object, final ResultCallback callback) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(object);
            }
        });
    }

    /**
     * Subclassed anonymously with the reply type as its type argument, e.g.
     * new ResultCallback&lt;List&lt;FriendResult&gt;&gt;() {..}; that argument is what Gson parses into.
     */
    public static abstract class ResultCallback<T> {
        /**
         * Set once in the constructor and read by deliverResult to choose how the body is parsed.
         */
        Type mType;

        public ResultCallback() {
            Type superclass = getClass().getGenericSuperclass();
            // A raw new ResultCallback() {..}, or a subclass of a subclass with no direct type
            // argument, fails here at construction rather than later at parse time.
            if (!(superclass instanceof ParameterizedType)) {
                throw new RuntimeException("Missing type parameter.");
            }
            // Takes the first type argument; for ResultCallback<String> it is String.class, which
            // makes deliverResult skip Gson.
            mType = ((ParameterizedType) superclass).getActualTypeArguments()[0];
        }

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }
}
