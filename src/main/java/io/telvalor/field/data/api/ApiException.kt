package io.telvalor.field.data.api

/**
 * An HTTP error reply from the broadcast server: [code] is the HTTP status and the message is the
 * server's own text (its `error` or `message` field), which screens show as it is.
 */
class ApiException(val code: Int, message: String) : Exception(message)
