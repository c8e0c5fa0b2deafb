/*
 * Stands in for iFlytek's SparkChain SDK (a sign-in cloud speech service, not served here): init
 * only checks that the credentials are given.
 */
package com.iflytek.sparkchain.core;

import android.content.Context;

public class SparkChain {
    private static final SparkChain INST = new SparkChain();

    public static SparkChain getInst() {
        return INST;
    }

    public int init(Context context, SparkChainConfig config) {
        if (isEmpty(config.appID) || isEmpty(config.apiKey) || isEmpty(config.apiSecret)) {
            return -1;
        }
        return 0;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
