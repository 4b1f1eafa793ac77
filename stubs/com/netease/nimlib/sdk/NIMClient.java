// Stand-in for the NetEase IM SDK (NIM) entry point: init (logging in at once with a saved account)
// and the services, all served by the IM relay client.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.SdkContext;

import com.netease.nimlib.sdk.auth.LoginInfo;

public class NIMClient {
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        if (info != null) {
            RelayClient.INSTANCE.login(info, null);
        }
    }

    public static <T> T getService(Class<T> service) {
        return service.cast(RelayClient.INSTANCE);
    }

    /** The account logged in (or logging in), null when logged out. */
    public static String getCurrentAccount() {
        return SdkContext.getAccount();
    }
}
