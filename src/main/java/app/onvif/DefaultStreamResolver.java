/*
 * Finds a stream address for the camera when the caller gives no profile: p fetches the profile
 * list, picks a token, requests a unicast RTSP stream URI for that token and returns it with the
 * token as a StreamInfo. The token comes from OnvifClient.selectProfileToken first, then from the
 * first token attribute anywhere in the reply, then from a Profiles start tag. k builds a fresh
 * instance through n and runs p on it, and p does all the work. A null reply, a missing token, no
 * Uri match or any exception gives null.
 */
package app.onvif;

import E2.z_2;

import d3.w_2;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DefaultStreamResolver extends K2.i_2 implements R2.e_2 {
    /**
     * Client whose SOAP helpers and profile selection p relies on; n copies it into each new
     * instance.
     */
    public final OnvifClient this$0;

    public DefaultStreamResolver(OnvifClient onvifClient, I2.d_2 continuation) {
        super(2, continuation);
        this.this$0 = onvifClient;
    }

    @Override
    public final Object k(Object scope, Object completion) {
        w_2 coroutineScope = (w_2) scope;
        return ((DefaultStreamResolver) n((I2.d_2) completion, (Object) coroutineScope)).p(z_2.a);
    }

    @Override
    public final I2.d_2 n(I2.d_2 continuation, Object value) {
        return new DefaultStreamResolver(this.this$0, continuation);
    }

    @Override
    public final Object p(Object result) {
        J2.a suspended = J2.a.COROUTINE_SUSPENDED;
        M1.a.d0(result);
        try {
            String profilesResponse = OnvifClient.postSoapWithFallback(this.this$0, "<trt:GetProfiles/>");
            if (profilesResponse == null) {
                return null;
            }
            String profileToken = OnvifClient.selectProfileToken(this.this$0, profilesResponse);
            if (profileToken == null) {
                // First fallback takes the first token="..." attribute anywhere in the reply,
                // whatever element carries it; e.g. <trt:Profiles token="main" fixed="true"> gives
                // main.
                Pattern tokenRegex = Pattern.compile("token=\"([^\"]+)\"");
                S2.j_2.d("compile(...)", tokenRegex);
                Matcher tokenMatcher = tokenRegex.matcher(profilesResponse);
                S2.j_2.d("matcher(...)", tokenMatcher);
                a3.j_2 tokenMatch = a3.n_2.O(tokenMatcher, 0, profilesResponse);
                if (tokenMatch != null) {
                    profileToken = (String) ((a3.i_2) tokenMatch.a()).get(1);
                } else {
                    profileToken = null;
                }
                if (profileToken == null) {
                    // Second fallback limits the search to a Profiles start tag with any prefix
                    // whose token attribute follows whitespace.
                    Pattern profilesTokenRegex = Pattern.compile("<[\\w:]*Profiles[^>]*\\stoken=\"([^\"]+)\"");
                    S2.j_2.d("compile(...)", profilesTokenRegex);
                    Matcher profilesTokenMatcher = profilesTokenRegex.matcher(profilesResponse);
                    S2.j_2.d("matcher(...)", profilesTokenMatcher);
                    a3.j_2 profilesTokenMatch = a3.n_2.O(profilesTokenMatcher, 0, profilesResponse);
                    if (profilesTokenMatch != null) {
                        profileToken = (String) ((a3.i_2) profilesTokenMatch.a()).get(1);
                    } else {
                        profileToken = null;
                    }
                    // Without a token no GetStreamUri body can be built, so the lookup ends here.
                    if (profileToken == null) {
                        return null;
                    }
                }
            }
            Log.d("OnvifClient", "Selected ONVIF profile: " + profileToken);
            OnvifClient onvifClient = this.this$0;
            String requestBody = a3.s_2.e0("\n        <trt:GetStreamUri>\n          <trt:StreamSetup>\n            <tt:Stream>RTP-Unicast</tt:Stream>\n            <tt:Transport><tt:Protocol>RTSP</tt:Protocol></tt:Transport>\n          </trt:StreamSetup>\n          <trt:ProfileToken>" + profileToken + "</trt:ProfileToken>\n        </trt:GetStreamUri>\n    ");
            String response = OnvifClient.postSoapWithFallback(onvifClient, requestBody);
            if (response == null) {
                return null;
            }
            a3.o_2 ignoreCase = a3.o_2.IGNORE_CASE;
            Pattern uriRegex = Pattern.compile("<[\\w:]*Uri[^>]*>([^<]+)</[\\w:]*Uri>", D1.g_2.a(2));
            S2.j_2.d("compile(...)", uriRegex);
            Matcher uriMatcher = uriRegex.matcher(response);
            S2.j_2.d("matcher(...)", uriMatcher);
            a3.j_2 uriMatch = a3.n_2.O(uriMatcher, 0, response);
            if (uriMatch != null) {
                String uri = (String) ((a3.i_2) uriMatch.a()).get(1);
                if (uri != null) {
                    String trimmedUri = a3.q_2.P0(uri).toString();
                    if (trimmedUri != null) {
                        return new StreamInfo(trimmedUri, profileToken);
                    }
                }
            }
            return null;
        } catch (Exception e) {
            // Exceptions from the requests or the parsing are logged and turned into null, the
            // same value as every other failure.
            Log.w("OnvifClient", "resolveStreamUri failed: " + e.getMessage());
            return null;
        }
    }
}
