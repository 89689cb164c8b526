/*
 * Part of the stand-in for com.alexvas.rtsp (not served by Maven Central): the Authorization header
 * an RTSP camera asks for in its 401 answer, Basic (RFC 7617) or Digest (RFC 2617).
 */
package com.alexvas.rtsp

import java.security.MessageDigest
import java.util.Base64

internal object RtspAuth {
    /**
     * The Authorization value for [method] on [uri], from the WWW-Authenticate [challenges] of a 401
     * answer. Digest is taken when offered, as it keeps the password off the wire; null when the
     * camera offers neither scheme.
     */
    fun authorization(challenges: List<String>, username: String, password: String, method: String, uri: String, cnonce: String): String? {
        val digest = challenges.firstOrNull { it.startsWith("Digest", ignoreCase = true) }
        if (digest != null) {
            val p = params(digest.substring(6))
            val realm = p["realm"] ?: ""
            val nonce = p["nonce"] ?: ""
            val ha1 = md5("$username:$realm:$password")
            val ha2 = md5("$method:$uri")
            // qop=auth adds the nonce count and client nonce; without qop it is the RFC 2069 form.
            val qop = p["qop"]?.split(',')?.map { it.trim() }?.firstOrNull { it == "auth" }
            val response = if (qop != null) md5("$ha1:$nonce:00000001:$cnonce:auth:$ha2") else md5("$ha1:$nonce:$ha2")
            return buildString {
                append("Digest username=\"$username\", realm=\"$realm\", nonce=\"$nonce\", uri=\"$uri\", response=\"$response\"")
                if (qop != null) append(", qop=auth, nc=00000001, cnonce=\"$cnonce\"")
                p["opaque"]?.let { append(", opaque=\"$it\"") }
                p["algorithm"]?.let { append(", algorithm=$it") }
            }
        }
        if (challenges.any { it.startsWith("Basic", ignoreCase = true) }) {
            return "Basic " + Base64.getEncoder().encodeToString("$username:$password".toByteArray())
        }
        return null
    }

    /** key=value and key="value" pairs of a challenge. */
    fun params(text: String): Map<String, String> =
        Regex("""(\w+)\s*=\s*(?:"([^"]*)"|([^,\s]*))""").findAll(text)
            .associate { m -> m.groupValues[1].lowercase() to m.groupValues[2].ifEmpty { m.groupValues[3] } }

    fun md5(s: String): String =
        MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
}
