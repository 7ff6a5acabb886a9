/*
 * Text-field change handler that writes a cleaned copy of each edit into input and then clears any
 * message being shown. The raw text takes one of two paths, chosen by the test on the next lines;
 * both paths store their result straight into input.
 */
package com.sytalor.writer.ui

import androidx.compose.runtime.MutableState
import java.util.Locale

internal class InputChangeHandler(
    private val input: MutableState<String>,
    private val message: MutableState<String>,
) : (String) -> Unit {

    override fun invoke(raw: String) {
        // Addresses, long tokens and YC2 codes are kept as typed; short codes are normalized.
        val shouldPreserveFullInput = raw.contains(".") || raw.length > 24 || raw.trim().uppercase(Locale.ROOT).startsWith("YC2")
        val filtered = if (shouldPreserveFullInput) {
            // Only edge whitespace and interior newlines are removed; case and interior spaces are
            // kept, so "  yc2 a\nb " becomes "yc2 ab".
            raw.trim().replace("\n", "")
        } else {
            // Uppercasing happens before filtering so lowercase letters survive; "ab c-1!" becomes
            // "ABC-1".
            raw
                .uppercase(Locale.ROOT)
                .replace(Regex("[^A-Z0-9-]"), "")
                .take(24)
        }
        input.value = filtered
        // The message is cleared on the first edit after it appears; a blank message is not
        // written again.
        if (message.value.isNotBlank()) message.value = ""
    }
}
