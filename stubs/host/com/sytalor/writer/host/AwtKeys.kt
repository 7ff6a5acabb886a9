// AWT keys into the scene the way Compose desktop's own window passes them (typed characters reach text fields as KEY_TYPED).
package com.sytalor.writer.host

import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import java.awt.Container
import java.awt.event.KeyEvent as AwtKeyEvent

@OptIn(InternalComposeUiApi::class)
fun ImageComposeScene.sendAwtKey(e: AwtKeyEvent): Boolean = sendKeyEvent(
    KeyEvent(
        key = Key(e.keyCode, if (e.keyLocation == AwtKeyEvent.KEY_LOCATION_UNKNOWN) AwtKeyEvent.KEY_LOCATION_STANDARD else e.keyLocation),
        type = when (e.id) {
            AwtKeyEvent.KEY_PRESSED -> KeyEventType.KeyDown
            AwtKeyEvent.KEY_RELEASED -> KeyEventType.KeyUp
            else -> KeyEventType.Unknown
        },
        codePoint = e.keyChar.code,
        isCtrlPressed = e.isControlDown, isMetaPressed = e.isMetaDown, isAltPressed = e.isAltDown, isShiftPressed = e.isShiftDown,
        nativeEvent = e,
    ),
)

private val keySource = Container()

/** Types [text] into the focused text field, one KEY_TYPED per character. */
fun ImageComposeScene.typeText(text: String) = text.forEach {
    sendAwtKey(AwtKeyEvent(keySource, AwtKeyEvent.KEY_TYPED, 0, 0, AwtKeyEvent.VK_UNDEFINED, it))
}
