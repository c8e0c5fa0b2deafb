package com.example.agent_client

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer

/**
 * Offline command-word recognizer on the platform SpeechRecognizer. While recording it listens
 * again after every result and error, since the service only shows errors.
 */
class SpeechRecognitionManager(
    private val context: Context,
    private val onResult: (String) -> Unit,
    private val onError: (String) -> Unit,
    private val onLog: (String) -> Unit = {}
) {
    private var recognizer: SpeechRecognizer? = null
    private var isRecording = false

    private val listener = object : RecognitionListener {
        override fun onReadyForSpeech(params: Bundle?) {}
        override fun onBeginningOfSpeech() {}
        override fun onRmsChanged(rmsdB: Float) {}
        override fun onBufferReceived(buffer: ByteArray?) {}
        override fun onEndOfSpeech() {}
        override fun onPartialResults(partialResults: Bundle?) {}
        override fun onEvent(eventType: Int, params: Bundle?) {}

        override fun onResults(results: Bundle?) {
            val text = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()
            onLog("Offline result: $text")
            if (!text.isNullOrBlank()) onResult(text)
            listenAgain()
        }

        override fun onError(error: Int) {
            onLog("Offline error: $error")
            this@SpeechRecognitionManager.onError(errorText(error))
            listenAgain()
        }
    }

    fun startRecording(): Boolean {
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            onError("离线识别不可用")
            return false
        }
        return try {
            if (recognizer == null) {
                recognizer = SpeechRecognizer.createSpeechRecognizer(context).apply { setRecognitionListener(listener) }
            }
            isRecording = true
            listen()
            onLog("Offline startRecording: SUCCESS")
            true
        } catch (e: Exception) {
            isRecording = false
            onError("启动离线识别失败: ${e.message}")
            false
        }
    }

    private fun listen() {
        recognizer?.startListening(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN")
            putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true)
        })
    }

    private fun listenAgain() {
        if (isRecording) listen()
    }

    private fun errorText(error: Int) = when (error) {
        SpeechRecognizer.ERROR_NO_MATCH -> "未识别到命令词"
        SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> "没有检测到语音"
        SpeechRecognizer.ERROR_AUDIO -> "录音出错"
        SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> "缺少麦克风权限"
        SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> "识别器忙"
        SpeechRecognizer.ERROR_NETWORK, SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> "网络错误"
        else -> "识别错误 (code=$error)"
    }

    fun stopRecording() {
        isRecording = false
        recognizer?.stopListening()
    }

    fun release() {
        stopRecording()
        recognizer?.destroy()
        recognizer = null
    }

    fun forceReset() {
        release()
    }
}
