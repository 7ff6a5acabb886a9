/*
 * Holds one chat message as a role string and its content text.
 */
package com.sytalor.writer.net

data class ApiMsg(val role: String, val content: String)
