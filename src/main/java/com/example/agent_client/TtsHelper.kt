package com.example.agent_client

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import java.util.Locale

/**
 * Speaks replies in Chinese; each speak's onDone runs on the main looper when its utterance ends
 * or fails, and at once while TTS is not ready.
 */
class TtsHelper(private val context: Context) {

    private var tts: TextToSpeech? = null
    private var isReady = false
    private val handler = Handler(Looper.getMainLooper())
    private val pendingDone = mutableMapOf<String, () -> Unit>()
    private var utteranceCount = 0

    private val progressListener = object : UtteranceProgressListener() {
        override fun onStart(utteranceId: String?) {}

        override fun onDone(utteranceId: String?) = finish(utteranceId)

        @Suppress("OVERRIDE_DEPRECATION")
        override fun onError(utteranceId: String?) = finish(utteranceId)
    }

    fun init(onReady: () -> Unit) {
        tts = TextToSpeech(context) { status ->
            if (status == TextToSpeech.SUCCESS) {
                tts?.setLanguage(Locale.SIMPLIFIED_CHINESE)
                tts?.setOnUtteranceProgressListener(progressListener)
                isReady = true
                onReady()
            }
        }
    }

    fun speak(text: String, onDone: () -> Unit) {
        val engine = tts
        if (!isReady || engine == null) {
            onDone()
            return
        }
        val utteranceId = "utterance${++utteranceCount}"
        pendingDone[utteranceId] = onDone
        if (engine.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId) != TextToSpeech.SUCCESS) {
            finish(utteranceId)
        }
    }

    private fun finish(utteranceId: String?) {
        handler.post { pendingDone.remove(utteranceId)?.invoke() }
    }

    fun stop() {
        tts?.stop()
    }

    fun release() {
        tts?.shutdown()
        tts = null
        isReady = false
    }
}
