// Stand-in for AMap location (com.amap.api.location): no location service can be had here, so startLocation reports one
// fix, on the main thread, from the system properties remeet.city, remeet.lat and remeet.lng (default Beijing); with
// remeet.locate.error set, a failed fix with that error code, an empty city and zero coordinates, as AMap reports one.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        String error = System.getProperty("remeet.locate.error");
        final AMapLocation location = error != null ? new AMapLocation("", 0, 0)
                : new AMapLocation(System.getProperty("remeet.city", "北京市"),
                Double.parseDouble(System.getProperty("remeet.lat", "39.9042")),
                Double.parseDouble(System.getProperty("remeet.lng", "116.4074")));
        if (error != null) location.setErrorCode(Integer.parseInt(error));
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onLocationChanged(location);
            }
        });
    }

    /** Drops a fix not yet delivered. */
    public void stopLocation() {
        main.removeCallbacksAndMessages(null);
    }
}
