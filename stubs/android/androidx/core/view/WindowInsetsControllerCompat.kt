// Stand-in for androidx.core.view.WindowInsetsControllerCompat: light status bar icons, passed to the platform controller.
package androidx.core.view

import android.view.View
import android.view.Window
import android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS

class WindowInsetsControllerCompat(window: Window, view: View) {
    private val controller = window.insetsController

    var isAppearanceLightStatusBars: Boolean = false
        set(value) {
            field = value
            controller?.setSystemBarsAppearance(if (value) APPEARANCE_LIGHT_STATUS_BARS else 0, APPEARANCE_LIGHT_STATUS_BARS)
        }
}
