package com.quasaza.community.utils;

import android.os.CountDownTimer;

/**
 * Counts down from millisInFuture, calling onTick every countDownInterval and onFinish at the end.
 */
public abstract class MyCountDownTimer extends CountDownTimer {
    public MyCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
