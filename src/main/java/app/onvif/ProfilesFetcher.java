/*
 * Fetches the camera's profile list and parses it with OnvifClient.parseProfiles. k builds a fresh
 * instance through n and runs p on it. When the reply is null or an exception occurs, p returns
 * the initial F2.u_2.h value instead, and it logs only the exception case.
 */
package app.onvif;

import E2.z_2;

import d3.w_2;

import android.util.Log;

public final class ProfilesFetcher extends K2.i_2 implements R2.e_2 {
    public final OnvifClient this$0;

    public ProfilesFetcher(OnvifClient onvifClient, I2.d_2 continuation) {
        super(2, continuation);
        this.this$0 = onvifClient;
    }

    @Override
    public final Object k(Object scope, Object completion) {
        w_2 coroutineScope = (w_2) scope;
        return ((ProfilesFetcher) n((I2.d_2) completion, (Object) coroutineScope)).p(z_2.a);
    }

    @Override
    public final I2.d_2 n(I2.d_2 continuation, Object value) {
        return new ProfilesFetcher(this.this$0, continuation);
    }

    @Override
    public final Object p(Object result) {
        // Default result, kept when the request gives null or throws.
        Object profiles = F2.u_2.h;
        J2.a suspended = J2.a.COROUTINE_SUSPENDED;
        M1.a.d0(result);
        try {
            String response = OnvifClient.postSoapWithFallback(this.this$0, "<trt:GetProfiles/>");
            if (response != null) {
                profiles = OnvifClient.parseProfiles(this.this$0, response);
            }
        } catch (Exception e) {
            Log.w("OnvifClient", "getProfiles failed: " + e.getMessage());
        }
        return profiles;
    }
}
