/*
 * Requests a unicast RTSP stream URI for a profile token that the caller supplies. p returns the
 * URI with that token as a StreamInfo, or null when the reply is missing, holds no Uri element, or
 * an exception occurs. It sends the same request and uses the same Uri extraction as
 * DefaultStreamResolver, without the profile lookup.
 */
package app.onvif;

import E2.z_2;

import d3.w_2;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StreamUriResolver extends K2.i_2 implements R2.e_2 {
    public final OnvifClient this$0;
    /**
     * Token captured at construction; n passes it into each new instance, so the request body and
     * the result use the same value.
     */
    public final String $profileToken;

    public StreamUriResolver(OnvifClient onvifClient, String profileToken, I2.d_2 continuation) {
        super(2, continuation);
        this.this$0 = onvifClient;
        this.$profileToken = profileToken;
    }

    @Override
    public final Object k(Object scope, Object completion) {
        w_2 coroutineScope = (w_2) scope;
        return ((StreamUriResolver) n((I2.d_2) completion, (Object) coroutineScope)).p(z_2.a);
    }

    @Override
    public final I2.d_2 n(I2.d_2 continuation, Object value) {
        return new StreamUriResolver(this.this$0, this.$profileToken, continuation);
    }

    @Override
    public final Object p(Object result) {
        J2.a suspended = J2.a.COROUTINE_SUSPENDED;
        M1.a.d0(result);
        try {
            OnvifClient onvifClient = this.this$0;
            // The token is placed between the ProfileToken tags exactly as given.
            String requestBody = a3.s_2.e0("\n        <trt:GetStreamUri>\n          <trt:StreamSetup>\n            <tt:Stream>RTP-Unicast</tt:Stream>\n            <tt:Transport><tt:Protocol>RTSP</tt:Protocol></tt:Transport>\n          </trt:StreamSetup>\n          <trt:ProfileToken>" + this.$profileToken + "</trt:ProfileToken>\n        </trt:GetStreamUri>\n    ");
            String response = OnvifClient.postSoapWithFallback(onvifClient, requestBody);
            if (response == null) {
                return null;
            }
            a3.o_2 ignoreCase = a3.o_2.IGNORE_CASE;
            // Case-insensitive through flag value 2; group 1 is the first text between matching
            // Uri tags that holds no '<'.
            Pattern regex = Pattern.compile("<[\\w:]*Uri[^>]*>([^<]+)</[\\w:]*Uri>", D1.g_2.a(2));
            S2.j_2.d("compile(...)", regex);
            Matcher matcher = regex.matcher(response);
            S2.j_2.d("matcher(...)", matcher);
            a3.j_2 match = a3.n_2.O(matcher, 0, response);
            if (match != null) {
                String uri = (String) ((a3.i_2) match.a()).get(1);
                if (uri != null) {
                    String trimmedUri = a3.q_2.P0(uri).toString();
                    if (trimmedUri != null) {
                        return new StreamInfo(trimmedUri, this.$profileToken);
                    }
                }
            }
            return null;
        } catch (Exception e) {
            // The log names the token so that failures for different profiles can be told apart.
            Log.w("OnvifClient", "resolveStreamUri(" + this.$profileToken + ") failed: " + e.getMessage());
            return null;
        }
    }
}
