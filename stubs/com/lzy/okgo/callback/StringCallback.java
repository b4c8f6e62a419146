package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * Stand-in for OkGo's string callback: onStart before the request is sent, then onSuccess with
 * the body of a 2xx reply or onError, both on the main thread.
 */
public abstract class StringCallback {
    public void onStart(Request<String, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<String> response);

    public void onError(Response<String> response) {
    }
}
