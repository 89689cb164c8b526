/*
 * Builds ONVIF SOAP 1.2 envelopes, posts them with OkHttp to the device's service URL, and pulls
 * media profile data out of the reply with regular expressions instead of an XML parser.
 * postSoapWithFallback drives postSoap, which sends an unauthenticated request first and then one
 * carrying a freshly computed UsernameToken header. The reply string then feeds parseProfiles or
 * selectProfileToken. Each instance fixes the endpoint, the credentials and one OkHttpClient with
 * 5-second connect and read timeouts, and every call shares them. The profile methods are static
 * and read only the XML string they are given.
 */
package app.onvif;

import collections.Collections2;
import app.camera.ConfigLambdas;
import text.IndentUtils;
import text.StringExtensions;
import text.StringUtils;

import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Thin SOAP client for an ONVIF device: media profile parsing and SOAP calls
 * with optional WS-UsernameToken (PasswordDigest) auth.
 */
public final class OnvifClient {

    public static final OnvifClientCompanion Companion = new OnvifClientCompanion();
    private static final String TAG = "OnvifClient";
    public static final MediaType SOAP_MEDIA_TYPE =
            MediaType.Companion.get("application/soap+xml; charset=utf-8");

    /**
     * xAddr is the URL every envelope is posted to; a null or empty username makes the
     * authenticated attempt send an empty header.
     */
    public final String xAddr, username, password;
    public final OkHttpClient httpClient;

    public OnvifClient(String xAddr, String username, String password) {
        this.xAddr = xAddr;
        this.username = username; this.password = password;
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
    }

    // ---------------------------------------------------------------

    /** Posts the body without auth first and, if that fails, with WS-UsernameToken auth. */
    public static final String postSoapWithFallback(OnvifClient client, String body)
            throws NoSuchAlgorithmException, IOException {
        // Only a null result (HTTP error, SOAP fault or missing body) leads to the second call; an
        // IOException from the first call propagates and skips the authenticated attempt.
        String result = client.postSoap(body, false);
        if (result == null) result = client.postSoap(body, true);
        return result;
    }

    /** Returns the response body, or null on an HTTP error or a SOAP fault. */
    public final String postSoap(String body, boolean withAuth) throws NoSuchAlgorithmException, IOException {
        String header = "";
        if (withAuth) {
            // Without a username the header stays empty, so the "authenticated" request is the
            // same envelope as the plain one.
            if (username != null && !username.isEmpty()) {
                String secret = password != null ? password : "";
                // A new 16-byte nonce is drawn for each request; the raw bytes feed the digest and
                // their Base64 text goes into the Nonce element.
                byte[] nonceBytes = new byte[16];
                new SecureRandom().nextBytes(nonceBytes);
                String nonce = Base64.encodeToString(nonceBytes, Base64.NO_WRAP);
                // Created is written in UTC with a literal Z, so 14:00 on a phone set to UTC+2
                // becomes 12:00:00Z, whatever the default zone.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                String created = format.format(new Date());

                // PasswordDigest = Base64(SHA-1(nonce + created + password))
                MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
                // The digest is taken over the raw nonce bytes rather than their Base64 text, and
                // in this order, because the device recomputes it from the decoded Nonce, Created
                // and its stored password.
                sha1.update(nonceBytes);
                sha1.update(created.getBytes(StandardCharsets.UTF_8));
                sha1.update(secret.getBytes(StandardCharsets.UTF_8));
                String passwordDigest = Base64.encodeToString(sha1.digest(), Base64.NO_WRAP);

                // Only the username is XML-escaped, since it is free text; the digest and nonce
                // are Base64 and the timestamp holds only digits and separators.
                header = IndentUtils.trimIndent("\n          <wsse:Security xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\"\n                         xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">\n            <wsse:UsernameToken>\n              <wsse:Username>" + escXml(username) + "</wsse:Username>\n              <wsse:Password Type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordDigest\">" + passwordDigest + "</wsse:Password>\n              <wsse:Nonce EncodingType=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary\">" + nonce + "</wsse:Nonce>\n              <wsu:Created>" + created + "</wsu:Created>\n            </wsse:UsernameToken>\n          </wsse:Security>\n        ");
            }
        }
        // The body is inserted verbatim, so callers pass ready XML that may use the trt and tt
        // prefixes declared on the envelope.
        String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"\n"
                + "            xmlns:trt=\"http://www.onvif.org/ver10/media/wsdl\"\n"
                + "            xmlns:tt=\"http://www.onvif.org/ver10/schema\">\n"
                + "  <s:Header>" + header + "</s:Header>\n"
                + "  <s:Body>" + body + "</s:Body>\n"
                + "</s:Envelope>";
        Request req = new Request.Builder()
                .url(xAddr)
                .post(RequestBody.Companion.create(envelope, SOAP_MEDIA_TYPE))
                .addHeader("Content-Type", "application/soap+xml; charset=utf-8")
                .build();
        // try-with-resources closes the response on both the null return and the normal return.
        try (Response resp = httpClient.newCall(req).execute()) {
            String responseBody = resp.body() != null ? resp.body().string() : null;
            // Faults are recognised by a case-insensitive substring search for the s: and env:
            // prefixes only.
            if (!resp.isSuccessful() || responseBody == null
                    || StringExtensions.contains(responseBody, "<s:Fault", true)
                    || StringExtensions.contains(responseBody, "<env:Fault", true)) {
                Log.w(TAG, "SOAP " + resp.code() + " auth=" + withAuth + ": " + resp.message());
                return null;
            }
            return responseBody;
        }
    }

    /**
     * Every Profiles element with a token attribute becomes one Profile. The lazy group stops at
     * the nearest closing Profiles tag, and DOTALL lets it span lines. Inside that body the first
     * Width, Height, FrameRateLimit and Encoding values are read, and missing ones default to 0,
     * 0, 0 and "video". For example, a body containing <tt:Width>1280</tt:Width> gives w=1280.
     */
    public static final ArrayList<Profile> parseProfiles(OnvifClient client, String xml) {
        ArrayList<Profile> out = new ArrayList<>();
        Matcher outer = Pattern.compile(
                "<[\\w:]*Profiles[^>]*\\stoken=\"([^\"]+)\"[^>]*>(.*?)</[\\w:]*Profiles>",
                Pattern.DOTALL | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(xml);
        while (outer.find()) {
            String token = outer.group(1);
            String body = outer.group(2);
            int w = firstInt(Pattern.compile("<[\\w:]*Width>\\s*(\\d+)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(body), 0);
            int h = firstInt(Pattern.compile("<[\\w:]*Height>\\s*(\\d+)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(body), 0);
            int fps = firstInt(Pattern.compile("<[\\w:]*FrameRateLimit>\\s*(\\d+)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(body), 0);
            String enc = StringExtensions.trim(firstGroup(Pattern.compile("<[\\w:]*Encoding>\\s*([^<\\s]+)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(body), "video")).toString();
            out.add(new Profile(token, w, h, fps, enc));
        }
        return out;
    }

    /**
     * Picks the largest profile that fits within 1920x1080, or the smallest one
     * if none fits. Returns null when no profile has both width and height.
     */
    public static final String selectProfileToken(OnvifClient client, String xml) {
        ArrayList<VideoProfile> ps = new ArrayList<>();
        Matcher outer = Pattern.compile(
                "<[\\w:]*Profiles[^>]*\\stoken=\"([^\"]+)\"[^>]*>(.*?)</[\\w:]*Profiles>",
                Pattern.DOTALL | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(xml);
        while (outer.find()) {
            // Unlike parseProfiles, Width and Height must be whole elements holding only digits. A
            // profile missing either one, or with a value that does not parse, is skipped instead
            // of being set to 0.
            String token = outer.group(1), body = outer.group(2);
            Matcher w = Pattern.compile("<[\\w:]*Width>\\s*(\\d+)\\s*</[\\w:]*Width>", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(body);
            if (!w.find()) continue;
            Integer width = w.group(1) != null ? StringUtils.toIntOrNull(w.group(1)) : null;
            if (width == null) continue;
            Matcher h = Pattern.compile("<[\\w:]*Height>\\s*(\\d+)\\s*</[\\w:]*Height>", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(body);
            if (h.find()) {
                Integer height = h.group(1) != null ? StringUtils.toIntOrNull(h.group(1)) : null;
                if (height == null) continue;
                ps.add(new VideoProfile(token, width, height));
            }
        }
        if (ps.isEmpty()) return null;
        Log.d(TAG, "Profiles: " + Collections2.joinToString(ps, null, null, null, new ConfigLambdas(15), 31));
        List<VideoProfile> within = new ArrayList<>();
        // "Fits" means both sides are at most 1920x1080, inclusive. Area comparisons are strict,
        // so a tie keeps the earlier profile. Example: 1920x1080, 1280x720 and 640x360 pick
        // 1920x1080 (2,073,600). If only 2560x1440 and 3840x2160 are offered, 2560x1440 is picked.
        for (VideoProfile p : ps) if (p.width <= 1920 && p.height <= 1080) within.add(p);
        VideoProfile pick;
        if (!within.isEmpty()) {
            pick = within.get(0);
            for (VideoProfile p : within) {
                if (pick.width * pick.height < p.width * p.height) pick = p;
            }
        } else {
            pick = ps.get(0);
            for (VideoProfile p : ps) {
                if (pick.width * pick.height > p.width * p.height) pick = p;
            }
        }
        return pick.token;
    }

    /**
     * Returns def when nothing matches, or when the captured digits do not parse to an int.
     */
    private static int firstInt(Matcher m, int def) {
        if (!m.find()) return def;
        Integer value = StringUtils.toIntOrNull(m.group(1));
        return value != null ? value : def;
    }
    private static String firstGroup(Matcher m, String def) {
        return m.find() ? m.group(1) : def;
    }

    /**
     * Ampersand is replaced first; doing it later would turn the &lt; produced by an earlier step
     * into &amp;lt;.
     */
    private static String escXml(String s) {
        // Applies the five predefined XML entities, so "Tom & 'Jo'" becomes "Tom &amp;
        // &apos;Jo&apos;".
        return StringUtils.replace(
                StringUtils.replace(StringUtils.replace(StringUtils.replace(StringUtils.replace(s, "&", "&amp;"), "<", "&lt;"), ">", "&gt;"), "\"", "&quot;"), "'", "&apos;");
    }
}
