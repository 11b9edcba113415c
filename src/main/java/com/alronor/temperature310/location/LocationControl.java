/*
 * Wraps LocationManager to get one location fix. startLocationUpdate registers this object for
 * updates from the provider chosen by the static mode. onLocationChanged passes the first non-null
 * location to the NetWorkGpsListener and then removes the updates. The mode is static, so setMode
 * on any instance changes the provider every instance will use, and it must be set before
 * startLocationUpdate. The listener is read only when a location arrives, so it can be attached
 * after updates have started.
 */
package com.alronor.temperature310.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.alronor.temperature310.L;

/**
 * LocationManager를 이용하여 현재 위치정보 가져오기
 * 현재위치정보(위도, 경도) 획득
 * 업데이트된 위치정보는 인터페이스 형태로 콜백받기
 *
 *startLocationUpdate
 * 위치정보 수신(requestLocationUpdates : provider, time, distance, listener)
 *
 */

public class LocationControl implements LocationListener{


    /**
     * GPS selects the GPS provider. NETWORK and an unset (null) mode both select the network
     * provider.
     */
    public enum LocationMode {
        NETWORK,
        GPS
    }

    private Context mContext;
    /**
     * Static, so it is shared by every LocationControl and starts as null.
     */
    private static LocationMode mLocationMode;

    private LocationManager mLocationManager;

    /**
     * 네트워크 + GPS 완료
     * */
    private NetWorkGpsListener mNetWorkGpsListener;
    public void setNetWorkGpsListener(NetWorkGpsListener netWorkGpsListener){
        this.mNetWorkGpsListener = netWorkGpsListener;
    }
    /**
     * With the listener cleared, the next location still stops the updates, but no one is told
     * about it.
     */
    public void unNetWorkGpsListener(){
        this.mNetWorkGpsListener = null;
    }

    public interface NetWorkGpsListener{
        void onComplete(Location location);
    }


    public LocationControl(Context context){
        this.mContext = context;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

    }

    //provider(GPS_PROVIDER, NETWORK_PROVIDER) 단말기가 실행하고 있는 로케이션 정보수신
    public void startLocationUpdate(){
        // The method returns early only when both permissions are missing. Either one alone lets
        // the request go ahead.
        if(ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                &&ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            L.w("not granted permission..ACCESS_FINE_LOCATION / ACCESS_COARSE_LOCATION");
            return;
        }

        // Updates come at most every 1000 ms or after a 1 m move. They are delivered on the main
        // looper, so onLocationChanged runs on the main thread.
        if(mLocationMode == LocationMode.GPS){
            //gps
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this, Looper.getMainLooper());
        } else{
            //network
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, this, Looper.getMainLooper());
        }
        L.e("location update 시작");
    }

    //removeLocation
    public void removeLocation(){
        if(mLocationManager != null){
            if(ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    &&ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                L.w("not granted permission..ACCESS_FINE_LOCATION / ACCESS_COARSE_LOCATION");
                return;
            }
            // removeUpdates drops every request registered with this object as the listener,
            // whatever the provider.
            mLocationManager.removeUpdates(this);
            L.e("Location update 종료");
        }
    }

    //setLocationMode
    public void setMode(LocationMode locationMode){
        mLocationMode =  locationMode;
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null location is ignored and the updates keep running.
        if(location == null){
            return;
        }
        //callback

        if(mNetWorkGpsListener != null){
            mNetWorkGpsListener.onComplete(location);
        }

        // The first real fix ends the updates, which makes each startLocationUpdate a one-shot
        // request.
        removeLocation();
    }

    /**
     * Provider status and enable/disable events are ignored. If a provider is off, no location
     * arrives and the listener is never called.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
    @Override
    public void onProviderEnabled(String provider) {

    }
    @Override
    public void onProviderDisabled(String provider) {

    }
}
