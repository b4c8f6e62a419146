package com.alipay.sdk.util;

/**
 * Stand-in for the payment SDK's result: the page to return to after paying, empty when unpaid.
 */
public class H5PayResultModel {
    private final String returnUrl;

    public H5PayResultModel(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public String getReturnUrl() {
        return returnUrl;
    }
}
