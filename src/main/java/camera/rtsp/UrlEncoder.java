/*
 * Percent-encodes one URL component in UTF-8 and writes spaces as "%20" instead of the "+" form
 * encoding uses. A literal "+" is already "%2B" at that point, so only spaces change.
 */
package camera.rtsp;

import text.StringUtils;

import java.net.URLEncoder;

public final class UrlEncoder {

    public static String encodeComponent(String value) {
        try {
            String encoded = URLEncoder.encode(value, "UTF-8");
            return StringUtils.replace(encoded, "+", "%20");
        } catch (Throwable e) {
            // UTF-8 is a charset every Java platform must support, so the checked exception is
            // rethrown unchecked rather than declared.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
