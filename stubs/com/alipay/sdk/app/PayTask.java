package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

/**
 * Stand-in for the payment SDK (a billing service these machines lack). It takes the links that
 * go to the payment site's hosts and answers each unpaid (no return page), from a worker
 * thread as the SDK does; any other link it leaves to the page.
 */
public class PayTask {
    public PayTask(Activity activity) {
    }

    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, H5PayCallback callback) {
        String host = Uri.parse(url).getHost();
        if (host == null || !(host.equals("alipay.com") || host.endsWith(".alipay.com"))) {
            return false;
        }
        new Thread(() -> callback.onPayResult(new H5PayResultModel(""))).start();
        return true;
    }
}
