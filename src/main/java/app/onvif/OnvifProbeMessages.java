/*
 * Builds the WS-Discovery Probe that asks for ONVIF NetworkVideoTransmitter devices and turns a
 * ProbeMatch reply into a DiscoveredDevice. Regular expressions scan the reply for XAddrs, the
 * endpoint Address and Scopes. The name comes from the scopes and the IP from the service URL, and
 * each falls back to the sender address the caller passes in. A reply without ProbeMatch or
 * without XAddrs yields null.
 */
package app.onvif;

import collections.Collections2;
import text.IndentUtils;
import text.StringExtensions;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ONVIF WS-Discovery helpers: the probe envelope builder and the
 * probe-match parser.
 */
public final class OnvifProbeMessages {

    /**
     * messageId is inserted as given, so it must already be valid XML element text.
     */
    public static final String buildProbeEnvelope(String messageId) {
        return IndentUtils.trimIndent("\n        <?xml version=\"1.0\" encoding=\"UTF-8\"?>\n        <e:Envelope xmlns:e=\"http://www.w3.org/2003/05/soap-envelope\"\n                    xmlns:w=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\"\n                    xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\"\n                    xmlns:dn=\"http://www.onvif.org/ver10/network/wsdl\">\n          <e:Header>\n            <w:MessageID>" + messageId + "</w:MessageID>\n            <w:To e:mustUnderstand=\"true\">urn:schemas-xmlsoap-org:ws:2005:04:discovery</w:To>\n            <w:Action e:mustUnderstand=\"true\">http://schemas.xmlsoap.org/ws/2005/04/discovery/Probe</w:Action>\n          </e:Header>\n          <e:Body>\n            <d:Probe>\n              <d:Types>dn:NetworkVideoTransmitter</d:Types>\n            </d:Probe>\n          </e:Body>\n        </e:Envelope>\n    ");
    }

    public static final DiscoveredDevice parseProbeMatch(String xml, String fallbackIp) throws UnsupportedEncodingException {
        // This cheap case-insensitive check rejects replies that are not probe matches before any
        // pattern is compiled.
        if (!StringExtensions.contains(xml, "ProbeMatch", true)) return null;
        Matcher xm = Pattern.compile("<[\\w:]*XAddrs[^>]*>([^<]+)</[\\w:]*XAddrs>", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(xml);
        String xaddr = xm.find() ? StringExtensions.trim(xm.group(1)).toString() : null;
        if (xaddr == null) return null;
        // XAddrs may list several whitespace-separated addresses; use the first
        List<String> xList = Arrays.asList(Pattern.compile("\\s+").split(xaddr));
        xaddr = (String) Collections2.firstOrNull(xList);
        if (xaddr == null) return null;
        // The bare UUID after urn:uuid: is preferred; otherwise the whole trimmed Address text
        // becomes the endpoint.
        Matcher epm = Pattern.compile("<[\\w:]*Address[^>]*>\\s*urn:uuid:([0-9a-fA-F-]+)\\s*</[\\w:]*Address>", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(xml);
        String endpoint = epm.find() ? epm.group(1) : null;
        if (endpoint == null) {
            Matcher em = Pattern.compile("<[\\w:]*Address[^>]*>([^<]+)</[\\w:]*Address>", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(xml);
            if (em.find()) endpoint = StringExtensions.trim(em.group(1)).toString();
        }
        Matcher sm = Pattern.compile("<[\\w:]*Scopes[^>]*>([^<]+)</[\\w:]*Scopes>", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(xml);
        String scopes = sm.find() ? StringExtensions.trim(sm.group(1)).toString() : null;
        if (scopes == null) scopes = "";
        // The name comes from the name scope, then the hardware scope, then the sender IP.
        String name = extractScopeValue(scopes, "name");
        if (name == null) name = extractScopeValue(scopes, "hardware");
        if (name == null) name = fallbackIp;
        String ip;
        try {
            // Any parse failure, and any URL without a host, falls back to fallbackIp.
            ip = new URI(xaddr).getHost();
        } catch (Throwable e) { ip = null; }
        if (ip == null) ip = fallbackIp;
        // The id uses the endpoint when one was found and the IP otherwise. The port is always 80,
        // whatever port xaddr carries.
        return new DiscoveredDevice(endpoint != null ? "onvif-" + endpoint : "onvif-" + ip, name, ip, xaddr, null, CameraProtocol.ONVIF, 80);
    }

    /**
     * Returns the URL-decoded value (as sent, if its escapes are malformed) of an
     * {@code onvif://<authority>/<key>/<value>} scope, or null.
     */
    public static String extractScopeValue(String scopes, String key) throws UnsupportedEncodingException {
        // key goes into the pattern unquoted. The value runs to the next whitespace and may
        // include further slashes, and the authority part may be empty.
        String pattern = "onvif://[^/]*/" + key + "/([^\\s]+)";
        Matcher m = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(scopes);
        // Scope values are percent-encoded, so "My%20Cam" decodes to "My Cam"; a value with a
        // malformed escape is kept as sent, so one such reply cannot end the scan.
        if (m.find()) {
            try {
                return URLDecoder.decode(m.group(1), "UTF-8");
            } catch (IllegalArgumentException e) {
                return m.group(1);
            }
        }
        return null;
    }
}
