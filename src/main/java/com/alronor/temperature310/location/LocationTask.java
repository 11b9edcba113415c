/*
 * Resolves a single location for a LocationTaskListener. The work is split across AsyncTask's
 * background step and its main-thread steps. The background step checks the provider switches and
 * the fine-location permission. It returns the last known GPS fix if there is one; otherwise it
 * starts LocationControl updates for each enabled provider. onPostExecute then takes one of three
 * paths. It delivers the fix directly, or it attaches a listener that forwards the first live fix,
 * or it reports null. A non-null controller after the background step is what signals that live
 * updates were started.
 */
package com.alronor.temperature310.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import com.alronor.temperature310.L;

public class LocationTask extends AsyncTask<Void, Void, Location> {
    private Context context;
    /**
     * Created on the main thread in onPreExecute. It is set to null whenever no updates are
     * pending, and again once a live fix has been delivered.
     */
    private LocationControl mLocationControllor;
    private LocationTaskListener mLocationTaskListener;

    /**
     * These are written by doInBackground on the worker thread and read only there.
     */
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;


    public LocationTask(Context context, LocationTaskListener locationTaskListener) {
        this.context = context;
        this.mLocationTaskListener = locationTaskListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mLocationControllor == null) {
            mLocationControllor = new LocationControl(context);
        }
    }

    @Override
    protected Location doInBackground(Void... voids) {

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // With both providers off, no location is read and no updates are started, so the
        // controller is dropped and onPostExecute reports no location.
        if (!isGPSEnabled && !isNetworkEnabled) {
            mLocationControllor = null;
            return null;
        }

        // Only fine permission is checked here. With coarse alone, the result is null, no
        // updates start and the controller is dropped.
        if (ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // Only the GPS provider's last known fix is tried; the network provider's cached fix
            // is never read.
            Location lastKnownLocationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            L.d("lastKnownLocationGPS : " + lastKnownLocationGPS);
            if (lastKnownLocationGPS != null) {
                return lastKnownLocationGPS;
            } else {
                L.e("mLocationControllor : " + mLocationControllor);
                // When both providers are on, network is started first and GPS second. That leaves
                // the shared static mode set to GPS.
                if (isNetworkEnabled) {
                    mLocationControllor.setMode(LocationControl.LocationMode.NETWORK);
                    mLocationControllor.startLocationUpdate();
                }

                if (isGPSEnabled) {
                    mLocationControllor.setMode(LocationControl.LocationMode.GPS);
                    mLocationControllor.startLocationUpdate();
                }
            }
        } else {
            mLocationControllor = null;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Location location) {
        super.onPostExecute(location);
        L.d("lastKnownLocationGPS : " + location);

        // onPostExecute runs on the main thread, the same thread that LocationControl delivers
        // updates on.
        if (location != null) {
            if (mLocationTaskListener != null) {
                this.mLocationTaskListener.onComplete(location);
            }
        } else {
            if (mLocationControllor != null) {
                mLocationControllor.setNetWorkGpsListener(new LocationControl.NetWorkGpsListener() {
                    @Override
                    public void onComplete(Location location) {
                        L.d("location : " + location);
                        if (mLocationTaskListener != null) {
                            mLocationTaskListener.onComplete(location);
                        }
                        // The controller has already removed its updates when this callback runs,
                        // so dropping the reference only ends the task's pending state.
                        mLocationControllor = null;
                    }
                });
            } else {
                // Reached when no updates were started, so the listener is told there is no
                // location.
                if (mLocationTaskListener != null) {
                    this.mLocationTaskListener.onComplete(null);
                }
            }
        }
    }

    /**
     * The location may be null when the providers are off or the fine permission is missing.
     */
    public interface LocationTaskListener {
        void onComplete(Location location);
    }
}
