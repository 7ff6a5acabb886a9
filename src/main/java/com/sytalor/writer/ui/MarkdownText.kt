package com.sytalor.writer.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File

/* ===========================================================================
 *  MarkdownText —— 简洁的 markdown 文本渲染（标题、列表、引用、代码块、加粗/斜体、图片）
 * ======================================================================== */

@Composable
fun MarkdownText(
    text: String,
    color: Color = Yc.text,
    modifier: Modifier = Modifier
) {
    // parseBlocks runs again only when the text changes, so recompositions caused by anything else
    // reuse the parsed list.
    val blocks = remember(text) { parseBlocks(text) }
    Column(modifier) {
        blocks.forEach { b ->
            when (b) {
                // The parser never emits two Space blocks in a row or one at the very start, so a
                // run of blank lines gives one 10dp gap.
                Block.Space -> Spacer(Modifier.height(10.dp))
                is Block.Heading -> {
                    Spacer(Modifier.height(8.dp))
                    // Level 1 maps to 19sp and level 2 to 17sp; any other level, which the parser
                    // only produces as 3, falls to 15sp.
                    Text(
                        b.text, color = color,
                        style = MaterialTheme.typography.titleMedium.copy(
                            fontSize = when (b.level) { 1 -> 19.sp; 2 -> 17.sp; else -> 15.sp },
                            fontWeight = FontWeight.SemiBold
                        )
                    )
                    Spacer(Modifier.height(4.dp))
                }
                is Block.Bullet -> Row(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
                    // Numbered list items also arrive here as Bullet blocks, so they show this
                    // same dot and not their number.
                    Text("•", color = Yc.primary, style = MaterialTheme.typography.bodyLarge)
                    Spacer(Modifier.width(8.dp))
                    Text(inline(b.text, color), color = color, style = MaterialTheme.typography.bodyLarge)
                }
                is Block.Quote -> Row(
                    Modifier.fillMaxWidth().padding(vertical = 4.dp)
                ) {
                    // The bar has a fixed 18dp height, so it does not stretch when the quote text
                    // wraps onto more lines.
                    Box(
                        Modifier.width(2.dp).height(18.dp)
                            .background(Yc.primary.copy(alpha = 0.6f))
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        inline(b.text, Yc.textDim),
                        color = Yc.textDim, style = MaterialTheme.typography.bodyMedium
                    )
                }
                is Block.Code -> Box(
                    Modifier.fillMaxWidth()
                        .padding(vertical = 6.dp)
                        .background(Yc.surface2, RoundedCornerShape(8.dp))
                        .padding(10.dp)
                ) {
                    // Code text is drawn exactly as collected, without passing through inline, so
                    // asterisks and backticks inside it stay literal.
                    Text(
                        b.text,
                        color = Yc.text,
                        style = MaterialTheme.typography.bodySmall.copy(
                            fontSize = 12.sp,
                            fontFamily = FontFamily.Monospace,
                            lineHeight = 18.sp
                        )
                    )
                }
                is Block.Image -> {
                    // The decode is cached per path; if it throws, bmp is null and the block draws
                    // nothing.
                    val bmp = remember(b.path) {
                        try { BitmapFactory.decodeFile(b.path) } catch (_: Exception) { null }
                    }
                    // The existence check runs on every recomposition, so an image whose file has
                    // since been deleted stops being drawn even though the cached bitmap is still
                    // held.
                    if (bmp != null && File(b.path).exists()) {
                        Image(
                            bmp.asImageBitmap(), "导入的原图",
                            Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 6.dp)
                                .background(Yc.surface2, RoundedCornerShape(10.dp)),
                            contentScale = ContentScale.FillWidth
                        )
                    }
                }
                is Block.Para -> Text(
                    inline(b.text, color), color = color,
                    style = MaterialTheme.typography.bodyLarge,
                    modifier = Modifier.padding(vertical = 2.dp)
                )
            }
        }
    }
}

// 有序列表行首："12. "（点后一个空白）
private val NUMBERED = Regex("""^\d+\.\s""")

/**
 * Walks the text line by line as a small state machine: inside a fence every line goes to codeBuf;
 * outside, each line is matched against the block markers in order, and unmatched lines accumulate
 * in pBuf until a blank line or another block ends the paragraph.
 */
private fun parseBlocks(src: String): List<Block> {
    val out = mutableListOf<Block>()
    // Only CRLF pairs are normalized; a lone carriage return stays inside its line.
    val lines = src.replace("\r\n", "\n").split("\n")
    val pBuf = StringBuilder()
    val codeBuf = StringBuilder()
    var inCode = false
    // A buffer that holds only whitespace is dropped rather than emitted as an empty paragraph.
    fun flushPara() {
        if (pBuf.isNotBlank()) {
            out.add(Block.Para(pBuf.toString().trim()))
            pBuf.clear()
        }
    }
    for (line in lines) {
        // trimmed keeps leading indentation, which code lines need; t is fully trimmed and is used
        // for marker matching.
        val trimmed = line.trimEnd()
        val t = trimmed.trim()
        // Any text after the three backticks, such as a language name, is ignored on both opening
        // and closing fences.
        if (t.startsWith("```")) {
            if (inCode) {
                out.add(Block.Code(codeBuf.toString().trimEnd()))
                codeBuf.clear()
                inCode = false
            } else {
                // Opening a fence ends the open paragraph so its text is not merged with the code.
                flushPara()
                inCode = true
            }
            continue
        }
        if (inCode) {
            // appendLine adds a newline after every line; the trimEnd when the block is emitted
            // removes the last one.
            codeBuf.appendLine(trimmed)
            continue
        }
        when {
            t.isEmpty() -> {
                flushPara()
                if (out.isNotEmpty() && out.last() != Block.Space) out.add(Block.Space)
            }
            // The marker must fill the whole trimmed line, e.g. "[[img:/a/b.png]]" yields path
            // "/a/b.png"; the path is not checked here.
            t.startsWith("[[img:") && t.endsWith("]]") -> {
                flushPara()
                out.add(Block.Image(t.removePrefix("[[img:").removeSuffix("]]")))
            }
            // "#### x" matches none of the heading prefixes and, unless another rule matches,
            // becomes paragraph text.
            t.startsWith("### ") -> {
                flushPara()
                out.add(Block.Heading(3, t.removePrefix("### ")))
            }
            t.startsWith("## ") -> {
                flushPara()
                out.add(Block.Heading(2, t.removePrefix("## ")))
            }
            t.startsWith("# ") -> {
                flushPara()
                out.add(Block.Heading(1, t.removePrefix("# ")))
            }
            // "**bold** text" does not match here because its second character is '*', not a
            // space, so it stays a paragraph.
            t.startsWith("- ") || t.startsWith("* ") -> {
                flushPara()
                out.add(Block.Bullet(t.substring(2)))
            }
            // A ">" with no following space is not a quote and falls through to paragraph text.
            t.startsWith("> ") -> {
                flushPara()
                out.add(Block.Quote(t.removePrefix("> ")))
            }
            // Numbered items such as "12. step" lose the number and the blank after it and render
            // with the same bullet as "- " items.
            NUMBERED.containsMatchIn(t) -> {
                flushPara()
                out.add(Block.Bullet(t.replaceFirst(NUMBERED, "")))
            }
            else -> {
                // Consecutive plain lines are joined by newlines, and each has already lost its
                // indentation.
                if (pBuf.isNotEmpty()) pBuf.append('\n')
                pBuf.append(t)
            }
        }
    }
    // An unclosed fence at the end of the text still emits its collected lines as code, unless
    // nothing was collected.
    if (inCode && codeBuf.isNotEmpty()) {
        out.add(Block.Code(codeBuf.toString().trimEnd()))
    }
    // A trailing Space block, left by blank lines at the end, is kept.
    flushPara()
    return out
}

/**
 * Scans left to right, pairing each marker with the next occurrence of the same marker; styled
 * content is appended raw, so markers do not nest, e.g. "**a *b* c**" shows "a *b* c" in bold,
 * asterisks included.
 */
private fun inline(text: String, color: Color): AnnotatedString = buildAnnotatedString {
    var i = 0
    while (i < text.length) {
        val b = text.startsWith("**", i)
        val code = text.startsWith("`", i)
        // A single '*' opens italics only when it is not the start of "**".
        val it = text.startsWith("*", i) && !b
        when {
            b -> {
                // Example "a **b** c": i=2, end=5, "b" is appended bold and i becomes 7; "****"
                // gives end=i+2 and an empty bold span.
                val end = text.indexOf("**", i + 2)
                // The search starts after i, so this holds exactly when a closer was found.
                if (end > i) {
                    withStyle(SpanStyle(color = color, fontWeight = FontWeight.SemiBold)) {
                        append(text.substring(i + 2, end))
                    }
                    i = end + 2
                    continue
                }
                // An unmatched "**" is copied literally and both characters are skipped, so the
                // second '*' is not retried as an italic opener.
                append("**"); i += 2
            }
            code -> {
                val end = text.indexOf("`", i + 1)
                if (end > i) {
                    // Inline code ignores the color argument and is padded with a space on each
                    // side inside its background.
                    withStyle(SpanStyle(
                        color = Yc.primary,
                        background = Yc.surface2,
                        fontFamily = FontFamily.Monospace
                    )) { append(" " + text.substring(i + 1, end) + " ") }
                    i = end + 1
                    continue
                }
                append("`"); i++
            }
            it -> {
                val end = text.indexOf("*", i + 1)
                if (end > i) {
                    withStyle(SpanStyle(color = color, fontStyle = FontStyle.Italic)) {
                        append(text.substring(i + 1, end))
                    }
                    i = end + 1
                    continue
                }
                append("*"); i++
            }
            else -> { append(text[i]); i++ }
        }
    }
}
