/*
 * Wraps a Play Services LocationClient for one Context and a high-accuracy location request. The
 * caller must call connect() before getLastLocation() or showGPSSetting(), and call disconnect()
 * when done. The connection callbacks only log. showGPSSetting either sends the user to the system
 * location settings when GPS is off, or starts updates that only log each fix.
 */
package ir.jalnolin.app.geo;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import ir.jalnolin.app.R;
import ir.jalnolin.app.ui.custom.NToast;
import ir.ellarix.util.Logg;

public class LocationFinder implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener {
    LocationClient mClient;
    private Context mContext;
    private LocationRequest mLocationRequest;

    public LocationFinder(Context context) {
        super();

        mContext = context;
        // The finder is passed twice because it handles both the connection callbacks and
        // connection failures.
        mClient = new LocationClient(context, this, this);
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Intervals are in milliseconds: updates are wanted about every 5 s and accepted as often
        // as every 1 s.
        mLocationRequest.setInterval(5000);
        mLocationRequest.setFastestInterval(1000);
    }

    public void connect() {
        mClient.connect();
    }

    public void disconnect() {
        mClient.disconnect();
    }

    /**
     * Reads the client's cached location, so the client must already be connected through
     * connect().
     */
    public Location getLastLocation() {
        return mClient.getLastLocation();
    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {
        Logg.i("location finder rid");
    }

    @Override
    public void onConnected(Bundle arg0) {
        Logg.i("location finder gms connected");
    }

    @Override
    public void onDisconnected() {
        Logg.i("location finder gms disconnected");
    }

    public void showGPSSetting() {
        final LocationManager manager = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);

        // Only the GPS provider is checked, so a device with only network location enabled still
        // takes the settings branch.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            NToast.show(mContext,
                    R.string.toast_error_location_service_is_off);
            buildAlertMessageNoGps();
        } else {
            NToast.show(mContext,
                    R.string.toast_error_location_service_is_in_progress);
            // Each call registers a new anonymous listener, and no reference to it is kept.
            mClient.requestLocationUpdates(mLocationRequest,
                    new LocationListener() {

                        @Override
                        public void onLocationChanged(Location arg0) {

                            Logg.i("Location: " + arg0.getLongitude() + ":"
                                    + arg0.getLatitude());

                        }
                    });

        }

    }

    private void buildAlertMessageNoGps() {

        Intent callGPSSettingIntent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        mContext.startActivity(callGPSSettingIntent);

    }

}
