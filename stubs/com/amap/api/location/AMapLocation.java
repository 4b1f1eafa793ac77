// Stand-in for AMap location (com.amap.api.location): a fix with the city it lies in, or a failed one with its error code.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;

    private final String city;
    private int errorCode = LOCATION_SUCCESS;

    public AMapLocation(String city, double latitude, double longitude) {
        super("amap");
        this.city = city;
        setLatitude(latitude);
        setLongitude(longitude);
    }

    public String getCity() {
        return city;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
