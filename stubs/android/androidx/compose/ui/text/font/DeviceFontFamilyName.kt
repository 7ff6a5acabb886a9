// Stand-in for Compose for Android's DeviceFontFamilyName and Font(DeviceFontFamilyName): a system font by family name.
package androidx.compose.ui.text.font

import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.platform.SystemFont

@JvmInline
value class DeviceFontFamilyName(val name: String) {
    init {
        require(name.isNotEmpty()) { "name may not be empty" }
    }
}

/** On Compose desktop the family name ("serif", "monospace", ...) is matched among the system fonts (fontconfig). */
@OptIn(ExperimentalTextApi::class)
fun Font(
    familyName: DeviceFontFamilyName,
    weight: FontWeight = FontWeight.Normal,
    style: FontStyle = FontStyle.Normal,
): Font = SystemFont(familyName.name, weight, style)
