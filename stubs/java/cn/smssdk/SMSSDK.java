// Stand-in for the Mob SMS SDK (a sign-in service): sends no SMS; each code request is recorded in
// REQUESTS as "zone phone" (e.g. "86 13800000000") for tests. The code itself is checked by the
// campus server stand-in.
package cn.smssdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SMSSDK {
    public static final List<String> REQUESTS = new ArrayList<>();

    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    public static void getVerificationCode(String zone, String phone) {
        REQUESTS.add(zone + " " + phone);
    }
}
