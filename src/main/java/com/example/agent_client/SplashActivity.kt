/*
 * Shows a full-screen launch page and hands off to MainActivity. SplashActivity sets SplashScreen
 * as its content, then schedules a main-thread callback that starts MainActivity and finishes the
 * splash. SplashScreen draws a gradient background with a centred row holding the logo from
 * SplashLogoImage and a column of titles plus a spinner. No state is shared between the activity
 * and the composables; the delay alone decides how long the page stays up.
 */
package com.example.agent_client

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The launcher: shows SplashScreen, then opens MainActivity after a short delay and finishes.
 */
class SplashActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { SplashScreen() }
        // The callback runs on the main thread 1500 ms after posting. Finishing after
        // startActivity takes the splash off the back stack, so Back from MainActivity does not
        // come back here.
        Handler(Looper.getMainLooper()).postDelayed({
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }, 1500)
    }
}

// 渐变背景启动页
@Composable
fun SplashScreen() {
    // With no start or end offsets, the linear gradient runs diagonally from the top-left corner
    // to the bottom-right corner, blending two blues into orange.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.linearGradient(
                    colors = listOf(
                        Color(0xFF1565C0),
                        Color(0xFF1976D2),
                        Color(0xFFE65100)
                    )
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        // The row only takes the width of its content, so the Box's centre alignment keeps the
        // logo and text block together in the middle of the screen.
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Logo图标
            SplashLogoImage(
                modifier = Modifier
                    .size(140.dp)
                    .clip(RoundedCornerShape(24.dp))
            )

            Spacer(Modifier.width(40.dp))

            // 文字区域
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "示例数据",
                    color = Color.White,
                    fontSize = 36.sp,
                    fontWeight = FontWeight.Bold
                )

                Spacer(Modifier.height(12.dp))

                Text(
                    text = "智能助手",
                    color = Color.White.copy(alpha = 0.8f),
                    fontSize = 20.sp
                )

                Spacer(Modifier.height(40.dp))

                // No progress value is passed, so the indicator spins indefinitely and does not
                // track any real loading work.
                CircularProgressIndicator(
                    modifier = Modifier.size(32.dp),
                    color = Color.White
                )

                Spacer(Modifier.height(12.dp))

                Text(
                    text = "正在启动...",
                    color = Color.White.copy(alpha = 0.7f),
                    fontSize = 14.sp
                )
            }
        }
    }
}

// 加载Logo图片
@Composable
private fun SplashLogoImage(modifier: Modifier = Modifier) {
    // ContentScale.Fit keeps the image's aspect ratio inside the caller's 140 dp box. The caller's
    // rounded clip only shows where the image reaches the box edges.
    Image(
        painter = painterResource(id = R.drawable.logo),
        contentDescription = "Logo",
        modifier = modifier,
        contentScale = ContentScale.Fit
    )
}
