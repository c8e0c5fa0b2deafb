/*
 * Captures 16 kHz mono 16-bit microphone audio and streams it into a SparkChain ASR session, then
 * delivers the final recognized text and any error messages on the main thread. startRecording
 * initializes the process-wide SDK once and builds a fresh ASR instance wired to asrCallbacks. It
 * then opens the session, starts AudioRecord, and launches a background thread that feeds each
 * chunk it reads into asr.write. stopRecording clears the recording flag, joins that thread,
 * releases the recorder and sends the end frame with asr.stop(false), guarded by isEnd. Only
 * results with status 2 and nonblank text reach onFinalResult.
 */
package com.example.agent_client

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.iflytek.sparkchain.core.LogLvl
import com.iflytek.sparkchain.core.SparkChain
import com.iflytek.sparkchain.core.SparkChainConfig
import com.iflytek.sparkchain.core.asr.ASR
import com.iflytek.sparkchain.core.asr.AsrCallbacks
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

/**
 * 在线语音识别管理器
 * 使用讯飞SparkChain ASR SDK
 */
class OnlineSpeechRecognitionManager(
    private val context: Context,
    private val onFinalResult: (String) -> Unit,
    private val onError: (String) -> Unit,
    private val onLog: (String) -> Unit = {}  // 日志回调
) {
    companion object {
        private const val TAG = "OnlineSpeechRecog"
        /**
         * The value is 16000 samples per second × 2 bytes × 0.040 s = 1280 bytes. It serves both
         * as the AudioRecord buffer size and as the size of each read.
         */
        private const val BUFFER_SIZE = 1280  // 40ms @ 16kHz, 16bit, mono = 1280 bytes
        
        // 讯飞认证信息
        private const val APP_ID = "YOUR_APP_ID"
        private const val API_KEY = "YOUR_API_KEY"
        private const val API_SECRET = "YOUR_API_SECRET"

        /**
         * Lives in the companion, so every manager instance in the process shares it. It is
         * volatile so a true written on one thread is visible to others, and it is set only after
         * init returns 0.
         */
        @Volatile
        private var sdkInitialized = false
    }

    private var asr: ASR? = null
    private var audioRecord: AudioRecord? = null
    // The recording thread polls this flag while stopRecording clears it from the caller's thread,
    // so the write must be visible across threads.
    @Volatile
    private var isRecording = false
    private var recordingThread: Thread? = null
    // True once the end frame has been sent for the current session. It is reset only after a
    // session starts successfully, so stopRecording sends stop(false) at most once per session.
    private val isEnd = AtomicBoolean(false)
    // Every onError and onFinalResult call is posted here, so it runs on the main thread whether
    // it came from the caller, the recording thread or an SDK callback.
    private val handler = Handler(Looper.getMainLooper())

    // On any failure this posts onError and returns false, leaving sdkInitialized false so the
    // next startRecording tries again. A true flag short-circuits all of the work.
    private fun initSdk(): Boolean {
        onLog("Online initSdk: Starting SDK initialization...")
        Log.d(TAG, "Online initSdk: Starting SDK initialization...")
        
        if (sdkInitialized) {
            onLog("Online initSdk: Already initialized")
            Log.d(TAG, "Online initSdk: Already initialized")
            return true
        }

        if (APP_ID.isEmpty() || API_KEY.isEmpty() || API_SECRET.isEmpty()) {
            onLog("Online initSdk: FAILED - Missing credentials")
            Log.e(TAG, "Online initSdk: Missing credentials")
            handler.post { onError("SDK认证失败: 缺少APP_ID/API_KEY/API_SECRET") }
            return false
        }

        // 使用应用私有目录
        val workDir = File(context.filesDir, "iflytek/sparkchain")
        if (!workDir.exists()) {
            workDir.mkdirs()
        }

        onLog("Online initSdk: Work dir: ${workDir.absolutePath}")
        Log.d(TAG, "Online initSdk: Work dir: ${workDir.absolutePath}")

        val config = SparkChainConfig.builder()
        config.appID(APP_ID)
        config.apiKey(API_KEY)
        config.apiSecret(API_SECRET)
        config.workDir(workDir.absolutePath)
        config.logLevel(LogLvl.VERBOSE.value)  // 开启详细日志

        // Used as an expression, so a thrown Throwable returns from initSdk immediately. Any
        // nonzero ret is reported as the raw code.
        val ret = try {
            SparkChain.getInst().init(context, config)
        } catch (e: Throwable) {
            onLog("Online initSdk: Throwable - ${e.message}")
            Log.e(TAG, "Online initSdk: Throwable: ${e.message}", e)
            handler.post { onError("SDK初始化异常: ${e.message}") }
            return false
        }

        if (ret == 0) {
            sdkInitialized = true
            onLog("Online initSdk: SUCCESS, ret=$ret")
            Log.d(TAG, "Online initSdk: SUCCESS, ret=$ret")
            return true
        }

        onLog("Online initSdk: FAILED, ret=$ret")
        Log.e(TAG, "Online initSdk: FAILED, ret=$ret")
        handler.post { onError("SDK初始化失败: $ret") }
        return false
    }

    /**
     * 开始录制并识别（在线识别）
     */
    fun startRecording(): Boolean {
        Log.d(TAG, "Online startRecording: ENTRY, isRecording=$isRecording, asr=${asr != null}")
        
        // A repeated call while already recording returns true and leaves the running session
        // untouched.
        if (isRecording) {
            Log.d(TAG, "Online startRecording: Already recording, skip")
            return true
        }

        // Without microphone permission, the AudioRecord constructor's SecurityException maps to a
        // dedicated message below. Any other exception gets the generic start-failure message.
        return try {
            if (!sdkInitialized) {
                onLog("Online Step 0: Initializing SDK...")
                Log.d(TAG, "Online Step 0: Initializing SDK...")
                if (!initSdk()) {
                    Log.e(TAG, "Online Step 0: SDK init failed")
                    return false
                }
                onLog("Online Step 0: SDK initialization completed")
            }

            // 1. 创建 ASR 实例
            onLog("Online Step 1: Creating ASR instance...")
            Log.d(TAG, "Online Step 1: Creating ASR instance...")
            
            // 清理之前的实例
            if (asr != null) {
                Log.d(TAG, "Online Step 1: Cleaning up previous ASR instance")
                try {
                    asr?.stop(true)
                } catch (e: Exception) {
                    Log.e(TAG, "Online Step 1: stop previous ASR exception: ${e.message}")
                }
                asr = null
            }
            
            try {
                asr = ASR()
            } catch (e: Throwable) {
                Log.e(TAG, "Online Step 1: ASR() constructor threw: ${e.message}", e)
                handler.post { onError("ASR创建失败: ${e.message}") }
                return false
            }
            
            // Callbacks are registered before start so that this session's results and errors
            // reach asrCallbacks.
            try {
                asr?.registerCallbacks(asrCallbacks)
            } catch (e: Throwable) {
                Log.e(TAG, "Online Step 1: registerCallbacks threw: ${e.message}", e)
                handler.post { onError("回调注册失败: ${e.message}") }
                return false
            }
            asr?.language("zh_cn")
            asr?.accent("mandarin")
            asr?.domain("iat")

            onLog("Online Step 2: Starting session...")
            Log.d(TAG, "Online Step 2: Starting session...")
            // The session tag is the current time in milliseconds as a string. If asr is null, the
            // elvis gives -1, which is treated as a failed start.
            val ret = asr?.start(System.currentTimeMillis().toString()) ?: -1
            if (ret != 0) {
                onLog("Online Step 2: start FAILED: $ret")
                Log.e(TAG, "Online Start failed: $ret")
                handler.post { onError("启动识别失败: $ret") }
                return false
            }
            // Cleared only after start returned 0, so the end frame guard belongs to this new
            // session.
            isEnd.set(false)

            // 2. 初始化 AudioRecord
            Log.d(TAG, "Online Step 3: Creating AudioRecord...")
            audioRecord = AudioRecord(
                MediaRecorder.AudioSource.MIC,
                16000,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                BUFFER_SIZE
            )

            // On failure the recorder is released and nulled, so a later stopRecording or release
            // skips it.
            if (audioRecord?.state != AudioRecord.STATE_INITIALIZED) {
                Log.e(TAG, "Online AudioRecord init failed")
                audioRecord?.release()
                audioRecord = null
                handler.post { onError("音频录制初始化失败") }
                return false
            }

            // Set before the thread is created, so the loop sees true on its first check.
            isRecording = true
            audioRecord?.startRecording()

            // 3. 启动录制线程
            recordingThread = thread {
                val buffer = ByteArray(BUFFER_SIZE)
                Log.d(TAG, "Online recording thread started")
                
                try {
                    while (isRecording) {
                        // A read can return fewer bytes than requested. copyOf trims the chunk, so
                        // a 640-byte read sends 640 bytes, not 1280. Zero or negative results are
                        // skipped, and write failures are only logged while the loop keeps going.
                        val readSize = audioRecord?.read(buffer, 0, BUFFER_SIZE) ?: 0
                        if (readSize > 0) {
                            val audioData = buffer.copyOf(readSize)
                            val writeRet = asr?.write(audioData)
                            if (writeRet != 0) {
                                Log.e(TAG, "Online Write failed: $writeRet")
                            }
                        }
                    }
                } catch (e: Exception) {
                    // An exception ends the thread and reports the error through the main thread.
                    Log.e(TAG, "Online Recording error: ${e.message}", e)
                    handler.post { onError("录制出错: ${e.message}") }
                }
                Log.d(TAG, "Online recording thread ended")
            }

            onLog("Online startRecording: SUCCESS")
            Log.d(TAG, "Online startRecording: SUCCESS")
            true
        } catch (e: SecurityException) {
            Log.e(TAG, "Online startRecording: SecurityException - ${e.message}")
            handler.post { onError("缺少麦克风权限") }
            false
        } catch (e: Exception) {
            Log.e(TAG, "Online startRecording error: ${e.message}", e)
            handler.post { onError("启动录制失败: ${e.message}") }
            false
        }
    }

    /**
     * 停止录制
     */
    fun stopRecording() {
        Log.d(TAG, "Online stopRecording: ENTRY, isRecording=$isRecording")
        // Cleared first so the recording loop ends after its current read; the thread is joined
        // before the recorder is released and the end frame sent.
        isRecording = false

        try {
            recordingThread?.join()
            audioRecord?.stop()
            audioRecord?.release()
            audioRecord = null

            recordingThread?.interrupt()
            recordingThread = null

            // 发送结束帧
            if (!isEnd.get()) {
                try {
                    asr?.stop(false)
                    isEnd.set(true)
                    Log.d(TAG, "Online stopRecording: asr.stop called")
                } catch (e: Exception) {
                    Log.e(TAG, "Online stopRecording: asr.stop exception: ${e.message}")
                }
            }
        } catch (e: Exception) {
            // Exceptions from join or from stopping the recorder land here. In that case the steps
            // after the throwing one, including the end frame, are skipped.
            Log.e(TAG, "Online Stop recording error: ${e.message}", e)
        }
    }

    /**
     * ASR回调
     */
    private val asrCallbacks = object : AsrCallbacks {
        // Status values other than 2 are only logged, so partial text never reaches the caller. A
        // null result or blank text is ignored.
        override fun onResult(result: ASR.ASRResult?, usrTag: Any?) {
            Log.d(TAG, "Online onResult: result=$result")
            result?.let { asrResult ->
                val text = asrResult.bestMatchText
                val status = asrResult.status
                val sid = asrResult.sid
                Log.d(TAG, "Online onResult: status=$status, text=$text, sid=$sid")
                
                when (status) {
                    2 -> { // 说话人会话结束
                        if (!text.isNullOrBlank()) {
                            handler.post { onFinalResult(text) }
                        }
                    }
                }
            }
        }

        override fun onBeginOfSpeech() {
            Log.d(TAG, "Online onBeginOfSpeech")
        }

        override fun onEndOfSpeech() {
            Log.d(TAG, "Online onEndOfSpeech")
        }

        override fun onError(error: ASR.ASRError?, usrTag: Any?) {
            error?.let { err ->
                val code = err.code
                val errMsg = err.errMsg
                val sid = err.sid
                Log.e(TAG, "Online onError: code=$code, msg=$errMsg, sid=$sid")
                // The this@ qualifier is needed because a bare onError inside this object would
                // resolve to this override, not the constructor's callback.
                handler.post { this@OnlineSpeechRecognitionManager.onError("在线识别错误: $errMsg (code=$code)") }
            }
        }
    }

    /**
     * 释放资源
     */
    fun release() {
        // sdkInitialized is left untouched, so the SDK stays initialized for later sessions and
        // other instances.
        Log.d(TAG, "Online release: ENTRY")
        stopRecording()
        asr = null  // 不调用stop()
        Log.d(TAG, "Online release: DONE")
    }

    /**
     * 强制重置
     */
    fun forceReset() {
        // After a reset, startRecording can be called again, because it rebuilds both the ASR
        // instance and the recorder.
        release()
    }
}
