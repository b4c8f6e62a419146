/*
 * Single-method callback interface that hands a result back as an untyped Object.
 */
package com.quasaza.community;

public interface CallbackResult {
    void OnBackResult(Object paramObject);
}
