package com.sytalor.writer.ui

/**
 * Binds the door, so a picked card id reaches onSetDefault(door, id).
 */
internal class DoorsTabSetDefault(
    private val onSetDefault: (String, String) -> Unit,
    private val door: String
) : (String) -> Unit {
    override fun invoke(id: String) {
        onSetDefault(door, id)
    }
}
