/*
 * Checks FloatingButtonService's text rules by calling its private methods through reflection. It
 * also checks that online recognition retries twice and then switches to offline when the
 * microphone never initializes.
 */
package com.example.agent_client

import android.media.AudioRecord
import android.speech.RecognizerIntent
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSpeechRecognizer

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FloatingButtonServiceRulesTest.DeadMicrophone::class])
class FloatingButtonServiceRulesTest {

    /** A microphone that cannot be opened, so every online start fails. */
    @Implements(AudioRecord::class)
    class DeadMicrophone {
        @Implementation
        fun getState() = AudioRecord.STATE_UNINITIALIZED
    }

    /**
     * Each call builds a fresh service without create(), so only the reflected single-String
     * method runs. Its return value, null included, is passed straight back.
     */
    private fun call(name: String, arg: String): Any? {
        val service = Robolectric.buildService(FloatingButtonService::class.java).get()
        val method = FloatingButtonService::class.java.getDeclaredMethod(name, String::class.java)
        return method.apply { isAccessible = true }.invoke(service, arg)
    }

    @Test
    fun convertChineseToArabic() {
        // Digits named one by one are concatenated, so "一二三" becomes 123 and "五百五" becomes 505,
        // not 550.
        val converted = listOf("五百米", "一二三", "二十五", "起飞十米", "五百五").map { call("convertChineseToArabic", it) }
        assertEquals(listOf("500米", "123", "25", "起飞10米", "505"), converted)
    }

    @Test
    fun extractThinkingContent() {
        // The escaped 思 is found only once the JSON is decoded.
        assertEquals("看JSON", call("extractThinkingContent", """{"choices":[{"message":{"content":"\u601d考:{看JSON};动作:{}"}}]}"""))
        assertEquals("看原文", call("extractThinkingContent", "思考:{看原文};动作:{降落};参数:{}"))
        // Thinking content that is only blank yields null.
        assertNull(call("extractThinkingContent", "思考:{ };动作:{降落};参数:{}"))
    }

    @Test
    fun onlineStartRetriesTwiceThenFallsBackToOffline() {
        // With network and recognizer allowed, the only remaining failure is the microphone from
        // the class-level shadow.
        allowOnlineAndOfflineRecognition()
        val service = Robolectric.buildService(FloatingButtonService::class.java).create().get()
        val (button, panel) = overlays(service)
        val shown = mutableListOf<String>()
        panel.findViewById<TextView>(R.id.transcribed_text).doAfterTextChanged { shown += it.toString() }
        // onConnected comes before the tap, so the tap starts recognition instead of showing the
        // not-connected notice.
        service.onConnected()
        tap(button)
        val expected = listOf("在线识别瞬时故障，重试(1/2)...", "在线识别瞬时故障，重试(2/2)...", "在线识别多次失败，切换离线模式", "模式: 离线(命令词)\n启动成功")
        assertEquals(expected, shown)
        // The last recognizer was started with the prefer-offline extra.
        val intent = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).lastRecognizerIntent
        assertTrue(intent.getBooleanExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, false))
    }
}
