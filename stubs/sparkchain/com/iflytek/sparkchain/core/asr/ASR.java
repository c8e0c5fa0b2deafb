/*
 * Stands in for iFlytek's SparkChain SDK cloud ASR (the SDK is not served here). It cannot
 * recognise speech, so its one rule computes from its input: the non-zero bytes written to it are
 * read as UTF-8 text, and silence (a zero byte) or stop(false) after them delivers that text as
 * the final result (status 2), between onBeginOfSpeech and onEndOfSpeech. stop(true) drops it.
 */
package com.iflytek.sparkchain.core.asr;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class ASR {
    private AsrCallbacks callbacks;
    private Object usrTag;
    private String sid;
    private boolean started;
    private final ByteArrayOutputStream speech = new ByteArrayOutputStream();

    public void registerCallbacks(AsrCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void language(String language) {
    }

    public void accent(String accent) {
    }

    public void domain(String domain) {
    }

    public synchronized int start(Object usrTag) {
        this.usrTag = usrTag;
        sid = "iat" + System.nanoTime();
        speech.reset();
        started = true;
        return 0;
    }

    public synchronized int write(byte[] data) {
        if (!started) {
            return 0;
        }
        for (byte b : data) {
            if (b != 0) {
                if (speech.size() == 0 && callbacks != null) {
                    callbacks.onBeginOfSpeech();
                }
                speech.write(b);
            } else if (speech.size() > 0) {
                endOfSpeech();
            }
        }
        return 0;
    }

    public synchronized void stop(boolean immediate) {
        if (started && !immediate && speech.size() > 0) {
            endOfSpeech();
        }
        started = false;
        speech.reset();
    }

    private void endOfSpeech() {
        String text = new String(speech.toByteArray(), StandardCharsets.UTF_8);
        speech.reset();
        if (callbacks != null) {
            callbacks.onResult(new ASRResult(text, 2, sid), usrTag);
            callbacks.onEndOfSpeech();
        }
    }

    public static class ASRResult {
        private final String bestMatchText;
        private final int status;
        private final String sid;

        public ASRResult(String bestMatchText, int status, String sid) {
            this.bestMatchText = bestMatchText;
            this.status = status;
            this.sid = sid;
        }

        public String getBestMatchText() {
            return bestMatchText;
        }

        public int getStatus() {
            return status;
        }

        public String getSid() {
            return sid;
        }
    }

    public static class ASRError {
        private final int code;
        private final String errMsg;
        private final String sid;

        public ASRError(int code, String errMsg, String sid) {
            this.code = code;
            this.errMsg = errMsg;
            this.sid = sid;
        }

        public int getCode() {
            return code;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public String getSid() {
            return sid;
        }
    }
}
