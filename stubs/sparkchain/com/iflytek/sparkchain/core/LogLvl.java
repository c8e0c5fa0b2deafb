/*
 * Stands in for iFlytek's SparkChain SDK log levels (the SDK is not served here).
 */
package com.iflytek.sparkchain.core;

public enum LogLvl {
    VERBOSE(0);

    public final int value;

    LogLvl(int value) {
        this.value = value;
    }
}
