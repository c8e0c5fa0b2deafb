/*
 * Stands in for iFlytek's SparkChain SDK configuration (the SDK is not served here).
 */
package com.iflytek.sparkchain.core;

public class SparkChainConfig {
    String appID;
    String apiKey;
    String apiSecret;
    String workDir;
    int logLevel;

    public static SparkChainConfig builder() {
        return new SparkChainConfig();
    }

    public SparkChainConfig appID(String appID) {
        this.appID = appID;
        return this;
    }

    public SparkChainConfig apiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public SparkChainConfig apiSecret(String apiSecret) {
        this.apiSecret = apiSecret;
        return this;
    }

    public SparkChainConfig workDir(String workDir) {
        this.workDir = workDir;
        return this;
    }

    public SparkChainConfig logLevel(int logLevel) {
        this.logLevel = logLevel;
        return this;
    }
}
