// The start: runs MainActivity under Robolectric (AppSession; HostPlugin installs the keystore first) and exits with its outcome.
package com.sytalor.writer.host

import kotlin.system.exitProcess
import org.junit.runner.JUnitCore
import org.junit.runner.Request

fun main() {
    val result = JUnitCore().run(Request.method(AppSession::class.java, "run"))
    result.failures.forEach { System.err.println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
