/*
 * Lists the eight inline styles that a span can carry.
 */
package com.sytalor.writer.feature.markdown

enum class SpanKind { BOLD, ITALIC, STRIKE, CODE, LINK, IMAGE, MATH, HIGHLIGHT }
