package io.telvalor.field.discovery

import io.telvalor.field.debug.AppLogger
import java.security.MessageDigest
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * SOAP client for the media service of the ONVIF device at [xAddr].
 *
 * Every call is sent without auth first and then, if that fails, with a WS-UsernameToken
 * PasswordDigest, so a camera that takes anonymous calls never sees the credentials. Callers run
 * it from coroutines on the main thread, so each call moves to [Dispatchers.IO]; none throws:
 * failures come back as empty lists, nulls or error texts.
 */
class OnvifClient(
    private val xAddr: String,
    private val username: String?,
    private val password: String?,
) {
    /** One media profile as GetProfiles lists it; a missing size or rate is 0. */
    data class Profile(
        val token: String,
        val width: Int,
        val height: Int,
        val fps: Int,
        val encoding: String,
    ) {
        /** The profile picker's label, e.g. "H264 1920×1080 @25fps". */
        fun displayName(): String {
            // A missing width or height shows "unknown" and a zero rate is left out, so a
            // size-less H265 profile at 0 fps reads "H265 unknown".
            val resolution = if (width <= 0 || height <= 0) "unknown" else "$width×$height"
            val rate = if (fps > 0) " @${fps}fps" else ""
            return "$encoding $resolution$rate"
        }
    }

    data class StreamInfo(val url: String)

    /** [found] date/time overlays, of which [deleted] were confirmed gone by a fresh GetOSDs. */
    data class OsdDisableResult(val found: Int, val deleted: Int, val errors: List<String>)

    /** Whether the encoder holds the wanted GOV length and bitrate, read back after the change. */
    data class OptimizeResult(val govLengthSet: Boolean, val bitrateSet: Boolean, val errors: List<String>)

    /**
     * With the auth retry, a single call can wait through two requests, each bounded by these
     * timeouts.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .build()

    /** The device's media profiles, or an empty list when the call fails. */
    suspend fun getProfiles(): List<Profile> = withContext(Dispatchers.IO) {
        try {
            // A missing body and a reply with no profile tokens both give an empty list.
            postSoapWithFallback("<trt:GetProfiles/>")?.let { parseProfiles(it) } ?: emptyList()
        } catch (e: Exception) {
            AppLogger.w(TAG, "getProfiles failed: ${e.message}")
            emptyList()
        }
    }

    /** The RTSP unicast URI of the profile [profileToken], or null. */
    suspend fun resolveStreamUri(profileToken: String): StreamInfo? = withContext(Dispatchers.IO) {
        try {
            streamUri(profileToken)
        } catch (e: Exception) {
            AppLogger.w(TAG, "resolveStreamUri($profileToken) failed: ${e.message}")
            null
        }
    }

    /**
     * The RTSP unicast URI of the profile the client picks itself (see [selectProfileToken]);
     * without sizes in the listing, the first token in it.
     */
    suspend fun resolveStreamUri(): StreamInfo? = withContext(Dispatchers.IO) {
        try {
            val profiles = postSoapWithFallback("<trt:GetProfiles/>") ?: return@withContext null
            // When no profile lists both a width and a height, this falls back to the first token
            // attribute anywhere in the reply.
            val token = selectProfileToken(profiles)
                ?: Regex("token=\"([^\"]+)\"").find(profiles)?.groupValues?.get(1)
                ?: return@withContext null
            AppLogger.d(TAG, "Selected ONVIF profile: $token")
            streamUri(token)
        } catch (e: Exception) {
            AppLogger.w(TAG, "resolveStreamUri failed: ${e.message}")
            null
        }
    }

    /**
     * Removes the Date, Time and DateAndTime text overlays, which would otherwise be burnt into the
     * broadcast: DeleteOSD first, a blank Plain SetOSD where the overlay stays. A reply is not
     * trusted; only a fresh GetOSDs without the token (or showing it Plain) counts.
     */
    suspend fun disableTimeOverlays(): OsdDisableResult = withContext(Dispatchers.IO) {
        // The counters live outside the try, so an exception part-way still reports what was done.
        val errors = mutableListOf<String>()
        var found = 0
        var deleted = 0
        try {
            val osds = postSoapWithFallback("<trt:GetOSDs/>")
                ?: return@withContext OsdDisableResult(0, 0, listOf("GetOSDs returned no body"))
            val targets = OSDS_RE.findAll(osds).mapNotNull { m ->
                val type = TEXT_TYPE_RE.find(m.groupValues[2])?.groupValues?.get(1)?.trim()
                // Only text overlays whose TextString type is Date, Time or DateAndTime, in any
                // letter case, are targeted.
                if (type != null && TIME_TYPES.any { it.equals(type, ignoreCase = true) }) m.groupValues[1] else null
            }.toList()
            found = targets.size
            for (token in targets) {
                // The DeleteOSD reply is ignored; each removal is checked with a fresh GetOSDs
                // instead.
                postSoapWithFallback("<trt:DeleteOSD><trt:OSDToken>$token</trt:OSDToken></trt:DeleteOSD>")
                if (osdGone(token, postSoapWithFallback("<trt:GetOSDs/>"))) {
                    deleted++
                    continue
                }
                AppLogger.w(TAG, "OSD $token still present after DeleteOSD; trying SetOSD blank")
                postSoapWithFallback(blankOsd(token))
                // After SetOSD the token may remain, so a Plain overlay also counts as gone.
                if (osdGone(token, postSoapWithFallback("<trt:GetOSDs/>"), plainCounts = true)) {
                    deleted++
                } else {
                    errors += "$token reported OK but still live on cam"
                }
            }
        } catch (e: Exception) {
            AppLogger.w(TAG, "disableTimeOverlays failed: ${e.message}")
            // found can exceed deleted here, because the loop stopped early.
            errors += e.message ?: "unknown"
        }
        OsdDisableResult(found, deleted, errors)
    }

    /**
     * Tunes the encoder of the profile [profileToken] for streaming it on: a key frame every second
     * (GOV length = frame rate), so a passthrough stream starts and recovers fast, and the bitrate
     * the WebRTC sender allows at most (5 Mbps), so the camera sends no more than can be forwarded.
     * Each value counts as set only when GetVideoEncoderConfiguration shows it afterwards.
     */
    suspend fun optimizeStreamQuality(profileToken: String): OptimizeResult = withContext(Dispatchers.IO) {
        val errors = mutableListOf<String>()
        try {
            val profiles = postSoapWithFallback("<trt:GetProfiles/>")
                ?: return@withContext OptimizeResult(false, false, listOf("GetProfiles returned no body"))
            // The profile is picked by exact token, and its first VideoEncoderConfiguration token
            // names the encoder to change.
            val profile = PROFILES_RE.findAll(profiles).firstOrNull { it.groupValues[1] == profileToken }
            val configToken = profile?.let { ENCODER_TOKEN_RE.find(it.groupValues[2])?.groupValues?.get(1) }
                ?: return@withContext OptimizeResult(false, false, listOf("no video encoder in profile $profileToken"))
            val config = encoderConfiguration(configToken)
                ?: return@withContext OptimizeResult(false, false, listOf("GetVideoEncoderConfiguration failed"))
            // The GOV length equals the frame rate limit, so 30 fps gives a key frame every 30
            // frames. A missing or zero limit uses 25.
            val gov = intIn("FrameRateLimit", config).takeIf { it > 0 } ?: DEFAULT_FPS
            // The reply's own prefixes are not declared in our envelope, so every element is
            // renamed into tt:, where ONVIF puts all of a configuration's children.
            val body = CONFIGURATION_RE.find(config)!!.groupValues[2]
                .replace(Regex("<(/?)(?:[\\w-]+:)?([\\w-]+)")) { "<${it.groupValues[1]}tt:${it.groupValues[2]}" }
                .let { setInt("GovLength", gov, it) }
                .let { setInt("BitrateLimit", BITRATE_KBPS, it) }
            // ForcePersistence asks the camera to keep the change across reboots.
            val set = postSoapWithFallback(
                "<trt:SetVideoEncoderConfiguration><trt:Configuration token=\"$configToken\">$body</trt:Configuration>" +
                    "<trt:ForcePersistence>true</trt:ForcePersistence></trt:SetVideoEncoderConfiguration>",
            )
            // A failed set is recorded, but the result still comes from the read-back below.
            if (set == null) errors += "SetVideoEncoderConfiguration failed"
            // A failed read-back becomes an empty string, where both values read as 0 and so count
            // as not set.
            val after = encoderConfiguration(configToken).orEmpty()
            OptimizeResult(intIn("GovLength", after) == gov, intIn("BitrateLimit", after) == BITRATE_KBPS, errors)
        } catch (e: Exception) {
            AppLogger.w(TAG, "optimizeStreamQuality($profileToken) failed: ${e.message}")
            OptimizeResult(false, false, errors + (e.message ?: "unknown"))
        }
    }

    /**
     * A reply without a Configuration element counts as a failure, which keeps the non-null
     * assertion in optimizeStreamQuality from throwing.
     */
    private fun encoderConfiguration(configToken: String): String? = postSoapWithFallback(
        "<trt:GetVideoEncoderConfiguration><trt:ConfigurationToken>$configToken</trt:ConfigurationToken>" +
            "</trt:GetVideoEncoderConfiguration>",
    )?.takeIf { CONFIGURATION_RE.containsMatchIn(it) }

    private fun streamUri(token: String): StreamInfo? {
        val response = postSoapWithFallback(
            """
            <trt:GetStreamUri>
              <trt:StreamSetup>
                <tt:Stream>RTP-Unicast</tt:Stream>
                <tt:Transport><tt:Protocol>RTSP</tt:Protocol></tt:Transport>
              </trt:StreamSetup>
              <trt:ProfileToken>$token</trt:ProfileToken>
            </trt:GetStreamUri>
            """.trimIndent(),
        ) ?: return null
        // Devices may pad the URI with whitespace or newlines.
        return URI_RE.find(response)?.groupValues?.get(1)?.trim()?.let { StreamInfo(it) }
    }

    /**
     * True when [osds] no longer lists [token], or, with [plainCounts], lists it as Plain text; a
     * failed GetOSDs (null) confirms nothing.
     */
    private fun osdGone(token: String, osds: String?, plainCounts: Boolean = false): Boolean {
        val block = OSDS_RE.findAll(osds ?: return false).firstOrNull { it.groupValues[1] == token } ?: return true
        return plainCounts && TEXT_TYPE_RE.find(block.groupValues[2])?.groupValues?.get(1).equals("Plain", ignoreCase = true)
    }

    /** A Plain overlay with an empty text, which hides it on a camera that keeps the token. */
    private fun blankOsd(token: String) = """
        <trt:SetOSD>
          <trt:OSD token="$token">
            <tt:VideoSourceConfigurationToken xsi:nil="true"/>
            <tt:Type>Text</tt:Type>
            <tt:Position>
              <tt:Type>Custom</tt:Type>
              <tt:Pos x="-1.000000" y="1.000000"/>
            </tt:Position>
            <tt:TextString>
              <tt:Type>Plain</tt:Type>
              <tt:FontSize>32</tt:FontSize>
              <tt:PlainText></tt:PlainText>
            </tt:TextString>
          </trt:OSD>
        </trt:SetOSD>
    """.trimIndent()

    /** Posts [body] without auth first and, when that fails (HTTP error or fault), with auth. */
    private fun postSoapWithFallback(body: String): String? = postSoap(body, withAuth = false) ?: postSoap(body, withAuth = true)

    /** The response body, or null on an HTTP error or a SOAP fault. */
    private fun postSoap(body: String, withAuth: Boolean): String? {
        // With no username the auth try repeats the anonymous call.
        val header = if (withAuth && !username.isNullOrEmpty()) usernameToken(username, password.orEmpty()) else ""
        // xsi is declared for the blank SetOSD's nil token; the body must use only these prefixes.
        val envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"\n" +
            "            xmlns:trt=\"http://www.onvif.org/ver10/media/wsdl\"\n" +
            "            xmlns:tt=\"http://www.onvif.org/ver10/schema\"\n" +
            "            xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" +
            "  <s:Header>$header</s:Header>\n" +
            "  <s:Body>$body</s:Body>\n" +
            "</s:Envelope>"
        val request = Request.Builder()
            .url(xAddr)
            .post(envelope.toRequestBody(SOAP_MEDIA_TYPE))
            .build()
        // execute() throws on a network error, so the auth retry only follows an HTTP error or a
        // fault. The public methods catch the throw.
        httpClient.newCall(request).execute().use { resp ->
            val text = resp.body?.string()
            // A successful status can still carry a SOAP Fault with the s or env prefix. That also
            // counts as failure, so the auth retry runs.
            if (!resp.isSuccessful || text == null ||
                text.contains("<s:Fault", ignoreCase = true) || text.contains("<env:Fault", ignoreCase = true)
            ) {
                // Only the status line is logged: the body can echo credentials.
                AppLogger.w(TAG, "SOAP ${resp.code} auth=$withAuth: ${resp.message}")
                return null
            }
            return text
        }
    }

    /** WS-UsernameToken with PasswordDigest = Base64(SHA-1(raw nonce + Created + password)). */
    private fun usernameToken(user: String, secret: String): String {
        // A fresh 16-byte nonce is made per request, so each request carries a new nonce and a new
        // digest.
        val nonce = ByteArray(16).also { SecureRandom().nextBytes(it) }
        // UTC with a literal Z and no milliseconds, the form devices accept.
        val created = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date())
        // The digest takes the raw nonce bytes, not their Base64 text, then Created, then the
        // password as UTF-8, in that order.
        val sha1 = MessageDigest.getInstance("SHA-1")
        sha1.update(nonce)
        sha1.update(created.toByteArray(Charsets.UTF_8))
        sha1.update(secret.toByteArray(Charsets.UTF_8))
        val b64 = Base64.getEncoder()
        return """
            <wsse:Security xmlns:wsse="http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd"
                           xmlns:wsu="http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd">
              <wsse:UsernameToken>
                <wsse:Username>${escXml(user)}</wsse:Username>
                <wsse:Password Type="http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordDigest">${b64.encodeToString(sha1.digest())}</wsse:Password>
                <wsse:Nonce EncodingType="http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary">${b64.encodeToString(nonce)}</wsse:Nonce>
                <wsu:Created>$created</wsu:Created>
              </wsse:UsernameToken>
            </wsse:Security>
        """.trimIndent()
    }

    companion object {
        private const val TAG = "OnvifClient"
        private val SOAP_MEDIA_TYPE = "application/soap+xml; charset=utf-8".toMediaType()

        /** The WebRTC sender's ceiling (WebRTCConfig.MAX_VIDEO_BITRATE_BPS) in ONVIF's kbps. */
        private const val BITRATE_KBPS = 5_000
        /**
         * This GOV length is used when the encoder gives no frame rate limit.
         */
        private const val DEFAULT_FPS = 25
        private val TIME_TYPES = listOf("Date", "Time", "DateAndTime")

        /**
         * DOT_MATCHES_ALL lets a body span lines, and IGNORE_CASE accepts any tag case.
         */
        private val OPTS = setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE)
        // Token, then body; the lazy body stops at the first closing tag of the same name.
        private val PROFILES_RE = Regex("<[\\w:]*Profiles[^>]*\\stoken=\"([^\"]+)\"[^>]*>(.*?)</[\\w:]*Profiles>", OPTS)
        /**
         * Same shape as PROFILES_RE, for OSD entries: token, then body.
         */
        private val OSDS_RE = Regex("<[\\w:]*OSDs[^>]*\\stoken=\"([^\"]+)\"[^>]*>(.*?)</[\\w:]*OSDs>", OPTS)
        // The Type after TextString, not the Position's Type.
        private val TEXT_TYPE_RE = Regex("<[\\w:]*TextString[^>]*>.*?<[\\w:]*Type>\\s*([^<\\s]+)", OPTS)
        /**
         * This takes the first encoder token in the text it is given, so callers pass one
         * profile's body.
         */
        private val ENCODER_TOKEN_RE = Regex("<[\\w:]*VideoEncoderConfiguration[^>]*\\stoken=\"([^\"]+)\"", OPTS)
        /**
         * This matches only an element named exactly Configuration. The greedy body runs to the
         * last closing Configuration tag, taking nested elements whole.
         */
        private val CONFIGURATION_RE = Regex("<(?:[\\w-]+:)?Configuration(\\s[^>]*)?>(.*)</(?:[\\w-]+:)?Configuration>", OPTS)
        /**
         * This takes the text between Uri tags, which streamUri then trims.
         */
        private val URI_RE = Regex("<[\\w:]*Uri[^>]*>([^<]+)</[\\w:]*Uri>", RegexOption.IGNORE_CASE)

        /** The first number in an element named [name] inside [xml], or 0. */
        private fun intIn(name: String, xml: String): Int =
            Regex("<[\\w:]*$name>\\s*(\\d+)", RegexOption.IGNORE_CASE).find(xml)?.groupValues?.get(1)?.toIntOrNull() ?: 0

        /**
         * Only tt:-prefixed elements match, which is why the body is renamed first. An absent
         * element is not added, so its read-back stays unset.
         */
        private fun setInt(name: String, value: Int, xml: String): String =
            xml.replace(Regex("(<tt:$name>)\\s*\\d+\\s*(</tt:$name>)")) { "${it.groupValues[1]}$value${it.groupValues[2]}" }

        /** Every profile with a token; missing sizes and rates become 0, a missing Encoding "video". */
        private fun parseProfiles(xml: String): List<Profile> = PROFILES_RE.findAll(xml).map { m ->
            val body = m.groupValues[2]
            // Only the first word of Encoding is kept, e.g. H264.
            val encoding = Regex("<[\\w:]*Encoding>\\s*([^<\\s]+)", RegexOption.IGNORE_CASE).find(body)?.groupValues?.get(1)
            Profile(m.groupValues[1], intIn("Width", body), intIn("Height", body), intIn("FrameRateLimit", body), encoding ?: "video")
        }.toList()

        /**
         * The largest profile within 1920x1080 (inclusive; the earlier one on equal areas), else
         * the smallest; null when no profile has both a width and a height.
         */
        private fun selectProfileToken(xml: String): String? {
            // For example, 2560x1440, 1920x1080 and 640x360 give 1920x1080. 3840x2160 and
            // 2560x1440 alone give 2560x1440, the smallest.
            val sized = parseProfiles(xml).filter { it.width > 0 && it.height > 0 }
            val within = sized.filter { it.width <= 1920 && it.height <= 1080 }
            return (within.maxByOrNull { it.width * it.height } ?: sized.minByOrNull { it.width * it.height })?.token
        }

        /** Ampersand first, so the entities made by the later steps stay intact. */
        private fun escXml(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&apos;")
    }
}
