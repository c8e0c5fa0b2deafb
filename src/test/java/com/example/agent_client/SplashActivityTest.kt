/*
 * Walks the launch path. SplashActivity shows its Compose title, starts MainActivity after a delay
 * and finishes. MainActivity opens the overlay-permission screen while overlays are refused, and
 * starts FloatingButtonService after a pause and resume once they are allowed. A DroneStandIn then
 * registers with BRMainManager on port 40000, and a service created afterwards still shows the
 * connected button background.
 */
package com.example.agent_client

import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowSettings
import com.example.flight_control.brUavManager.BRMainManager
import com.example.stubs.DroneStandIn
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    /**
     * Collects Compose roots depth-first through the view tree; views that are neither roots nor
     * groups contribute nothing.
     */
    private fun roots(v: View): List<RootForTest> = when (v) {
        is RootForTest -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { roots(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Returns the text values of a node followed by those of its descendants, read from the
     * unmerged semantics tree.
     */
    private fun texts(n: SemanticsNode): List<String> =
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.children.flatMap(::texts)

    @Test
    fun splashOpensMainWhichStartsServerAndServiceOnceOverlaysAreAllowed() {
        // The endless progress indicator would keep an unpaused Choreographer busy forever.
        ShadowChoreographer.setPaused(true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // single() fails unless exactly one Compose root is found.
        assertTrue(texts(roots(splash.window.decorView).single().semanticsOwner.unmergedRootSemanticsNode).contains("智能助手"))
        assertNull(shadowOf(splash).nextStartedActivity)
        // No activity has started at 500 ms, MainActivity has started by 2000 ms, and the splash
        // is then finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(splash.isFinishing)

        ShadowSettings.setCanDrawOverlays(false)
        val controller = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        val main = controller.get()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).nextStartedActivity.action)
        assertNull(shadowOf(main).nextStartedService)
        ShadowSettings.setCanDrawOverlays(true)
        // Pausing and resuming makes MainActivity see the overlay permission again, now allowed.
        controller.pause().resume()
        assertEquals(FloatingButtonService::class.java.name, shadowOf(main).nextStartedService.component?.className)
        val drone = DroneStandIn("127.0.0.1", 40000, "SNSTART00001", 5.0).apply { start() }
        val end = System.currentTimeMillis() + 10000
        // Registration is asynchronous here, so the map is polled every 50 ms for up to 10
        // seconds.
        while (!BRMainManager.map.containsKey("SNSTART00001")) {
            assertTrue("drone not registered on 40000", System.currentTimeMillis() < end)
            Thread.sleep(50)
        }
        // The service, created after the drone registered, still shows it connected.
        val service = Robolectric.buildService(FloatingButtonService::class.java).create().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(R.drawable.floating_button_bg_connected, shadowOf(overlays(service).first { it.findViewById<View>(R.id.button_text_line1) != null }.background).createdFromResId)
        drone.stop()
    }
}
