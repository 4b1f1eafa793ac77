// Stand-in for AMap location (com.amap.api.location): a fix with the city it lies in.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final String city;

    public AMapLocation(String city, double latitude, double longitude) {
        super("amap");
        this.city = city;
        setLatitude(latitude);
        setLongitude(longitude);
    }

    public String getCity() {
        return city;
    }
}
