/*
 * A stored empty action that does nothing when invoked.
 */
package com.sytalor.writer.ui

private val ChatInputCardNoOp: () -> Unit = {}
