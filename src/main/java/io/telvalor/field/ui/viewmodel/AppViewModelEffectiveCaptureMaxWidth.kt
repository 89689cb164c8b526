package io.telvalor.field.ui.viewmodel

/**
 * Pure decision for what capture max-width to apply: the server-pinned width ([requested]) wins
 * over the local user setting ([fallback]). A non-positive pinned width is ignored.
 */
internal fun effectiveCaptureMaxWidth(fallback: Int, requested: Int): Int =
    if (requested > 0) requested else fallback
