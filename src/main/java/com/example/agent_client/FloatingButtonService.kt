/*
 * Runs a foreground service that puts a draggable overlay button and a draggable text panel over
 * other apps, and turns taps on the button into a voice-command loop. A tap starts either the
 * online or the offline recognizer manager, picked from NetworkMonitor's state, and recognized
 * text goes through convertChineseToArabic to callAgentBrain, which hands it to AgentBrain.setTask
 * on a worker thread. The marked part of the reply is spoken by TtsHelper while the recognizer is
 * released, and recognition restarts when speech ends, on errors, on network changes and after
 * SILENCE_TIMEOUT_MS without a result. Recognizer and agent callbacks are posted to handler so
 * they run on the main looper, and starting is refused while BRMainManager has not reported a
 * connection.
 */
package com.example.agent_client

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.core.app.NotificationCompat

import com.example.flight_control.brUavManager.BRMainManager
import com.example.hand_brain.AgentBrain

import kotlin.math.abs

/**
 * Registers itself as the network listener in onCreate and as BRMainManager's connection listener,
 * and clears the latter again in onDestroy.
 */
class FloatingButtonService : Service(), NetworkMonitor.NetworkStateListener, BRMainManager.ConnectionStateListener {

    private lateinit var windowManager: WindowManager
    private lateinit var floatingView: View
    /**
     * Holds the inflated floating_text layout root; showTextDisplay looks up the
     * transcribed_text child inside it.
     */
    private lateinit var textDisplayView: View
    /**
     * Kept as a field because the drag listener and updateViewLayout must change the same params
     * object that was passed to addView.
     */
    private lateinit var textLayoutParams: WindowManager.LayoutParams

    /**
     * Window position and raw touch point saved on ACTION_DOWN, so each move is computed from the
     * gesture's start and not from the last event.
     */
    private var initialX = 0
    private var initialY = 0
    private var initialTouchX = 0f
    private var initialTouchY = 0f

    private var textInitialX = 0
    private var textInitialY = 0
    private var textTouchX = 0f
    private var textTouchY = 0f

    /**
     * True between a tap that starts recording and the tap that stops it; every restart path
     * checks it first, so no runnable revives recognition after stopRecording.
     */
    private var isRecording = false
    /**
     * Recognized offline text waiting for the debounce runnable; cleared by stopRecording.
     */
    private var latestCommandText: String? = null
    /**
     * The one outstanding debounce runnable; cancelPendingApiCall removes it from handler before a
     * new one is stored.
     */
    private var pendingApiCallRunnable: Runnable? = null
    private var isWaitingForNextResult = false
    private var pendingSilenceTimeoutRunnable: Runnable? = null
    private var isTtsSpeaking = false
    private var pendingRestartRunnable: Runnable? = null
    /**
     * Set only by the BRMainManager callbacks; toggleRecording reads it to refuse starting while
     * no connection has been reported.
     */
    private var isBRConnected = false

    /**
     * At most one of these two managers is kept at a time: initSpeechManager sets the one for the
     * current mode and nulls the other.
     */
    private var speechManager: com.example.agent_client.SpeechRecognitionManager? = null
    private var onlineSpeechManager: com.example.agent_client.OnlineSpeechRecognitionManager? = null
    private var networkMonitor: NetworkMonitor? = null
    /**
     * Chooses which manager is created and started; startRecording reads it again from
     * NetworkMonitor, and the network callbacks flip it.
     */
    private var isOnlineMode = false
    /**
     * Bound to the main looper, so every posted callback and delayed runnable here runs on the UI
     * thread and may touch the overlay views.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var apiService: ApiService? = null

    private var ttsHelper: TtsHelper? = null
    /**
     * Rolling log of recognizer messages, capped at maxLogChars characters by appendLog.
     */
    private val logBuffer = StringBuilder()
    private val maxLogChars = 2000

    /**
     * The mode is flipped before the restart, so restartRecording drops the old mode's manager and
     * initSpeechManager builds the new one; when idle, only the flag changes and takes effect at the
     * next start.
     */
    override fun onNetworkAvailable() {
        android.util.Log.d("FloatingButtonService", "Network became available - switching to online mode")
        isOnlineMode = true
        android.util.Log.i("FloatingButtonService", "*** ONLINE MODE ENABLED ***")
        if (isRecording) {
            restartRecording()
        }
    }

    override fun onNetworkUnavailable() {
        android.util.Log.d("FloatingButtonService", "Network became unavailable - switching to offline mode")
        isOnlineMode = false
        android.util.Log.i("FloatingButtonService", "*** OFFLINE MODE ENABLED ***")
        if (isRecording) {
            restartRecording()
        }
    }

    /**
     * Posted through handler so the background change runs on the main looper whatever thread
     * BRMainManager calls from.
     */
    override fun onConnected() {
        android.util.Log.d("FloatingButtonService", "BR device connected on 40000 port")
        isBRConnected = true
        handler.post {
            updateButtonBackground(true)
        }
    }

    override fun onDisconnected() {
        android.util.Log.d("FloatingButtonService", "BR device disconnected from 40000 port")
        isBRConnected = false
        handler.post {
            updateButtonBackground(false)
        }
    }

    /**
     * Returns quietly when the button has not been inflated yet, so connection callbacks that come
     * before createFloatingButton do nothing.
     */
    private fun updateButtonBackground(connected: Boolean) {
        try {
            if (!::floatingView.isInitialized) return
            val background = if (connected) {
                R.drawable.floating_button_bg_connected
            } else {
                R.drawable.floating_button_bg_disconnected
            }
            floatingView.setBackgroundResource(background)
        } catch (e: Exception) {
            android.util.Log.e("FB", "updateButtonBackground error: $e")
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * The order matters: the channel must exist before startForeground posts its notification,
     * windowManager must be set before either overlay is added, and the button must exist before
     * updateButtonBackground can paint it. Any exception is logged and the remaining steps are
     * skipped.
     */
    override fun onCreate() {
        super.onCreate()
        isRunning = true
        try {
            windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
            createNotificationChannel()
            startForeground(NOTIFICATION_ID, createNotification())
            createFloatingButton()
            updateButtonBackground(false)
            createTextDisplayView()
            ttsHelper = TtsHelper(this)
            ttsHelper?.init {
                android.util.Log.d("FloatingButtonService", "TTS initialized")
            }
            apiService = ApiService()
            networkMonitor = NetworkMonitor(this)
            // Passes this service as the listener, so onNetworkAvailable and onNetworkUnavailable
            // are called when connectivity changes.
            networkMonitor?.startMonitoring(this)
            BRMainManager.setConnectionStateListener(this)
            // A drone that registered before this listener was set is not reported again.
            if (BRMainManager.map.isNotEmpty()) onConnected()
            // Online is the starting assumption; startRecording reads the real state from
            // NetworkMonitor again before choosing a manager.
            isOnlineMode = true
            android.util.Log.d("FloatingButtonService", "Default to online mode, network monitor will correct if needed")
        } catch (e: Exception) {
            android.util.Log.e("FloatingButtonService", "Error in onCreate: ${e.message}", e)
        }
    }

    /**
     * Notification channels exist only from API 26 (O); on older versions the notification is
     * built without one.
     */
    private fun createNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "语音助手服务",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "悬浮按钮服务"
                setShowBadge(false)
            }
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * The ongoing notification keeps the service in the foreground, and tapping it opens
     * MainActivity through an immutable PendingIntent.
     */
    private fun createNotification(): Notification {
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE
        )
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("智能助手")
            .setContentText("悬浮按钮已启动")
            .setSmallIcon(android.R.drawable.ic_btn_speak_now)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .build()
    }

    private fun createFloatingButton() {
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        floatingView = inflater.inflate(R.layout.floating_button, null)

        // TYPE_APPLICATION_OVERLAY draws above other apps, and FLAG_NOT_FOCUSABLE lets key input
        // keep going to the app underneath.
        val layoutParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        )

        // With START|TOP gravity, x and y are offsets from the top-left corner, so the button
        // starts 100 px from the left and 400 px down.
        layoutParams.gravity = Gravity.START or Gravity.TOP
        layoutParams.x = 100
        layoutParams.y = 400

        // Drags and taps share one listener: DOWN saves the start, MOVE follows the finger, and UP
        // treats a short travel as a tap.
        floatingView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        initialX = layoutParams.x
                        initialY = layoutParams.y
                        initialTouchX = event.rawX
                        initialTouchY = event.rawY
                        return true
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // Example: DOWN with the window at x=100 and rawX=300, then MOVE at
                        // rawX=350, gives x=100+50=150.
                        layoutParams.x = initialX + (event.rawX - initialTouchX).toInt()
                        layoutParams.y = initialY + (event.rawY - initialTouchY).toInt()
                        windowManager.updateViewLayout(floatingView, layoutParams)
                        return true
                    }
                    MotionEvent.ACTION_UP -> {
                        // A release with almost no movement counts as a tap
                        val moveX = abs(event.rawX - initialTouchX)
                        val moveY = abs(event.rawY - initialTouchY)
                        // Both axes must stay under 10 px of raw travel; a drag that comes back
                        // near its start also counts as a tap.
                        if (moveX < 10 && moveY < 10) {
                            toggleRecording()
                        }
                        return true
                    }
                }
                return false
            }
        })

        windowManager.addView(floatingView, layoutParams)
    }

    /**
     * Builds the message panel centered 200 px above the bottom edge; it is added hidden and shown
     * by showTextDisplay.
     */
    private fun createTextDisplayView() {
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        textDisplayView = inflater.inflate(R.layout.floating_text, null)

        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        )

        params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
        params.y = 200

        textLayoutParams = params

        // Only DOWN and MOVE are handled, so the panel can be dragged but a tap on it triggers
        // nothing.
        textDisplayView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        textInitialX = textLayoutParams.x
                        textInitialY = textLayoutParams.y
                        textTouchX = event.rawX
                        textTouchY = event.rawY
                        return true
                    }
                    MotionEvent.ACTION_MOVE -> {
                        textLayoutParams.x = textInitialX + (event.rawX - textTouchX).toInt()
                        // Bottom gravity: y grows upwards, so the vertical delta is inverted
                        textLayoutParams.y = textInitialY - (event.rawY - textTouchY).toInt()
                        windowManager.updateViewLayout(textDisplayView, textLayoutParams)
                        return true
                    }
                }
                return false
            }
        })

        windowManager.addView(textDisplayView, textLayoutParams)
        // Added to the window first and then hidden, so later calls only switch visibility and
        // never add the view a second time.
        textDisplayView.visibility = View.GONE
    }

    /**
     * A tap while recording always stops; a tap while idle starts only when the connection flag is
     * set, and otherwise shows setup instructions.
     */
    private fun toggleRecording() {
        if (isRecording) {
            stopRecording()
        } else {
            if (!isBRConnected) {
                showTextDisplay("无人机未连接，请打开数据转发链路\n转发方式：TCP，端口40000，IP：127.0.0.1")
                return
            }
            startRecording()
        }
    }

    /**
     * Clears waiting and speaking flags left from an earlier session and arms the silence timer
     * before any recognizer starts.
     */
    private fun startRecording() {
        isRecording = true
        updateButtonText(false)
        isWaitingForNextResult = false
        isTtsSpeaking = false
        isOnlineMode = networkMonitor?.isNetworkAvailable() ?: false
        resetSilenceTimeout()
        initSpeechManager()

        var startSuccess = false
        var retryCount = 0
        val maxRetries = 2

        // Online start is tried up to three times: attempts one and two fail into a rebuild and
        // retry, and a third failure switches to offline and tries once more. An offline failure
        // on the first pass breaks out with startSuccess false.
        while (retryCount <= maxRetries && !startSuccess) {
            startSuccess = if (isOnlineMode) {
                onlineSpeechManager?.startRecording() ?: false
            } else {
                speechManager?.startRecording() ?: false
            }

            if (!startSuccess && isOnlineMode && retryCount < maxRetries) {
                retryCount++
                showTextDisplay("在线识别瞬时故障，重试($retryCount/$maxRetries)...")
                // The failed online manager is released and nulled before initSpeechManager, so
                // each retry uses a new instance.
                onlineSpeechManager?.release()
                onlineSpeechManager = null
                initSpeechManager()
                continue
            } else if (!startSuccess && isOnlineMode) {
                showTextDisplay("在线识别多次失败，切换离线模式")
                isOnlineMode = false
                onlineSpeechManager?.release()
                onlineSpeechManager = null
                initSpeechManager()
                startSuccess = speechManager?.startRecording() ?: false
                break
            }
            break
        }

        // The mode shown is the one in use after any fallback, not the one read from the network
        // monitor.
        val modeInfo = if (isOnlineMode) "在线(完整句子)" else "离线(命令词)"
        showTextDisplay("模式: $modeInfo\n${if (startSuccess) "启动成功" else "启动失败"}")
    }

    /**
     * Each manager gets three callbacks: result, error and log. All are posted to handler, so
     * their handlers run on the main thread.
     */
    private fun initSpeechManager() {
        android.util.Log.d("FloatingButtonService", "initSpeechManager: isOnlineMode=$isOnlineMode")
        if (isOnlineMode) {
            onlineSpeechManager = com.example.agent_client.OnlineSpeechRecognitionManager(
                applicationContext,
                { text ->
                    handler.post {
                        handleOnlineRecognitionResult(text)
                    }
                },
                { error ->
                    handler.post {
                        // Error strings naming NoRouteToHostException or host unreachable get a
                        // fixed connection message; any other text is shown as it is.
                        val isConnectionError = error.contains("NoRouteToHostException") ||
                                error.contains("Host unreachable")
                        val displayError = if (isConnectionError) {
                            "智能盒子连接失败，盒子可能未完成启动或连接异常"
                        } else {
                            "在线错误: $error，正在重连..."
                        }
                        showTextDisplay(displayError)
                        // Online errors restart recognition while recording; offline errors are
                        // only displayed.
                        if (isRecording) {
                            restartRecording()
                        }
                    }
                },
                { log ->
                    handler.post {
                        appendLog(log)
                    }
                }
            )
            speechManager = null
        } else {
            speechManager = com.example.agent_client.SpeechRecognitionManager(
                applicationContext,
                { text ->
                    handler.post {
                        handleRecognitionResult(text)
                    }
                },
                { error ->
                    handler.post {
                        val isConnectionError = error.contains("NoRouteToHostException") ||
                                error.contains("Host unreachable")
                        val displayError = if (isConnectionError) {
                            "智能盒子连接失败，盒子可能未完成启动或连接异常"
                        } else {
                            "错误: $error"
                        }
                        showTextDisplay(displayError)
                    }
                },
                { log ->
                    handler.post {
                        appendLog(log)
                    }
                }
            )
            onlineSpeechManager = null
        }
    }

    /**
     * Online results are full sentences, so they go to the agent at once, without the debounce
     * used for offline command words.
     */
    private fun handleOnlineRecognitionResult(text: String) {
        // Cancels the pending restart, the debounce and the silence timer, and resets the waiting
        // flag, before the silence timer is armed again.
        cancelPendingRestart()
        resetSilenceTimeout()

        val arabicText = convertChineseToArabic(text)
        android.util.Log.i("FloatingButtonService", "*** HANDLE ONLINE RESULT: $text -> $arabicText ***")
        android.util.Log.d("FloatingButtonService", "Online recognition result: $text -> $arabicText")
        showTextDisplay("在线识别: $text")
        showTextDisplay("在线识别: $text\n-> $arabicText")

        callAgentBrain(arabicText)
    }

    /**
     * Each new offline result cancels any pending call and restarts the COMMAND_DEBOUNCE_MS (1000
     * ms) wait; a result within the COMMAND_COMBINE_MS window that follows is joined to the
     * command, and the agent is called when the window ends.
     */
    private fun handleRecognitionResult(text: String) {
        showTextDisplay("离线命令词: $text")
        // Read before cancelPendingRestart clears it.
        val combining = isWaitingForNextResult
        cancelPendingRestart()
        resetSilenceTimeout()
        cancelPendingApiCall()

        // Offline command words arriving in quick succession are joined into one command
        if (combining) {
            latestCommandText = "${latestCommandText ?: ""} $text".trim()
            android.util.Log.d("FloatingButtonService", "Combining command word: $text, accumulated: $latestCommandText")
        } else {
            latestCommandText = text
            android.util.Log.d("FloatingButtonService", "New command word: $text, starting 0.6s debounce")
        }

        // The outer runnable fires after the debounce, sets isWaitingForNextResult and queues the
        // inner one, which converts the accumulated text and calls the agent.
        pendingApiCallRunnable = Runnable {
            isWaitingForNextResult = true
            android.util.Log.d("FloatingButtonService", "Debounce complete, now in combine window until 1.5s")

            // Replaces the field, so a cancelPendingApiCall before the inner runnable runs removes
            // this one instead of the finished outer one.
            pendingApiCallRunnable = Runnable {
                val arabicText = latestCommandText?.let { convertChineseToArabic(it) } ?: latestCommandText
                android.util.Log.d("FloatingButtonService", "Combine window complete, calling API with: $arabicText")
                arabicText?.let { callAgentBrain(it) }
                isWaitingForNextResult = false
            }
            handler.postDelayed(pendingApiCallRunnable!!, COMMAND_COMBINE_MS)
        }
        handler.postDelayed(pendingApiCallRunnable!!, COMMAND_DEBOUNCE_MS)
    }

    private fun cancelPendingApiCall() {
        pendingApiCallRunnable?.let {
            handler.removeCallbacks(it)
            pendingApiCallRunnable = null
        }
    }

    // Replaces runs of Chinese numerals in the text with Arabic digits
    private fun convertChineseToArabic(text: String): String {
        // Digits build a number in base 10, and a unit adds that number times the unit to the
        // section (万 multiplies the whole section); 十 with no digit before it counts as 10.
        val digitMap = mapOf(
            '零' to 0, '一' to 1, '二' to 2, '三' to 3, '四' to 4,
            '五' to 5, '六' to 6, '七' to 7, '八' to 8, '九' to 9
        )
        val unitMap = mapOf(
            '十' to 10, '百' to 100, '千' to 1000, '万' to 10000
        )

        val sb = StringBuilder()
        var num = 0
        var section = 0
        var hasNum = false

        for (c in text) {
            when {
                // Consecutive digit characters are read positionally, e.g. 一二三 becomes 123.
                c in digitMap -> {
                    num = num * 10 + (digitMap[c] ?: 0)
                    hasNum = true
                }
                // Example for a larger unit: 五 then 百 gives 5 * 100 = 500, and 八 then 千 gives
                // 8000.
                c in unitMap && (hasNum || c == '十') -> {
                    val unit = unitMap[c] ?: 1
                    section = if (unit == 10000) (section + num) * unit else section + maxOf(num, 1) * unit
                    num = 0
                    hasNum = true
                }
                else -> {
                    // A non-numeral character first flushes any number in progress, then is
                    // copied, so 五百米 becomes 500米.
                    if (hasNum) {
                        sb.append(section + num)
                        num = 0
                        section = 0
                        hasNum = false
                    }
                    sb.append(c)
                }
            }
        }
        // A number at the very end of the text has no following character to flush it, so it is
        // appended here.
        if (hasNum) {
            sb.append(section + num)
        }
        return sb.toString()
    }

    /**
     * The network call to AgentBrain.setTask runs on a new thread to keep it off the main thread;
     * its result and any exception are posted back to handler for display.
     */
    private fun callAgentBrain(voiceText: String) {
        showTextDisplay("命令: $voiceText")

        Thread {
            try {
                val responseContent = AgentBrain.setTask(voiceText)
                handler.post {
                    val thinkingContent = extractThinkingContent(responseContent!!)
                    // With a marked section in the reply, TTS speaks it and its completion
                    // callback restarts recognition; without one, recognition restarts at once.
                    if (thinkingContent != null) {
                        showTextDisplay("命令: $voiceText\n回复: $thinkingContent")
                        speakAndWait(thinkingContent)
                    } else {
                        showTextDisplay("命令: $voiceText")
                        android.util.Log.d("FloatingButtonService", "No 思考{} content in response, restarting recognition")
                        restartRecording()
                    }
                }
            } catch (e: Exception) {
                handler.post {
                    showTextDisplay("命令: $voiceText\n错误: ${e.message}")
                    restartRecording()
                }
            }
        }.start()
    }

    /**
     * Looks for the marked section first in choices[0].message.content of a chat-style JSON reply,
     * then in the whole raw string if parsing fails or finds nothing.
     */
    private fun extractThinkingContent(responseContent: String): String? {
        try {
            val jsonObj = org.json.JSONObject(responseContent)
            val choices = jsonObj.optJSONArray("choices")
            if (choices != null && choices.length() > 0) {
                val choice = choices.getJSONObject(0)
                val message = choice.optJSONObject("message")
                if (message != null) {
                    val content = message.optString("content", "")
                    // The group captures the text between the braces and stops at the first
                    // closing brace; a blank capture counts as no match, so the method returns
                    // null.
                    val thinkingMatch = Regex("""思考:\{([^}]*)\}""").find(content)
                    if (thinkingMatch != null && thinkingMatch.groupValues[1].isNotBlank()) {
                        return thinkingMatch.groupValues[1]
                    }
                }
            }
        } catch (e: Exception) {
            android.util.Log.e("FloatingButtonService", "Failed to parse JSON: ${e.message}")
        }

        val thinkingMatch = Regex("""思考:\{([^}]*)\}""").find(responseContent)
        if (thinkingMatch != null && thinkingMatch.groupValues[1].isNotBlank()) {
            return thinkingMatch.groupValues[1]
        }

        return null
    }

    /**
     * The recognizer for the current mode is stopped and released, and the silence timer
     * cancelled, before speaking, so the spoken reply is not picked up as a new command.
     */
    private fun speakAndWait(content: String) {
        isTtsSpeaking = true
        cancelSilenceTimeout()
        if (isOnlineMode) {
            onlineSpeechManager?.stopRecording()
            onlineSpeechManager?.release()
            onlineSpeechManager = null
        } else {
            speechManager?.stopRecording()
            speechManager?.release()
            speechManager = null
        }

        // The completion callback restarts recognition only when the user has not stopped in the
        // meantime.
        ttsHelper?.speak(content) {
            isTtsSpeaking = false
            if (isRecording) {
                restartRecording()
            }
        }
    }

    /**
     * Posts the restart with zero delay and skips it while a combine window is open or after
     * recording stops.
     */
    private fun scheduleRestartIfStillRecording() {
        if (!isRecording) return
        cancelPendingRestart()
        pendingRestartRunnable = Runnable {
            if (isRecording && !isWaitingForNextResult) {
                android.util.Log.d("FloatingButtonService", "Restarting recording immediately")
                restartRecording()
            }
        }
        handler.postDelayed(pendingRestartRunnable!!, 0)
    }

    /**
     * Re-arming cancels the old timer first, so only one silence timeout is ever pending; while
     * recording, 20000 ms without a reset triggers restartRecording.
     */
    private fun resetSilenceTimeout() {
        cancelSilenceTimeout()
        pendingSilenceTimeoutRunnable = Runnable {
            if (isRecording) {
                android.util.Log.d("FloatingButtonService", "20 seconds of silence, restarting recording like button toggle")
                restartRecording()
            }
        }
        handler.postDelayed(pendingSilenceTimeoutRunnable!!, SILENCE_TIMEOUT_MS)
    }

    private fun cancelSilenceTimeout() {
        pendingSilenceTimeoutRunnable?.let {
            handler.removeCallbacks(it)
            pendingSilenceTimeoutRunnable = null
        }
    }

    /**
     * Clears every pending timer (restart, debounce and silence) and ends any combine window,
     * leaving no delayed work to act on old state.
     */
    private fun cancelPendingRestart() {
        pendingRestartRunnable?.let {
            handler.removeCallbacks(it)
            pendingRestartRunnable = null
        }
        cancelPendingApiCall()
        cancelSilenceTimeout()
        isWaitingForNextResult = false
    }

    /**
     * Does nothing when not recording. Otherwise it tears down whichever manager exists with
     * forceReset, builds a new one for the current mode and starts it.
     */
    private fun restartRecording() {
        android.util.Log.d("FloatingButtonService", "restartRecording called, isRecording=$isRecording, isOnlineMode=$isOnlineMode")
        if (!isRecording) {
            android.util.Log.d("FloatingButtonService", "restartRecording skipped - not recording")
            return
        }
        resetSilenceTimeout()
        onlineSpeechManager?.forceReset()
        onlineSpeechManager = null
        speechManager?.forceReset()
        speechManager = null
        initSpeechManager()
        val success = if (isOnlineMode) {
            onlineSpeechManager?.startRecording() ?: false
        } else {
            speechManager?.startRecording() ?: false
        }
        android.util.Log.d("FloatingButtonService", "Recording restarted (${if (isOnlineMode) "online" else "offline"}), startRecording=$success")
        // A failed start is retried every 2000 ms for as long as isRecording stays true.
        if (!success) {
            android.util.Log.e("FloatingButtonService", "Failed to restart recording, scheduling retry in 2s")
            handler.postDelayed({
                if (isRecording) {
                    restartRecording()
                }
            }, 2000)
        }
    }

    /**
     * The flag is cleared first, so restart callbacks that are already queued see it and return
     * without starting anything.
     */
    private fun stopRecording() {
        isRecording = false
        updateButtonText(true)
        cancelPendingRestart()
        cancelSilenceTimeout()
        latestCommandText = null
        ttsHelper?.stop()
        if (isOnlineMode) {
            onlineSpeechManager?.stopRecording()
            onlineSpeechManager?.release()
            onlineSpeechManager = null
        } else {
            speechManager?.stopRecording()
            speechManager?.release()
            speechManager = null
        }
        // Leaves the last message on screen for 2 seconds after stopping before the panel is
        // hidden.
        handler.postDelayed({
            textDisplayView.visibility = View.GONE
        }, 2000)
    }

    /**
     * True labels the button for starting a conversation, false for closing it; line two stays the
     * same in both.
     */
    private fun updateButtonText(isStart: Boolean) {
        try {
            if (!::floatingView.isInitialized) return
            val textView1 = floatingView.findViewById<TextView>(R.id.button_text_line1)
            val textView2 = floatingView.findViewById<TextView>(R.id.button_text_line2)
            if (isStart) {
                textView1?.text = "开启"
                textView2?.text = "对话"
            } else {
                textView1?.text = "关闭"
                textView2?.text = "对话"
            }
        } catch (e: Exception) {
            android.util.Log.e("FB", "updateButtonText error: $e")
        }
    }

    /**
     * Every call replaces the panel text and makes it visible, so only the latest message is
     * shown.
     */
    private fun showTextDisplay(text: String) {
        try {
            if (!::textDisplayView.isInitialized) {
                android.util.Log.e("FB", "textDisplayView not initialized")
                return
            }
            textDisplayView.findViewById<TextView>(R.id.transcribed_text)?.text = text
            textDisplayView.visibility = View.VISIBLE
        } catch (e: Exception) {
            android.util.Log.e("FloatingButtonService", "showTextDisplay error: ${e.message}")
        }
    }

    /**
     * Keeps the newest maxLogChars characters: a 1990-character buffer plus a 20-character line
     * and newline reaches 2011, so the first 11 characters are dropped.
     */
    private fun appendLog(log: String) {
        try {
            logBuffer.append(log).append("\n")
            if (logBuffer.length > maxLogChars) {
                logBuffer.delete(0, logBuffer.length - maxLogChars)
            }
        } catch (e: Exception) {
            android.util.Log.e("FloatingButtonService", "appendLog error: ${e.message}")
        }
    }

    /**
     * Clears the running flags and timers, detaches the connection listener, stops monitoring and
     * releases recognizers and TTS before removing both overlays.
     */
    override fun onDestroy() {
        super.onDestroy()
        isRunning = false
        isRecording = false
        cancelPendingRestart()
        BRMainManager.setConnectionStateListener(null)
        networkMonitor?.stopMonitoring()
        networkMonitor = null
        speechManager?.release()
        onlineSpeechManager?.release()
        ttsHelper?.release()
        // Each overlay is removed only if it was inflated, since onCreate may have stopped partway
        // through.
        if (::floatingView.isInitialized) {
            windowManager.removeView(floatingView)
        }
        if (::textDisplayView.isInitialized) {
            windowManager.removeView(textDisplayView)
        }
    }

    companion object {
        const val CHANNEL_ID = "floating_service_channel"
        const val NOTIFICATION_ID = 1001
        /**
         * Delay in milliseconds between the last offline result and the call to the agent.
         */
        const val COMMAND_DEBOUNCE_MS = 1000L
        const val COMMAND_COMBINE_MS = 1000L
        const val SILENCE_TIMEOUT_MS = 20000L

        /**
         * Set true in onCreate and false in onDestroy; readable by other code without a service
         * instance.
         */
        var isRunning = false
    }
}
