/*
 * Removes camera on-screen text overlays that show a date or time. p lists the OSDs, keeps those
 * whose TextString Type is Date, Time or DateAndTime, and tries DeleteOSD on each, checking the
 * result against a fresh listing. When the token is not confirmed gone, it sends a SetOSD with
 * empty plain text and checks again. An OSD counts as handled when its token vanished or its block
 * now reads Plain. The result is an OsdDisableResult of targets found, targets handled and error
 * texts, and an exception stops the loop but keeps the counts reached so far.
 */
package app.onvif;

import E2.z_2;

import d3.w_2;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class OverlayDisabler extends K2.i_2 implements R2.e_2 {
    /**
     * Client used for every GetOSDs, DeleteOSD and SetOSD request; n copies it into each new
     * instance.
     */
    public final OnvifClient this$0;

    public OverlayDisabler(OnvifClient onvifClient, I2.d_2 continuation) {
        super(2, continuation);
        this.this$0 = onvifClient;
    }

    @Override
    public final Object k(Object scope, Object completion) {
        w_2 coroutineScope = (w_2) scope;
        return ((OverlayDisabler) n((I2.d_2) completion, (Object) coroutineScope)).p(z_2.a);
    }

    @Override
    public final I2.d_2 n(I2.d_2 continuation, Object value) {
        return new OverlayDisabler(this.this$0, continuation);
    }

    @Override
    public final Object p(Object result) {
        J2.a suspended = J2.a.COROUTINE_SUSPENDED;
        M1.a.d0(result);
        // errors, found and disabled sit outside the try so the catch can still report partial
        // progress.
        List errors = new ArrayList();
        int found = 0;
        int disabled = 0;
        try {
            String osds = OnvifClient.postSoapWithFallback(this.this$0, "<trt:GetOSDs/>");
            if (osds == null) {
                // No listing means zero counts, with this message as the only error.
                return new OsdDisableResult(0, 0, F2.m_2.d0("GetOSDs returned no body"));
            }
            // Group 1 is the token of an OSDs element whose token attribute follows whitespace,
            // and group 2 is its content up to the nearest closing OSDs tag; e.g. <tt:OSDs
            // token="osd1">...</tt:OSDs> gives osd1 and the inner text.
            a3.m_2 osdsBlock = new a3.m_2("<[\\w:]*OSDs[^>]*\\stoken=\"([^\"]+)\"[^>]*>(.*?)</[\\w:]*OSDs>", M1.a.b0(new a3.o_2[]{a3.o_2.DOT_MATCHES_ALL, a3.o_2.IGNORE_CASE}));
            Iterator optionIter = ((Iterable) M1.a.b0(new a3.o_2[]{a3.o_2.DOT_MATCHES_ALL, a3.o_2.IGNORE_CASE})).iterator();
            // ORs each option's h field into one int, the flag set that the TextString pattern is
            // compiled with.
            int typeFlags = 0;
            while (optionIter.hasNext()) {
                typeFlags |= ((a3.o_2) optionIter.next()).h;
            }
            // Starts at the TextString tag, so the OSD's own Type (such as Text) is skipped, and
            // captures the next Type value up to '<' or whitespace; e.g.
            // <tt:TextString><tt:Type>DateAndTime</tt:Type> gives DateAndTime.
            Pattern typePattern = Pattern.compile("<[\\w:]*TextString[^>]*>.*?<[\\w:]*Type>\\s*([^<\\s]+)", D1.g_2.a(typeFlags));
            S2.j_2.d("compile(...)", typePattern);
            Log.d("OnvifClient", "GetOSDs raw response:\n" + osds);
            ArrayList targets = new ArrayList();
            O.c_2 osdBlockIter = new O.c_2(a3.m_2.b(osdsBlock, osds));
            while (osdBlockIter.hasNext()) {
                a3.j_2 m = (a3.j_2) osdBlockIter.next();
                String token = (String) ((a3.i_2) m.a()).get(1);
                String body = (String) ((a3.i_2) m.a()).get(2);
                S2.j_2.e("input", body);
                Matcher matcher = typePattern.matcher(body);
                S2.j_2.d("matcher(...)", matcher);
                a3.j_2 typeMatch = a3.n_2.O(matcher, 0, body);
                if (typeMatch != null) {
                    String type = (String) ((a3.i_2) typeMatch.a()).get(1);
                    if (type != null) {
                        String t = a3.q_2.P0(type).toString();
                        // Only these three types, in any letter case, become targets; Plain text
                        // and other OSD kinds are left alone.
                        if (t != null && (t.equalsIgnoreCase("Date") || t.equalsIgnoreCase("Time") || t.equalsIgnoreCase("DateAndTime"))) {
                            // Holds the token and type as a pair, read back below through fields h
                            // and i.
                            targets.add(new E2.j_2(token, t));
                        }
                    }
                }
            }
            // found is fixed before any change, so it stays the target total even if a later step
            // throws.
            found = targets.size();
            Iterator osdTargetIter = targets.iterator();
            while (osdTargetIter.hasNext()) {
                E2.j_2 osd = (E2.j_2) osdTargetIter.next();
                String token = (String) osd.h;
                String type = (String) osd.i;
                Log.d("OnvifClient", "OSD " + token + " type=" + type + " \u2014 attempting delete");
                String delBody = a3.s_2.e0("\n        <trt:DeleteOSD>\n          <trt:OSDToken>" + token + "</trt:OSDToken>\n        </trt:DeleteOSD>\n    ");
                // Posted with the flag false first and retried once with true only when that gives
                // null.
                String delResp = this.this$0.postSoap(delBody, false);
                if (delResp == null) {
                    delResp = this.this$0.postSoap(delBody, true);
                }
                String delPreview = delResp != null ? a3.q_2.O0(400, delResp) : "<null>";
                Log.d("OnvifClient", "DeleteOSD " + token + " response: " + delPreview);
                // A DeleteOSD reply is not trusted; success means the token no longer appears in a
                // new GetOSDs listing. A missing listing confirms nothing, so the blank SetOSD follows.
                String afterDelete = OnvifClient.postSoapWithFallback(this.this$0, "<trt:GetOSDs/>");
                boolean deleteUnchecked = afterDelete == null;
                if (deleteUnchecked) {
                    afterDelete = "";
                }
                // Pattern.quote keeps regex characters in the token literal; e.g. token a.b
                // matches only token="a.b" and not token="axb".
                Pattern tokenPattern = Pattern.compile("token=\"" + Pattern.quote(token) + "\"");
                S2.j_2.d("compile(...)", tokenPattern);
                Matcher afterDeleteMatcher = tokenPattern.matcher(afterDelete);
                S2.j_2.d("matcher(...)", afterDeleteMatcher);
                // deleteUnchecked forces the SetOSD path when no listing came back, even though
                // the empty text holds no token.
                boolean confirmedGone = !deleteUnchecked && !afterDeleteMatcher.find();
                if (confirmedGone) {
                    Log.d("OnvifClient", "OSD " + token + ": confirmed deleted");
                    disabled++;
                } else {
                    Log.w("OnvifClient", "OSD " + token + " still present after DeleteOSD; trying SetOSD blank");
                    // Rewrites the same token as a Text OSD at a custom position with empty
                    // PlainText.
                    String blankBody = a3.s_2.e0("\n        <trt:SetOSD>\n          <trt:OSD token=\"" + token + "\">\n            <tt:VideoSourceConfigurationToken xsi:nil=\"true\"/>\n            <tt:Type>Text</tt:Type>\n            <tt:Position>\n              <tt:Type>Custom</tt:Type>\n              <tt:Pos x=\"-1.000000\" y=\"1.000000\"/>\n            </tt:Position>\n            <tt:TextString>\n              <tt:Type>Plain</tt:Type>\n              <tt:FontSize>32</tt:FontSize>\n              <tt:PlainText></tt:PlainText>\n            </tt:TextString>\n          </trt:OSD>\n        </trt:SetOSD>\n    ");
                    String blankResp = this.this$0.postSoap(blankBody, false);
                    if (blankResp == null) {
                        blankResp = this.this$0.postSoap(blankBody, true);
                    }
                    String blankPreview = blankResp != null ? a3.q_2.O0(400, blankResp) : "<null>";
                    Log.d("OnvifClient", "SetOSD blank " + token + " response: " + blankPreview);
                    String afterBlank = OnvifClient.postSoapWithFallback(this.this$0, "<trt:GetOSDs/>");
                    // A missing listing confirms nothing; the empty text then matches no Plain block either.
                    boolean blankUnchecked = afterBlank == null;
                    if (blankUnchecked) {
                        afterBlank = "";
                    }
                    Pattern afterBlankTokenPattern = Pattern.compile("token=\"" + Pattern.quote(token) + "\"");
                    S2.j_2.d("compile(...)", afterBlankTokenPattern);
                    Matcher blankMatcher = afterBlankTokenPattern.matcher(afterBlank);
                    S2.j_2.d("matcher(...)", blankMatcher);
                    // Same rule as after the delete: a listing must arrive and must lack the
                    // token.
                    boolean confirmedBlanked = !blankUnchecked && !blankMatcher.find();
                    if (confirmedBlanked) {
                        Log.d("OnvifClient", "OSD " + token + ": confirmed cleared via SetOSD");
                        disabled++;
                    } else {
                        // A token still listed with a Plain text type counts as blanked
                        Iterator plainOptionIter = ((Iterable) M1.a.b0(new a3.o_2[]{a3.o_2.DOT_MATCHES_ALL, a3.o_2.IGNORE_CASE})).iterator();
                        int plainFlags = 0;
                        while (plainOptionIter.hasNext()) {
                            plainFlags |= ((a3.o_2) plainOptionIter.next()).h;
                        }
                        // This relies on DOT_MATCHES_ALL so the lazy gap can span lines; the gap
                        // stops at this OSD's closing tag, so a later block's Plain type is not read.
                        Pattern plainPattern = Pattern.compile("<[\\w:]*OSDs[^>]*\\stoken=\"" + Pattern.quote(token) + "\"[^>]*>(?:(?!</[\\w:]*OSDs>).)*?<[\\w:]*Type>\\s*Plain", D1.g_2.a(plainFlags));
                        S2.j_2.d("compile(...)", plainPattern);
                        Matcher plainMatcher = plainPattern.matcher(afterBlank);
                        S2.j_2.d("matcher(...)", plainMatcher);
                        boolean blankedToPlain = plainMatcher.find();
                        if (blankedToPlain) {
                            Log.d("OnvifClient", "OSD " + token + ": confirmed cleared via SetOSD");
                            disabled++;
                        } else {
                            // Neither check passed, so the OSD stays uncounted and its token is
                            // reported.
                            errors.add(token + " reported OK but still live on cam");
                            Log.w("OnvifClient", "OSD " + token + ": camera rejected both DeleteOSD and SetOSD silently");
                        }
                    }
                }
            }
            // disabled never exceeds found, because each target adds at most one.
            return new OsdDisableResult(found, disabled, errors);
        } catch (Exception e) {
            Log.w("OnvifClient", "disableTimeOverlays failed: " + e.getMessage());
            // The exception message, or unknown when it has none, is added to errors; found and
            // disabled keep the values they had reached.
            String msg = e.getMessage();
            if (msg == null) {
                msg = "unknown";
            }
            errors.add(msg);
            return new OsdDisableResult(found, disabled, errors);
        }
    }
}
