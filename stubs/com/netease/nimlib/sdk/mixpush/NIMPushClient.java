// Stand-in for the NetEase IM SDK (NIM) mix-push client: MiPush/Huawei push can't be had here, so
// registration does nothing.
package com.netease.nimlib.sdk.mixpush;

import android.content.Context;

public class NIMPushClient {
    public static void registerMiPush(Context context, String certificateName, String appId, String appKey) {
    }

    public static void registerHWPush(Context context, String certificateName) {
    }
}
