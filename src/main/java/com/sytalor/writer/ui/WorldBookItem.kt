/*
 * Draws one row of a lazy list of world books, with the name above the description and a divider
 * below. The row index picks the book from items, and a click on the row runs a
 * SelectWorldBookAction built from that book and worldTargetDelegate.
 */
package com.sytalor.writer.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sytalor.writer.core.WorldBook

internal class WorldBookItem(
    private val items: List<WorldBook>,
    private val worldTargetDelegate: MutableState<WorldBook?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or this throws IndexOutOfBoundsException.
        val book = items[index]
        // The action is remembered per book, so recomposition reuses it until the row shows
        // another book. clickable comes before padding, so the padded area also takes clicks.
        Column(
                modifier =
                        Modifier.fillMaxWidth()
                                .clickable(
                                        onClick = remember(book) { SelectWorldBookAction(book, worldTargetDelegate) },
                                )
                                .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
        ) {
            Text(text = book.name, color = Yc.text, style = MaterialTheme.typography.bodyMedium)
            // An empty description still gets its own Text.
            Text(text = book.description, color = Yc.textDim, style = MaterialTheme.typography.bodySmall)
        }
        // The divider is outside the Column, so it is not part of the clickable area.
        DividerLine()
    }
}
