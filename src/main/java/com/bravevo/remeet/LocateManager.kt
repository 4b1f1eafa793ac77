/*
 * Gets the device's city and coordinates through the AMap location SDK and reports them. The
 * client, its options and its listener are built once in the constructor. The options use the
 * sign-in purpose and battery-saving mode. Each locate() call restarts the client. A successful
 * fix updates User.locateCity and uploads the city and coordinates to the server on a background
 * thread.
 */
package com.bravevo.remeet

import android.app.Application
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.util.XLog
import org.jetbrains.anko.doAsync

class LocateManager constructor(val app: Application) {
    private var mLocationClient : AMapLocationClient
    /**
     * 声明mLocationOption对象
     */
    private var mLocationOption : AMapLocationClientOption = AMapLocationClientOption()
    /**
     * 声明定位回调监听器
     */
    private var mLocationListener : AMapLocationListener

    init {
        mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn)
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving)
        mLocationListener = object :
            AMapLocationListener {
            override fun onLocationChanged(location: AMapLocation) {
                // Fixes with any error code are dropped silently, so the city and the server keep
                // their previous values.
                if (location.errorCode != AMapLocation.LOCATION_SUCCESS) return
                val city = location.city
                XLog.i("LocateCity", city)
                User.locateCity = location.city
                this@LocateManager.doAsync {
                    // execute() is a blocking call, which is why it runs inside doAsync rather
                    // than on the callback's thread.
                    RemeetService.saveArea(location.city, location.longitude, location.latitude, location.altitude)
                        .execute()
                }
            }
        }
        // The listener and options must exist before this point because they are attached to the
        // client as it is built.
        mLocationClient = AMapLocationClient(app ).apply {
            setLocationListener(mLocationListener)
            setLocationOption(mLocationOption)
        }
    }

    fun locate(){
        with(mLocationClient) {
            // Stopping first makes repeated calls restart the request instead of stacking up.
            stopLocation()
            startLocation()
        }
    }
}
