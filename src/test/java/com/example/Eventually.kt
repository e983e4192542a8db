package com.example

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue

/** Reads until [ok] holds (work launched on IO lands a moment later), failing after ten seconds. */
fun <T> eventually(read: suspend () -> T, ok: (T) -> Boolean): T = runBlocking {
    val end = System.currentTimeMillis() + 10_000
    var value = read()
    while (!ok(value) && System.currentTimeMillis() < end) {
        Thread.sleep(50)
        value = read()
    }
    assertTrue("condition not met: $value", ok(value))
    value
}
