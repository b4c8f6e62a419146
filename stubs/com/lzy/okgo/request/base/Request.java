package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;

/**
 * Stand-in for OkGo's request: headers with a null value are left out; execute sends the request
 * with the OkHttpClient that OkGo holds.
 */
public abstract class Request<T, R extends Request> {
    protected final String url;
    private final Headers.Builder headers = new Headers.Builder();

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        if (value != null) {
            headers.add(key, value);
        }
        return (R) this;
    }

    protected abstract okhttp3.Request.Builder builder();

    public void execute(StringCallback callback) {
        callback.onStart((Request<String, ? extends Request>) this);
        okhttp3.Request request = builder().url(url).headers(headers.build()).build();
        Handler main = new Handler(Looper.getMainLooper());
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onError(new Response<>(null)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // Any reply that is not 2xx goes to onError here, while OkGo itself sends only 404
                // and codes of 500 or more there and hands other replies, such as a 401, to
                // onSuccess.
                boolean ok = response.isSuccessful();
                String body = response.body().string();
                main.post(() -> {
                    if (ok) {
                        callback.onSuccess(new Response<>(body));
                    } else {
                        callback.onError(new Response<>(body));
                    }
                });
            }
        });
    }
}
