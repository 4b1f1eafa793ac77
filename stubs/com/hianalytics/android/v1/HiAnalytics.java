// Stand-in for Huawei HiAnalytics (com.hianalytics.android.v1.HiAnalytics): reports nothing off this
// machine; each event is only written to the log under the tag "HiAnalytics".
package com.hianalytics.android.v1;

import android.content.Context;
import android.util.Log;

public final class HiAnalytics {
    public static void onEvent(Context context, String eventId, String data) {
        Log.i("HiAnalytics", "onEvent " + eventId + " " + data);
    }
}
