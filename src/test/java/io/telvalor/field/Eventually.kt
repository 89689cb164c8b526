package io.telvalor.field

/** Waits up to 8 s for [check] to hold, for what another thread or a stand-in does. */
internal fun eventually(what: String, check: () -> Boolean) {
    // Wall-clock deadline; the check is retried until it holds or the 8 s have passed.
    val end = System.currentTimeMillis() + 8_000
    while (!check()) {
        // The timeout is noticed only after a failed check, so a check at the deadline can still
        // pass.
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        // Polls every 20 ms.
        Thread.sleep(20)
    }
}
