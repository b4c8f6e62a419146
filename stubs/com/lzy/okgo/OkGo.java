package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the OkGo HTTP library (not served by any registry): requests are made with OkHttp
 * and their callbacks run on the main thread. The OkHttpClient is a setting, so a run or a test
 * can point every request at a server of its own.
 */
public class OkGo {
    private static final OkGo instance = new OkGo();
    private OkHttpClient okHttpClient = new OkHttpClient();

    public static OkGo getInstance() {
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public OkGo setOkHttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
        return this;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public void cancelAll() {
        okHttpClient.dispatcher().cancelAll();
    }
}
