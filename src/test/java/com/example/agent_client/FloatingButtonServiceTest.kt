package com.example.agent_client

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.ComponentName
import android.content.IntentFilter
import android.media.AudioRecord
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Looper
import android.speech.RecognitionService
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import com.example.flight_control.brUavManager.BRMainManager
import com.example.hand_brain.AgentBrain
import com.example.stubs.AgentServerStandIn
import com.example.stubs.DroneStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.LockSupport

/** Helpers shared with FloatingButtonServiceRulesTest. */
fun allowOnlineAndOfflineRecognition() {
    // Gives the active network the INTERNET capability and registers a service answering
    // RecognitionService.SERVICE_INTERFACE, so both online and offline recognition appear
    // available.
    val app = RuntimeEnvironment.getApplication()
    val cm = app.getSystemService(ConnectivityManager::class.java)
    val caps = ShadowNetworkCapabilities.newInstance()
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    val recognizer = ComponentName("speech", "speech.Recognizer")
    shadowOf(app.packageManager).addServiceIfNotPresent(recognizer)
    shadowOf(app.packageManager).addIntentFilterForService(recognizer, IntentFilter(RecognitionService.SERVICE_INTERFACE))
}

/**
 * Returns overlay views in the order the window manager received them. Tests destructure the first
 * as the button and the second as the panel.
 */
fun overlays(service: FloatingButtonService): List<View> =
    Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(Context.WINDOW_SERVICE)).views.toList()

/**
 * Sends DOWN at (300, 300), then MOVE and UP at (300 + dx, 300 + dy); dx 50 and dy 30 end at (350,
 * 330).
 */
fun drag(v: View, dx: Float, dy: Float) {
    for ((action, d) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 1f, MotionEvent.ACTION_UP to 1f)) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 300 + d * dx, 300 + d * dy, 0))
    }
}

fun tap(v: View) = drag(v, 0f, 0f)

@RunWith(RobolectricTestRunner::class)
class FloatingButtonServiceTest {
    private val agent = AgentServerStandIn(0)
    private val drone = DroneStandIn("127.0.0.1", 40000, "SNJOURNEY001", 5.0)
    private val said = LinkedBlockingQueue<String>()
    // addIfAbsent keeps each AudioRecord once even if the source provider is asked again for it,
    // so size counts distinct recorders.
    private val recorders = CopyOnWriteArrayList<AudioRecord>()
    // Counts reads currently inside readInByteArray; the test expects 0 after recognition stops.
    private val reading = AtomicInteger()

    /** A microphone that hears each queued phrase once, as UTF-8 bytes, then silence. */
    private inner class Microphone(private val rec: AudioRecord) : ShadowAudioRecord.AudioRecordSource {
        override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
            reading.incrementAndGet()
            // An interrupt does not cut a read short.
            val end = System.nanoTime() + 40_000_000
            // 40_000_000 ns is 40 ms. The loop parks again for whatever time remains after any
            // early wake-up.
            while (System.nanoTime() < end) LockSupport.parkNanos(end - System.nanoTime())
            data.fill(0, offset, offset + size)
            // A phrase leaves the queue only while the recorder is recording, so a phrase queued
            // at other times waits for a recording read. Every read reports the full size as read.
            if (rec.recordingState == AudioRecord.RECORDSTATE_RECORDING) said.poll()?.toByteArray()?.copyInto(data, offset)
            reading.decrementAndGet()
            return size
        }
    }

    @Before
    fun setUp() {
        agent.start()
        // The URL is built from agent.port after the server has started.
        System.setProperty("agent.url", "http://127.0.0.1:${agent.port}/rule_agent/dialogue/chat")
        // The MAVLink server is started here, before the test body calls drone.start().
        BRMainManager().startMavLinkServer()
        ShadowAudioRecord.setSourceProvider { rec -> recorders.addIfAbsent(rec); Microphone(rec) }
    }

    @After
    fun tearDown() {
        drone.stop()
        agent.stop()
    }

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    // Polls done, counting a thrown exception as false, and runs due main-looper tasks and sleeps
    // 20 ms between polls. It fails with the given label once timeoutMs has passed.
    private fun until(what: String, timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!runCatching(done).getOrDefault(false)) {
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            idle()
            Thread.sleep(20)
        }
    }

    // Returns user-role contents from every dialogue in AgentBrain.historyDialogue. The test uses
    // this as its record of what reached the agent.
    private fun asked() = AgentBrain.historyDialogue.values.flatten().filter { it.role == "user" }.map { it.content }

    private fun words(word: String) = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(word)) }

    @Test
    fun voiceCommandJourney() {
        allowOnlineAndOfflineRecognition()
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Kept so network(true) can restore the same network and info after going offline.
        val (net, info) = cm.activeNetwork!! to cm.activeNetworkInfo
        // The shadow reports the default network to callbacks (onAvailable / onLost) when it changes.
        fun network(online: Boolean) {
            shadowOf(cm).setActiveNetworkInfo(if (online) info else null)
            shadowOf(cm).setNetworkCapabilities(net, cm.getNetworkCapabilities(net))
            idle()
        }
        val service = Robolectric.buildService(FloatingButtonService::class.java).create().get()
        network(true)
        val (button, panel) = overlays(service)
        val text = panel.findViewById<TextView>(R.id.transcribed_text)
        val shown = mutableListOf<String>()
        text.doAfterTextChanged { shown += it.toString() }
        assertEquals(View.GONE, panel.visibility)
        val notification = shadowOf(service.getSystemService(NotificationManager::class.java)).getNotification(FloatingButtonService.NOTIFICATION_ID)
        assertEquals("智能助手", notification.extras.getString(Notification.EXTRA_TITLE))
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // The service's TextToSpeech is made ready by invoking its init listener with SUCCESS.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)

        // Dragging moves the button, and the bottom-anchored panel with its vertical delta inverted.
        drag(button, 50f, 30f)
        drag(panel, 50f, 30f)
        val positions = listOf(button, panel).map { (it.layoutParams as WindowManager.LayoutParams).let { p -> p.x to p.y } }
        // The expected pairs fit start positions of (100, 400) for the button and (0, 200) for the
        // panel. Both x values grow by 50, the button's y grows by 30, and the panel's y shrinks
        // by 30.
        assertEquals(listOf(150 to 430, 50 to 170), positions)

        tap(button)
        // With no drone connected, a tap shows the not-connected notice and opens the panel.
        assertTrue(text.text.startsWith("无人机未连接"))
        assertEquals(View.VISIBLE, panel.visibility)
        drone.start()
        until("connected background") { shadowOf(button.background).createdFromResId == R.drawable.floating_button_bg_connected }

        tap(button)
        assertEquals("模式: 在线(完整句子)\n启动成功", text.text.toString())
        until("online recorder") { recorders.size == 1 }
        said.put("起飞十米")
        // The spoken 起飞十米 reaches the agent as 起飞10米, and the panel shows both forms.
        until("takeoff reaches the agent") { "起飞10米" in asked() }
        assertTrue(shown.toString(), "在线识别: 起飞十米\n-> 起飞10米" in shown)
        until("drone climbs", 20000) { drone.relativeAltitude > 1 }
        // A second recorder means online recognition restarted after the reply.
        until("recognition restarts after the reply") { recorders.size == 2 }

        // The reply goes on being spoken past the silence timeout, and no recognition starts meanwhile.
        val speechEnds = tts.utteranceProgressListener
        // The listener is detached so the end of speech is not reported by itself. The saved
        // listener is called by hand further down.
        ShadowTextToSpeech.getLastTextToSpeechInstance().setOnUtteranceProgressListener(null)
        said.put("状态")
        until("reply spoken") { tts.lastSpokenText != null }
        assertEquals("命令: 状态\n回复: ${tts.lastSpokenText}", text.text.toString())
        idle(FloatingButtonService.SILENCE_TIMEOUT_MS)
        Thread.sleep(300)
        // After the silence timeout plus 300 ms of real time, there are still only two recorders.
        assertEquals(2, recorders.size)
        speechEnds.onDone("utterance1")
        until("recognition restarts when speech ends") { recorders.size == 3 }

        val onlineRecorder = recorders.last()
        network(false)
        // Going offline stops the online recorder and leaves a recognizer started with the
        // prefer-offline extra.
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, onlineRecorder.recordingState)
        val listening = ShadowSpeechRecognizer.getLatestSpeechRecognizer()
        val recognizer = shadowOf(listening)
        assertTrue(recognizer.lastRecognizerIntent.getBooleanExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, false))
        // A word within the debounce replaces the last one; a word in the combine window after it is joined.
        recognizer.triggerOnResults(words("降落"))
        // Timeline: 降落 at 0 ms, 悬停 at 500 ms, 十秒 at 1600 ms. The joined 悬停 10秒 has not been sent
        // at 3500 ms but has been by 3700 ms, between 1900 and 2100 ms after the last word.
        // Neither replaced word is sent alone.
        idle(500)
        recognizer.triggerOnResults(words("悬停"))
        idle(1100)
        recognizer.triggerOnResults(words("十秒"))
        idle(1900)
        assertFalse("悬停 10秒" in asked())
        idle(200)
        until("joined words reach the agent") { "悬停 10秒" in asked() }
        assertFalse("降落" in asked() || "悬停" in asked())
        assertTrue(shown.containsAll(listOf("离线命令词: 降落", "离线命令词: 悬停", "离线命令词: 十秒")))
        until("recognition restarts after the reply") { ShadowSpeechRecognizer.getLatestSpeechRecognizer() != listening }

        val offline = ShadowSpeechRecognizer.getLatestSpeechRecognizer()
        network(true)
        // Coming back online destroys the offline recognizer and opens a fourth recorder.
        assertTrue(shadowOf(offline).isDestroyed)
        until("online recorder again") { recorders.size == 4 }

        tap(button)
        // A tap while listening stops the recorder, and no microphone read is still running.
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, recorders.last().recordingState)
        assertEquals(0, reading.get())
        // The panel stays visible 1900 ms after stopping and is hidden by 2100 ms.
        idle(1900)
        assertEquals(View.VISIBLE, panel.visibility)
        idle(200)
        assertEquals(View.GONE, panel.visibility)
    }
}
