/*
 * A sealed set of content block kinds, where each variant carries only the text, level or path it
 * needs.
 */
package com.sytalor.writer.ui

internal sealed class Block {
    data class Heading(val level: Int, val text: String) : Block()
    data class Bullet(val text: String) : Block()
    data class Quote(val text: String) : Block()
    data class Image(val path: String) : Block()
    data class Para(val text: String) : Block()
    data class Code(val text: String) : Block()
    /**
     * Space holds no data, so one shared object serves every use.
     */
    object Space : Block()
}
