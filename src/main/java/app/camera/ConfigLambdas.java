/*
 * Collects many one-argument callbacks in one class, and the id passed at construction chooses
 * which body invoke runs. Some bodies only hand their argument to S2.j_2.e with a label. Others
 * test or transform camera options using the "saved-" prefix, format profiles and devices as
 * strings, set flags on an r3.f_2 builder, or register five JSON element kinds on a descriptor
 * builder. Bodies that end in break return the unit value.
 */
package app.camera;

import java.util.Map;

import camera.rtsp.CameraOption;
import app.onvif.DiscoveredDevice;
import app.onvif.Profile;
import app.onvif.VideoProfile;

import kotlinx.serialization.json.JsonElement;

public final class ConfigLambdas implements R2.c_2 {
    public final int $r8$classId;

    public ConfigLambdas(int classId) {
        this.$r8$classId = classId;
    }

    @Override
    public final Object invoke(Object value) {
        // Ids 0, 1, 4, 5, 6, 19 and any unlisted id share one behavior: the argument is cast to
        // String, passed to the check, and unit is returned.
        switch (this.$r8$classId) {
            case 0:
                S2.j_2.e("it", (String) value);
                break;
            case 1:
                S2.j_2.e("it", (String) value);
                break;
            case 2:
                CameraOption option = (CameraOption) value;
                S2.j_2.e("it", option);
                // An option that is not an IP camera short-circuits to false without calling
                // a3.y_2.n0.
                return option.isIpCamera && a3.y_2.n0(option.id, "saved-", false);
            case 3:
                CameraOption savedOption = (CameraOption) value;
                S2.j_2.e("it", savedOption);
                return a3.q_2.F0(savedOption.id, "saved-");
            case 4:
                S2.j_2.e("it", (String) value);
                break;
            case 5:
                S2.j_2.e("it", (String) value);
                break;
            case 6:
                S2.j_2.e("it", (String) value);
                break;
            case 7:
                // Returns whatever Profile.describe gives, so an argument of any other type fails
                // at the cast.
                return ((Profile) value).describe();
            case 8:
                S2.j_2.e("<this>", (o3.a) value);
                break;
            case 9:
                // Ids 9, 10, 13 and 16 set only field c, id 14 sets only field a, and id 17 sets
                // both fields.
                r3.f_2 json = (r3.f_2) value;
                S2.j_2.e("$this$Json", json);
                json.c = true;
                break;
            case 10:
                r3.f_2 json2 = (r3.f_2) value;
                S2.j_2.e("$this$Json", json2);
                json2.c = true;
                break;
            case 11:
                o3.a buildSerialDescriptor = (o3.a) value;
                S2.j_2.e("$this$buildSerialDescriptor", buildSerialDescriptor);
                // The five entries are added in this order, and each one wraps an r2.c_2 built
                // with a different number from 1 to 5.
                o3.a.a(buildSerialDescriptor, "JsonPrimitive", new r3.k_2(new r2.c_2(1)));
                o3.a.a(buildSerialDescriptor, "JsonNull", new r3.k_2(new r2.c_2(2)));
                o3.a.a(buildSerialDescriptor, "JsonLiteral", new r3.k_2(new r2.c_2(3)));
                o3.a.a(buildSerialDescriptor, "JsonObject", new r3.k_2(new r2.c_2(4)));
                o3.a.a(buildSerialDescriptor, "JsonArray", new r3.k_2(new r2.c_2(5)));
                break;
            case 12:
                Map.Entry entry = (Map.Entry) value;
                S2.j_2.e("<destruct>", entry);
                String key = (String) entry.getKey();
                JsonElement jsonElement = (JsonElement) entry.getValue();
                StringBuilder sb = new StringBuilder();
                // For key k and element e, the result is k as written by s3.x_2.a, then a colon,
                // then the string form of e.
                s3.x_2.a(sb, key);
                String text = sb.append(':').append(jsonElement).toString();
                S2.j_2.d("toString(...)", text);
                return text;
            case 13:
                r3.f_2 json3 = (r3.f_2) value;
                S2.j_2.e("$this$Json", json3);
                json3.c = true;
                break;
            case 14:
                r3.f_2 json4 = (r3.f_2) value;
                S2.j_2.e("$this$Json", json4);
                json4.a = true;
                break;
            case 15:
                VideoProfile videoProfile = (VideoProfile) value;
                S2.j_2.e("it", videoProfile);
                // A profile with token p1, width 1920 and height 1080 becomes "p1=1920x1080".
                return videoProfile.token + "=" + videoProfile.width + "x" + videoProfile.height;
            case 16:
                r3.f_2 json5 = (r3.f_2) value;
                S2.j_2.e("$this$Json", json5);
                json5.c = true;
                break;
            case 17:
                r3.f_2 json6 = (r3.f_2) value;
                S2.j_2.e("$this$Json", json6);
                json6.c = true;
                json6.a = true;
                break;
            case 18:
                DiscoveredDevice device = (DiscoveredDevice) value;
                S2.j_2.e("it", device);
                return device.fingerprint;
            case 19:
                S2.j_2.e("it", (String) value);
                break;
            default:
                S2.j_2.e("it", (String) value);
                break;
        }
        // Shared return for every case that ends in break; cases that return their own value never
        // reach this line.
        return E2.z_2.a;
    }
}
