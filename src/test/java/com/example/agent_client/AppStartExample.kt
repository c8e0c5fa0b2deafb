/*
 * Runs the real launch sequence in one Robolectric test and writes PNG screenshots under
 * target/screenshots. The paused main looper is advanced alongside real time so that looper tasks
 * and background threads progress together.
 */
package com.example.agent_client

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.io.File
import java.time.Duration

/**
 * The app's start, with Robolectric as its host: launches SplashActivity, hands over to MainActivity
 * (which starts the MAVLink server and FloatingButtonService), keeps the main looper running for
 * -Dapp.seconds so that the drone stand-in can connect, then taps the button and saves screenshots.
 * Run: mvn -q test -Dtest=AppStartExample -Dapp.seconds=60
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartExample {
    private val looper = shadowOf(Looper.getMainLooper())

    /**
     * Draws a view into an ARGB bitmap. A view not yet laid out (width 0) is first measured
     * unconstrained and laid out at its natural size, because a zero-width bitmap cannot be
     * created.
     */
    private fun save(view: View, name: String) {
        if (view.width == 0) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The parent directory is created first so the first run can write the file. PNG is
        // lossless, so the quality value 100 is ignored.
        val png = File("target/screenshots/$name.png").apply { parentFile.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${png.absolutePath}")
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Permissions, overlay permission and recognizer availability are granted before any
        // activity starts, so their checks pass on first use.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
        ShadowSettings.setCanDrawOverlays(true)
        allowOnlineAndOfflineRecognition()
        ShadowChoreographer.setPaused(true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        looper.idleFor(Duration.ofMillis(500))
        save(splash.window.decorView, "splash")
        // The 500 ms plus 2 s here outlast the splash delay, which SplashActivityTest places
        // between 500 ms and 2 s.
        looper.idleFor(Duration.ofSeconds(2))
        // The activity and service are built from the intents the app actually started, taken in
        // order from the application shadow.
        Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        Robolectric.buildService(FloatingButtonService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)

        // With no app.seconds the run lasts 5 seconds; -Dapp.seconds=60 gives 60000 ms.
        val end = System.currentTimeMillis() + (System.getProperty("app.seconds") ?: "5").toLong() * 1000
        // Each pass sleeps 100 ms of real time and then runs 100 ms of looper time, keeping the
        // looper clock roughly in step with the wall clock.
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100)
            looper.idleFor(Duration.ofMillis(100))
        }
        val views = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views
        // Overlay windows are told apart by a view id they contain. first throws if no such
        // overlay was added.
        val button = views.first { it.findViewById<View>(R.id.button_text_line1) != null }
        val now = SystemClock.uptimeMillis()
        // A down and an up at the same point and time make a tap.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5f, 5f, 0))
        looper.idleFor(Duration.ofMillis(500))
        save(button, "overlay_button")
        save(views.first { it.findViewById<View>(R.id.transcribed_text) != null }, "overlay_panel")
    }
}
