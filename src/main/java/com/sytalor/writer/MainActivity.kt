/*
 * Entry activity that, when created, hands its whole screen to the YCWriterApp composable through
 * Compose setContent.
 */
package com.sytalor.writer

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            YCWriterApp()
        }
    }
}
