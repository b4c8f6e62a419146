package com.alipay.sdk.app;

import com.alipay.sdk.util.H5PayResultModel;

/**
 * Stand-in for the payment SDK's answer to an intercepted payment link.
 */
public interface H5PayCallback {
    void onPayResult(H5PayResultModel result);
}
